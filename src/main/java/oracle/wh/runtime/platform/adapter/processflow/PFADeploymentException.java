/*
 * A failure while reading or deploying a process flow. It carries a message key (the RPExxxx keys
 * of the adapters) and the key's parameters; the message is the key followed by its parameters.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import java.util.Arrays;

public class PFADeploymentException extends Exception
{
  private String m_messageKey;

  private Object[] m_parameters;

  public PFADeploymentException(String messageKey)
  {
    this(messageKey, null, null);
  }

  public PFADeploymentException(String messageKey, Object[] parameters)
  {
    this(messageKey, parameters, null);
  }

  public PFADeploymentException(String messageKey, Throwable cause)
  {
    this(messageKey, null, cause);
  }

  public PFADeploymentException(Throwable cause)
  {
    this(cause != null ? cause.getMessage() : null, null, cause);
  }

  public PFADeploymentException(String messageKey, Object[] parameters, Throwable cause)
  {
    super(parameters == null || parameters.length == 0 ? messageKey
          : messageKey + ": " + Arrays.asList(parameters), cause);
    m_messageKey = messageKey;
    m_parameters = parameters;
  }

  public String getMessageKey()
  {
    return m_messageKey;
  }

  public Object[] getParameters()
  {
    return m_parameters;
  }
}
