/*
 * Holds the Dutch texts for the inspector, and ResourceBundle.getBundle picks this class for
 * locales whose language is nl. Keys absent from this table resolve through the bundle's parent
 * chain.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

/**
 * getBundle finds this class by its base name plus the _nl suffix, so the class name and package
 * must stay as they are for lookup to succeed.
 */
public class InspectorBundle_nl extends ListResourceBundle {
  /**
   * ListResourceBundle builds its lookup map from these rows on first access, and throws
   * NullPointerException there if any row holds a null key or value.
   */
  public Object[][] getContents() {
    return contents;
  }

   /**
    * The & in HELP, PROPERTIES and FIND_LABEL sits before H, E and Z. The error texts differ only
    * in whether they add the value {1} and a reason placed after a line break.
    */
   static final Object[][] contents = {
       {"DESCRIPTION_ENABLED", "Waar als de gebruiker interactief met deze component kan zijn."}, 
       {"HELP", "&Help"},
       {"DESCRIPTION_TEXT", "De tekst die in deze component wordt weergegeven."},
       {"DESCRIPTION_FONT", "Het lettertype waarin de tekst uit deze component wordt weergegeven."},
       {"CANCEL", "Annuleren"},
       {"OK", "OK"},
       {"DESCRIPTION_FOREGROUND", "De kleur die is gebruikt voor de objecten in deze component."},
       {"FIND_NEXT", "Volgende zoeken"},
       {"LONG_ERROR", "Fout tijdens poging om eigenschap {0} in te stellen op waarde: {1}."},
       {"VISUAL", "Visueel"},
       {"LONG_ERROR_REASON", "Fout bij het instellen van eigenschap {0} op waarde {1}, veroorzaakt door het volgende:\n {2}"},
       {"PIN", "Vastgezet"},
       {"PROPERTIES", "&Eigenschappen"},
       {"GENERAL", "Algemeen"},
       {"FONT_EDITOR_STRING", "Abcdefghijklmnopqrstuvwxyz"},
       {"SHORT_ERROR", "Fout tijdens poging om eigenschap {0} in te stellen."},
       {"SORTED", "Gesorteerd"},
       {"UNPIN", "Niet-vastgezet"},
       {"MULTIPLE", "Meerdere"},
       {"DESCRIPTION_NAME", "De naam waarmee deze component kan worden geïdentificeerd."},
       {"DESCRIPTION_BACKGROUND", "De kleur die voor de achtergrond van deze component is gebruikt."},
       {"FIND_PREVIOUS", "Vorige zoeken"},
       {"UNION", "Vereniging"},
       {"DESCRIPTION_VISIBLE", "Waar als deze component zichtbaar is in de bovenliggende container van de component."},
       {"ADVANCED_EDITOR_TOOLTIP", "Bewerken"},
       {"MULTIPLE_SELECTION", "Er zijn meerdere eigenschappen geselecteerd."},
       {"INTERSECTION", "Doorsnede"},
       {"FIND_LABEL", "&Zoeken"},
       {"FIND", "Zoeken"},
       {"TEAROFF_EDITOR_TOOLTIP", "Verplaatsbare editor tonen"},
       {"SHORT_ERROR_REASON", "Fout bij het instellen van eigenschap {0}, veroorzaakt door het volgende:\n {1}"},
       {"CATEGORIZED", "Gecategoriseerd"}
  };
}
