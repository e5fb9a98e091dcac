/*
 * Serves the Romanian strings for the inspector through ListResourceBundle. getBundle selects it
 * for the ro language code, and any key it lacks is looked up along the parent chain.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

/**
 * Adds no behaviour beyond the table; lookup, caching and key listing all come from
 * ListResourceBundle.
 */
public class InspectorBundle_ro extends ListResourceBundle {
  /**
   * Returns the static array directly on each call. A row whose key is not a String would make
   * ListResourceBundle throw ClassCastException when it builds its map.
   */
  public Object[][] getContents() {
    return contents;
  }

   /**
    * The texts keep the slot layout of the other locales: {0} is the property, {1} the value, and
    * the reason follows a newline. The & marks s in A&sistenţă, P in &Proprietăţi and C in
    * &Căutare.
    */
   static final Object[][] contents = {
       {"DESCRIPTION_ENABLED", "Adevărat, dacă utilizatorul poate să interacţioneze cu această componentă."}, 
       {"HELP", "A&sistenţă"},
       {"DESCRIPTION_TEXT", "Textul afişat în această componentă."},
       {"DESCRIPTION_FONT", "Fontul utilizat pentru afişarea textului din această componentă."},
       {"CANCEL", "Renunţare"},
       {"OK", "OK"},
       {"DESCRIPTION_FOREGROUND", "Culoarea utilizată pentru obiectele din această componentă."},
       {"FIND_NEXT", "Căutare înainte"},
       {"LONG_ERROR", "Eroare la setarea proprietăţii {0} la valoarea: {1}."},
       {"VISUAL", "Vizual"},
       {"LONG_ERROR_REASON", "Eroare la setarea proprietăţii {0} la valoarea {1}, deoarece:\n {2}"},
       {"PIN", "Fixate"},
       {"PROPERTIES", "&Proprietăţi"},
       {"GENERAL", "Generalităţi"},
       {"FONT_EDITOR_STRING", "Abcdefghijklmnopqratuvwxyz"},
       {"SHORT_ERROR", "Eroare la setarea proprietăţii {0}."},
       {"SORTED", "Sortate"},
       {"UNPIN", "Nefixate"},
       {"MULTIPLE", "Multiple"},
       {"DESCRIPTION_NAME", "Numele după care poate fi identificată această componentă."},
       {"DESCRIPTION_BACKGROUND", "Culoarea utilizată pentru fundalul acestei componente."},
       {"FIND_PREVIOUS", "Căutare înapoi"},
       {"UNION", "Reuniune"},
       {"DESCRIPTION_VISIBLE", "Adevărat, dacă această componentă este vizibilă în containerul părinte."},
       {"ADVANCED_EDITOR_TOOLTIP", "Editare"},
       {"MULTIPLE_SELECTION", "Sunt selectate mai multe proprietăţi"},
       {"INTERSECTION", "Intersecţie"},
       {"FIND_LABEL", "&Căutare:"},
       {"FIND", "Căutare"},
       {"TEAROFF_EDITOR_TOOLTIP", "Afişare editor detaşabil"},
       {"SHORT_ERROR_REASON", "Eroare la setarea proprietăţii {0}, deoarece:\n {1}"},
       {"CATEGORIZED", "Clasificate"}
  };
}
