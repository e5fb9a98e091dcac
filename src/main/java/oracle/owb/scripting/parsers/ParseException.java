/*
 * A command that does not follow its grammar. The message names the token found and the tokens
 * the grammar allowed there.
 */
package oracle.owb.scripting.parsers;

public class ParseException extends Exception
{
  public ParseException()
  {
    super("Syntax error.");
  }

  /**
   * currentToken is the last token matched; the offending one is its next.
   */
  public ParseException(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage)
  {
    super(message(currentToken, expectedTokenSequences, tokenImage));
  }

  private static String message(Token current, int[][] expected, String[] images)
  {
    Token found = current.next;
    StringBuffer sb = new StringBuffer("Syntax error: encountered ");
    if (found == null || found.kind == 0)
      sb.append("the end of the command");
    else
      sb.append('"').append(found.kind == CommonConstants.QUOTED_STRING
                            ? "'" + found.image + "'" : found.image)
        .append("\" at column ").append(found.beginColumn);
    sb.append(". Was expecting ");
    sb.append(expected.length > 1 ? "one of: " : "");
    for (int i = 0; i < expected.length; i++)
    {
      if (i > 0)
        sb.append(", ");
      for (int j = 0; j < expected[i].length; j++)
        sb.append(j > 0 ? " " : "").append(images[expected[i][j]]);
    }
    return sb.append('.').toString();
  }
}
