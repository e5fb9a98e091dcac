/*
 * Stand-in for the installer's native Windows calls (outside code, a native library). There is no
 * Windows registry here: values are kept in memory for the life of the process, and reading a
 * value that was never set fails as a missing registry value does.
 */
package oracle.sysman.oii.oiip.osd.win32;

import java.util.HashMap;
import java.util.Map;

import oracle.sysman.oii.oiil.OiilNativeException;

public class OiipwWin32NativeCalls
{
    private static final Map s_registry = new HashMap();

    public static String GetProgramFilesDir() throws OiilNativeException
    {
        String dir = System.getenv("ProgramFiles");
        if (dir == null)
            throw new OiilNativeException("Program Files folder unknown");
        return dir;
    }

    public static synchronized String RegGetValue(String hkey, String subkey, String valueName) throws OiilNativeException
    {
        String value = (String) s_registry.get(key(hkey, subkey) + "\\" + valueName);
        if (value == null)
            throw new OiilNativeException("No registry value " + valueName + " under " + key(hkey, subkey));
        return value;
    }

    public static synchronized void RegSetValue(String hkey, String subkey, String valueName, String value) throws OiilNativeException
    {
        s_registry.put(key(hkey, subkey) + "\\" + valueName, value);
    }

    public static synchronized boolean RegKeyExists(String hkey, String subkey)
    {
        String prefix = key(hkey, subkey) + "\\";
        for (Object k : s_registry.keySet())
            if (((String) k).startsWith(prefix))
                return true;
        return false;
    }

    /** Nothing to load: the calls above need no native library. */
    public static void loadNativeLib()
    {
    }

    private static String key(String hkey, String subkey)
    {
        return (hkey + "\\" + subkey).toUpperCase();
    }
}
