/*
 * Stand-in for the RFC library's exception (oracle.ojrfc): thrown when a logon, a function module
 * call or a table operation fails on the SAP system.
 */
package oracle.ojrfc;

public class OJRfcException extends Exception
{
    public OJRfcException(String message)
    {
        super(message);
    }
}
