/*
 * Stand-in for the installer's install area control (host). The central inventory is the
 * directory named by inventory_loc in the inventory pointer file.
 */
package oracle.sysman.oii.oiii;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import oracle.sysman.oii.oiip.oiipg.OiipgPropertyLoader;
import oracle.sysman.oii.oiix.OiixPlatform;

public class OiiiInstallAreaControl
{
    private static OiiiInstallAreaControl s_control = null;

    public static synchronized OiiiInstallAreaControl getInstallAreaControl()
    {
        if (s_control == null)
            s_control = new OiiiInstallAreaControl();
        return s_control;
    }

    /** The inventory the pointer file names, read afresh. */
    public OiiiInstallInventory getInstallInventory()
    {
        Properties ptr = new Properties();
        try (FileInputStream in = new FileInputStream(OiipgPropertyLoader.getUnixPtrFileLoc()))
        {
            ptr.load(in);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("No inventory pointer file: " + e);
        }
        return new OiiiInstallInventory(ptr.getProperty("inventory_loc"));
    }

    /** Records in the inventory the platform it was set up on. */
    public static void writePlatformFile(String invLoc) throws IOException
    {
        Properties platform = new Properties();
        platform.setProperty("platform_id", String.valueOf(OiixPlatform.getCurrentPlatform()));
        platform.setProperty("platform_name", String.valueOf(OiixPlatform.getCurrentPlatformCommonNameEx()));
        try (FileOutputStream out = new FileOutputStream(new File(invLoc, "platform.properties")))
        {
            platform.store(out, null);
        }
    }
}
