/*
 * Supplies Simplified Chinese strings to the inspector resource family. ResourceBundle.getBundle
 * selects it for the zh_CN locale, and ListResourceBundle builds its key map from getContents on
 * the first lookup. Any key missing from this table is resolved from the parent bundle in the
 * chain.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

/**
 * Inspector specific resources.
 */
public class InspectorBundle_zh_CN extends ListResourceBundle
{
  /**
   * Returns the single static table, not a copy, so all instances share it.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Rows are {key, value} pairs whose keys must match the other locale files. The "(&P)" style
   * suffixes are kept verbatim inside the values. Placeholder indices must stay as in the other
   * locales: LONG_ERROR uses {0} and {1}. The trailing comma after the last row is legal in a Java
   * array initializer.
   */
  static final Object[][] contents =
    {
      {"VISUAL",              "可见"},
      {"CATEGORIZED",         "已分类"},
      {"SORTED",              "已排序"},
      {"MULTIPLE",            "多个"},

      {"PROPERTIES",          "属性(&P)"},
      {"PIN",                 "已连接"},
      {"UNPIN",               "已取消连接"},
      {"GENERAL",             "一般信息"},

      {"OK",                  "确定"},
      {"CANCEL",              "取消"},

      {"HELP",                "帮助(&H)"},

      {"SHORT_ERROR",
                              "试图设置属性 {0} 时出错。"},
      {"LONG_ERROR",
                              "试图将属性 {0} 设置为以下值时出错: {1}。"},

      {"LONG_ERROR_REASON",
                              "试图将属性 {0} 设置为值: {1} 时出错, 原因如下:\n {2}"},
      {"SHORT_ERROR_REASON",
                              "试图设置属性 {0} 时出错, 原因如下:\n {1}"},

      {"DESCRIPTION_TEXT",
                              "该组件中显示的文本。"},
      {"DESCRIPTION_NAME",
                              "可以标识该组件的名称。"},
      {"DESCRIPTION_ENABLED",
                              "如果用户能与此组件交互则为 True。"},
      {"DESCRIPTION_VISIBLE",
                              "如果此组件在父容器中可见则为 True。"},
      {"DESCRIPTION_FONT",
                              "用来显示此组件中文本的字体。"},
      {"DESCRIPTION_BACKGROUND",
                              "此组件的背景所填充的颜色。"},
      {"DESCRIPTION_FOREGROUND",
                              "此组件中的对象所填充的颜色。"},

      {"MULTIPLE_SELECTION",
                              "选择了多个属性"},

      {"UNION",               "联合"},
      {"INTERSECTION",        "交叉点"},

      {"FONT_EDITOR_STRING",  "Abcdefghijklmnopqratuvwxyz"},

      {"FIND_LABEL",          "查找(&F):"},
      {"FIND",                "查找"},
      {"FIND_NEXT",           "查找下一个"},
      {"FIND_PREVIOUS",       "查找上一个"},

      {"ADVANCED_EDITOR_TOOLTIP",
                              "编辑"},
      {"TEAROFF_EDITOR_TOOLTIP",
                              "显示分开编辑器"},

    };


}
