/*
 * The languages a repository can hold, and the one that matches this machine's locale.
 */
package oracle.wh.service.impl.assistant;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class MLSDictionary
{
  private static MLSDictionary s_instance;

  /**
   * Language names by ISO language code.
   */
  private Map<String, String> _languages = new LinkedHashMap<String, String>();

  private MLSDictionary()
  {
    String[][] languages = {
      { "en", "AMERICAN" }, { "ar", "ARABIC" }, { "pt", "BRAZILIAN PORTUGUESE" },
      { "cs", "CZECH" }, { "da", "DANISH" }, { "nl", "DUTCH" }, { "fi", "FINNISH" },
      { "fr", "FRENCH" }, { "de", "GERMAN" }, { "el", "GREEK" }, { "iw", "HEBREW" },
      { "hu", "HUNGARIAN" }, { "it", "ITALIAN" }, { "ja", "JAPANESE" }, { "ko", "KOREAN" },
      { "no", "NORWEGIAN" }, { "pl", "POLISH" }, { "ru", "RUSSIAN" },
      { "zh", "SIMPLIFIED CHINESE" }, { "es", "SPANISH" }, { "sv", "SWEDISH" },
      { "th", "THAI" }, { "tr", "TURKISH" }
    };
    for (String[] language : languages)
      _languages.put(language[0], language[1]);
  }

  public static synchronized MLSDictionary getInstance()
  {
    if (s_instance == null)
      s_instance = new MLSDictionary();
    return s_instance;
  }

  public Enumeration getAllLanguageNames()
  {
    return new Vector<String>(_languages.values()).elements();
  }

  /**
   * The language of the default locale; AMERICAN when it is not one of the repository's.
   */
  public String getDefaultLanguageNameByLocale()
  {
    String name = _languages.get(Locale.getDefault().getLanguage());
    return name != null ? name : "AMERICAN";
  }
}
