/*
 * Supplies the general Spanish text for the inspector as key and value pairs, chosen by
 * ResourceBundle lookup for Spanish locales that have no more specific bundle. It also serves as
 * the parent for region-specific Spanish bundles.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

/**
 * Keys must mirror the other locale bundles exactly, or this locale quietly shows the parent's
 * text for that key.
 */
public class InspectorBundle_es extends ListResourceBundle {
	/**
	 * A public no-argument constructor is required so ResourceBundle.getBundle can instantiate the
	 * class reflectively.
	 */
	public InspectorBundle_es() {
	}

  /**
   * The "\n " in both REASON entries starts a new, space-indented line before the reason. For
   * example, LONG_ERROR_REASON filled with {0}=width, {1}=-5 and {2}=too small ends "...motivo:"
   * and then a line " too small".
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
   * Entry order in the array has no effect on results, since values are found by key.
   */
  public Object[][] getContents() {
    return contents;
  }
}
