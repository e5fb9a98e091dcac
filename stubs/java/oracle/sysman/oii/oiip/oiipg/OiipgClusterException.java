/*
 * Stand-in for the installer's cluster operation exception (outside code).
 */
package oracle.sysman.oii.oiip.oiipg;

public class OiipgClusterException extends Exception
{
    public OiipgClusterException(String message)
    {
        super(message);
    }

    public String getErrorMessage()
    {
        return getMessage();
    }
}
