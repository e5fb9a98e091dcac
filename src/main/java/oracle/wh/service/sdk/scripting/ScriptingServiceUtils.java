/*
 * Services of the design client for the scripting shells: the locale chosen in the preferences
 * and the scripting strings.
 */
package oracle.wh.service.sdk.scripting;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public final class ScriptingServiceUtils
{
  private static final String BUNDLE = "oracle.wh.service.sdk.scripting.ScriptingResource";

  private ScriptingServiceUtils()
  {
  }

  /**
   * Sets the default locale from the LocaleLanguage, LocaleCountry and LocaleVariant entries of
   * the user's preference file (.owb/Preference in the home directory, a properties file);
   * without a language the default locale stays.
   */
  public static void setLocaleFromPreference()
  {
    File file = new File(System.getProperty("user.home"), ".owb" + File.separator + "Preference");
    if (!file.isFile())
      return;
    Properties prefs = new Properties();
    try (InputStream in = new FileInputStream(file))
    {
      prefs.load(in);
    }
    catch (IOException e)
    {
      System.err.println(e.getMessage());
      return;
    }
    String language = prefs.getProperty("LocaleLanguage", "");
    if (language.length() == 0)
      return;
    Locale.setDefault(new Locale(language, prefs.getProperty("LocaleCountry", ""),
                                 prefs.getProperty("LocaleVariant", "")));
  }

  public static String nls(String key)
  {
    try
    {
      return ResourceBundle.getBundle(BUNDLE).getString(key);
    }
    catch (MissingResourceException e)
    {
      return key;
    }
  }

  public static String nls(String key, Object[] args)
  {
    return MessageFormat.format(nls(key), args);
  }
}
