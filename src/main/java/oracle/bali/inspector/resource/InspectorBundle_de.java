/*
 * Supplies the German texts of the inspector as key and text pairs, which ResourceBundle.getBundle
 * selects for a German locale because of the _de suffix of the class name. ListResourceBundle
 * turns the table into a map on the first lookup. That map is used for every later getString or
 * getObject call on the same bundle instance. Keys missing here are looked for in any parent
 * bundle, and a key found nowhere raises MissingResourceException. Callers must use the key
 * spelling exactly, because lookup matches whole strings, case included.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

// ---------------------------------------------------------------------
// ---    File:        InspectorBundle_de.java
// ---------------------------------------------------------------------
/**
 * This is the resource bundle that is used to localize components
 * of the inspector.
 * @see java.util.ListResourceBundle
 */
public class InspectorBundle_de extends ListResourceBundle
{
//-----------------------------------------------------------------------------
  public Object[][] getContents()
  {
    // Gives ListResourceBundle the static array as it stands, with no copy. The lookup map is
    // filled from it once, so a null key or value throws NullPointerException at that point, and a
    // repeated key keeps its last row. The numbered braces mark arguments. For example,
    // MessageFormat applied to LONG_ERROR with "visible" and "true" yields "Fehler beim Versuch,
    // die Eigenschaft visible auf den Wert true zu setzen.", while the _REASON variants add the
    // cause after a line break.
    return contents;
  }
//-----------------------------------------------------------------------------

  static final Object[][] contents =
  {
    {"DESCRIPTION_ENABLED", "TRUE, wenn der Benutzer mit dieser Komponente kommunizieren kann."},
    {"HELP", "&Hilfe"},
    {"DESCRIPTION_TEXT", "Der Text, der in dieser Komponente angezeigt wird."},
    {"DESCRIPTION_FONT", "Die Schriftart für den Text in dieser Komponente."},
    {"CANCEL", "Abbrechen"},
    {"OK", "OK"},
    {"DESCRIPTION_FOREGROUND", "Die Farbe für die Objekte in dieser Komponente."},
    {"FIND_NEXT", "Weitersuchen"},
    {"LONG_ERROR", "Fehler beim Versuch, die Eigenschaft {0} auf den Wert {1} zu setzen."},
    {"VISUAL", "Visuell"},
    {"LONG_ERROR_REASON", "Fehler beim Versuch, die Eigenschaft {0} auf den Wert {1} zu setzen. Grund:\n {2}"},
    {"PIN", "Gepinnt"},
    {"PROPERTIES", "&Eigenschaften"},
    {"GENERAL", "Allgemein"},
    {"FONT_EDITOR_STRING", "Abcdefghijklmnopqratuvwxyz"},
    {"SHORT_ERROR", "Fehler beim Versuch, die Eigenschaft {0} festzulegen."},
    {"SORTED", "Sortiert"},
    {"UNPIN", "Nicht gepinnt"},
    {"MULTIPLE", "Mehrfach"},
    {"DESCRIPTION_NAME", "Der Name, über den diese Komponente identifiziert werden kann."},
    {"DESCRIPTION_BACKGROUND", "Die Farbe für den Hintergrund dieser Komponente."},
    {"FIND_PREVIOUS", "Vorherige suchen"},
    {"UNION", "Vereinigungsmenge"},
    {"DESCRIPTION_VISIBLE", "TRUE, wenn diese Komponente in ihrem übergeordneten Container sichtbar ist."},
    {"ADVANCED_EDITOR_TOOLTIP", "Bearbeiten"},
    {"MULTIPLE_SELECTION", "Es sind mehrere Eigenschaften ausgewählt."},
    {"INTERSECTION", "Schnittmenge"},
    {"FIND_LABEL", "&Suchen:"},
    {"FIND", "Suchen"},
    {"TEAROFF_EDITOR_TOOLTIP", "Abtrennbaren Editor anzeigen"},
    {"SHORT_ERROR_REASON", "Fehler beim Versuch, die Eigenschaft {0} festzulegen. Grund:\n {1}"},
    {"CATEGORIZED", "Kategorisiert"}
  };
//-----------------------------------------------------------------------------
}
// ---------------------------------------------------------------------
// ---    File:        InspectorBundle_de.java
// ---------------------------------------------------------------------
