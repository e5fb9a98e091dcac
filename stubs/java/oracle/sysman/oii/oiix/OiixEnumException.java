/*
 * Stand-in for the installer's exception for a value outside an enumeration (outside code).
 */
package oracle.sysman.oii.oiix;

public class OiixEnumException extends Exception
{
    public OiixEnumException(String key)
    {
        super(key);
    }
}
