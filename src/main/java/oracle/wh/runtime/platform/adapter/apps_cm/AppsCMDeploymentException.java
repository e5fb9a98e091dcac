/*
 * A failure while deploying process flows as concurrent-manager request sets, with its message key
 * (InvalidApplication, CannotConnect, FlowAlreadyExists, ...) and parameters.
 */
package oracle.wh.runtime.platform.adapter.apps_cm;

import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;

public class AppsCMDeploymentException extends PFADeploymentException
{
    public AppsCMDeploymentException(String messageKey)
    {
        super(messageKey);
    }

    public AppsCMDeploymentException(String messageKey, Throwable cause)
    {
        super(messageKey, cause);
    }

    public AppsCMDeploymentException(String messageKey, Object[] parameters)
    {
        super(messageKey, parameters);
    }

    public AppsCMDeploymentException(String messageKey, Object[] parameters, Throwable cause)
    {
        super(messageKey, parameters, cause);
    }
}
