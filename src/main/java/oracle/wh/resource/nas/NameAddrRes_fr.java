/*
 * Supplies the French texts for the name-and-address server's status, shutdown, connection, report
 * and field-label messages, keyed by the same identifiers as the other bundles in this package.
 * ResourceBundle.getBundle loads this class for the fr locale, and it is the parent consulted from
 * NameAddrRes_fr_CA. A French locale with no more specific bundle also falls back to it.
 * ListResourceBundle reads getContents once into a map and serves every later getString call from
 * that map.
 */
package oracle.wh.resource.nas;

import java.util.ListResourceBundle;

/**
 * Adds nothing to ListResourceBundle except the table. A key absent here continues up the locale
 * chain to the parent bundle, and lookup ends in a MissingResourceException if no bundle has it.
 */
public class NameAddrRes_fr extends ListResourceBundle
{

  /**
   * Invoked lazily by ListResourceBundle on the first lookup. Every row must hold a String key and
   * a non-null value, because a bad row makes building the lookup map throw instead of skipping
   * that entry.
   */
  public Object[][] getContents()
  {
    // Hands out the one static array rather than a fresh one, so the rows are shared by every
    // caller and must not be modified.
    return contents;
  }

  /**
   * Rows are {key, value} in no required order, and the keys must match the Spanish, Canadian
   * French and Italian tables exactly for lookups to behave the same across languages.
   * Placeholders are filled by position: connectTerminate with 7, "c1" and "10:00" gives
   * "Connexion 7 vers le client c1 interrompue à 10:00.", and connectTerminateStats takes a fourth
   * argument for the transaction count.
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
