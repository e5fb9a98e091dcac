/*
 * Stand-in for the installer's property loader (outside code): names the inventory pointer file.
 * It is the file given by the installer property oracle.installer.invPtrLoc, else /etc/oraInst.loc.
 */
package oracle.sysman.oii.oiip.oiipg;

public class OiipgPropertyLoader
{
    public static String getUnixPtrFileLoc()
    {
        return System.getProperty("oracle.installer.invPtrLoc", "/etc/oraInst.loc");
    }
}
