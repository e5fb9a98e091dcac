/*
 * Supplies the Czech texts of the inspector as a table of key and text pairs, chosen by
 * ResourceBundle.getBundle for a Czech locale because of the _cs suffix of the class name.
 * ListResourceBundle builds its lookup map from this table only once, on the first request. After
 * that, getString or getObject answers from the map. A key absent here falls through to any parent
 * bundle, so every key should match the spelling callers use exactly, since case and underscores
 * count. FONT_EDITOR_STRING here holds a Latin sample line rather than a Czech one.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

// ---------------------------------------------------------------------
// ---    File:        InspectorBundle_cs.java
// ---------------------------------------------------------------------
/**
 * This is the resource bundle that is used to localize components
 * of the inspector.
 * @see java.util.ListResourceBundle
 */
public class InspectorBundle_cs extends ListResourceBundle
{
//-----------------------------------------------------------------------------
  public Object[][] getContents()
  {
    // Hands ListResourceBundle the static array itself. The lookup map is built from it once, so
    // edits to the array made after a bundle instance has loaded are not seen by that instance. A
    // null entry throws NullPointerException while the map is built. In SHORT_ERROR_REASON, {0} is
    // the property name, and {1} is the reason, placed after a line break. Formatted with
    // MessageFormat and the arguments "text" and "bad value", it reads as the Czech sentence for
    // property text, followed by a new line holding " bad value".
    return contents;
  }
//-----------------------------------------------------------------------------

  static final Object[][] contents =
  {
    {"DESCRIPTION_ENABLED", "Pravda, pokud je možná interakce uživatele s touto komponentou."},
    {"HELP", "&Nápověda"},
    {"DESCRIPTION_TEXT", "Text zobrazený v této komponentě."},
    {"DESCRIPTION_FONT", "Písmo použité pro zobrazení textu této komponenty."},
    {"CANCEL", "Zrušit"},
    {"OK", "OK"},
    {"DESCRIPTION_FOREGROUND", "Barva použitá k vybarvení objektů této komponenty."},
    {"FIND_NEXT", "Najít následující"},
    {"LONG_ERROR", "Chyba při pokusu nastavit vlastnost {0} na hodnotu {1}."},
    {"VISUAL", "Vizuální"},
    {"LONG_ERROR_REASON", "K chybě při pokusu o nastavení vlastnosti {0} na hodnotu: {1} došlo z následujícího důvodu:\n {2}"},
    {"PIN", "Připojeno"},
    {"PROPERTIES", "&Vlastnosti"},
    {"GENERAL", "Obecné"},
    {"FONT_EDITOR_STRING", "Abcdefghijklmnopqratuvwxyz"},
    {"SHORT_ERROR", "Chyba při pokusu nastavit vlastnost {0}."},
    {"SORTED", "Řazeno"},
    {"UNPIN", "Odpojeno"},
    {"MULTIPLE", "Více"},
    {"DESCRIPTION_NAME", "Název, podle kterého lze komponentu identifikovat."},
    {"DESCRIPTION_BACKGROUND", "Barva použitá k vybarvení pozadí této komponenty."},
    {"FIND_PREVIOUS", "Najít předchozí"},
    {"UNION", "Sjednocení"},
    {"DESCRIPTION_VISIBLE", "Pravda, pokud je tato komponenta viditelná ve svém nadřízeném kontejneru."},
    {"ADVANCED_EDITOR_TOOLTIP", "Upravit"},
    {"MULTIPLE_SELECTION", "Je zvoleno více vlastností"},
    {"INTERSECTION", "Průnik"},
    {"FIND_LABEL", "&Najít:"},
    {"FIND", "Najít"},
    {"TEAROFF_EDITOR_TOOLTIP", "Zobrazit přemístitelný editor"},
    {"SHORT_ERROR_REASON", "K chybě při pokusu o nastavení vlastnosti {0} došlo z následujícího důvodu:\n {1}"},
    {"CATEGORIZED", "Kategorizováno"}
  };
//-----------------------------------------------------------------------------
}
// ---------------------------------------------------------------------
// ---    File:        InspectorBundle_cs.java
// ---------------------------------------------------------------------
