/*
 * Supplies the Canadian French text of the name and address server's error messages as a Java
 * resource bundle. A fixed table of key and message pairs is handed to ListResourceBundle through
 * getContents, which the library calls to build its lookup table the first time the bundle is
 * used. After that, callers fetch a message by key and substitute values into its numbered slots
 * such as {0}. Every message text starts with its NAS number and a colon. Most keys are
 * descriptive names, but four keys (NAS-00068 to NAS-00072, except NAS-00071's neighbours in
 * order) are the NAS numbers themselves. The class holds no state beyond that table.
 */
package oracle.wh.resource.nas;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle finds this class by name when the requested locale is fr_CA, because
 * the name is a base name plus the _fr_CA suffix. Renaming or moving the class breaks that match,
 * and lookup then falls back to a less specific bundle if one can be found. A key missing from
 * this table is searched in the parent bundles of the chain, and getString throws
 * MissingResourceException when no bundle in the chain has it. The implicit public no-argument
 * constructor must remain, because the loader creates the class reflectively.
 */
public class NameAddrExceptions_fr_CA extends ListResourceBundle
{
  /**
   * Each inner array holds a String key at index 0 and its message at index 1. When the bundle
   * builds its lookup table, a null key or null value throws NullPointerException, and a key that
   * is not a String fails its cast. Order does not matter because lookup goes through a hash
   * table, and a repeated key would keep only the later pair. Keys are case-sensitive, so
   * SvrStatFNF and svrSktOpen differ even in their first letter. Accented letters are written as
   * backslash-u escapes so the source stays ASCII. Limits such as 60 seconds, 1 to 300 threads or
   * ports above 1024 are message text only, and nothing in this class checks them.
   */
  static final Object[][] contents = {
                                      { "propertiesNotFound",
                                        "NAS-00028 : Le fichier de propri\u00E9t\u00E9s, {0}, est introuvable. Le serveur ne peut pas d\u00E9marrer sans ce fichier." },              { "sktError",
                                        "NAS-00015 : Erreur du socket de donn\u00E9es sur la connexion {0} au client {1}. {2}" },
                                      { "sktClientInit",
                                        "NAS-00013 : Erreur de socket lors de l'initialisation de la connexion client. Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "streamCorrupted",
                                        "NAS-00040 : Erreur de flux de donn\u00E9es endommag\u00E9 sur la connexion {0} au client {1}" },
                                      { "sktEOF",
                                        "NAS-00017 : Erreur fin de fichier de socket pour la connexion {0} au client {1}" },
                                      { "svrConnObjStream",
                                        "NAS-00033 : Les flux de donn\u00E9es d'entr\u00E9e et de sortie n'ont pas pu \u00EAtre cr\u00E9\u00E9s sur la connexion client au serveur de nom et d'adresse. Contactez le support Oracle et communiquez-lui les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "invalidClientThreads",
                                        "NAS-00030 : Le nombre de threads client indiqu\u00E9, {0}, n'est pas valide. Indiquez un entier compris entre 1 et 300." },
                                      { "vendorErr",
                                        "NAS-00002 : Erreur du fournisseur de service de nom et d'adresse : {0}" },
                                      { "sktTO",
                                        "NAS-00016 : D\u00E9lai d\u00E9pass\u00E9 pour le socket de donn\u00E9es sur la connexion {0} au client {1}" },
                                      { "IOreadExcepPropfile",
                                        "NAS-00053 : Exception d'E/S lors de la lecture du fichier de propri\u00E9t\u00E9s du serveur de nom et d'adresse, {0} : {1}. Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "IOwriteExcep",
                                        "NAS-00054 : Exception E/S lors de l'\u00E9criture de {0} : {1}" },
                                      { "invalidDualAddrOption",
                                        "NAS-00044 : L'option d'affectation d'adresse double, {0}, n'est pas valide." },
                                      { "NAInitErr",
                                        "NAS-00003 : Erreur au cours de l'initialisation du serveur de nom et d'adresse : {0}. Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "differentHost",
                                        "NAS-00007 : Le serveur de nom et d'adresse n'a pas pu \u00EAtre d\u00E9marr\u00E9 car il est install\u00E9 sur un autre h\u00F4te." },
                                      { "traceWriteErr",
                                        "NAS-00055 : Erreur lors de l'\u00E9criture dans le fichier de trace." },
                                      { "noConnectInfo",
                                        "NAS-00010 : Les informations de connexion n'ont pas \u00E9t\u00E9 trouv\u00E9es dans la table NAS_CONNECTION." },
                                      { "svrSktOpen",
                                        "NAS-00041 : Impossible d'ouvrir un socket de serveur : {0}. Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "dualAddrOptSvr",
                                        "NAS-00045 : Une option de traitement d'adresse double non valide, {0}, a \u00E9t\u00E9 re\u00E7ue pour le groupe {1}." },
                                      { "linkError",
                                        "NAS-00004 : Erreur lors de la liaison \u00E0 la biblioth\u00E8que du fournisseur de service. Le chemin est peut-\u00EAtre incorrect ou bien il manque peut-\u00EAtre une biblioth\u00E8que." },
                                      { "svcProviderClassNotSpecified",
                                        "NAS-00031 : La classe de fournisseur de service indiqu\u00E9e par la variable d'environnement NAME_ADDR_SVC_CLASS ou la propri\u00E9t\u00E9 NAME_ADDR_SVC_CLASS n'est pas d\u00E9finie." },
                                      { "shutdownIOErr",
                                        "NAS-00039 : Erreur d'E/S lors de l'arr\u00EAt du serveur : {0}. Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "compIDSvr",
                                        "NAS-00049 : Un ID de composant de sortie non valide, {0}, a \u00E9t\u00E9 re\u00E7u pour le groupe {1}." },
                                      { "svcProviderInstantiation",
                                        "NAS-00037 : Une exception d'instanciation a \u00E9t\u00E9 d\u00E9tect\u00E9e lors de la cr\u00E9ation de l'objet de classe de fournisseur de service." },
                                      { "clientSktErr",
                                        "NAS-00056 : Erreur lors de la cr\u00E9ation d'un nouveau thread et d'un nouveau socket client. Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "NASHomeNotFound",
                                        "NAS-00009 : Le serveur de nom et d'adresse n'a pas pu \u00EAtre d\u00E9marr\u00E9 car le chemin du r\u00E9pertoire d'origine Oracle Home indiqu\u00E9, {0}, n'existe pas." },
                                      { "propertiesErr",
                                        "NAS-00058 : Erreur interne d\u00E9tect\u00E9e lors de la d\u00E9finition des propri\u00E9t\u00E9s : {0}. Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "serverStatEx",
                                        "NAS-00034 : Erreur interne lors de la lecture du fichier de statut du serveur : {0}. Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "unknownHost",
                                        "NAS-00006 : L'h\u00F4te {0} du serveur de nom et d'adresse est introuvable." },
                                      { "sktIO",
                                        "NAS-00018 : Erreur d'E/S de socket pour la connexion {0} au client {1}. Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "compInstSvr",
                                        "NAS-00051 : L'instance de composant de sortie, {0}, du composant {1} du groupe {2} n'est pas valide." },
                                      { "tooManyGroups",
                                        "NAS-00042 : Un trop grand nombre de groupes de nom et d'adresse ont \u00E9t\u00E9 cr\u00E9\u00E9s par cette session. Il n'y a plus de groupes disponibles." },
                                      { "traceCharSetErr",
                                        "NAS-00074 : La propri\u00E9t\u00E9 de jeu de caract\u00E8res de trace {0} n'est pas valide. C'est le jeu de caract\u00E8res par d\u00E9faut du syst\u00E8me qui sera utilis\u00E9." },
                                      { "nullNASHome",
                                        "NAS-00008 : Le serveur de nom et d'adresse n'a pas pu \u00EAtre d\u00E9marr\u00E9 car le chemin de son r\u00E9pertoire d'origine Oracle Home n'est pas indiqu\u00E9." },
                                      { "svrNoStatus",
                                        "NAS-00011 : Le serveur de nom et d'adresse n'a pas \u00E9t\u00E9 d\u00E9marr\u00E9 et aucun fichier de statut n'a \u00E9t\u00E9 \u00E9crit." },
                                      { "invalidOption",
                                        "NAS-00043 : Une option de traitement non valide a \u00E9t\u00E9 indiqu\u00E9e." },
                                      { "clientInternalOptIOErr",
                                        "NAS-00020 : Erreur interne : Impossible d'envoyer les options au serveur : {0}. Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "SvrStatFNF",
                                        "NAS-00027 : Le fichier de statut du serveur est introuvable. Le serveur n'est pas en ex\u00E9cution ou le chemin du r\u00E9pertoire d'origine Oracle Home NAS est incorrect." },
                                      { "invalidCompInstance",
                                        "NAS-00050 : L'instance de composant de sortie, {0}, du composant {1} n'est pas valide." },
                                      { "svcProviderInvalidClassSpec",
                                        "NAS-00035 : La classe de fournisseur de service indiqu\u00E9e, {0}, est introuvable." },
                                      { "invalidRoleID",
                                        "NAS-00052 : L'ID de r\u00F4le d'entr\u00E9e, {0}, n'est pas valide." },
                                      { "serverConnEx",
                                        "NAS-00019 : Erreur lors de la connexion au serveur de nom et d'adresse : {0}. Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "lowSocketTO",
                                        "NAS-00023 : La valeur de temporisation de socket indiqu\u00E9e de {0} est trop faible - elle est red\u00E9finie \u00E0 60 secondes." },
                                      { "groupTypeOptSvr",
                                        "NAS-00047 : Une option de type de groupe non valide, {0}, a \u00E9t\u00E9 re\u00E7ue pour le groupe {1}." },
                                      { "svcProviderIllegalAccess",
                                        "NAS-00036 : Une exception d'acc\u00E8s non autoris\u00E9 a \u00E9t\u00E9 d\u00E9tect\u00E9e lors de la cr\u00E9ation de l'objet de classe de fournisseur de service." },
                                      { "svcProviderCreate",
                                        "NAS-00038 : Une exception a \u00E9t\u00E9 d\u00E9tect\u00E9e lors de la cr\u00E9ation de l'objet de fournisseur de service : {0}" },
                                      { "roleErr",
                                        "NAS-00061 : Erreur lors de la d\u00E9finition du r\u00F4le {0} : {1}" },
                                      { "clientBadExit",
                                        "NAS-00005 : Il se peut que le client ait quitt\u00E9 sans fermer sa connexion." },
                                      { "clientInternalReqIOErr",
                                        "NAS-00022 : Erreur interne lors de l'envoi d'une demande d'analyse au serveur : {0}. Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "invalidSocketTO",
                                        "NAS-00024 : La valeur de temporisation de socket indiqu\u00E9e de {0} n'est pas valide. Indiquez un nombre sup\u00E9rieur \u00E0 60." },
                                      { "sktTOClient",
                                        "NAS-00073 : Erreur de temporisation du socket de donn\u00E9es lors de la lecture des r\u00E9sultats \u00E0 partir du serveur de nom et d'adresse." },
                                      { "svrStartErr",
                                        "NAS-00032 : Le serveur de nom et d'adresse n'a pas pu \u00EAtre d\u00E9marr\u00E9." },
                                      { "svrConn",
                                        "NAS-00012 : Impossible d'\u00E9tablir une connexion socket avec le serveur de nom et d'adresse \u00E0 {0}:{1}" },
                                      { "invalidClass",
                                        "NAS-00060 : Une erreur de non-concordance de classe de messages s'est produite. Le message re\u00E7u de la connexion {0} au client {1} a peut-\u00EAtre une version diff\u00E9rente. Contactez le support Oracle et communiquez-lui les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "IOClientInit",
                                        "NAS-00014 : Erreur d'E/S lors de l'initialisation de la connexion client. Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "shutdownException",
                                        "NAS-00067 : Une exception s'est produite au cours de l'arr\u00EAt : {0}. Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "invalidCompID", "NAS-00048 : L'ID de composant de sortie, {0}, n'est pas valide."
                                      },
                                      { "clientRequestIO", "NAS-00021 : Erreur d'E/S lors de l'envoi d'une demande d'analyse au serveur : {0}"
                                      },
                                      { "svrSktBind",
                                        "NAS-00025 : Le port indiqu\u00E9, {0}, est d\u00E9j\u00E0 utilis\u00E9 par un autre processus. Indiquez un autre port." },
                                      { "svrProcessReq",
                                        "NAS-00063 : Exception lors du traitement d'une demande d'analyse : {0}. Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "sessionConnInvalid",
                                        "NAS-00057 : La connexion de session au serveur de nom et d'adresse a \u00E9t\u00E9 ferm\u00E9e et n'est plus valide. Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "invalidGroupTypeOption",
                                        "NAS-00046 : L'option de type de groupe de nom et d'adresse, {0}, n'est pas valide." },
                                      { "invalidTraceLevel",
                                        "NAS-00029 : Le niveau de trace indiqu\u00E9, {0}, n'est pas valide. Indiquez 0 pour d\u00E9sactiver la trace ou 1 pour l'activer." },
                                      { "clientReqNoComm",
                                        "NAS-00064 : Impossible de traiter la demande d'analyse. La communication avec le serveur n'a pas \u00E9t\u00E9 initialis\u00E9e." },
                                      { "optErr",
                                        "NAS-00062 : Erreur lors de la d\u00E9finition de l'option {0} : {1}" },
                                      { "clientOptNoComm",
                                        "NAS-00065 : Impossible d'envoyer les options au serveur. La communication n'a pas \u00E9t\u00E9 initialis\u00E9e." },
                                      { "noCountriesInstalled",
                                        "NAS-00075 : La liste des pays install\u00E9s du fournisseur de service est vide. V\u00E9rifiez son installation." },
                                      { "NAS-00068",
                                        "NAS-00068 : Une exception s'est produite au cours du d\u00E9marrage du serveur de nom et d'adresse : {0}. Contactez le support Oracle et communiquez-lui les informations n\u00E9cessaires \u00E0 la reproduction de l'erreur." },
                                      { "SvrStatFailed",
                                        "NAS-00026 : Le serveur n'est pas en ex\u00E9cution. Le journal indique un \u00E9chec du d\u00E9marrage." },
                                      { "NAS-00072",
                                        "NAS-00072 : Le d\u00E9marrage du serveur de nom et d'adresse a \u00E9chou\u00E9 ou son initialisation n'est pas encore termin\u00E9e." },
                                      { "NAS-00071",
                                        "NAS-00071 : Erreur lors de la cr\u00E9ation de la classe de fournisseur de service : {0}." },
                                      { "NAS-00070",
                                        "NAS-00070 : Erreur lors de la r\u00E9solution des d\u00E9pendances de la classe de fournisseur de service : {0}." },
                                      { "optionalData",
                                        "NAS-00059 : D\u00E9tection de donn\u00E9es inattendues lors de la lecture du socket pour la connexion {0} au client {1}" },
                                      { "invalidPort",
                                        "NAS-00066 : Le port indiqu\u00E9, {0}, n'est pas valide. S\u00E9lectionnez un num\u00E9ro de port sup\u00E9rieur \u00E0 1024." },
                                      { "NAS-00069",
                                        "NAS-00069 : Les \u00E9l\u00E9ments CLASSPATH du fournisseur de service de nom et d'adresse n'existent pas : {0}." },
  };

  /**
   * ListResourceBundle calls this method itself when it first needs its lookup table; ordinary
   * callers use getString or getObject instead. The returned pairs are loaded into that table, so
   * a lookup by invalidPort returns the stored text with {0} still in it. Substituting 80 for {0}
   * gives a message beginning "NAS-00066 : Le port indiqué, 80,". Slots are numbered by argument
   * position. For example, sktError expects three values: with 3, clientA and a detail text, it
   * reads "sur la connexion 3 au client clientA." followed by the detail.
   */
  public Object[][] getContents()
  {
    // Returns the static array itself, not a copy, so every instance of this bundle sees the same
    // pairs. Because the field is package-private, code in this package can also reach the array
    // directly.
    return contents;
  }
}
