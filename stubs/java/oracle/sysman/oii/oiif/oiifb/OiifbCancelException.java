/*
 * Stand-in for the installer wizard's exception for a cancelled step (host).
 */
package oracle.sysman.oii.oiif.oiifb;

public class OiifbCancelException extends Exception
{
    public OiifbCancelException(String message)
    {
        super(message);
    }
}
