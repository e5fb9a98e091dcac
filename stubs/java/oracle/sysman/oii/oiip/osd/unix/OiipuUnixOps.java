/*
 * Stand-in for the installer's native UNIX operations (outside code, a native library). Group and
 * mode changes are done through java.nio's POSIX file attributes, so no library is loaded.
 */
package oracle.sysman.oii.oiip.osd.unix;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

import oracle.sysman.oii.oiil.OiilNativeException;

public class OiipuUnixOps
{
    private static final PosixFilePermission[] s_bits =
    { PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
      PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
      PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ };

    /** Gives the file to the group; 0 on success, -1 when the group or the file can't be changed. */
    public static int chgrp(String path, String group)
    {
        try
        {
            Path p = Paths.get(path);
            GroupPrincipal g = p.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByGroupName(group);
            Files.getFileAttributeView(p, PosixFileAttributeView.class).setGroup(g);
            return 0;
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    /** Sets the permission bits of the file (e.g. 0775); 0 on success. */
    public static int chmod(String path, int mode) throws OiilNativeException
    {
        Set perms = new HashSet();
        for (int i = 0; i < s_bits.length; i++)
            if ((mode & (1 << i)) != 0)
                perms.add(s_bits[i]);
        try
        {
            Files.setPosixFilePermissions(Paths.get(path), perms);
            return 0;
        }
        catch (Exception e)
        {
            throw new OiilNativeException(e.toString());
        }
    }

    /** Nothing to load: the operations above need no native library. */
    public static void loadNativeLib()
    {
    }
}
