/*
 * Stand-in for the installer session's interface manager (host). Messages go to the installer
 * log; the privileged inventory setup runs the command it is given (here as the current user, as
 * there is no root prompt) and reports whether it succeeded.
 */
package oracle.sysman.oii.oiic;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;

public class OiicSessionInterfaceManager
{
    private static OiicSessionInterfaceManager s_manager = null;

    public static synchronized OiicSessionInterfaceManager getInterfaceManager()
    {
        if (s_manager == null)
            s_manager = new OiicSessionInterfaceManager();
        return s_manager;
    }

    public void logMessage(String message)
    {
        OiiolTextLogger.appendText(message);
    }

    /** Runs the command line, logs its output and answers whether it exited with 0. */
    public boolean performInvSetupRootOperations(String[] execArgs)
    {
        try
        {
            Process p = new ProcessBuilder(execArgs).redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String line = in.readLine(); line != null; line = in.readLine())
                logMessage(line);
            in.close();
            return p.waitFor() == 0;
        }
        catch (Exception e)
        {
            OiiolTextLogger.appendException(e);
            return false;
        }
    }
}
