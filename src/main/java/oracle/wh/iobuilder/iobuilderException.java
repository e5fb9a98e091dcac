/*
 * A failure of a derivation service or rule: a message key of the iobuilder bundle with its
 * argument, or with the exception caught, whose message becomes the argument.
 */
package oracle.wh.iobuilder;

public class iobuilderException extends Exception
{
  private final Throwable m_caught;

  public iobuilderException(String key, String arg)
  {
    super(iobuilderService.getText(key, new Object[] {arg}));
    m_caught = null;
  }

  public iobuilderException(String key, Throwable caught)
  {
    super(iobuilderService.getText(key, new Object[] {(caught.getMessage() != null)
                                                       ? caught.getMessage() : caught.toString()}),
          caught);
    m_caught = caught;
  }

  /**
   * The exception this one reports, or null.
   */
  public Throwable getCaughtException()
  {
    return m_caught;
  }
}
