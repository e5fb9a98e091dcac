/*
 * Stand-in for the installer's file system checks (outside code).
 */
package oracle.sysman.oii.oiip.oiipg;

import java.io.File;

public class OiipgFileSystem
{
    /** Passes when the path is an existing directory this process can write to. */
    public static void checkWritablePath(String path) throws OiipgPathException
    {
        File dir = new File(path);
        if (!dir.isDirectory())
            throw new OiipgPathException(path + " is not a directory");
        if (!dir.canWrite())
            throw new OiipgPathException(path + " is not writable");
    }
}
