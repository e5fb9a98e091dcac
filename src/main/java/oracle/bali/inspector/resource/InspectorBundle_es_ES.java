/*
 * Supplies Spanish text for the Spain locale, with the same keys and values as the general Spanish
 * bundle. For an es_ES locale, ResourceBundle lookup tries this class before InspectorBundle_es.
 * Its entries therefore win, and any key left out here would be served from InspectorBundle_es
 * instead.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

/**
 * ResourceBundle for the Spanish (Spain) locale.
 */
public class InspectorBundle_es_ES extends ListResourceBundle
{
  /**
   * Kept public and argument-free because ResourceBundle.getBundle creates bundles through
   * reflection.
   */
  public InspectorBundle_es_ES()
  {
  }

  /**
   * SHORT_ERROR_REASON takes two arguments: {0} for the property and {1} for the reason.
   * LONG_ERROR_REASON takes three, with the value as {1} and the reason as {2}. Callers must pass
   * arguments in that index order for each key, whatever the locale.
   */
  static final Object[][] contents =
    {
      {"DESCRIPTION_ENABLED", "Verdadero si el usuario puede interactuar con este componente."},
      {"HELP", "A&yuda"},
      {"DESCRIPTION_TEXT", "Texto mostrado en este componente."},
      {"DESCRIPTION_FONT", "Fuente utilizada para mostrar el texto de este componente."},
      {"CANCEL", "Cancelar"},
      {"OK", "Aceptar"},
      {"DESCRIPTION_FOREGROUND", "Color utilizado para dibujar los objetos de este componente."},
      {"FIND_NEXT", "Buscar Siguiente"},
      {"LONG_ERROR", "Error al intentar definir la propiedad {0} en el valor: {1}."},
      {"VISUAL", "Visual"},
      {"LONG_ERROR_REASON", "Error al intentar definir la propiedad {0} en el valor: {1} por el siguiente motivo:\n {2}"},
      {"PIN", "Adjunto"},
      {"PROPERTIES", "&Propiedades"},
      {"GENERAL", "General"},
      {"FONT_EDITOR_STRING", "Abcdefghijklmnopqratuvwxyz"},
      {"SHORT_ERROR", "Error al intentar definir la propiedad {0}."},
      {"SORTED", "Ordenado"},
      {"UNPIN", "No Adjunto"},
      {"MULTIPLE", "Varios"},
      {"DESCRIPTION_NAME", "Nombre por el que se puede identificar este componente."},
      {"DESCRIPTION_BACKGROUND", "Color utilizado para dibujar el fondo de este componente."},
      {"FIND_PREVIOUS", "Buscar Anterior"},
      {"UNION", "Unión"},
      {"DESCRIPTION_VISIBLE", "Verdadero si este componente está visible en el contenedor principal."},
      {"ADVANCED_EDITOR_TOOLTIP", "Editar"},
      {"MULTIPLE_SELECTION", "Se han seleccionado varias propiedades"},
      {"INTERSECTION", "Intersección"},
      {"FIND_LABEL", "&Buscar:"},
      {"FIND", "Buscar"},
      {"TEAROFF_EDITOR_TOOLTIP", "Mostrar Editor Desplazable"},
      {"SHORT_ERROR_REASON", "Error al intentar definir la propiedad {0} por el siguiente motivo:\n {1}"},
      {"CATEGORIZED", "Categorizado"}
    };

  /**
   * Implements the one abstract method ListResourceBundle requires; the superclass builds its
   * key-to-value map from the pairs returned here.
   */
  public Object[][] getContents()
  {
    // Hands back the class's static array, not a copy.
    return contents;
  }
}
