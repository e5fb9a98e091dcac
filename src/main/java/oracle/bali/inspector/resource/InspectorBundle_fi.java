/*
 * Supplies the Finnish text for the inspector as key and value pairs, which ResourceBundle lookup
 * selects for a Finnish locale. Unmatched keys fall back to the parent bundle.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

/**
 * Keys must equal those in the sibling locale bundles, or lookups here return the parent's text.
 */
public class InspectorBundle_fi extends ListResourceBundle {
	/**
	 * Public and argument-free so ResourceBundle.getBundle can create the instance reflectively.
	 */
	public InspectorBundle_fi() {
	}

	/**
	 * Values split with + are joined at compile time into one constant string, so line breaks in
	 * the source add nothing beyond what sits inside the quotes. SHORT_ERROR_REASON, for example,
	 * becomes "...ominaisuutta {0}. Syy:\n {1}". FONT_EDITOR_STRING adds å, ä and ö so the sample
	 * shows those letters.
	 */
	static final Object[][] contents = 
	{
    {"DESCRIPTION_ENABLED", "Tosi, jos käyttäjä voi olla vuorovaikutuksessa tämän " +
                            "komponentin kanssa."},
		{"HELP", "&Ohje"},
    {"DESCRIPTION_TEXT", "Tässä komponentissa näkyvä teksti."},
    {"DESCRIPTION_FONT", "Fontti, jolla teksti näytetään tässä komponentissa."},
		{"CANCEL", "Peruuta"},
		{"OK", "OK"},
    {"DESCRIPTION_FOREGROUND", "Väri, jolla tämän komponentin objektit väritetään."},
		{"FIND_NEXT", "Etsi seuraava"},
    {"LONG_ERROR", "Virhe yritettäessä määrittää ominaisuutta {0} " +
                   "arvolle {1}."},
		{"VISUAL", "Visuaaliset"},
		{"LONG_ERROR_REASON", "Virhe yritettäessä määrittää ominaisuuden " +
                          "{0} arvoksi {1}. Syy:\n " +
                          "{2}"},
		{"PIN", "Kiinnitetty"},
		{"PROPERTIES", "&Ominaisuudet"},
		{"GENERAL", "Yleiset"},
		{"FONT_EDITOR_STRING", "Abcdefghijklmnopqrstuvwxyzåäö"},
    {"SHORT_ERROR", "Virhe yritettäessä määrittää ominaisuutta " +
                    "{0}."},
		{"SORTED", "Lajiteltu"},
		{"UNPIN", "Kiinnittämättä"},
		{"MULTIPLE", "Useita"},
    {"DESCRIPTION_NAME", "Nimi, jolla tämä komponentti voidaan tunnistaa."},
    {"DESCRIPTION_BACKGROUND", "Väri, jolla tämän komponentin tausta väritetään"},
		{"FIND_PREVIOUS", "Etsi edellinen"},
		{"UNION", "Yhdiste"},
    {"DESCRIPTION_VISIBLE", "Tosi, jos tämä komponentti näkyy ylätason säiliössään."},
		{"ADVANCED_EDITOR_TOOLTIP", "Muokkaa"},
		{"MULTIPLE_SELECTION", "Useita ominaisuuksia on valittu"},
		{"INTERSECTION", "Leikkauskohta"},
		{"FIND_LABEL", "&Etsi:"},
		{"FIND", "Etsi"},
		{"TEAROFF_EDITOR_TOOLTIP", "Näytä ikkunavalikkoeditori"},
		{"SHORT_ERROR_REASON", "Virhe yritettäessä määrittää ominaisuutta " +
	              "{0}. Syy:\n " +
                   "{1}"},
		{"CATEGORIZED", "Luokiteltu"}
  };

  /**
   * Returns the static table of pairs from which ListResourceBundle builds its lookup map.
   */
  public Object[][] getContents() {
    return contents;
  }
}
