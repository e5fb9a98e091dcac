/*
 * Serves European Portuguese strings for the inspector from the static contents table. getBundle
 * also makes this class the parent of pt_BR, so a key missing from the Brazilian table resolves
 * here next.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

/**
 * Only the pt language suffix appears in the class name, so it answers for any Portuguese locale
 * that has no more specific class.
 */
public class InspectorBundle_pt extends ListResourceBundle {
  /**
   * Returns the table by reference. ListResourceBundle copies the pairs into its own map on first
   * lookup, so changes to the rows after that are not seen.
   */
  public Object[][] getContents() {
    return contents;
  }

   /**
    * SHORT_ERROR takes the property in {0}, and LONG_ERROR adds the value in {1}. The _REASON
    * variants append the reason after a line break, as {1} or {2}. Labels mark one letter with &,
    * as in "Au&xílio", where it comes before x.
    */
   static final Object[][] contents = {
       {"DESCRIPTION_ENABLED", "Verdadeiro, se for possível ao utilizador interagir com este componente."}, 
       {"HELP", "Au&xílio"},
       {"DESCRIPTION_TEXT", "O texto apresentado neste componente."},
       {"DESCRIPTION_FONT", "O tipo de letra utilizado na apresentação de texto neste componente."},
       {"CANCEL", "Cancelar"},
       {"OK", "OK"},
       {"DESCRIPTION_FOREGROUND", "A cor utilizada nos objectos deste componente."},
       {"FIND_NEXT", "Encontrar Seguinte"},
       {"LONG_ERROR", "Erro durante a tentativa de definição da propriedade {0} para o valor: {1}."},
       {"VISUAL", "Visual"},
       {"LONG_ERROR_REASON", "Erro durante a tentativa de definição da propriedade {0} para o valor {1} pelos seguintes motivos:\n {2}"},
       {"PIN", "Seleccionado"},
       {"PROPERTIES", "&Propriedades"},
       {"GENERAL", "Geral"},
       {"FONT_EDITOR_STRING", "Abcdefghijklmnopqratuvwxyz"},
       {"SHORT_ERROR", "Erro durante a tentativa de definição da propriedade {0}."},
       {"SORTED", "Ordenado"},
       {"UNPIN", "Não seleccionado"},
       {"MULTIPLE", "Vários"},
       {"DESCRIPTION_NAME", "O nome através do qual é possível identificar este componente."},
       {"DESCRIPTION_BACKGROUND", "A cor utilizada no segundo plano deste componente."},
       {"FIND_PREVIOUS", "Encontrar Anterior"},
       {"UNION", "União"},
       {"DESCRIPTION_VISIBLE", "Verdadeiro, se este componente for visível no contentor pai."},
       {"ADVANCED_EDITOR_TOOLTIP", "Editar"},
       {"MULTIPLE_SELECTION", "Foram seleccionadas várias propriedades"},
       {"INTERSECTION", "Intersecção"},
       {"FIND_LABEL", "&Encontrar:"},
       {"FIND", "Encontrar"},
       {"TEAROFF_EDITOR_TOOLTIP", "Mostrar Editor Amovível"},
       {"SHORT_ERROR_REASON", "Erro durante a tentativa de definição da propriedade {0} pelos seguintes motivos:\n {1}"},
       {"CATEGORIZED", "Classificado"}
  };
}
