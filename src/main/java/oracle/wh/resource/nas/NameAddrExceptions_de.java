/*
 * Supplies the German texts for the Name/Address server error messages as a locale bundle, which
 * ResourceBundle.getBundle selects for German locales because of the _de suffix on the class name.
 * Each entry maps a lookup key to the full message, and every message starts with its own NAS
 * number. Callers look up a key and fill the numbered {n} placeholders with their own arguments. A
 * key missing here is searched for in the parent bundle, and a key found in no bundle makes the
 * lookup throw MissingResourceException.
 */
package oracle.wh.resource.nas;

import java.util.ListResourceBundle;

/**
 * This resource bundle is used to provide German translations of the
 * Name/Address server exceptions.
 */
public class NameAddrExceptions_de extends ListResourceBundle
{
  static final Object[][] contents = {
{"roleErr",                 "NAS-00061: Fehler beim Festlegen der Rolle {0}: {1}"},
{"NASHomeNotFound",            "NAS-00009: Der Namens-/Adressserver konnte nicht gestartet werden, weil der angegebene Standardverzeichnispfad, {0}, nicht vorhanden"+
                         " ist."},
{"unknownHost",                   "NAS-00006: Der Host {0} f\u00fcr den Namens-/Adressserver wurde nicht gefunden."},
{"invalidCompInstance",        "NAS-00050: Die Ausgabekomponenten-Instance, {0}, f\u00fcr die Komponente {1} ist ung\u00fcltig."},
{"NAInitErr",                     "NAS-00003: Fehler beim Initialisieren von Namens-/Adressserver {0}. Wenden Sie sich an den Oracle-Support. Geben Sie den Stack Trace"+
                                    " an, und beschreiben Sie, wie der Fehler reproduziert werden kann."},
{"sktClientInit",              "NAS-00013: Socket-Fehler beim Initialisieren der Client-Verbindung. Wenden Sie sich an den Oracle-Support. Geben Sie den Stack Trace an, u"+
                          "nd beschreiben Sie, wie der Fehler reproduziert werden kann."},
{"invalidClientThreads",          "NAS-00030: Die angegebene Anzahl der Client-Threads, {0}, ist ung\u00fcltig. Geben Sie eine Ganzzahl zwischen 1 und 300 an."},
{"invalidCompID",                 "NAS-00048: Die Ausgabekomponenten-ID, {0}, ist ung\u00fcltig."},
{"nullNASHome",                "NAS-00008: Der Namens-/Adressserver konnte nicht gestartet werden, weil der Standardverzeichnispfad nicht angegeben wurde."},
{"svcProviderInstantiation",      "NAS-00037: Instantiation-Exception beim Erstellen des Objekts f\u00fcr die Service Provider-Klasse."},
{"IOreadExcepPropfile",        "NAS-00053: I/O-Exception beim Lesen von Eigenschaftendatei f\u00fcr Namens-/Adressserver, {0}: {1}. Wenden Sie sich an den Oracle-Support. Gebe"+
                         "n Sie den Stack Trace an, und beschreiben Sie, wie der Fehler reproduziert werden kann."},
{"svrProcessReq",              "NAS-00063: Exception beim Verarbeiten von Parse-Anforderung: {0}. Wenden Sie sich an den Oracle-Support. Geben Sie den Stack Trace an, und"+
                          " beschreiben Sie, wie der Fehler reproduziert werden kann."},
{"IOwriteExcep",                  "NAS-00054: I/O-Exception beim Schreiben von {0}: {1}"},
{"propertiesNotFound",            "NAS-00028: Die Eigenschaftendatei, {0}, wurde nicht gefunden. Der Server kann ohne diese Datei nicht gestartet werden."},
{"svrConn",                       "NAS-00012: Herstellen einer Socket-Verbindung zum Namens-/Adressserver bei {0} nicht m\u00f6glich:{1}"},
{"clientInternalReqIOErr",        "NAS-00022: Interner Fehler beim Senden von Parse-Anforderung an den Server {0}. Wenden Sie sich an den Oracle-Support. Geben Sie den Stac"+
                        "k Trace an, und beschreiben Sie, wie der Fehler reproduziert werden kann."},
{"clientBadExit",                 "NAS-00005: Der Client wurde m\u00f6glicherweise beendet, ohne die Verbindung zu trennen"},
{"svrConnObjStream",           "NAS-00033: Die Eingabe- und Ausgabe-Streams konnten bei der Client-Verbindung zum Namens-/Adressserver nicht erstellt werden. Wenden Sie s"+
                           "ich an den Oracle-Support, und beschreiben Sie, wie der Fehler reproduziert werden kann."},
{"vendorErr",                  "NAS-00002: Fehler beim Service Provider f\u00fcr Name/Adresse: {0}"},
{"svrNoStatus",                "NAS-00011: Der Namens-/Adressserver wurde nicht gestartet und es wurde keine Statusdatei geschrieben."},
{"SvrStatFNF",                 "NAS-00027: Die Datei f\u00fcr den Serverstatus wurde nicht gefunden. Der Server wird nicht ausgef\u00fchrt, oder es wurde ein falscher NAS-Standardver"+
                          "zeichnispfad angegeben."},
{"sktIO",                           "NAS-00018: Socket-E/A-Fehler f\u00fcr Verbindung {0} zu Client {1}. Wenden Sie sich an den Oracle-Support. Geben Sie den Stack Trace an, u"+
                                "nd beschreiben Sie, wie der Fehler reproduziert werden kann."},
{"clientInternalOptIOErr",        "NAS-00020: Interner Fehler: Senden von Optionen an den Server {0} nicht m\u00f6glich. Wenden Sie sich an den Oracle-Support. Geben Sie den St"+
                       "ack Trace an, und beschreiben Sie, wie der Fehler reproduziert werden kann."},
{"lowSocketTO",                    "NAS-00023: Der angegebene Socket-Timeout-Wert von {0} ist zu niedrig: Der Wert wird jetzt auf 60 Sekunden zur\u00fcckgesetzt."},
{"compInstSvr",             "NAS-00051: Die Ausgabekomponenten-Instance, {0}, von Komponente {1} f\u00fcr die Gruppe {2} ist ung\u00fcltig."},
{"tooManyGroups",                 "NAS-00042: Von dieser Session wurden zu viele Namens-/Adressgruppen erstellt. Es sind keine Gruppen mehr verf\u00fcgbar."},
{"invalidDualAddrOption",         "NAS-00044: Die Option f\u00fcr die duale Adresszuweisung, {0}, ist ung\u00fcltig."},
{"clientSktErr",                    "NAS-00056: Fehler beim Erstellen von neuem Client-Socket und Thread. Wenden Sie sich an den Oracle-Support. Geben Sie den Stack Trace "+
                                "an, und beschreiben Sie, wie der Fehler reproduziert werden kann."},
{"streamCorrupted",                "NAS-00040: Datenstrom-Fehler bei Verbindung {0} zu Client {1}"},
{"svrSktBind",                      "NAS-00025: Der angegebene Port, {0}, wird bereits von einem anderen Prozess verwendet. Geben Sie einen anderen Port an."},
{"sktError",                   "NAS-00015: Daten-Socket-Fehler bei Verbindung {0} zu Client {1}. {2}"},
{"invalidSocketTO",                "NAS-00024: Der angegebene Socket-Timeout-Wert von {0} ist ung\u00fcltig. Geben Sie einen Wert gr\u00f6\u00dfer als 60 Sekunden an."},
{"sktTO",                          "NAS-00016: Daten-Socket-Timeout bei Verbindung {0} zu Client {1}"},
{"traceWriteErr",               "NAS-00055: Fehler beim Schreiben in die Trace-Datei"},
{"linkError",                      "NAS-00004: Fehler beim Herstellen eines Links zur Service Provider-Library. M\u00f6glicherweise ist der Pfad falsch, oder es fehlt eine Library."},
{"sktEOF",                    "NAS-00017: Socket-Dateiende-Fehler f\u00fcr Verbindung {0} zu Client {1}"},
{"svcProviderClassNotSpecified",  "NAS-00031: Die von der Umgebungsvariablen NAME_ADDR_SVC_CLASS oder der Eigenschaft NAME_ADDR_SVC_CLASS angegebene Service Provider-K"+
                                                 "lasse ist nicht festgelegt."},
{"traceCharSetErr",         "NAS-00074: Die traceCharSet-Eigenschaft {0} ist ung\u00fcltig. Der Standard-Systemzeichensatz wird verwendet."},
{"svcProviderIllegalAccess","NAS-00036: Ung\u00fcltige Access-Exception beim Erstellen des Objekts f\u00fcr die Service Provider-Klasse."},
{"shutdownException",              "NAS-00067: Exception beim Herunterfahren: {0}. Wenden Sie sich an den Oracle-Support. Geben Sie den Stack Trace an, und beschreiben Sie,"+
                         " wie der Fehler reproduziert werden kann."},
{"invalidTraceLevel",             "NAS-00029: Die angegebene Trace-Ebene, {0}, ist ung\u00fcltig. Geben Sie den Wert \"0\", um das Tracing zu deaktivieren. Wenn Sie das Tracing a"+
                                "ktivieren m\u00f6chten, geben Sie den Wert \"1\" an."},
{"clientRequestIO",           "NAS-00021: E/A-Fehler beim Senden von Parse-Anforderung an den Server: {0}"},
{"svcProviderCreate",             "NAS-00038: Exception beim Erstellen des Objekts f\u00fcr den Service Provider: {0}"},
{"clientReqNoComm",               "NAS-00064: Verarbeiten von Parse-Anforderung nicht m\u00f6glich. Die Kommunikation mit dem Server wurde nicht initialisiert."},
{"SvrStatFailed",               "NAS-00026: Der Server wird nicht ausgef\u00fchrt. Das Log zeigt einen Fehler beim Starten an."},
{"invalidClass",                "NAS-00060: Fehler wegen fehlender \u00dcbereinstimmung bei Nachrichtenklasse. Die Nachricht, die von der Verbindung {0} zum Client {1} eingegang"+
            "en ist, hat m\u00f6glicherweise eine andere Version. Wenden Sie sich an den Oracle-Support, und beschreiben Sie, wie der Fehler reproduziert werden "+
                   "kann."},
{"propertiesErr",                 "NAS-00058: Interner Fehler beim Festlegen von Eigenschaften: {0}. Geben Sie den Stack Trace an, und beschreiben Sie, wie der Fehler repr"+
                                    "oduziert werden kann."},
{"sessionConnInvalid",            "NAS-00057: Die Session-Verbindung zum Namens-/Adressserver wurde zuvor geschlossen und ist nicht mehr g\u00fcltig. Wenden Sie sich an den Oracl"+
                       "e-Support. Geben Sie den Stack Trace an, und beschreiben Sie, wie der Fehler reproduziert werden kann."},
{"NAS-00072",                   "NAS-00072: Der Start des Namens-/Adressservers wurde entweder nicht erfolgreich ausgef\u00fchrt oder noch nicht vollst\u00e4ndig initialisiert."},
{"NAS-00071",              "NAS-00071: Fehler beim Erstellen der Service Provider-Klasse: {0}."},
{"NAS-00070",              "NAS-00070: Fehler beim Aufl\u00f6sen der Abh\u00e4ngigkeiten f\u00fcr die Service Provider-Klasse: {0}."},
{"shutdownIOErr",                  "NAS-00039: E/A-Fehler beim Stoppen des Servers {0}. Wenden Sie sich an den Oracle-Support. Geben Sie den Stack Trace an, und beschreiben "+
                        "Sie, wie der Fehler reproduziert werden kann."},
{"sktTOClient", "NAS-00073: Daten-Socket-Timeout beim Lesen von Ergebnissen aus dem Namens-/Adressserver."},
{"differentHost",        "NAS-00007: Der Namens-/Adressserver konnte nicht gestartet werden, weil der Server auf einem anderen Host installiert ist."},
{"clientOptNoComm",               "NAS-00065: Senden von Optionen an den Server nicht m\u00f6glich. Die Kommunikation wurde nicht initialisiert."},
{"invalidGroupTypeOption",        "NAS-00046: Die Option f\u00fcr den Typ der Namens-/Adressgruppe, {0}, ist ung\u00fcltig."},
{"svrStartErr",                "NAS-00032: Der Namens-/Adressserver konnte nicht gestartet werden."},
{"optionalData",               "NAS-00059: Unerwartete Daten beim Lesen von Socket f\u00fcr Verbindung {0} zu Client {1}"},
{"NAS-00069",             "NAS-00069: Folgende CLASSPATH-Elemente f\u00fcr den Service Provider f\u00fcr Name/Adresse sind nicht vorhanden: {0}."},
{"NAS-00068",                 "NAS-00068: Exception beim Starten von Namens-/Adressserver: {0}. Wenden Sie sich an den Oracle-Support, und beschreiben Sie, wie der Fehler re"+
                         "produziert werden kann."},
{"noCountriesInstalled",          "NAS-00075: Die Liste der installierten L\u00e4nder des Service Providers ist leer. \u00dcberpr\u00fcfen Sie die Service Provider-Installation."},
{"invalidRoleID",               "NAS-00052: Die Eingaberollen-ID, {0}, ist ung\u00fcltig."},
{"invalidOption",                 "NAS-00043: Es wurde eine ung\u00fcltige Verarbeitungsoption angegeben."},
{"IOClientInit",                   "NAS-00014: E/A-Fehler beim Initialisieren der Client-Verbindung. Wenden Sie sich an den Oracle-Support. Geben Sie den Stack Trace an, u"+
                      "nd beschreiben Sie, wie der Fehler reproduziert werden kann."},
{"groupTypeOptSvr",         "NAS-00047: Eine ung\u00fcltige Option f\u00fcr den Gruppentyp, {0}, f\u00fcr die Gruppe {1} ist eingegangen."},
{"compIDSvr",               "NAS-00049: Eine ung\u00fcltige Ausgabekomponenten-ID, {0}, f\u00fcr die Gruppe {1} ist eingegangen."},
{"svrSktOpen",                "NAS-00041: \u00d6ffnen von Server-Socket {0} nicht m\u00f6glich. Wenden Sie sich an den Oracle-Support. Geben Sie den Stack Trace an, und"+
                                " beschreiben Sie, wie der Fehler reproduziert werden kann."},
{"serverConnEx",              "NAS-00019: Fehler beim Herstellen einer Verbindung zum Namens-/Adressserver {0}. Wenden Sie sich an den Oracle-Support. Geben Sie den Stack"+
                          " Trace an, und beschreiben Sie, wie der Fehler reproduziert werden kann."},
{"noConnectInfo",             "NAS-00010: In der NAS_CONNECTION-Tabelle wurden keine Verbindungsinformationen gefunden."},
{"invalidPort",                   "NAS-00066: Der angegebene Port, {0}, ist nicht g\u00fcltig. W\u00e4hlen Sie eine Port-Nummer gr\u00f6\u00dfer als 1024."},
{"dualAddrOptSvr",          "NAS-00045: Eine ung\u00fcltige Option f\u00fcr die duale Adressverarbeitung, {0}, f\u00fcr die Gruppe {1} ist eingegangen."},
{"serverStatEx",          "NAS-00034: Interner Fehler beim Lesen der Datei f\u00fcr den Serverstatus: {0}. Wenden Sie sich an den Oracle-Support. Geben Sie den Stack Trace an, "+
                      "und beschreiben Sie, wie der Fehler reproduziert werden kann."},
{"optErr",                  "NAS-00062: Fehler beim Festlegen der Option {0}: {1}"},
{"svcProviderInvalidClassSpec",   "NAS-00035: Die angegebene Service Provider-Klasse, {0}, wurde nicht gefunden."}


  };

  /**
   * This method is used to return the contents of this resource bundle.
   *
   * @return The contents
   */
  public Object[][] getContents()
  {
    // Hands back the shared static array itself rather than a copy. ListResourceBundle calls this
    // method when it builds its lookup table, so the keys and messages visible through the bundle
    // are the ones in contents at that moment.
    return contents;
  }
}
