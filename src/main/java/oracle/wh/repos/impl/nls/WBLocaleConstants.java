/*
 * Converts between the readable locale names kept in the preference files, such as
 * "English_United States" (language and country display names in English, joined by an
 * underscore), and locale strings such as "en_US".
 */
package oracle.wh.repos.impl.nls;

import java.util.Locale;

public class WBLocaleConstants
{
   /**
    * Readable name of a locale string: "en_US" gives "English_United States" and "de" gives
    * "German". Answers "" when the string names no language the JVM knows.
    */
   public static String getReadableLocale(String localeString)
   {
      if (localeString == null)
         return "";
      String[] parts = localeString.split("_", 3);
      Locale locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
      for (Locale known : Locale.getAvailableLocales())
      {
         if (known.getLanguage().length() > 0 && known.getLanguage().equals(locale.getLanguage())
             && (locale.getCountry().length() == 0 || known.getCountry().equals(locale.getCountry())))
            return readableName(locale);
      }
      return "";
   }

   /**
    * Locale string of a readable name: "English_United States" gives "en_US". A name that matches
    * no known locale is handed back unchanged.
    */
   public static String getLocaleString(String readableLocale)
   {
      for (Locale known : Locale.getAvailableLocales())
      {
         if (known.getVariant().length() == 0 && known.getScript().length() == 0
             && readableName(known).equalsIgnoreCase(readableLocale))
            return known.toString();
      }
      return readableLocale;
   }

   private static String readableName(Locale locale)
   {
      String name = locale.getDisplayLanguage(Locale.ENGLISH);
      if (locale.getCountry().length() > 0)
         name += "_" + locale.getDisplayCountry(Locale.ENGLISH);
      return name;
   }
}
