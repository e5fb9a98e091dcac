/*
 * Stand-in for the installer's session helpers (outside code).
 */
package oracle.sysman.oii.oiix;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OiixUtilityOps
{
    private static String s_sessionTimeStamp = null;

    /** The time the installer session started, as yyyy-MM-dd_HH-mm-ss; the same for every call. */
    public static synchronized String getSessionTimeStamp()
    {
        if (s_sessionTimeStamp == null)
            s_sessionTimeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        return s_sessionTimeStamp;
    }
}
