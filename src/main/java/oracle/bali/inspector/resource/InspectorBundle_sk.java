/*
 * Holds the Slovak strings for the inspector resource family, chosen by getBundle through the _sk
 * suffix when a Slovak locale is requested. Keys absent from this table resolve through the parent
 * bundle. The values cover labels, tooltips, property descriptions and parameterized error
 * messages.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

public class InspectorBundle_sk extends ListResourceBundle
{
  /**
   * Rows are {key, value} pairs. Renaming a key here alone breaks lookup of that key for Slovak
   * users, and their lookup then falls back to the parent. LONG_ERROR_REASON takes three
   * arguments, {0} through {2}, while SHORT_ERROR_REASON takes two.
   */
  static final Object[][] contents =
    { { "DESCRIPTION_ENABLED", "PRAVDA, ak používateľ môže s týmto komponentom interagovať." }, { "HELP", "&Pomoc" }, { "DESCRIPTION_TEXT", "Text zobrazený v tomto komponente." }, { "DESCRIPTION_FONT", "Písmo použité na zobrazenie textu v tomto komponente." }, { "CANCEL", "Zrušiť" }, { "OK", "OK" }, { "DESCRIPTION_FOREGROUND", "Farba použitá na vyfarbenie objektov v tomto komponente." }, { "FIND_NEXT", "Nájsť ďalšie" }, { "LONG_ERROR", "Chyba počas pokusu o nastavenie vlastnosti {0} na hodnotu: {1}." }, { "VISUAL", "Vizuálne" }, { "LONG_ERROR_REASON", "Chyba počas pokusu o nastavenie vlastnosti {0} na hodnotu {1} v dôsledku nasledovných príčin:\n {2}" }, { "PIN", "Ukotvené" }, { "PROPERTIES", "&Vlastnosti" }, { "GENERAL", "Všeobecné" }, { "FONT_EDITOR_STRING", "Aáäbcčdďeéfghiíjklľĺmnňoóôpqrsštťuúvwxyýzž" }, { "SHORT_ERROR", "Chyba počas pokusu o nastavenie vlastnosti {0}." }, { "SORTED", "Triedené" }, { "UNPIN", "Neukotvené" }, { "MULTIPLE", "Viacero objektov" }, { "DESCRIPTION_NAME", "Názov, na základe ktorého možno identifikovať tento komponent." }, { "DESCRIPTION_BACKGROUND", "Farba použitá na vyfarbenie pozadia tohto komponentu." }, { "FIND_PREVIOUS", "Nájsť predchádzajúce" }, { "UNION", "Zjednotenie" }, { "DESCRIPTION_VISIBLE", "PRAVDA, ak je tento komponent viditeľný vo svojom nadradenom kontajneri." }, { "ADVANCED_EDITOR_TOOLTIP", "Upraviť" }, { "MULTIPLE_SELECTION", "Sú vybrané viaceré vlastnosti" }, { "INTERSECTION", "Prienik" }, { "FIND_LABEL", "&Nájsť:" }, { "FIND", "Nájsť" }, { "TEAROFF_EDITOR_TOOLTIP", "Zobraziť plávajúci editor" }, { "SHORT_ERROR_REASON", "Chyba počas pokusu o nastavenie vlastnosti {0} v dôsledku nasledovných príčin:\n {1}" }, { "CATEGORIZED", "Kategorizované" } };

  /**
   * Hands back the static array directly, not a copy; the same table serves every instance of this
   * bundle.
   */
  public Object[][] getContents()
  {
    return contents;
  }
}
