/*
 * Supplies Traditional Chinese strings to the inspector resource family. ResourceBundle.getBundle
 * picks it for the zh_TW locale and falls back to the parent bundle for any key absent here.
 * ListResourceBundle reads the rows once, through getContents, when the first key is requested.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

/**
 * Inspector specific resources.
 */
public class InspectorBundle_zh_TW extends ListResourceBundle
{
  /**
   * Returns the shared static array directly, so the rows are never copied per instance.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row pairs a key with its value, and a null in either slot causes NullPointerException
   * when the base class loads the table. The placeholders {0} to {2} are left unformatted here.
   * The two *_REASON messages must keep the same argument counts as the other locales: three for
   * LONG_ERROR_REASON and two for SHORT_ERROR_REASON.
   */
  static final Object[][] contents =
    {
      {"VISUAL",              "可見"},
      {"CATEGORIZED",         "已分類"},
      {"SORTED",              "已排序"},
      {"MULTIPLE",            "多重"},

      {"PROPERTIES",          "特性(&P)"},
      {"PIN",                 "凍結"},
      {"UNPIN",               "解除凍結"},
      {"GENERAL",             "一般"},

      {"OK",                  "確定"},
      {"CANCEL",              "取消"},

      {"HELP",                "說明(&H)"},

      {"SHORT_ERROR",
                              "嘗試設定 {0} 特性時發生錯誤。"},
      {"LONG_ERROR",
                              "嘗試將 {0} 特性的值設成 {1} 時發生錯誤。"},

      {"LONG_ERROR_REASON",
                              "嘗試將特性 {0} 設成 {1} 時發生錯誤, 原因如下:\n {2}"},
      {"SHORT_ERROR_REASON",
                              "嘗試設定特性 {0} 時發生錯誤, 原因如下:\n {1}"},

      {"DESCRIPTION_TEXT",
                              "顯示在此元件中的文字。"},
      {"DESCRIPTION_NAME",
                              "識別此元件的名稱。"},
      {"DESCRIPTION_ENABLED",
                              "如果可以與此元件互動，則為 True。"},
      {"DESCRIPTION_VISIBLE",
                              "如果可以在其父項容器內看見此元件，則為 True。"},
      {"DESCRIPTION_FONT",
                              "用於顯示此元件中之文字的字型。"},
      {"DESCRIPTION_BACKGROUND",
                              "用於此元件之背景的顏色。"},
      {"DESCRIPTION_FOREGROUND",
                              "用於此元件中之物件的顏色。"},

      {"MULTIPLE_SELECTION",
                              "選取多個特性"},

      {"UNION",               "聯集"},
      {"INTERSECTION",        "交集"},

      {"FONT_EDITOR_STRING",  "Abcdefghijklmnopqratuvwxyz"},

      {"FIND_LABEL",          "尋找(&F)："},
      {"FIND",                "尋找"},
      {"FIND_NEXT",           "尋找下一個"},
      {"FIND_PREVIOUS",       "尋找上一個"},

      {"ADVANCED_EDITOR_TOOLTIP",
                              "編輯"},
      {"TEAROFF_EDITOR_TOOLTIP",
                              "顯示可分開的編輯器"},

    };


}
