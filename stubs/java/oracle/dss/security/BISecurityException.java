/*
 * Stand-in for the BI Beans security exception (outside code): a failure of a pluggable
 * authentication, connection or user-community provider, with the exception that caused it.
 */
package oracle.dss.security;

public class BISecurityException extends Exception
{
    public BISecurityException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
