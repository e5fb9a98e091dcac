/*
 * Provides the Swedish strings for the inspector bundle family, found by getBundle through the _sv
 * suffix when a Swedish locale is asked for. Lookups that miss here continue in the parent bundle.
 * The entries are labels, tooltips, descriptions and error patterns with numbered placeholders.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

public class InspectorBundle_sv extends ListResourceBundle
{
  /**
   * The array literal spans two source lines but forms one table of {key, value} rows. Each key
   * must match the other locale bundles exactly so that the same lookup finds the Swedish text.
   */
  static final Object[][] contents =
    { { "DESCRIPTION_ENABLED", "Sant om användaren och komponenten kan samverka." }, { "HELP", "&Hjälp" }, { "DESCRIPTION_TEXT", "Den text som visas i komponenten. " }, { "DESCRIPTION_FONT", "Det typsnitt som används för att visa text i den här komponenten." }, { "CANCEL", "Avbryt" }, { "OK", "OK" }, { "DESCRIPTION_FOREGROUND", "Den färg som används för komponentens objekt." }, { "FIND_NEXT", "Sök nästa" }, { "LONG_ERROR", "Ett fel uppstod när egenskapen {0} skulle ställas in på värdet: {1}." }, { "VISUAL", "Visuell" }, { "LONG_ERROR_REASON", "Fel vid försök att ange egenskapen {0} till värdet: {1} beroende på följande:\n {2}" }, { "PIN", "Fästad" },
      { "PROPERTIES", "&Egenskaper" }, { "GENERAL", "Generellt" }, { "FONT_EDITOR_STRING", "Abcdefghijklmnopqratuvwxyz" }, { "SHORT_ERROR", "Ett fel uppstod när egenskapen {0} skulle ställas in." }, { "SORTED", "Sorterad" }, { "UNPIN", "Lossad" }, { "MULTIPLE", "Flera" }, { "DESCRIPTION_NAME", "Det namn som komponenten går under." }, { "DESCRIPTION_BACKGROUND", "Den färg som används för att måla komponentens bakgrund." }, { "FIND_PREVIOUS", "Sök föregående" }, { "UNION", "Union" }, { "DESCRIPTION_VISIBLE", "Sant om komponenten visas i sin överordnade behållare." }, { "ADVANCED_EDITOR_TOOLTIP", "Redigera" }, { "MULTIPLE_SELECTION", "Flera egenskaper har valts" }, { "INTERSECTION", "Skärningspunkt" }, { "FIND_LABEL", "&Sök:" }, { "FIND", "Sök" }, { "TEAROFF_EDITOR_TOOLTIP", "Visa avdragsredigerare" }, { "SHORT_ERROR_REASON", "Fel vid försök att ange egenskapen {0} beroende på följande:\n {1}" }, { "CATEGORIZED", "Kategoriserad" } };

  /**
   * Returns the static table without copying it, so every instance reads the same array.
   */
  public Object[][] getContents()
  {
    return contents;
  }
}
