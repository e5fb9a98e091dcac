/*
 * One finding of a location check: an information, a warning or an error, with its message.
 */
package oracle.wh.service.impl.runtime.store;

public class validationResult
{
  static final int INFORMATION = 0;
  static final int WARNING = 1;
  static final int ERROR = 2;

  private int m_severity;
  private String m_message;

  validationResult(int severity, String message)
  {
    m_severity = severity;
    m_message = message;
  }

  public boolean isWarning()
  {
    return m_severity == WARNING;
  }

  public boolean isError()
  {
    return m_severity == ERROR;
  }

  public String getMessage()
  {
    return m_message;
  }
}
