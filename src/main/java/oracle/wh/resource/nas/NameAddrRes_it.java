/*
 * Supplies the Italian texts for the name-and-address server's log titles, startup and shutdown
 * notices, client connection messages, postal report lines and field labels.
 * ResourceBundle.getBundle loads this class for the it locale and for Italian locales with no more
 * specific bundle. ListResourceBundle turns the rows returned by getContents into a map on first
 * use and answers getString from it. The keys are shared with the Spanish and French bundles, so
 * one key fetches the matching text in whichever language is selected.
 */
package oracle.wh.resource.nas;

import java.util.ListResourceBundle;

/**
 * Carries no logic of its own. ListResourceBundle handles the lookup, and a key missing here moves
 * to the parent bundle, ending in a MissingResourceException if nothing along the chain defines
 * it.
 */
public class NameAddrRes_it extends ListResourceBundle
{

  /**
   * Read once by ListResourceBundle, which requires every row to have a String key and a non-null
   * value when it builds the map.
   */
  public Object[][] getContents()
  {
    // Gives back the single static array on every call, so every caller shares it and none may
    // change its rows.
    return contents;
  }

  /**
   * {key, value} rows in arbitrary order, with keys that must match the other language tables.
   * Placeholders are positional: clientConnect with 5, "srv" and "09:30" gives "Connessione client
   * 5 a srv stabilita alle 09:30". startPostalReport needs three arguments, and
   * connectTerminateStats needs four, the last being the completed-transaction count.
   */
  static final Object contents[][] = 
  { { 
      "startPostalReport"
    , "Inizio del report postale per {0}, file {1}, gruppo {2}."
      }
  , { 
      "svcProviderClass", "Classe del provider di servizi: {0}"
      }
  , { 
      "inputRoles", "Ruoli di input"
      }
  , { 
      "processingOptions", "Opzioni di elaborazione nome/indirizzo"
      }
  , { 
      "CompNotFound", "Componente non trovato"
      }
  , { 
      "startTime", "Ora di inizio: {0}"
      }
  , { 
      "exitWaitCnt"
    , "Attesa conclusione operazioni degli ultimi {0} client"
      }
  , { 
      "correction", "Correzione"
      }
  , { 
      "outCompID", "ID del componente di output"
      }
  , { 
      "latitude", "Latitudine"
      }
  , { 
      "parsing", "Analisi"
      }
  , { 
      "endPostalReport"
    , "Fine del report postale per il gruppo {0}, gruppo {1}."
      }
  , { 
      "logTitle", "Log del server nome e indirizzo Oracle."
      }
  , { 
      "tracingClientID", "ID client: {0}."
      }
  , { 
      "hardShutdown", "Comando di chiusura forzata ricevuto da {0}"
      }
  , { 
      "name", "Nome"
      }
  , { 
      "endTime", "Ora di fine: {0}"
      }
  , { 
      "svcProviderClasspathSearched", "CLASSPATH cercata: {0}."
      }
  , { 
      "reqComp", "Componenti di output richiesti"
      }
  , { 
      "softShutdownWait"
    , "Una volta che tutti i client si saranno disconnessi si verificherà la chiusura"
      }
  , { 
      "group", "Gruppo"
      }
  , { 
      "sendingShutdownMsg", "Chiusura del server nome/indirizzo in corso..."
      }
  , { 
      "postal", "Postale"
      }
  , { 
      "shutdownSuccessful", "Arresto del server completato."
      }
  , { 
      "svrStopStat", "Il server nome/indirizzo è stato arrestato alle {0}."
      }
  , { 
      "classpathCheckSuccessful"
    , "Tutti gli elementi della variabile CLASSPATH del provider di servizi nome/indirizzo esistono."
      }
  , { 
      "shutdownDenyNoRepos"
    , "Chiusura negata: l'utente '{0}' non è un proprietario di repository."
      }
  , { 
      "roleID", "ID ruolo"
      }
  , { 
      "shutConnRefused"
    , "Chiusura negata: la connessione al repository è stata rifiutata. Verificare le informazioni di connessione."
      }
  , { 
      "connectTerminate", "Connessione {0} al client {1} terminata alle {2}."
      }
  , { 
      "shutdownDelay"
    , "La chiusura del server è stata posticipata. Potrebbero essere attive altre sessioni."
      }
  , { 
      "clientConnect", "Connessione client {0} a {1} stabilita alle {2}"
      }
  , { 
      "softShutdown", "Comando di chiusura graduale ricevuto da {0}"
      }
  , { 
      "primParseCtry", "Nazione parser primario"
      }
  , { 
      "startupSuccessful", "Il server nome/indirizzo è stato avviato."
      }
  , { 
      "groupType", "Tipo di gruppo"
      }
  , { 
      "svrStartStat", "Il server nome/indirizzo è stato avviato alle {0}."
      }
  , { 
      "geocoding", "Codifica geografica"
      }
  , { 
      "installedCountries", "Nazioni installate:"
      }
  , { 
      "port", "Porta"
      }
  , { 
      "exitWaitLast", "Attesa conclusione operazioni dell'ultimo client"
      }
  , { 
      "svrStopped"
    , "Il log del server nome/indirizzo indica che il server non è in esecuzione."
      }
  , { 
      "country", "Nazione"
      }
  , { 
      "value", "Valore"
      }
  , { 
      "longitude", "Longitudine"
      }
  , { 
      "noSvcProviderMsg", "Nessun messaggio del provider di servizi disponibile."
      }
  , { 
      "dualAssign", "Assegnazione doppio indirizzo"
      }
  , { 
      "shutdownDenyInvalidLogin"
    , "Chiusura negata: è stato immesso un nome utente o una password non valida per la connessione al repository."
      }
  , { 
      "address", "Indirizzo"
      }
  , { 
      "connectTerminateStats"
    , "Connessione {0} al client {1} terminata alle {2}. Transazioni completate: {3}."
      }
  , { 
      "startupInProgress", "Avvio del server nome/indirizzo in corso..."
      }
  , { 
      "adapterLoading", "Caricamento in corso dell'adattatore del provider di servizi"
      }
  , { 
      "census", "Censimento"
      }
  , { 
      "reposConnectInfo"
    , "Immettere le informazioni di connessione per il proprietario del repository OWB."
      }
  , { 
      "groupName", "Nome gruppo"
      }
  , { 
      "traceTitle", "Log di trace di nome e indirizzo Oracle."
      }
  };

}
