/*
 * Stand-in for the installer's user and group queries (outside code, native on UNIX). It asks the
 * operating system through the id command.
 */
package oracle.sysman.oii.oiix;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class OiixEnvironmentOps
{
    /** The group the current process runs with (the user's active group), or null. */
    public static String ssgetCurrentActiveUserGroupux(String user)
    {
        return id(new String[] { "id", "-gn" });
    }

    /** The primary group of the named user, or null when the user is unknown. */
    public static String ssgetCurrentGroupOfUserux(String user)
    {
        return id(new String[] { "id", "-gn", user });
    }

    private static String id(String[] cmd)
    {
        try
        {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = in.readLine();
            in.close();
            return p.waitFor() == 0 && line != null ? line.trim() : null;
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
