/*
 * Stand-in for the installer's file helpers (outside code).
 */
package oracle.sysman.oii.oiix;

import java.io.File;

public class OiixFileOps
{
    /** Creates the directory and its parents; true when it exists afterwards. */
    public static boolean mkdirs(File dir)
    {
        return dir.isDirectory() || dir.mkdirs();
    }
}
