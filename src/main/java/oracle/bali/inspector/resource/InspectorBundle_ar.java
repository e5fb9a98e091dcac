/*
 * Supplies the Arabic texts of the inspector as a fixed table of key and text pairs, which
 * ListResourceBundle turns into a lookup map the first time any key is asked for.
 * ResourceBundle.getBundle picks this class for an Arabic locale by the _ar suffix of its name.
 * Keys not found here are passed on to any parent bundle in the chain. A key found in no bundle
 * ends in MissingResourceException, because lookup is by exact string equality.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

// ---------------------------------------------------------------------
// ---    File:        InspectorBundle_ar.java
// ---------------------------------------------------------------------
/**
 * This is the resource bundle that is used to localize components
 * of the inspector.
 * @see java.util.ListResourceBundle
 */
public class InspectorBundle_ar extends ListResourceBundle
{
//-----------------------------------------------------------------------------
  public Object[][] getContents()
  {
    // Returns the shared static table itself, not a copy. ListResourceBundle reads it once into a
    // map, so a null key or value throws NullPointerException, and a repeated key keeps its later
    // row. The {0}, {1} and {2} marks are placeholders: given to java.text.MessageFormat with
    // "font" and "12", LONG_ERROR gives the Arabic sentence naming property font and value 12.
    return contents;
  }
//-----------------------------------------------------------------------------

  static final Object[][] contents =
  {
    {"DESCRIPTION_ENABLED", "حقيقي إذا كان المستخدم يستطيع أن يتفاعل مع ذلك المكون."},
    {"HELP", "&تعليمات"},
    {"DESCRIPTION_TEXT", "النص المعروض في هذا المكون."},
    {"DESCRIPTION_FONT", "البنط المستخدم لعرض النص في هذا المكون."},
    {"CANCEL", "إلغاء"},
    {"OK", "موافق"},
    {"DESCRIPTION_FOREGROUND", "اللون المستخدم مع الكائنات في هذا المكون."},
    {"FIND_NEXT", "بحث عن التالي"},
    {"LONG_ERROR", "حدث خطأ أثناء محاولة تعيين الخاصية {0} على القيمة: {1}."},
    {"VISUAL", "مرئي"},
    {"LONG_ERROR_REASON", "حدث خطأ أثناء محاولة تعيين الخاصية {0} إلى القيمة: {1} بسبب الآتي:\n {2}"},
    {"PIN", "مثبت"},
    {"PROPERTIES", "خ&صائص"},
    {"GENERAL", "عام"},
    {"FONT_EDITOR_STRING", "أ ب ت ث ج ح خ د ز ر ز س ش ص ض ط ظ ع غ ف ق ك ل م ن هـ و ي"},
    {"SHORT_ERROR", "حدث خطأ أثناء محاولة تعيين الخاصية {0}."},
    {"SORTED", "تم الفرز"},
    {"UNPIN", "غير مثبت"},
    {"MULTIPLE", "متعدد"},
    {"DESCRIPTION_NAME", "الاسم الذي يمكن تعريف هذا المكون به."},
    {"DESCRIPTION_BACKGROUND", "اللون المستخدم في خلفية هذا المكون."},
    {"FIND_PREVIOUS", "بحث عن السابق"},
    {"UNION", "اتحاد"},
    {"DESCRIPTION_VISIBLE", "حقيقي إذا كان هذا المكون مرئيًا في حاويته الرئيسية."},
    {"ADVANCED_EDITOR_TOOLTIP", "تحرير"},
    {"MULTIPLE_SELECTION", "تم اختيار خصائص متعددة"},
    {"INTERSECTION", "تقاطع"},
    {"FIND_LABEL", "ب&حث:"},
    {"FIND", "بحث"},
    {"TEAROFF_EDITOR_TOOLTIP", "إظهار Tear Off Editor"},
    {"SHORT_ERROR_REASON", "حدث خطأ أثناء محاولة تعيين الخاصية {0}بسبب الآتي:\n {1}"},
    {"CATEGORIZED", "تم التصنيف"}
  };
//-----------------------------------------------------------------------------
}
// ---------------------------------------------------------------------
// ---    File:        InspectorBundle_ar.java
// ---------------------------------------------------------------------
