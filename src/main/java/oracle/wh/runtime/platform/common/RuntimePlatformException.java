/*
 * An exception of the runtime platform that carries the exception it was raised for; TraceManager
 * prints the chained exception's stack after this one's.
 */
package oracle.wh.runtime.platform.common;

public class RuntimePlatformException extends Exception
{
  private Throwable m_chained = null;

  public RuntimePlatformException(String message)
  {
    super(message);
  }

  public RuntimePlatformException(String message, Throwable chained)
  {
    super(message);
    m_chained = chained;
  }

  public Throwable getChained()
  {
    return m_chained;
  }
}
