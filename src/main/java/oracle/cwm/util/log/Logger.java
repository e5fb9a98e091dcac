/*
 * Writes formatted log lines either to a lazily opened FileLogWriter or to standard output, after
 * checking the four static TRACE_LEVEL flags. setLogLevel sets those flags from a one-letter
 * level, and filter consults them on every log call. Both log methods share the class lock, the
 * writer and the date format. The file is opened on the first message that passes the filter,
 * using the LogProperties.LOG_FILE and APPEND values at that moment.
 */
package oracle.cwm.util.log;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

//-----------------------------------------------------------------------------
public class Logger
{
    private static Date s_date = null;
   /**
    * DateFormat is not thread-safe. It is used only inside the synchronized log methods, so the
    * class lock serialises access. It formats the time of day only, without the date.
    */
   private static final DateFormat S_DATEFORMAT = DateFormat.getTimeInstance( DateFormat.MEDIUM); 

   private static FileLogWriter s_log = null;
    public static boolean TRACE_LEVEL_ERROR = false;
    public static boolean TRACE_LEVEL_WARNING = false;
    public static boolean TRACE_LEVEL_INFORMATION = false;
    public static boolean TRACE_LEVEL_TRACE = false;

   public static synchronized void log(   TraceLevel level,
                                          LogCategory category,
                                          Object caller,
                                          String s,
                                          Object[] optionalObjects  )
    {
          // Suppressed messages return before the writer is created, so no file is opened until a
          // message passes the filter.
          if(filter(level))
              return;

      if( s_log == null)
      {
         s_log = new FileLogWriter( LogProperties.LOG_FILE, LogProperties.APPEND );
         try
         {
            s_log.open();
         }
         catch( IOException e )
         {
            // Falling back switches WRITE_TO_SCREEN to true. s_log stays non-null, so the open is
            // not retried, and later messages also go to the screen until the flag is set back to
            // false.
            LogProperties.WRITE_TO_SCREEN = true;
            System.out.println( "Error opening log file. Default to screen." );
         }
      }

      String msg = "";

      if( LogProperties.TIMESTAMP )
      {
         // add the timestamp to the log message
         s_date = new Date();
         // With TIMESTAMP on and category TIME, the line reads [TIME]: then a tab, the formatted
         // time, a tab, then s. The caller and optionalObjects never enter the message.
         msg = "[" + category.toString() + "]: \t" + S_DATEFORMAT.format( s_date ) + "\t" + s;
      }
      else
      {
         // log the message without the timestamp
         msg = "[" + category.toString() + "]: \t" +  s;
      }

      // log the message to the screen
      if( LogProperties.WRITE_TO_SCREEN )
      {
         System.out.println( msg );
      }
      else
      {

         // log the message to the text file
         s_log.log( msg );
      }
   }
   
   /**
    * Same flow as the other log method, but the exception is sent after the message line.
    */
   public static synchronized void log(   TraceLevel level,
											LogCategory category,
											Object caller,
											String s,
                                            Exception ex,
											Object[] optionalObjects  )
    {
          if(filter(level))
              return;

      if( s_log == null)
      {
         s_log = new FileLogWriter( LogProperties.LOG_FILE, LogProperties.APPEND );
         try
         {
            s_log.open();
         }
         catch( IOException e )
         {
            LogProperties.WRITE_TO_SCREEN = true;
            System.out.println( "Error opening log file. Default to screen." );
         }
      }

      String msg = "";

      if( LogProperties.TIMESTAMP )
      {
         // add the timestamp to the log message
         s_date = new Date();
         msg = "[" + category.toString() + "]: \t" + S_DATEFORMAT.format( s_date ) + "\t" + s;
      }
      else
      {
         // log the message without the timestamp
         msg = "[" + category.toString() + "]: \t" +  s;
      }

      // log the message to the screen
      if( LogProperties.WRITE_TO_SCREEN )
      {
         System.out.println( msg );
         ex.printStackTrace();
      }
      else
      {

         // log the message to the text file
         s_log.log( msg );
         // Written as a second entry after the message line.
         s_log.log( ex );
      }
   }

    public static void shutdown()
    {
        if(s_log != null)
            s_log.close();
    }

    // returns true when messages of the given level are suppressed
    private static boolean filter(TraceLevel level)
   {
            // Returns false, letting the message through, only when level matches one of the four
            // constants and that constant's flag is set. Any other level is suppressed, and a null
            // level throws NullPointerException.
            if(level.equals(TraceLevel.ERROR))
            {
                if(Logger.TRACE_LEVEL_ERROR)
                    return false;
            }
            else
            if(level.equals(TraceLevel.INFORMATION))
            {
               if(Logger.TRACE_LEVEL_INFORMATION)
                    return false;
            }
            else
            if(level.equals(TraceLevel.TRACE))
            {
               if(Logger.TRACE_LEVEL_TRACE)
                    return false;
            }
            else
            if(level.equals(TraceLevel.WARNING))
            {
               if(Logger.TRACE_LEVEL_WARNING)
                    return false;
            }
            return true;
   }

   /**
    * Private constructor, since all members are static.
    */
   private Logger() {}
   
   // each level enables itself and all more severe levels
   static void setLogLevel(char level)
    {
        Logger.TRACE_LEVEL_ERROR = false;
        Logger.TRACE_LEVEL_WARNING = false;
        Logger.TRACE_LEVEL_INFORMATION = false;
        Logger.TRACE_LEVEL_TRACE = false;

        if(level == 'N')
            return;

        Logger.TRACE_LEVEL_ERROR = true;
        if(level == 'E')
            return;

        Logger.TRACE_LEVEL_WARNING = true;
        if(level == 'W')
            return;

        Logger.TRACE_LEVEL_INFORMATION = true;
        if(level == 'I')
            return;

        Logger.TRACE_LEVEL_TRACE = true;              
    }
}
