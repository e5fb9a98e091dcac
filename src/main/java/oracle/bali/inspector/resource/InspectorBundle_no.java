/*
 * Provides Norwegian strings for the inspector, one row per key, chosen by getBundle for the no
 * language code. Messages with numbered slots expect the property name, then the attempted value,
 * then a reason.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

/**
 * ListResourceBundle supplies key lookup, key enumeration and parent fallback; this subclass
 * contributes only the table.
 */
public class InspectorBundle_no extends ListResourceBundle {
  /**
   * Returns the same static table on every call. Lookups go through a hash map built from it, so
   * row order has no effect, and a key listed twice would keep its later row.
   */
  public Object[][] getContents() {
    return contents;
  }

   /**
    * Every row must be exactly a String key followed by its value. SHORT_ERROR_REASON and
    * LONG_ERROR_REASON end with a newline and a space before the reason slot.
    */
   static final Object[][] contents = {
       {"DESCRIPTION_ENABLED", "Sant hvis brukeren kan samhandle med denne komponenten."}, 
       {"HELP", "&Hjelp"},
       {"DESCRIPTION_TEXT", "Teksten som vises i denne komponenten."},
       {"DESCRIPTION_FONT", "Skrifttypen som ble brukt til å vise tekst i denne komponenten."},
       {"CANCEL", "Avbryt"},
       {"OK", "OK"},
       {"DESCRIPTION_FOREGROUND", "Fargen som ble brukt på objekter i denne komponenten."},
       {"FIND_NEXT", "Søk etter neste"},
       {"LONG_ERROR", "Feil under forsøk på å angi egenskap {0} for verdi: {1}."},
       {"VISUAL", "Synlig"},
       {"LONG_ERROR_REASON", "Feil under angivelse av egenskapen {0} til verdien {1} på grunn av følgende:\n {2}"},
       {"PIN", "Fastgjort"},
       {"PROPERTIES", "&Egenskaper"},
       {"GENERAL", "Generelt"},
       {"FONT_EDITOR_STRING", "Abcdefghijklmnopqratuvwxyz"},
       {"SHORT_ERROR", "Feil under angivelse av egenskap {0}."},
       {"SORTED", "Sortert"},
       {"UNPIN", "Frigjort"},
       {"MULTIPLE", "Flere"},
       {"DESCRIPTION_NAME", "Navnet som identifiserer denne komponenten."},
       {"DESCRIPTION_BACKGROUND", "Fargen som ble brukt til denne komponentens bakgrunn."},
       {"FIND_PREVIOUS", "Søk etter forrige"},
       {"UNION", "Union"},
       {"DESCRIPTION_VISIBLE", "Sant hvis denne komponenten er synlig i overordnet beholder."},
       {"ADVANCED_EDITOR_TOOLTIP", "Rediger"},
       {"MULTIPLE_SELECTION", "Flere egenskaper er valgt"},
       {"INTERSECTION", "Skjæringspunkt"},
       {"FIND_LABEL", "&Søk etter:"},
       {"FIND", "Søk etter"},
       {"TEAROFF_EDITOR_TOOLTIP", "Vis editor for avrivning"},
       {"SHORT_ERROR_REASON", "Feil under angivelse av egenskapen {0} på grunn av følgende:\n {1}"},
       {"CATEGORIZED", "Kategorisert"}
  };
}
