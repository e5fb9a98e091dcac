/*
 * Stand-in for the installer's text log (host). Entries of a level up to the log level (installer
 * property oracle.installer.logLevel, LOG_BASIC unless set) go to the file named by
 * oracle.installer.logFile, or to standard error when none is named.
 */
package oracle.sysman.oii.oiio.oiiol;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class OiiolTextLogger
{
    public static final int LOG_BASIC = 1;
    public static final int LOG_DETAILED = 2;

    public static int getLogLevel()
    {
        return Integer.getInteger("oracle.installer.logLevel", LOG_BASIC).intValue();
    }

    public static void appendText(String text)
    {
        appendText(text, LOG_BASIC);
    }

    public static synchronized void appendText(String text, int level)
    {
        if (level > getLogLevel())
            return;
        String file = System.getProperty("oracle.installer.logFile");
        if (file == null)
        {
            System.err.println(text);
            return;
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true)))
        {
            out.println(text);
        }
        catch (IOException e)
        {
            System.err.println(text);
        }
    }

    public static void appendException(Exception e)
    {
        java.io.StringWriter trace = new java.io.StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        appendText(trace.toString().trim());
    }

    /** Shown to the user and kept in the log. */
    public static void writeMessageToConsole(String message)
    {
        System.out.println(message);
        if (System.getProperty("oracle.installer.logFile") != null)
            appendText(message);
    }
}
