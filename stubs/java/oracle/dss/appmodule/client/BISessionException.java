/*
 * Stand-in for the BI Beans session exception (outside code): a session could not connect, hand
 * out a connection or disconnect.
 */
package oracle.dss.appmodule.client;

public class BISessionException extends Exception
{
    public BISessionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
