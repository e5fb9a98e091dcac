/*
 * Supplies the Danish texts of the inspector, keyed by the same constant names the other locale
 * tables use. ResourceBundle.getBundle selects this class for a Danish locale from the _da suffix
 * of its name. Any key left out here is sought in the parent bundle chain, if there is one.
 * ListResourceBundle reads the table below the first time a key is looked up, and every later call
 * answers from that cached map. The ampersand in values such as HELP, PROPERTIES and FIND_LABEL is
 * stored as part of the text and is left for callers to interpret.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

// ---------------------------------------------------------------------
// ---    File:        InspectorBundle_da.java
// ---------------------------------------------------------------------
/**
 * This is the resource bundle that is used to localize components
 * of the inspector.
 * @see java.util.ListResourceBundle
 */
public class InspectorBundle_da extends ListResourceBundle
{
//-----------------------------------------------------------------------------
  public Object[][] getContents()
  {
    // Returns the shared table without copying it. ListResourceBundle loads each row into a map,
    // so when a key appears twice the later value replaces the earlier, and a null key or value
    // throws NullPointerException. The \n in LONG_ERROR_REASON and SHORT_ERROR_REASON starts a new
    // line before the reason. With MessageFormat and the arguments "name", "x" and "too long",
    // LONG_ERROR_REASON reads "Fejl under forsøg på at sætte egenskaben name til værdien: x af
    // følgende årsag:" and then " too long" on the next line.
    return contents;
  }
//-----------------------------------------------------------------------------

  static final Object[][] contents =
  {
    {"DESCRIPTION_ENABLED", "Sandt, hvis brugeren kan arbejde aktivt med denne komponent."},
    {"HELP", "&Hjælp"},
    {"DESCRIPTION_TEXT", "Den tekst, som vises i denne komponent."},
    {"DESCRIPTION_FONT", "Den skrifttype, der er brugt til at vise tekst i denne komponent."},
    {"CANCEL", "Annullér"},
    {"OK", "OK"},
    {"DESCRIPTION_FOREGROUND", "Den farve, der er brugt til at male objekter i denne komponent."},
    {"FIND_NEXT", "Find næste"},
    {"LONG_ERROR", "Fejl under forsøg på at sætte egenskaben {0} til værdien: {1}."},
    {"VISUAL", "Visuelt"},
    {"LONG_ERROR_REASON", "Fejl under forsøg på at sætte egenskaben {0} til værdien: {1} af følgende årsag:\n {2}"},
    {"PIN", "Fastholdt"},
    {"PROPERTIES", "&Egenskaber"},
    {"GENERAL", "Generelt"},
    {"FONT_EDITOR_STRING", "Abcdefghijklmnopqratuvwxyz"},
    {"SHORT_ERROR", "Fejl under forsøg på at sætte egenskaben {0}."},
    {"SORTED", "Sorteret"},
    {"UNPIN", "Ikke-fastholdt"},
    {"MULTIPLE", "Flere"},
    {"DESCRIPTION_NAME", "Det navn, som denne komponent kan identificeres ved."},
    {"DESCRIPTION_BACKGROUND", "Den farve, der er brugt til at male baggrunden af denne komponent."},
    {"FIND_PREVIOUS", "Find forrige"},
    {"UNION", "Foreningsmængde"},
    {"DESCRIPTION_VISIBLE", "Sandt, hvis denne komponent er synlig på sit overordnede opbevaringssted."},
    {"ADVANCED_EDITOR_TOOLTIP", "Redigér"},
    {"MULTIPLE_SELECTION", "Flere egenskaber er valgt"},
    {"INTERSECTION", "Fællesmængde"},
    {"FIND_LABEL", "&Find:"},
    {"FIND", "Søg"},
    {"TEAROFF_EDITOR_TOOLTIP", "Vis afrivningseditor"},
    {"SHORT_ERROR_REASON", "Fejl under forsøg på at sætte egenskaben {0} af følgende årsag:\n {1}"},
    {"CATEGORIZED", "Kategoriseret"}
  };
//-----------------------------------------------------------------------------
}
// ---------------------------------------------------------------------
// ---    File:        InspectorBundle_da.java
// ---------------------------------------------------------------------
