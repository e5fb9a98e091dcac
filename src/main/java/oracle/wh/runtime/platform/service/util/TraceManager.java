/*
 * Process-wide trace writer with two streams: exceptions and messages. initialize reads the output
 * file names, temp directory, rotation size, file count and on/off switch through
 * PropertiesManager, and falls back to System.err and System.out when a setting is missing or
 * fails. The three trace methods write a timestamped header and count each call. Once the count
 * reaches the configured maximum, verifyTraceFileSize closes the message file and
 * createPrintStream opens the next numbered version, deleting the oldest ones. The trace methods
 * also work before initialize, because each one substitutes the console streams for null streams.
 */
package oracle.wh.runtime.platform.service.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeSet;

import oracle.jdbc.driver.OracleDriver;
import oracle.wh.runtime.platform.common.RuntimePlatformException;
import oracle.wh.runtime.platform.common.VersionManager;

/**
 * This class manages the Runtime Service trace, assuming that the
 * Runtime Service is the only module within each JVM that uses it. The 
 * manager is initialized when each Runtime Service instantiates, after 
 * logon is completed. Trace output files, their maximum size and count,
 * and whether tracing is on are read from the runtime platform properties.
 */

public final class TraceManager
{
	// A versioned log file, ordered by its last modification time
	static class logFile implements Comparable
	{
	    /**
	     * The directory entry for one numbered log file, kept so the oldest version can be found
	     * and deleted.
	     */
	    private File m_file = null;
	    private String m_version = null;
	    private long m_modified = 0;
	    public logFile(File inF,String version,long lastModified) 
	    { 
	        m_file = inF;
	        m_version = version;
	        m_modified = lastModified;
	    }
	    /**
	     * Orders by modification time, so a TreeSet of these runs oldest first. Two files with the
	     * same time compare as equal, and a TreeSet keeps only one of them.
	     */
	    public int compareTo(Object inObj) {
	        long otherMod = ((logFile)inObj).getLastModified();
	        if (otherMod == m_modified) return 0;
	        if (m_modified < otherMod) return -1; 
	        return 1;
	    }
	    public long getLastModified() { return m_modified; }
	    public String getVersion() { return m_version; }
	}
	
    // Lock shared by the trace methods; it is never replaced.
    private static final Object   s_traceLock = new Object();
    // Trace output stream
    private static PrintStream    m_exceptionStream = null;
    private static PrintStream    m_messageStream = null;
    private static String 		  s_messageFile = null;
    private static final int      _MIN_MAX_SIZE_ = 1000;
    private static final int      _UNSET_        = 0;
    /**
     * A limit on the number of trace calls, not bytes, between file switches; _UNSET_ (0) turns
     * switching off.
     */
    private static int            s_maxTraceStmts = 0;
    /**
     * Counts trace calls since the last switch; verifyTraceFileSize resets it to 0.
     */
    private static int            s_nTraceStmts = 0;
    /**
     * The highest version suffix; after 999 numbering restarts at 1.
     */
    private static int 		  	  _MAX_VERSION_SIZE = new Integer(999).intValue();
	private static final int      _MIN_FILECOUNT_ = 2;
	private static int            s_logfileCount =  new Integer(_MIN_FILECOUNT_).intValue();  // Can be modified when initialize() is called.
 	private static boolean 		  s_doTrace =  new Boolean(true).booleanValue();  // Can be modified when initialize() is called.

    /**
     * Initializes the TraceManager, using the passed-in connection for
     * jdbc access to the runtime service metadata.
     *
     * @param connection to the metadata repository
     */

    // trace manager API
    public static void initialize(Connection connection)
    {        
        // When the OWB_ONE_LOG system property is set, the exception fallback becomes System.out
        // instead of System.err, so both fallbacks share one console stream.
        String _useOneStream = System.getProperty("OWB_ONE_LOG");
        String exceptionFile = null;
        
        try
        {
            exceptionFile = PropertiesManager.getProperty(connection,
                "property.RuntimePlatform.0.exceptions");
            if ((exceptionFile != null) && !exceptionFile.equals(""))
            {
                String rtHome = PropertiesManager.getRuntimeHome(connection);
                // "%RTHOME%" in the configured path is replaced by the runtime home from
                // PropertiesManager, e.g. "%RTHOME%/log/rt.log" with home "/u01/rt" gives
                // "/u01/rt/log/rt.log".
                exceptionFile = replace(exceptionFile, "%RTHOME%", rtHome);
                m_exceptionStream = createPrintStream(exceptionFile);
            }
        }
        catch (Exception except)
        {
            except.printStackTrace();
            m_exceptionStream = null;
        }

        try
        {
             s_messageFile = PropertiesManager.getProperty(connection,
                "property.RuntimePlatform.0.messages");
            
            if ((s_messageFile != null) && !s_messageFile.equals(""))
            {
                String rtHome = PropertiesManager.getRuntimeHome(connection);
                s_messageFile = replace(s_messageFile, "%RTHOME%", rtHome);
                // When both settings resolve to the same path, one stream is shared rather than
                // opening a second versioned file for the same name.
                if (!s_messageFile.equals(exceptionFile))
                {
                    m_messageStream = createPrintStream(s_messageFile);
                }
                else
                {
                    m_messageStream = m_exceptionStream;
                }
            }
        }
        catch (Exception except)
        {
            // Exceptions from the message setup go to the exception stream when it was opened,
            // otherwise to System.err.
            except.printStackTrace((m_exceptionStream != null) ? m_exceptionStream : System.err);
            (m_exceptionStream != null ? m_exceptionStream : System.err).flush();
            m_messageStream = null;
        }
        // Console fallbacks are assigned only after both file attempts, so later trace calls
        // always find non-null streams.
        if (m_exceptionStream == null)
        {
            if (_useOneStream == null)
            {
                m_exceptionStream = System.err;
            }
            else
            {
                m_exceptionStream = System.out;
            }
        }
        if (m_messageStream == null)
        {
            m_messageStream = System.out;
        }

        String tmpDirName = null;
        try
        {
            tmpDirName = PropertiesManager.getProperty(connection,
               "property.RuntimePlatform.0.temp_dir_name");
               if ((tmpDirName != null) && !tmpDirName.equals(""))
               {
                    String rtHome = PropertiesManager.getRuntimeHome(connection);
                    tmpDirName = replace(tmpDirName, "%RTHOME%", rtHome);
                    File rtTempDir = new File(tmpDirName);
                    if (!rtTempDir.isDirectory() && !rtTempDir.mkdirs())
                    {
                         // This trace call runs before trace_control_on is read, so it is printed
                         // under the default s_doTrace value of true.
                         trace("Error creating the temp directory " + tmpDirName);
                    }
               } // if 
               
       } // try    
       catch (Exception except) 
       {   
            except.printStackTrace();
       } // catch  
       
       String maxSize = null;
       try
       {
            maxSize = PropertiesManager.getProperty(connection,
                "property.RuntimePlatform.0.logfile_max_size");
            if ((maxSize != null) && !maxSize.equals(""))
            {
				try 
				{
					s_maxTraceStmts = new Integer(maxSize).intValue();
				}
				catch (Exception except)
				{
					trace("logfile_max_size is not set possibly due to incorrect numeric value <" + maxSize + ">");
					s_maxTraceStmts = _UNSET_;
				}
				
				// Values from 1 to 999 are raised to 1000; for example, "500" becomes 1000, while
				// "0" leaves switching off.
				if ((s_maxTraceStmts > _UNSET_) && (s_maxTraceStmts < _MIN_MAX_SIZE_))
				{
			   	  	trace("logfile_max_size must be set to more than " + _MIN_MAX_SIZE_);
					s_maxTraceStmts = _MIN_MAX_SIZE_;
				}
            } // if 
       } // try    
       catch (Exception except) 
       {   
		  s_maxTraceStmts = _UNSET_;
       } // catch  

       String logFileCount = null;
       try
       {
            logFileCount = PropertiesManager.getProperty(connection,
               "property.RuntimePlatform.0.max_number_logfiles");
            if ((logFileCount != null) && !logFileCount.equals(""))
            {
				try 
				{
					s_logfileCount = new Integer(logFileCount).intValue();
				}
				catch (Exception except)
				{
					trace("max_number_logfiles is not set possibly due to incorrect numeric value <" + logFileCount + ">");
					s_logfileCount = _MIN_FILECOUNT_;
				}
				
				// A count below 2, such as "1", is raised to 2; text that is not a number also
				// gives 2.
				if (s_logfileCount < _MIN_FILECOUNT_)
				{
			   	  	trace("max_number_logfiles must be set to more than " + _MIN_FILECOUNT_);
					s_logfileCount = _MIN_FILECOUNT_;
				}
            } // if 
       } // try    
       catch (Exception except) 
       {   
		  s_logfileCount = _MIN_FILECOUNT_;
       } // catch  
       
       
       String traceOn_Off = null;
       try
       {
            traceOn_Off = PropertiesManager.getProperty(connection,
               "property.RuntimePlatform.0.trace_control_on");
            if ((traceOn_Off != null) && !traceOn_Off.equals(""))
            {
				try 
				{
					// Boolean(String) is true only for "true" in any case, so any other text, e.g.
					// "off", turns tracing off instead of reaching the catch.
					boolean tmpDoTrace = new Boolean(traceOn_Off).booleanValue();
					if (!tmpDoTrace)
					{					
			   	  		// Printed while s_doTrace still holds its old value, so the switch-off
			   	  		// notice itself is written.
			   	  		trace("Trace switched off");
					}
					s_doTrace = tmpDoTrace;
				}
				catch (Exception except)
				{
					trace("trace_control_on is not set correctly possibly due to incorrect boolean value <" + traceOn_Off + ">");
					s_doTrace = true;
				}
            } // if 
       } // try    
       catch (Exception except) 
       {   
		  s_doTrace = true;
       } // catch  

       // Run last, after all trace settings are in place; any failure inside ociConnect is
       // swallowed, so it never affects initialize.
       ociConnect();
       
    } // initialize()

    /**
     * Prints the stack trace of an exception, followed by those of its
     * chained exceptions.
     *
     * @param except an exception that should be traced
     */
    // Format an exception.
    private static void printStackTrace(Throwable except)
    {
        // Console defaults let this work even before initialize has set the streams.
        if (m_exceptionStream == null)
        {
            m_exceptionStream = System.err;
        }
        if (m_messageStream == null)
        {
            m_messageStream = System.out;
        }
        except.printStackTrace(m_exceptionStream);
        if (except instanceof RuntimePlatformException)
        {
            RuntimePlatformException pe = (RuntimePlatformException) except;

            // Walks the chain of RuntimePlatformException links recursively, printing each cause's
            // stack after its wrapper's; the recursion ends at a null chained value or a
            // non-platform exception.
            Throwable chained = pe.getChained();
            if (chained != null)
            {
                // Make sure we have a message to follow...
                String chainedMessage = chained.getMessage();
                if ((chainedMessage == null) || (chainedMessage.length() == 0))
                {
                    // A marker line keeps a chained trace with no message from looking like part
                    // of the previous trace.
                    m_exceptionStream.println("{chained Exception with null message}");
                }
                printStackTrace(chained); // Repeat for next level down...
            }
        }
    }

    /**
     * Adds an exception to the exception trace file, when tracing is on.
     */
    // Trace an exception
    public static void trace(Throwable except)
    {
        if (m_exceptionStream == null)
        {
            m_exceptionStream = System.err;
        }
        if (m_messageStream == null)
        {
            m_messageStream = System.out;
        }
		// When tracing is off, calls return without counting, so no file switch can happen.
		if (s_doTrace)
		{
			// All three trace methods lock the same object, so header and body
			// from different threads stay together and the counter and file switch happen one
			// thread at a time.
			synchronized (s_traceLock)
			{
	            m_exceptionStream.print(getHeader());
	            printStackTrace(except);
	            m_exceptionStream.flush();
	            
	            // The call is counted after the write, so the switch happens on the call that
	            // reaches the maximum; with a maximum of 1000, the 1000th call triggers it.
	            ++s_nTraceStmts;
	            verifyTraceFileSize();
			} // synchronized
		} // if
    }

    /**
     * Adds a message to the message trace file, when tracing is on.
     */
    // Trace an individual message
    public static void trace(String message)
    {
        if (m_exceptionStream == null)
        {
            m_exceptionStream = System.err;
        }
        if (m_messageStream == null)
        {
            m_messageStream = System.out;
        }
		if (s_doTrace)
		{
			synchronized (s_traceLock)
			{
	            // The message goes to the message stream, under the lock shared by all
	            // trace methods.
	            m_messageStream.print(getHeader());
	            m_messageStream.println(message);
	            m_messageStream.flush();
				++s_nTraceStmts;
	            verifyTraceFileSize();
			} // synchronized
		} // if
    }

    /**
     * Adds a message and exception to the trace file. Allows both
     * a label and stack trace to be written with one call.
     */
    // Trace an individual message, and its accompanying exceptions.
    public static void trace(String message, Throwable except)
    {
        if (m_exceptionStream == null)
        {
            m_exceptionStream = System.err;
        }
        if (m_messageStream == null)
        {
            m_messageStream = System.out;
        }
		if (s_doTrace)
		{
			synchronized (s_traceLock)
			{
	            // The header and label go to the message stream, and the stack traces go to the
	            // exception stream through printStackTrace.
	            m_messageStream.print(getHeader());
	            m_messageStream.println(message);
				m_exceptionStream.print(getHeader());
	            printStackTrace(except);
	            m_messageStream.flush();
	            ++s_nTraceStmts;
	            verifyTraceFileSize();
			}
		}
    }

    // Private class methods

    /**
     * Replaces all occurrences of <code>key</code> with <code>value</code>
     * within <code>text</code> String
     *
     * @param text source string in which key is replaced with value
     * @param key key within the string to replace
     * @param value text that will replace key found in string text
     * @return string with value replacing key
     */

    // replace() is a substitution utility that replace any occurrences of %RTHOME% with
    // the runtime home directory
    private static String replace(String text, String key, String value)
    {
        StringBuffer    result = new StringBuffer(4000);

        // Find key patterns within the text, and replace them with their values
        int start = 0;
        int keyLen = key.length();
        // Scans left to right and does not rescan inserted text; for example,
        // "%RTHOME%/a/%RTHOME%" with "/h" gives "/h/a//h".
        for (int found = text.indexOf(key, start); found >= 0; found = text.indexOf(key, start))
        {
            result.append(text.substring(start, found)); // Get up to the key
            result.append(value);                        // Get the value, which replaces the key
            start = found + keyLen;                      // Scan for the next key
        }
        result.append(text.substring(start));    // Get the rest of the text

        return result.toString();
    }

    /**
     * Returns a "timestamp" String, based on the current time
     *
     * @return String a timestamp, based on the current time
     */
    // Returns a formatted timestamp string, to label the trace statements.
    private static String getHeader()
    {
        // A new formatter on each call avoids sharing one SimpleDateFormat between threads. The
        // thread's hash code in upper-case hex follows in brackets, to tell threads apart in the
        // log.
        DateFormat    format = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss-z");
        return format.format(new Date()) + " [" +
               Integer.toHexString(Thread.currentThread().hashCode()).toUpperCase() + "] ";
    }

    /**
     * Creates a new trace file, given a name
     *
     * @param path name for new trace file
     * @return PrintStream stream to receive trace statements
     * @exception IOException
     */
    // Creates a new PrintStream on a versioned file name (name.N), deleting the
    // oldest versions beyond the configured file count.
    private static PrintStream createPrintStream(String path) throws IOException
    {
		String versionedFileName = null;        
        File file = new File(path);
        String fileName = file.getName();
        // The directory prefix keeps its trailing separator, e.g. path "logs/rt.log" gives
        // fileName "rt.log" and dirName "logs/", so dirName plus a file name is a full path.
        String dirName = path.substring(0,path.length() - fileName.length());
        File dirFile = new File(dirName.length() == 0 ? "." : dirName);
        dirFile.mkdirs();
        File[] theFiles = dirFile.listFiles();
		TreeSet versionSet = new TreeSet();
		int fileNameLength = fileName.length();
		for(int f = 0 ; f < theFiles.length ; f++)
		{
			File theFile = theFiles[f];
			if (theFile.isDirectory()) continue;
			String tmpFileName = theFile.getName();
			// Only entries named fileName plus a dot and an integer count as versions; for
			// example, "rt.log.3" counts, but "rt.log.old" fails the parse and is ignored.
			if  (tmpFileName.startsWith(fileName + "."))
			{
				String version = tmpFileName.substring(fileNameLength+1);
				if ((version != null) && !version.equals(""))
				{
					try {
						new Integer(version).intValue();
						logFile theLogFile = new logFile(theFile,version,theFile.lastModified());
						versionSet.add(theLogFile);
					}
					catch (Exception except) {{}} // Must not be a version	                        
				} // if
			} // if
		} // for
		// With no existing versions, numbering starts at ".1".
		if (versionSet.size() == 0) versionedFileName = fileName + ".1";
		else
		{              
	        // Deletes oldest files (by modification time) until at most s_logfileCount remain, so
	        // the new file makes one more. For example, with .3, .4, .5 and a count of 2, .3 is
	        // deleted and .6 is created.
	        while (versionSet.size() > s_logfileCount) {
	            try
	            {                    	
	                logFile oldestFile = (logFile)versionSet.first();
	                versionSet.remove(oldestFile);
	                String oldestVersionFileName = fileName + "." + oldestFile.getVersion();
	                File oldestVersionFile = new File(dirName + oldestVersionFileName);
	                oldestVersionFile.delete();
	            }	                	
	            catch (Exception except) {{}}
	        } // while
	        // The newest version is chosen by modification time, not by number, so after wrapping
	        // from 999 to 1 the next file is still numbered from the most recent one.
	        logFile youngestVersion = (logFile)versionSet.last();
	        int version = new Integer(youngestVersion.getVersion()).intValue() + 1;
	        if (version > _MAX_VERSION_SIZE) version = 1;           
	        versionedFileName = fileName + "." + Integer.toString(version);          
		} // else
        // FileOutputStream truncates any existing file with the chosen name.
        return new PrintStream (new FileOutputStream(dirName + versionedFileName));
    } // createPrintStream()
    
    private static void verifyTraceFileSize()
    {
    	// Returns until the call count reaches the maximum, and always returns when switching is
    	// off.
    	if ((s_maxTraceStmts == _UNSET_) ||
    	    (s_nTraceStmts < s_maxTraceStmts))
        {
        	return;
        }
        
        // The counter is reset before the console check, so console-only tracing starts a fresh
        // count too.
        s_nTraceStmts = 0;
        
        // If none of the streams are files, then return without doing anything...
        
        if (((m_exceptionStream == null) || (m_exceptionStream == System.err) || (m_exceptionStream == System.out)) &&
        	((m_messageStream == null) || (m_messageStream == System.err) || (m_messageStream == System.out)))
        {
        	return;
        }
        
    	// Only the message file is switched; when messages go to System.out, nothing is switched,
    	// even if exceptions go to a file.
    	if (m_messageStream != System.out) // Assume if we message to out then we write all...
    	{
	        m_messageStream.print(getHeader());
	        m_messageStream.println("Log file max-size has been reached, switching to a new one");
	        m_messageStream.flush();
	        // Checked before closing, so a shared exception stream can be pointed at the new file
	        // afterwards.
	        boolean streamsSame = (m_exceptionStream == m_messageStream);
	        m_messageStream.close();
	        try
	        {                    	
	        	m_messageStream = null;
	        	// Reopens the configured message path, so the next versioned name is chosen and
	        	// older files are pruned again.
	        	m_messageStream = createPrintStream(s_messageFile);
	        }	                	
	        catch (IOException except) 
	        {        		
	        	except.printStackTrace((m_exceptionStream != null) ? m_exceptionStream : System.err); 
	        	(m_exceptionStream != null ? m_exceptionStream : System.err).flush();
	        } // catch (IOException
	        
	        // If the new file cannot be opened, messages fall back to System.out; a shared
	        // exception stream follows it below.
	        if (m_messageStream == null)
	        {
	        	m_messageStream = System.out;
	        }
	        if (streamsSame)
	        {
	        	m_exceptionStream = m_messageStream;
	        }
	        
	        // Written at the top of the new file, so each file shows it continues an earlier one.
	        String message = "Runtime Platform Service Version " +
			                 VersionManager.getVersion() + " continuing from previous logfile.";
	
	        m_messageStream.print(getHeader());
	        m_messageStream.println(message);
	        m_messageStream.flush();
    	} // if
    } // verifyTraceFileSize()
    
    private static void ociConnect()
    {
        // Register the JDBC OCI driver
        String user = "please_ignore";
        String passwd = "please_ignore";
        String host = "please_ignore";
        String port = "1521";
        String service = "please_ignore";

        // Any Throwable from driver registration or connection is swallowed, and a connection that
        // opens is closed at once.
        try
        {
            DriverManager.registerDriver (new OracleDriver());
            String url = "(DESCRIPTION=" + "(ADDRESS=" + "(HOST=" + host + ")" + "(PROTOCOL=tcp)" + "(PORT=" + port + "))" + "(CONNECT_DATA=" + "(SERVICE_NAME=" + service + ")))";
            String connKind = "jdbc:oracle:oci";
            Connection connection = 
                DriverManager.getConnection(connKind + ":@" + url, user, passwd);
            if (connection != null)
            {
                connection.close();
            }
        }
        catch (Throwable t)
        {
        }
    }
    
} // TraceManager
