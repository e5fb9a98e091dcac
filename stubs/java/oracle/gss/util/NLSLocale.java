/*
 * Stand-in for the database vendor's globalization library (oracle.gss.util.NLSLocale): maps
 * between database character set names and Java charset names over a small table of the common
 * sets.
 */
package oracle.gss.util;

import java.nio.charset.Charset;

public class NLSLocale
{
  /** Database name, Java name, most bytes a character takes. */
  private static final String[][] CHARSETS = {
    { "US7ASCII", "US-ASCII", "1" },
    { "WE8ISO8859P1", "ISO-8859-1", "1" },
    { "WE8ISO8859P15", "ISO-8859-15", "1" },
    { "WE8MSWIN1252", "windows-1252", "1" },
    { "UTF8", "UTF-8", "3" },
    { "AL32UTF8", "UTF-8", "4" },
    { "AL16UTF16", "UTF-16", "4" },
    { "JA16SJIS", "Shift_JIS", "2" },
    { "JA16EUC", "EUC-JP", "3" },
    { "ZHS16GBK", "GBK", "2" },
    { "KO16MSWIN949", "x-windows-949", "2" },
  };

  private static final NLSLocale s_instance = new NLSLocale();

  public static NLSLocale getInstance()
  {
    return s_instance;
  }

  /**
   * The database character set that holds a Java charset, null when the table has none.
   */
  public String getNLSCharset(String javaCharset)
  {
    if (javaCharset == null)
      return null;
    for (int i = 0; i < CHARSETS.length; i++)
    {
      if (Charset.isSupported(CHARSETS[i][1]) && Charset.isSupported(javaCharset)
          && Charset.forName(CHARSETS[i][1]).equals(Charset.forName(javaCharset)))
        return CHARSETS[i][0];
    }
    return null;
  }

  /**
   * The Java charset of a database character set, null when it is not known.
   */
  public String getJavaCharset(String nlsCharset)
  {
    int _index = indexOf(nlsCharset);
    return _index >= 0 ? CHARSETS[_index][1] : null;
  }

  static int indexOf(String nlsCharset)
  {
    for (int i = 0; nlsCharset != null && i < CHARSETS.length; i++)
    {
      if (CHARSETS[i][0].equalsIgnoreCase(nlsCharset.trim()))
        return i;
    }
    return -1;
  }

  static int maxBytes(int index)
  {
    return index < CHARSETS.length ? Integer.parseInt(CHARSETS[index][2]) : 1;
  }
}
