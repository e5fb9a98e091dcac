/*
 * Stand-in for the installer's exception from a native call (outside code).
 */
package oracle.sysman.oii.oiil;

public class OiilNativeException extends Exception
{
    public OiilNativeException(String message)
    {
        super(message);
    }
}
