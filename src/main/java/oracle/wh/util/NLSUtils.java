/*
 * National language helpers.
 */
package oracle.wh.util;

import java.nio.charset.Charset;

public class NLSUtils
{
  /**
   * The canonical name of a Java encoding ("utf8" gives "UTF-8"); an unknown or null name is
   * returned as given.
   */
  public static String getCanonicalEncodingName(String encoding)
  {
    try
    {
      return Charset.forName(encoding).name();
    }
    catch (Exception e)
    {
      return encoding;
    }
  }
}
