/*
 * Supplies the Turkish strings for the inspector resource family. ResourceBundle.getBundle chooses
 * this class for Turkish locales because of its _tr suffix, and ListResourceBundle reads the rows
 * from getContents on first use. Any key left out here is looked up in the parent bundle instead,
 * so renaming a key in one locale file alone would make that file's value unreachable.
 */
package oracle.bali.inspector.resource;

import java.util.ListResourceBundle;

/**
 * Inspector specific resources.
 */
public class InspectorBundle_tr extends ListResourceBundle
{
  /**
   * Gives the base class the shared static array; no per-instance table is built, so every
   * instance reads the same rows.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Placeholders are matched by index, not by position in the sentence. Turkish word order can
   * therefore put {0} and {1} wherever the grammar needs, as long as each message keeps the same
   * indices as the other locales. Ampersands inside values such as "Özellikle&r" or "B&ul:" are
   * stored as plain text; this class does not strip or interpret them. FONT_EDITOR_STRING is the
   * same Latin sample in every locale file.
   */
  static final Object[][] contents =
    {
      {"VISUAL",              "Görsel"},
      {"CATEGORIZED",         "Kategorilere Ayrılmış"},
      {"SORTED",              "Sıralanmış"},
      {"MULTIPLE",            "Birden Çok"},

      {"PROPERTIES",          "Özellikle&r"},
      {"PIN",                 "Bağlı"},
      {"UNPIN",               "Bağlı Değil"},
      {"GENERAL",             "Genel"},

      {"OK",                  "Tamam"},
      {"CANCEL",              "İptal"},

      {"HELP",                "&Yardım"},

      {"SHORT_ERROR",
                              "{0} niteliği ayarlanmaya çalışılırken hata oluştu."},
      {"LONG_ERROR",
                              "{0} niteliğinin değeri {1} ayarlanmaya çalışılırken hata oluştu."},

      {"LONG_ERROR_REASON",
                              "{0} niteliği {1} değeri olarak ayarlanmaya çalışılırken, aşağıdaki durum nedeniyle hata oluştu:\n {2}"},
      {"SHORT_ERROR_REASON",
                              "{0} niteliği belirlenmeye çalışılırken, aşağıdaki durum nedeniyle hata oluştu:\n {1}"},

      {"DESCRIPTION_TEXT",
                              "Bu bileşende görüntülenen metin."},
      {"DESCRIPTION_NAME",
                              "Bu bileşenin tanınmasını sağlayan ad."},
      {"DESCRIPTION_ENABLED",
                              "Kullanıcı bu bileşenle etkileşim kurabiliyorsa doğru."},
      {"DESCRIPTION_VISIBLE",
                              "Bu bileşen üst kapsayıcısında görünür durumdaysa doğru."},
      {"DESCRIPTION_FONT",
                              "Bu bileşende metni görüntülemek için kullanılan yazı tipi."},
      {"DESCRIPTION_BACKGROUND",
                              "Bu bileşenin artalanını boyamak için kullanılan renk."},
      {"DESCRIPTION_FOREGROUND",
                              "Bu bileşendeki nesneleri boyamak için kullanılan renk."},

      {"MULTIPLE_SELECTION",
                              "Birden çok özellik seçildi"},

      {"UNION",               "Birleşme"},
      {"INTERSECTION",        "Ara Kesit"},

      {"FONT_EDITOR_STRING",  "Abcdefghijklmnopqratuvwxyz"},

      {"FIND_LABEL",          "B&ul:"},
      {"FIND",                "Bul"},
      {"FIND_NEXT",           "Sonrakini Bul"},
      {"FIND_PREVIOUS",       "Öncekini Bul"},

      {"ADVANCED_EDITOR_TOOLTIP",
                              "Düzenle"},
      {"TEAROFF_EDITOR_TOOLTIP",
                              "Kaldırma Düzenleyicisini Göster"},

    };


}
