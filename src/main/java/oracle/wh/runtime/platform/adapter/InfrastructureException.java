/*
 * Thrown by the runtime service's contexts, adapters and operators when the infrastructure under
 * them (repository, connection, process) fails. It wraps the cause.
 */
package oracle.wh.runtime.platform.adapter;

public class InfrastructureException extends Exception
{
    public InfrastructureException(Throwable cause)
    {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public InfrastructureException(String message)
    {
        super(message);
    }
}
