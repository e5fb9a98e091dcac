/*
 * Supplies the Russian strings for the inspector bundle family: ResourceBundle.getBundle chooses
 * this class for a Russian locale by its _ru suffix, and any key missing here falls back to the
 * parent bundle. The table covers dialog buttons, find labels, pin and sort labels, error message
 * patterns and property descriptions.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

public class InspectorBundle_ru extends ListResourceBundle
{
  /**
   * Each row is a {key, value} pair, and lookups match keys exactly, so the keys must stay
   * identical to the other locale bundles. Values with {0}, {1} and {2} are placeholders for
   * arguments the caller fills in when it formats the message.
   */
  static final Object[][] contents =
    { { "DESCRIPTION_ENABLED", "''True'' (истина), если пользователь может взаимодействовать с этим компонентом." }, { "HELP", "Спра&вка" }, { "DESCRIPTION_TEXT", "Текст, отображаемый в этом компоненте." }, { "DESCRIPTION_FONT", "Шрифт, используемый для отображения текста в этом компоненте." }, { "CANCEL", "Отмена" }, { "OK", "OK" }, { "DESCRIPTION_FOREGROUND", "Цвет, используемый для отображения объектов в этом компоненте." }, { "FIND_NEXT", "Найти следующий" }, { "LONG_ERROR", "Ошибка при попытке присвоить свойству {0} значение: {1}." }, { "VISUAL", "Визуальные" }, { "LONG_ERROR_REASON", "Ошибка при попытке присвоить свойству {0} значение: {1} по следующей причине:\n {2}" }, { "PIN", "Закрепленный" }, { "PROPERTIES", "&Свойства" }, { "GENERAL", "Общие" }, { "FONT_EDITOR_STRING", "Абвгдеёжзийклмнопрстуфхцчщъыьэюя" }, { "SHORT_ERROR", "Ошибка при попытке задания свойства {0}." }, { "SORTED", "Отсортированный" }, { "UNPIN", "Незакрепленный" }, { "MULTIPLE", "Несколько" }, { "DESCRIPTION_NAME", "Имя, по которому идентифицируется этот компонент." }, { "DESCRIPTION_BACKGROUND", "Цвет, используемый для отображения фона этого компонента." }, { "FIND_PREVIOUS", "Найти предыдущий" }, { "UNION", "Объединение" }, { "DESCRIPTION_VISIBLE", "''True'' (истина), если этот компонент отображается в своем родительском компоненте." }, { "ADVANCED_EDITOR_TOOLTIP", "Правка" }, { "MULTIPLE_SELECTION", "Выбрано несколько свойств" }, { "INTERSECTION", "Пересечение" }, { "FIND_LABEL", "На&йти:" }, { "FIND", "Найти" }, { "TEAROFF_EDITOR_TOOLTIP", "Отображать 'отрывной' редактор" }, { "SHORT_ERROR_REASON", "Ошибка при попытке задать свойство {0} по следующей причине:\n {1}" }, { "CATEGORIZED", "Классифицированный" } };

  /**
   * Returns the one static table itself rather than a copy, so every instance shares it;
   * ListResourceBundle reads the table on the first lookup.
   */
  public Object[][] getContents()
  {
    return contents;
  }
}
