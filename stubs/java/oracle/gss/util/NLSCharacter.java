/*
 * Stand-in for the database vendor's globalization library (oracle.gss.util.NLSCharacter): how
 * many bytes one character of a database character set takes at most.
 */
package oracle.gss.util;

public class NLSCharacter
{
  /**
   * The most bytes of the character set (by id) that stand for one character of the other
   * character set; 1 for an unknown id.
   */
  public static int getRatio(int charsetId, int otherCharsetId)
  {
    return charsetId >= 0 ? NLSLocale.maxBytes(charsetId) : 1;
  }
}
