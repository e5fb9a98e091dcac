/*
 * Supplies French texts for the name and address server's error and warning messages, keyed by
 * short identifiers. The class holds no logic of its own. ListResourceBundle calls getContents the
 * first time a key is looked up and copies the pairs into its own map, so lookups never scan the
 * array. Each text begins with its NAS code, and many contain numbered placeholders such as {0}
 * and {1} that are left for the caller to fill. Because the class name ends in _fr,
 * ResourceBundle.getBundle picks it for a French locale.
 */
package oracle.wh.resource.nas;

import java.util.ListResourceBundle;

/*
** resource bundle used for localization of the name and address
**	server messages to French
**
*/

public class NameAddrExceptions_fr extends ListResourceBundle 
{

	/**
	 * Overrides the single abstract method of ListResourceBundle, which is how that base class
	 * gets the key/value pairs it serves through getString and getObject. The library calls it
	 * once, during the first lookup, to build its map. A key missing from the array makes
	 * getString throw MissingResourceException, unless a parent bundle in the locale chain
	 * supplies that key. Each row must hold exactly two elements, a String key at index 0 and the
	 * text at index 1. A null key or null value makes the base class throw NullPointerException
	 * while it loads the rows.
	 */
	public Object [][] getContents()
	{
		// Hands back the static array itself, with no copy made, so every instance of this bundle
		// shares the same rows. The base class only reads them into its own map, so their order
		// affects nothing: keys can appear in any order, as they do here, without changing
		// lookups. If the same key appeared twice, the later row would overwrite the earlier one
		// in that map.
		return contents;
	}

	static final Object [][] contents = {
		{"roleErr", "NAS-00061 : Erreur lors de la d\u00e9finition du r\u00f4le {0} : {1}"},
		{"NASHomeNotFound", "NAS-00009 : Le serveur de nom et d'adresse n'a pas pu \u00eatre d\u00e9marr\u00e9 car le chemin du r\u00e9pertoire d'origine Oracle Home indiqu\u00e9, {0}, n'existe pas."},
		{"unknownHost", "NAS-00006 : L'h\u00f4te {0} du serveur de nom et d'adresse est introuvable."},
		{"invalidCompInstance", "NAS-00050 : L'instance de composant de sortie, {0}, du composant {1} n'est pas valide."},
		{"NAInitErr", "NAS-00003 : Erreur au cours de l'initialisation du serveur de nom et d'adresse : {0}. " +
		"Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
		{"sktClientInit", "NAS-00013 : Erreur de socket lors de l'initialisation de la connexion client. " +
		"Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
		{"invalidClientThreads", "NAS-00030 : Le nombre de threads client indiqu\u00e9, {0}, n'est pas valide. " +
		"Indiquez un entier compris entre 1 et 300."},
		{"invalidCompID", "NAS-00048 : L'ID de composant de sortie, {0}, n'est pas valide."},
		{"nullNASHome", "NAS-00008 : Le serveur de nom et d'adresse n'a pas pu \u00eatre d\u00e9marr\u00e9 car le chemin de son " +
		"r\u00e9pertoire d'origine Oracle Home n'est pas indiqu\u00e9."},
		{"svcProviderInstantiation", "NAS-00037 : Une exception d'instanciation a \u00e9t\u00e9 d\u00e9tect\u00e9e " +
		"lors de la cr\u00e9ation de l'objet de classe de fournisseur de service."},
		{"IOreadExcepPropfile", "NAS-00053 : Exception d'E/S lors de la lecture du fichier de propri\u00e9t\u00e9s du serveur de nom et d'adresse, {0} : {1}. " +
		"Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
		{"svrProcessReq", "NAS-00063 : Exception lors du traitement d'une demande d'analyse : {0}. " +
		"Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
		{"IOwriteExcep", "NAS-00054 : Exception E/S lors de l'\u00e9criture de {0} : {1}"},
		{"propertiesNotFound", "NAS-00028 : Le fichier de propri\u00e9t\u00e9s, {0}, est introuvable. " +
		"Le serveur ne peut pas d\u00e9marrer sans ce fichier."},
		{"svrConn", "NAS-00012 : Impossible d'\u00e9tablir une connexion socket avec le serveur de nom et d'adresse \u00e0 {0}:{1}"},
		{"clientInternalReqIOErr", "NAS-00022 : Erreur interne lors de l'envoi d'une demande d'analyse au serveur : {0}. " +
		"Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
		{"clientBadExit", "NAS-00005 : Il se peut que le client ait quitt\u00e9 sans fermer sa connexion."},
		{"svrConnObjStream", "NAS-00033 : Les flux de donn\u00e9es d'entr\u00e9e et de sortie n'ont pas pu \u00eatre cr\u00e9\u00e9s " +
		"sur la connexion client au serveur de nom et d'adresse. " +
		"Contactez le support Oracle et communiquez-lui les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
		{"vendorErr", "NAS-00002 : Erreur du fournisseur de service de nom et d'adresse : {0}"},
		{"svrNoStatus", "NAS-00011 : Le serveur de nom et d'adresse n'a pas \u00e9t\u00e9 d\u00e9marr\u00e9 et aucun fichier de statut n'a \u00e9t\u00e9 \u00e9crit."},
		{"SvrStatFNF", "NAS-00027 : Le fichier de statut du serveur est introuvable. " +
		"Le serveur n'est pas en ex\u00e9cution ou le chemin du r\u00e9pertoire d'origine Oracle Home NAS est incorrect."},
		{"sktIO", "NAS-00018 : Erreur d'E/S de socket pour la connexion {0} au client {1}. " +
		"Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
		{"clientInternalOptIOErr", "NAS-00020 : Erreur interne : " +
		"Impossible d'envoyer les options au serveur : {0}. " +
		"Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
		{"lowSocketTO", "NAS-00023 : La valeur de temporisation de socket indiqu\u00e9e de {0} est trop faible " +
		"- elle est red\u00e9finie \u00e0 60 secondes."},
		{"compInstSvr", "NAS-00051 : L'instance de composant de sortie, {0}, du composant {1} du groupe {2} n'est pas valide."},
		{"tooManyGroups", "NAS-00042 : Un trop grand nombre de groupes de nom et d'adresse ont \u00e9t\u00e9 " +
		"cr\u00e9\u00e9s par cette session. Il n'y a plus de groupes disponibles."},
		{"invalidDualAddrOption", "NAS-00044 : L'option d'affectation d'adresse double, {0}, n'est pas valide."},
		{"clientSktErr", "NAS-00056 : Erreur lors de la cr\u00e9ation d'un nouveau thread et d'un nouveau socket client. " +
		"Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
		{"streamCorrupted", "NAS-00040 : Erreur de flux de donn\u00e9es endommag\u00e9 sur la connexion {0} au client {1}"},
		{"svrSktBind", "NAS-00025 : Le port indiqu\u00e9, {0}, est d\u00e9j\u00e0 utilis\u00e9 par un autre processus. " +
		"Indiquez un autre port."},
		{"sktError", "NAS-00015 : Erreur du socket de donn\u00e9es sur la connexion {0} au client {1}. {2}"},
		{"invalidSocketTO", "NAS-00024 : La valeur de temporisation de socket indiqu\u00e9e de {0} n'est pas valide. " +
		"Indiquez un nombre sup\u00e9rieur \u00e0 60."},
		{"sktTO", "NAS-00016 : D\u00e9lai d\u00e9pass\u00e9 pour le socket de donn\u00e9es sur la connexion {0} au client {1}"},
		{"traceWriteErr", "NAS-00055 : Erreur lors de l'\u00e9criture dans le fichier de trace."},
 		{"linkError", "NAS-00004 : Erreur lors de la liaison \u00e0 la biblioth\u00e8que du fournisseur de service. " +
		"Le chemin est peut-\u00eatre incorrect ou bien il manque peut-\u00eatre une biblioth\u00e8que."},
		{"sktEOF", "NAS-00017 : Erreur fin de fichier de socket pour la connexion {0} au client {1}"},
		{"svcProviderClassNotSpecified", "NAS-00031 : La classe de fournisseur de service indiqu\u00e9e par la " +
		"variable d'environnement NAME_ADDR_SVC_CLASS ou la propri\u00e9t\u00e9 NAME_ADDR_SVC_CLASS n'est pas d\u00e9finie."},
		{"traceCharSetErr", "NAS-00074 : La propri\u00e9t\u00e9 de jeu de caract\u00e8res de trace {0} n'est pas valide. " +
		"C'est le jeu de caract\u00e8res par d\u00e9faut du syst\u00e8me qui sera utilis\u00e9."},
		{"svcProviderIllegalAccess", "NAS-00036 : Une exception d'acc\u00e8s non autoris\u00e9 a \u00e9t\u00e9 d\u00e9tect\u00e9e " +
		"lors de la cr\u00e9ation de l'objet de classe de fournisseur de service."},
		{"shutdownException", "NAS-00067 : Une exception s'est produite au cours de l'arr\u00eat : {0}. " +
		"Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
		{"invalidTraceLevel", "NAS-00029 : Le niveau de trace indiqu\u00e9, {0}, n'est pas valide. " +
		"Indiquez 0 pour d\u00e9sactiver la trace ou 1 pour l'activer."},
		{"clientRequestIO", "NAS-00021 : Erreur d'E/S lors de l'envoi d'une demande d'analyse au serveur : {0}"},
		{"svcProviderCreate", "NAS-00038 : Une exception a \u00e9t\u00e9 d\u00e9tect\u00e9e lors de la " +
		"cr\u00e9ation de l'objet de fournisseur de service : {0}"},
		{"clientReqNoComm", "NAS-00064 : Impossible de traiter la demande d'analyse. " +
		"La communication avec le serveur n'a pas \u00e9t\u00e9 initialis\u00e9e."},
		{"SvrStatFailed", "NAS-00026 : Le serveur n'est pas en ex\u00e9cution. Le journal indique un \u00e9chec du d\u00e9marrage."},
		{"invalidClass", "NAS-00060 : Une erreur de non-concordance de classe de messages s'est produite. " +
		"Le message re\u00e7u de la connexion {0} au client {1} a peut-\u00eatre une version diff\u00e9rente. " +
		"Contactez le support Oracle et communiquez-lui les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
		{"propertiesErr", "NAS-00058 : Erreur interne d\u00e9tect\u00e9e lors de la d\u00e9finition des propri\u00e9t\u00e9s : {0}. " +
		"Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
		{"sessionConnInvalid", "NAS-00057 : La connexion de session au serveur de nom et d'adresse a \u00e9t\u00e9 ferm\u00e9e et n'est plus valide. " +
		"Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
		{"NAS-00072", "NAS-00072 : Le d\u00e9marrage du serveur de nom et d'adresse a \u00e9chou\u00e9 " +
		"ou son initialisation n'est pas encore termin\u00e9e."},
		{"NAS-00071", "NAS-00071 : Erreur lors de la cr\u00e9ation de la classe de fournisseur de service : {0}."},
		{"NAS-00070", "NAS-00070 : Erreur lors de la r\u00e9solution des d\u00e9pendances de la classe de fournisseur de service : {0}."},
		{"shutdownIOErr", "NAS-00039 : Erreur d'E/S lors de l'arr\u00eat du serveur : {0}. " +
		"Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
		{"sktTOClient", "NAS-00073 : Erreur de temporisation du socket de donn\u00e9es " +
		"lors de la lecture des r\u00e9sultats \u00e0 partir du serveur de nom et d'adresse."},
		{"differentHost", "NAS-00007 : Le serveur de nom et d'adresse n'a pas pu \u00eatre d\u00e9marr\u00e9 car il est install\u00e9 sur un autre h\u00f4te."},
		{"clientOptNoComm", "NAS-00065 : Impossible d'envoyer les options au serveur. " +
		"La communication n'a pas \u00e9t\u00e9 initialis\u00e9e."},
		{"invalidGroupTypeOption", "NAS-00046 : L'option de type de groupe de nom et d'adresse, {0}, n'est pas valide."},
		{"svrStartErr", "NAS-00032 : Le serveur de nom et d'adresse n'a pas pu \u00eatre d\u00e9marr\u00e9."},
		{"optionalData", "NAS-00059 : D\u00e9tection de donn\u00e9es inattendues lors de la lecture du socket " +
		"pour la connexion {0} au client {1}"},
	 	{"NAS-00069", "NAS-00069 : Les \u00e9l\u00e9ments CLASSPATH du fournisseur de service de nom et d'adresse n'existent pas : {0}."},
	 	{"NAS-00068", "NAS-00068 : Une exception s'est produite au cours du d\u00e9marrage du serveur de nom et d'adresse : {0}. " +
		"Contactez le support Oracle et communiquez-lui les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
	 	{"noCountriesInstalled", "NAS-00075 : La liste des pays install\u00e9s du fournisseur de service est vide. " +
		"V\u00e9rifiez son installation."},
		{"invalidRoleID", "NAS-00052 : L'ID de r\u00f4le d'entr\u00e9e, {0}, n'est pas valide."},
		{"invalidOption", "NAS-00043 : Une option de traitement non valide a \u00e9t\u00e9 indiqu\u00e9e."},
		{"IOClientInit", "NAS-00014 : Erreur d'E/S lors de l'initialisation de la connexion client. " +
		"Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
		{"groupTypeOptSvr", "NAS-00047 : Une option de type de groupe non valide, {0}, a \u00e9t\u00e9 re\u00e7ue pour le groupe {1}."},
	 	{"compIDSvr", "NAS-00049 : Un ID de composant de sortie non valide, {0}, a \u00e9t\u00e9 re\u00e7u pour le groupe {1}."},
	 	{"svrSktOpen", "NAS-00041 : Impossible d'ouvrir un socket de serveur : {0}. " +
		"Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
		{"serverConnEx", "NAS-00019 : Erreur lors de la connexion au serveur de nom et d'adresse : {0}. " +
		"Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
		{"noConnectInfo", "NAS-00010 : Les informations de connexion n'ont pas \u00e9t\u00e9 trouv\u00e9es dans la table NAS_CONNECTION."},
		{"invalidPort", "NAS-00066 : Le port indiqu\u00e9, {0}, n'est pas valide. " +
		"S\u00e9lectionnez un num\u00e9ro de port sup\u00e9rieur \u00e0 1024."},
	 	{"dualAddrOptSvr", "NAS-00045 : Une option de traitement d'adresse double non valide, {0}, a \u00e9t\u00e9 re\u00e7ue pour le groupe {1}."},
	 	{"serverStatEx", "NAS-00034 : Erreur interne lors de la lecture du fichier de statut du serveur : {0}. " +
		"Contactez le support Oracle et communiquez-lui la pile de trace ainsi que les informations n\u00e9cessaires \u00e0 la reproduction de l'erreur."},
		{"optErr", "NAS-00062 : Erreur lors de la d\u00e9finition de l'option {0} : {1}"},
	 	{"svcProviderInvalidClassSpec", "NAS-00035 : La classe de fournisseur de service indiqu\u00e9e, {0}, est introuvable."}
	};
}
