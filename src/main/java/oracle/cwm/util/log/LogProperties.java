/*
 * Settings Logger reads when it opens its writer and on every message: the log file's name,
 * whether the file is appended to, whether messages go to standard output instead, and whether
 * each line carries the time of day.
 */
package oracle.cwm.util.log;

//-----------------------------------------------------------------------------
public class LogProperties
{
   public static String LOG_FILE = "cwm.log";
   public static boolean APPEND = true;
   public static boolean WRITE_TO_SCREEN = false;
   public static boolean TIMESTAMP = true;

   private LogProperties() {}
}
