/*
 * One token read from a command: its kind, its text and where it stands. Tokens read ahead are
 * chained through next.
 */
package oracle.owb.scripting.parsers;

public class Token
{
  public int kind;
  public int beginLine;
  public int beginColumn;
  public int endLine;
  public int endColumn;
  public String image;
  public Token next;

  public Token()
  {
  }

  public String toString()
  {
    return image;
  }
}
