/*
 * Holds Brazilian Portuguese strings for the inspector, which getBundle matches only for the pt
 * language with country BR. The table lists every key that the pt table has, so none of these
 * lookups falls through to pt.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

/**
 * The _pt_BR suffix ranks above _pt in getBundle's search, so this class wins for Brazilian
 * locales.
 */
public class InspectorBundle_pt_BR extends ListResourceBundle {
  /**
   * Supplies the rows that ListResourceBundle turns into its lookup map the first time any key is
   * asked for.
   */
  public Object[][] getContents() {
    return contents;
  }

   /**
    * Each row pairs a key with its text. The slots keep the same meaning as in the other locales,
    * with {0} the property, {1} the value and the last slot the reason. The translations may
    * reword text freely but must keep those slot numbers.
    */
   static final Object[][] contents = {
       {"DESCRIPTION_ENABLED", "Verdadeiro se o usuário puder interagir com este componente."}, 
       {"HELP", "&Ajuda"},
       {"DESCRIPTION_TEXT", "O texto exibido neste componente."},
       {"DESCRIPTION_FONT", "A fonte usada para exibir texto neste componente."},
       {"CANCEL", "Cancelar"},
       {"OK", "OK"},
       {"DESCRIPTION_FOREGROUND", "A cor usada para pintar objetos neste componente."},
       {"FIND_NEXT", "Localizar Próximo"},
       {"LONG_ERROR", "Erro ao tentar definir a propriedade {0} para o valor: {1}."},
       {"VISUAL", "Visual"},
       {"LONG_ERROR_REASON", "Erro ao tentar definir propriedade {0} para o valor: {1} devido a:\n {2}"},
       {"PIN", "Retido"},
       {"PROPERTIES", "&Propriedades"},
       {"GENERAL", "Geral"},
       {"FONT_EDITOR_STRING", "Abcdefghijklmnopqratuvwxyz"},
       {"SHORT_ERROR", "Erro ao tentar definir a propriedade {0}."},
       {"SORTED", "Classificado"},
       {"UNPIN", "Não retido"},
       {"MULTIPLE", "Vários"},
       {"DESCRIPTION_NAME", "O nome com que este componente pode ser identificado. "},
       {"DESCRIPTION_BACKGROUND", "A cor usada para pintar o fundo deste componente."},
       {"FIND_PREVIOUS", "Localizar Anterior"},
       {"UNION", "União"},
       {"DESCRIPTION_VISIBLE", "Verdadeiro se este componente estiver visível em seu container pai."},
       {"ADVANCED_EDITOR_TOOLTIP", "Editar"},
       {"MULTIPLE_SELECTION", "Várias propriedades são selecionadas"},
       {"INTERSECTION", "Interseção"},
       {"FIND_LABEL", "&Localizar:"},
       {"FIND", "Localizar"},
       {"TEAROFF_EDITOR_TOOLTIP", "Mostrar Editor Deslocável"},
       {"SHORT_ERROR_REASON", "Erro ao tentar definir propriedade {0} devido a:\n {1}"},
       {"CATEGORIZED", "Categorizado"}
  };
}
