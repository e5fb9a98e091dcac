/*
 * Stand-in for the business-components exception (outside code) thrown when an application module
 * cannot be created or activated.
 */
package oracle.jbo;

public class ApplicationModuleCreateException extends RuntimeException
{
    public ApplicationModuleCreateException(Throwable cause)
    {
        super(cause);
    }
}
