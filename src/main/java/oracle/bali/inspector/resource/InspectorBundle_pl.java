/*
 * Holds Polish texts for the inspector: dialog buttons, find and sort labels, pin states,
 * descriptions of common component properties, and messages that report a failed attempt to set a
 * property.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

/**
 * getBundle matches this class by the _pl suffix; a pl_PL request also lands here when it finds no
 * class for the country.
 */
public class InspectorBundle_pl extends ListResourceBundle {
  /**
   * ListResourceBundle calls this when the bundle first needs a value; the result backs getObject,
   * getString and getKeys.
   */
  public Object[][] getContents() {
    return contents;
  }

   /**
    * Each row is a key and then its Polish text. In HELP ("Pomo&c") the & sits inside the word, so
    * it marks c rather than the first letter. SHORT_ERROR_REASON carries the reason in {1},
    * LONG_ERROR_REASON in {2}.
    */
   static final Object[][] contents = {
       {"DESCRIPTION_ENABLED", "True, jeśli jest możliwa interakcja użytkownika i składnika."}, 
       {"HELP", "Pomo&c"},
       {"DESCRIPTION_TEXT", "Tekst wyświetlany w tym składniku."},
       {"DESCRIPTION_FONT", "Czcionka używana w do wyświetlania tekstu w tym składniku."},
       {"CANCEL", "Anuluj"},
       {"OK", "OK"},
       {"DESCRIPTION_FOREGROUND", "Kolor używany dla obiektów w tym składniku."},
       {"FIND_NEXT", "Znajdź następny"},
       {"LONG_ERROR", "Błąd podczas próby ustawienia dla właściwości {0} następującej wartości: {1}."},
       {"VISUAL", "Wizualne"},
       {"LONG_ERROR_REASON", "Błąd podczas próby ustawienia dla właściwości {0} wartości {1}. Powód:\n {2}"},
       {"PIN", "Przypięte"},
       {"PROPERTIES", "&Właściwości"},
       {"GENERAL", "Ogólne"},
       {"FONT_EDITOR_STRING", "Abcdefghijklmnopqratuvwxyz"},
       {"SHORT_ERROR", "Błąd podczas próby ustawienia właściwości {0}."},
       {"SORTED", "Posortowane"},
       {"UNPIN", "Odpięte"},
       {"MULTIPLE", "Wiele"},
       {"DESCRIPTION_NAME", "Nazwa, za której pomocą można zidentyfikować ten składnik."},
       {"DESCRIPTION_BACKGROUND", "Kolor używany dla tła w tym składniku."},
       {"FIND_PREVIOUS", "Znajdź poprzedni"},
       {"UNION", "Suma"},
       {"DESCRIPTION_VISIBLE", "True, jeśli ten składnik jest widoczny w jego nadrzędnym kontenerze."},
       {"ADVANCED_EDITOR_TOOLTIP", "Edytuj"},
       {"MULTIPLE_SELECTION", "Wybrano wiele właściwości"},
       {"INTERSECTION", "Przecięcie"},
       {"FIND_LABEL", "&Znajdź:"},
       {"FIND", "Znajdź"},
       {"TEAROFF_EDITOR_TOOLTIP", "Pokaż edytor odłączany"},
       {"SHORT_ERROR_REASON", "Błąd podczas próby ustawienia właściwości {0}. Powód:\n {1}"},
       {"CATEGORIZED", "Podzielone na kategorie"}
  };
}
