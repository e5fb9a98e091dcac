/*
 * Stand-in for the installer's path helpers (outside code). The standard form of a path uses '/'
 * as separator; the native form uses the platform's separator.
 */
package oracle.sysman.oii.oiix;

import java.io.File;

public class OiixPathOps
{
    public static String getStandardForm(String path)
    {
        return path == null ? null : path.replace('\\', '/');
    }

    public static String getNativeForm(String path)
    {
        return path == null ? null : path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /** The path with a trailing separator, e.g. "/home/u" gives "/home/u/". */
    public static String directorify(String path)
    {
        if (path.endsWith("/") || path.endsWith("\\"))
            return path;
        return path + "/";
    }

    /** The two parts joined by one separator, e.g. ("/u01/", "bin") gives "/u01/bin". */
    public static String concatPath(String dir, String name)
    {
        if (dir == null || dir.length() == 0)
            return name;
        if (name.startsWith("/") || name.startsWith("\\"))
            name = name.substring(1);
        return directorify(dir) + name;
    }

    /** The directory part of the path, or "." when it has none. */
    public static String getParentDir(String path)
    {
        String parent = new File(path).getParent();
        return parent == null ? "." : parent;
    }
}
