/*
 * Stand-in for the installer's exception for an unusable path (outside code).
 */
package oracle.sysman.oii.oiip.oiipg;

public class OiipgPathException extends Exception
{
    public OiipgPathException(String message)
    {
        super(message);
    }
}
