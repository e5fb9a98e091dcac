/*
 * Supplies the Thai strings for the inspector's resource family through the standard
 * ListResourceBundle lookup. ResourceBundle.getBundle picks this class for Thai locales by its _th
 * suffix. On the first lookup, the base class calls getContents once and turns the rows into a key
 * map. Keys missing here fall through to the parent bundle chain, so the keys must match the
 * sibling locale files exactly and only the values may differ.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

/**
 * Inspector specific resources.
 */
public class InspectorBundle_th extends ListResourceBundle
{
  /**
   * Returns the static table itself rather than a copy, so every instance of this bundle reads the
   * same rows.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row is a {key, value} pair, and a null key or value makes the base class throw
   * NullPointerException while it builds its map. Placeholders such as {0} stay as literal text
   * unless the caller formats the string. For example, LONG_ERROR_REASON takes three arguments
   * ({0} to {2}) while SHORT_ERROR_REASON takes two.
   */
  static final Object[][] contents =
    {
      {"VISUAL",              "การแสดงผล"},
      {"CATEGORIZED",         "จัดประเภท"},
      {"SORTED",              "เรียงลำดับ"},
      {"MULTIPLE",            "หลายรายการ"},

      {"PROPERTIES",          "&คุณสมบัติ"},
      {"PIN",                 "พิน"},
      {"UNPIN",               "ไม่ได้พิน"},
      {"GENERAL",             "ทั่วไป"},

      {"OK",                  "ตกลง"},
      {"CANCEL",              "ยกเลิก"},

      {"HELP",                "&วิธีใช้"},

      {"SHORT_ERROR",
                              "เกิดข้อผิดพลาดขณะตั้งค่าคุณสมบัติ {0}"},
      {"LONG_ERROR",
                              "เกิดข้อผิดพลาดขณะตั้งค่าคุณสมบัติ {0} เป็น: {1}"},

      {"LONG_ERROR_REASON",
                              "เกิดข้อผิดพลาดขณะตั้งค่าคุณสมบัติ {0} เป็น: {1} เนื่องจากสาเหตุดังต่อไปนี้:\n {2}"},
      {"SHORT_ERROR_REASON",
                              "เกิดข้อผิดพลาดขณะตั้งค่าคุณสมบัติ {0} เนื่องจากสาเหตุดังต่อไปนี้:\n {1}"},

      {"DESCRIPTION_TEXT",
                              "ข้อความที่แสดงในองค์ประกอบนี้"},
      {"DESCRIPTION_NAME",
                              "ชื่อที่ใช้แสดงองค์ประกอบนี้"},
      {"DESCRIPTION_ENABLED",
                              "เป็น 'จริง' หากผู้ใช้สามารถโต้ตอบกับองค์ประกอบนี้ได้"},
      {"DESCRIPTION_VISIBLE",
                              "เป็น 'จริง' หากองค์ประกอบนี้ปรากฏในคอนเทนเนอร์หลัก"},
      {"DESCRIPTION_FONT",
                              "แบบอักษรที่ใช้แสดงข้อความในองค์ประกอบนี้"},
      {"DESCRIPTION_BACKGROUND",
                              "สีที่ใช้กับพื้นหลังขององค์ประกอบนี้"},
      {"DESCRIPTION_FOREGROUND",
                              "สีที่ใช้กับออบเจกต์ในองค์ประกอบนี้"},

      {"MULTIPLE_SELECTION",
                              "มีการเลือกคุณสมบัติหลายรายการ"},

      {"UNION",               "ยูเนี่ยน"},
      {"INTERSECTION",        "อินเตอร์เซ็คชัน"},

      {"FONT_EDITOR_STRING",  "Abcdefghijklmnopqratuvwxyz"},

      {"FIND_LABEL",          "&ค้นหา:"},
      {"FIND",                "ค้นหา"},
      {"FIND_NEXT",           "ค้นหาถัดไป"},
      {"FIND_PREVIOUS",       "ค้นหาก่อนหน้า"},

      {"ADVANCED_EDITOR_TOOLTIP",
                              "แก้ไข"},
      {"TEAROFF_EDITOR_TOOLTIP",
                              "แสดงโปรแกรมแก้ไขแบบแทร์ออฟ"},

    };


}
