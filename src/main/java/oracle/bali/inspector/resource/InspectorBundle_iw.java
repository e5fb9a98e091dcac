/*
 * Holds the inspector's Hebrew strings, selected through the iw language suffix that Locale has
 * long used for Hebrew. ListResourceBundle reads the rows from getContents once per instance and
 * answers lookups from its map afterwards. The keys are the same 32 as in the other bundles.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

public class InspectorBundle_iw extends ListResourceBundle
{
  public Object[][] getContents()
  {
    // Shares the single static array across all instances.
    return contents;
  }

  /**
   * FONT_EDITOR_STRING here is a run of Hebrew letters, where the other shown bundles keep a Latin
   * run. The ASCII placeholders {0}, {1} and {2} sit inside right-to-left text, and MessageFormat
   * still replaces them by their number.
   */
  static final Object[][] contents =
  {
    {
      "DESCRIPTION_ENABLED",
      "True אם המשתמש יכול לבצע פעולות גומלין עם רכיב זה."
    },
    { "HELP", "&עזרה" },
    {
      "DESCRIPTION_TEXT",
      "הטקסט שהוצג ברכיב זה."
    },
    {
      "DESCRIPTION_FONT",
      "הגופן ששימש להצגת טקסט ברכיב זה."
    },
    { "CANCEL", "ביטול" },
    { "OK", "אישור" },
    {
      "DESCRIPTION_FOREGROUND",
      "הצבע ששימש לצביעת אובייקטים ברכיב זה."
    },
    { "FIND_NEXT", "חפש את הבא" },
    { "LONG_ERROR",
      "שגיאה במהלך הניסיון להגדיר מאפיין {0} לערך: {1}." },
    { "VISUAL", "חזותי" },
    { "LONG_ERROR_REASON",
      "שגיאה במהלך הניסיון להגדיר מאפיין {0} לערך: {1} עקב הסיבה הבאה:\n {2}" },
    { "PIN", "מקובע" },
    { "PROPERTIES", "&מאפיינים" },
    { "GENERAL", "כללי" },
    { "FONT_EDITOR_STRING", "אבגדהוזחטיכלמנסעפצקרשת" },
    { "SHORT_ERROR",
      "שגיאה במהלך הניסיון להגדיר מאפיין {0}." },
    { "SORTED", "ממוין" },
    { "UNPIN", "צף" },
    { "MULTIPLE", "מרובה" },
    {
      "DESCRIPTION_NAME",
      "השם שלפיו אפשר לזהות רכיב זה."
    },
    {
      "DESCRIPTION_BACKGROUND",
      "הצבע ששימש לצביעת הרקע של רכיב זה."
    },
    { "FIND_PREVIOUS", "חפש את הקודם" },
    { "UNION", "איחוד" },
    {
      "DESCRIPTION_VISIBLE",
      "True אם רכיב זה נראה לעין במכולת האב שלו."
    },
    { "ADVANCED_EDITOR_TOOLTIP", "עריכה" },
    {
      "MULTIPLE_SELECTION",
      "נבחרו מאפיינים רבים"
    },
    { "INTERSECTION", "הצטלבות" },
    { "FIND_LABEL", "&חיפוש:" },
    { "FIND", "חיפוש" },
    { "TEAROFF_EDITOR_TOOLTIP", "הצג עורך נייד" },
    { "SHORT_ERROR_REASON",
      "שגיאה במהלך הניסיון להגדיר מאפיין {0} עקב הסיבה הבאה:\n {1}" },
    { "CATEGORIZED", "מסודר בקטגוריות" },
  };
}
