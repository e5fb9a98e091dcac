/*
 * Stand-in for the installer's exception for a refused variable value (host).
 */
package oracle.sysman.oii.oiis;

public class OiisVarSettingException extends Exception
{
    public OiisVarSettingException(String message)
    {
        super(message);
    }
}
