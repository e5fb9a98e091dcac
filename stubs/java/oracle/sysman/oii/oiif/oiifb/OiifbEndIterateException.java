/*
 * Stand-in for the installer wizard's exception that ends the current step (host).
 */
package oracle.sysman.oii.oiif.oiifb;

public class OiifbEndIterateException extends Exception
{
    public OiifbEndIterateException(String message)
    {
        super(message);
    }
}
