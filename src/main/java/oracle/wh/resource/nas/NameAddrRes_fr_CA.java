/*
 * Supplies the Canadian French texts for the name-and-address server's messages and labels, and
 * its values repeat those of NameAddrRes_fr entry for entry. ResourceBundle.getBundle picks this
 * class first for the fr_CA locale. Every key is listed here, so lookups for these keys are
 * answered without reaching the fr parent. Editing a French text therefore needs the same change
 * here, or Canadian users keep seeing the old wording.
 */
package oracle.wh.resource.nas;

import java.util.ListResourceBundle;

/**
 * Holds only the static table, and ListResourceBundle supplies lookup, caching and fallback. The
 * parent chain for this bundle runs through the fr bundle, which answers any key removed from
 * here.
 */
public class NameAddrRes_fr_CA extends ListResourceBundle
{

  /**
   * ListResourceBundle calls this once to build its map. Each row needs a String key and a
   * non-null value, or the map cannot be built.
   */
  public Object[][] getContents()
  {
    // Returns the shared static array, not a copy, so its rows must stay unchanged by callers.
    return contents;
  }

  /**
   * Pairs of {key, value} whose order does not matter. A duplicated key would leave only one value
   * in the built map. tracingClientID takes one argument, so 42 gives "ID de client : 42.", and
   * clientConnect fills three positions, {0} to {2}.
   */
  static final Object contents[][] = 
  { { 
      "startPostalReport"
    , "Démarrage de l'état des adresses postales pour {0}, fichier {1}, groupe {2}."
      }
  , { 
      "svcProviderClass", "Classe de fournisseur de service : {0}"
      }
  , { 
      "inputRoles", "Rôles d'entrée"
      }
  , { 
      "processingOptions", "Options de traitement de nom et d'adresse"
      }
  , { 
      "CompNotFound", "Composant introuvable"
      }
  , { 
      "startTime", "Heure de début : {0}"
      }
  , { 
      "exitWaitCnt", "Attente de l'arrêt des {0} derniers clients"
      }
  , { 
      "correction", "Correction"
      }
  , { 
      "outCompID", "ID de composant de sortie"
      }
  , { 
      "latitude", "Latitude"
      }
  , { 
      "parsing", "Analyse"
      }
  , { 
      "endPostalReport"
    , "Achèvement de l'état des adresses postales pour le groupe {0}, groupe {1}."
      }
  , { 
      "logTitle", "Journal du serveur de nom et d'adresse Oracle"
      }
  , { 
      "tracingClientID", "ID de client : {0}."
      }
  , { 
      "hardShutdown", "Commande d'arrêt immédiat reçue de {0}"
      }
  , { 
      "name", "Nom"
      }
  , { 
      "endTime", "Heure de fin : {0}"
      }
  , { 
      "svcProviderClasspathSearched"
    , "Variable d'environnement CLASSPATH recherchée : {0}."
      }
  , { 
      "reqComp", "Composants de sortie demandés"
      }
  , { 
      "softShutdownWait"
    , "L'arrêt aura lieu une fois que tous les clients se seront déconnectés"
      }
  , { 
      "group", "Groupe"
      }
  , { 
      "sendingShutdownMsg", "Arrêt en cours du serveur de nom et d'adresse..."
      }
  , { 
      "postal", "Adresse postale"
      }
  , { 
      "shutdownSuccessful", "L'arrêt du serveur a réussi."
      }
  , { 
      "svrStopStat", "Le serveur de nom et d'adresse a été arrêté à {0}."
      }
  , { 
      "classpathCheckSuccessful"
    , "Tous les éléments de la variable d'environnement CLASSPATH du fournisseur de service de nom et d'adresse existent."
      }
  , { 
      "shutdownDenyNoRepos"
    , "Arrêt refusé : l'utilisateur '{0}' n'est pas propriétaire d'un référentiel."
      }
  , { 
      "roleID", "ID de rôle"
      }
  , { 
      "shutConnRefused"
    , "Arrêt refusé : la connexion au référentiel a été refusée. Vérifiez les informations de connexion."
      }
  , { 
      "connectTerminate", "Connexion {0} vers le client {1} interrompue à {2}."
      }
  , { 
      "shutdownDelay"
    , "L'arrêt du serveur est retardé. D'autres sessions sont peut-être actives."
      }
  , { 
      "clientConnect", "Connexion client {0} vers {1} établie à {2}"
      }
  , { 
      "softShutdown", "Commande d'arrêt normal reçue de {0}"
      }
  , { 
      "primParseCtry", "Pays d'analyseur principal"
      }
  , { 
      "startupSuccessful", "Le serveur de nom et d'adresse a été démarré."
      }
  , { 
      "groupType", "Type de groupe"
      }
  , { 
      "svrStartStat", "Le serveur de nom et d'adresse a été démarré à {0}."
      }
  , { 
      "geocoding", "Codage géographique"
      }
  , { 
      "installedCountries", "Pays installés :"
      }
  , { 
      "port", "Port"
      }
  , { 
      "exitWaitLast", "Attente de l'arrêt des derniers clients"
      }
  , { 
      "svrStopped"
    , "Le journal du serveur de nom et d'adresse indique que le serveur n'est pas en cours d'exécution."
      }
  , { 
      "country", "Pays"
      }
  , { 
      "value", "Valeur"
      }
  , { 
      "longitude", "Longitude"
      }
  , { 
      "noSvcProviderMsg", "Aucun message de fournisseur de service n'est disponible."
      }
  , { 
      "dualAssign", "Affectation d'adresse double"
      }
  , { 
      "shutdownDenyInvalidLogin"
    , "Arrêt refusé : le nom utilisateur ou le mot de passe saisi pour la connexion au référentiel n'est pas valide."
      }
  , { 
      "address", "Adresse"
      }
  , { 
      "connectTerminateStats"
    , "Connexion {0} vers le client {1} interrompue à {2}. Transactions terminées : {3}."
      }
  , { 
      "startupInProgress", "Démarrage en cours du serveur de nom et d'adresse..."
      }
  , { 
      "adapterLoading", "Chargement de l'adaptateur de fournisseur de service"
      }
  , { 
      "census", "Recensement"
      }
  , { 
      "reposConnectInfo"
    , "Saisissez les informations de connexion pour le propriétaire de référentiel OWB."
      }
  , { 
      "groupName", "Nom de groupe"
      }
  , { 
      "traceTitle", "Journal de trace du serveur de nom et d'adresse Oracle"
      }
  };

}
