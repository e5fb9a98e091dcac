/*
 * A failure while deploying to Oracle Workflow, with its message key and parameters.
 */
package oracle.wh.runtime.platform.adapter.owf;

import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;

public class OWADeploymentException extends PFADeploymentException
{
  public OWADeploymentException(String messageKey, Object[] parameters)
  {
    super(messageKey, parameters);
  }

  public OWADeploymentException(String messageKey, Object[] parameters, Throwable cause)
  {
    super(messageKey, parameters, cause);
  }

  public OWADeploymentException(String messageKey, Throwable cause)
  {
    super(messageKey, cause);
  }
}
