/*
 * Stand-in for the database vendor's globalization library (oracle.gss.util.JNLS): the numeric ids
 * of the database character sets the code asks about, from NLSLocale's table.
 */
package oracle.gss.util;

public class JNLS
{
  /**
   * The id of a database character set, -1 when it is not known.
   */
  public static int getCharsetID(String charsetName)
  {
    return NLSLocale.indexOf(charsetName);
  }
}
