/*
 * Stand-in for the installer session (host). Silent mode is the installer property
 * oracle.installer.silent; clone mode is the property oracle.installer.clone.
 */
package oracle.sysman.oii.oiic;

public class OiicPullSession
{
    public static boolean isSilentMode()
    {
        return Boolean.getBoolean("oracle.installer.silent");
    }

    public boolean isCloneMode()
    {
        return Boolean.getBoolean("oracle.installer.clone");
    }
}
