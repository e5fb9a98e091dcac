/*
 * Holds the inspector's Italian strings as key and value rows for any it locale, and
 * ListResourceBundle turns them into a lookup map the first time a key is requested. Keys match
 * those of the other locale bundles one for one, so a caller asking for any of the 32 keys gets an
 * Italian value. Keys not listed fall back to the parent bundle.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

public class InspectorBundle_it extends ListResourceBundle
{
  /**
   * Called by ListResourceBundle when it first builds its lookup. It returns the same static array
   * on every call.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * The error messages number their arguments from {0}, and SHORT_ERROR_REASON uses {0} for the
   * property and {1} for the reason. When a value is formatted with MessageFormat, a single quote
   * starts a quoted section. The apostrophe in DESCRIPTION_ENABLED therefore only matters if that
   * string is ever formatted, and the placeholder messages here have no apostrophes.
   */
  static final Object[][] contents =
  {
    {
      "DESCRIPTION_ENABLED",
      "True se l'utente può interagire con questo componente."
    },
    { "HELP", "&?" },
    {
      "DESCRIPTION_TEXT",
      "Il testo visualizzato in questo componente."
    },
    {
      "DESCRIPTION_FONT",
      "Il carattere utilizzato per visualizzare il testo in questo componente."
    },
    { "CANCEL", "Annulla" },
    { "OK", "OK" },
    {
      "DESCRIPTION_FOREGROUND",
      "Il colore utilizzato per gli oggetti in questo componente."
    },
    { "FIND_NEXT", "Trova successivo" },
    { "LONG_ERROR",
      "Errore durante il tentativo di impostazione della proprietà {0} sul valore: {1}." },
    { "VISUAL", "Visivo" },
    { "LONG_ERROR_REASON",
      "Errore durante il tentativo di impostazione della proprietà {0} sul valore {1} a causa del seguente motivo:\n {2}" },
    { "PIN", "Fissato in memoria" },
    { "PROPERTIES", "&Proprietà" },
    { "GENERAL", "Generale" },
    { "FONT_EDITOR_STRING", "Abcdefghijklmnopqratuvwxyz" },
    { "SHORT_ERROR",
      "Errore durante il tentativo di impostazione della proprietà {0}." },
    { "SORTED", "Ordinato" },
    { "UNPIN", "Non fissato in memoria" },
    { "MULTIPLE", "Più oggetti" },
    {
      "DESCRIPTION_NAME",
      "Il nome mediante il quale è possibile identificare questo componente."
    },
    {
      "DESCRIPTION_BACKGROUND",
      "Il colore dello sfondo di questo componente."
    },
    { "FIND_PREVIOUS", "Trova precedente" },
    { "UNION", "Unione" },
    {
      "DESCRIPTION_VISIBLE",
      "True se questo componente è visibile nel contenitore padre."
    },
    { "ADVANCED_EDITOR_TOOLTIP", "Modifica" },
    {
      "MULTIPLE_SELECTION",
      "Sono state selezionate più proprietà"
    },
    { "INTERSECTION", "Intersezione" },
    { "FIND_LABEL", "&Trova:" },
    { "FIND", "Trova" },
    { "TEAROFF_EDITOR_TOOLTIP", "Mostra editor a scomparsa" },
    { "SHORT_ERROR_REASON",
      "Errore durante il tentativo di impostazione della proprietà {0} a causa del seguente motivo:\n {1}" },
    { "CATEGORIZED", "Categorizzato" },
  };
}
