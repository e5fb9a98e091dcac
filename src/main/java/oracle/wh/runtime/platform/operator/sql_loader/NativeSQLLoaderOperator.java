/*
 * Runs an external SQL*Loader process for one map execution and reports its log, streams and
 * outcome to the execution context. execute gathers connection details from the target store and
 * builds the child environment (NLS_LANG, ORACLE_HOME, library paths, custom parameters). It then
 * writes or locates the control file and assembles the command line. execCommand starts the
 * process through execProcess, writes the password to its standard input, and polls it while
 * draining stdout and stderr into m_inBuff and m_errBuff. execProcess and abortProcess synchronize
 * on the instance, so abort() from another thread can destroy a running load. After the run, the
 * log is decoded with m_javaEncoding and analysed, and its error count and the exit code choose
 * the result number.
 */
package oracle.wh.runtime.platform.operator.sql_loader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.wh.runtime.platform.adapter.AdapterContext;
import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.adapter.ExecutionParameter;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.WarehouseObject;
import oracle.wh.runtime.platform.adapter.rtp.operator.NativeOperator;
import oracle.wh.runtime.platform.adapter.rtp.operator.Recoverable;
import oracle.wh.runtime.platform.service.Service;
import oracle.wh.runtime.platform.service.util.TraceManager;

/**
 * Holds per-run state in instance fields: m_javaEncoding is derived early in execute and then read
 * by writeFile and readFile, so the NLS step must run before either helper is called.
 */
public final class NativeSQLLoaderOperator extends SQLLoaderOperator
                                           implements NativeOperator, Recoverable
{
    // Execution modes and status codes
    private static final int EXECUTION_MODE_REAL = 23001;
    /**
     * Result numbers passed to reportExecutionResult; EXECUTION_FAILED is also the starting value
     * in execute, so any caught exception still reports failure.
     */
    private static final int EXECUTION_SUCCESS = 1;
    private static final int EXECUTION_FAILED_WITH_ERRORS_DEFAULT = 2;
    private static final int EXECUTION_FAILED = 3;

    /**
     * Executes a SQL*Loader map.
     */
    public void execute(ExecutionContext context) throws InfrastructureException
    {
        // The map's uoid and name come from the execution object; a null uoid later selects a
        // control file already on disk instead of one from the repository.
        WarehouseObject execObject = context.getExecutionObject();
        String mapUoid = execObject.getUoid();
        String mapName = execObject.getName();
        execObject.getStore().getUoid();
        // The target_store_uoid system parameter picks the store whose parameters supply the
        // credentials and connection data below.
        String targetStoreUoid = context.getSystemParameterValue("target_store_uoid");

        Store targetStore = context.getStore(targetStoreUoid);
        // A non-empty NetServiceName is used verbatim in the connect string; otherwise Host, Port
        // and Service build a descriptor in createConnectString.
        String tnsName = (String)targetStore.getParameter("NetServiceName");
        String schema = (String)targetStore.getParameter("Schema");
        String password = (String)targetStore.getParameter("Password");
        String host = (String)targetStore.getParameter("Host");
        String port = (String)targetStore.getParameter("Port");
        String service = (String)targetStore.getParameter("Service");
        // The type version drives the property lookups in getSqlldrCommand and setOracleHome; for
        // example "9.2" is tried as suffix "9_2", then as the "9i" family.
        String targetVersion = targetStore.getTypeVersion();

        // Fallback directory <runtime_home>/owb/temp/ with a trailing separator, e.g.
        // "/rt/owb/temp/" on Unix, handed to the control and log path helpers.
        String defaultDirectory = new StringBuffer()
            .append((String)context.getPlatformPropertyValue("runtime_home"))
            .append(File.separator)
            .append("owb")
            .append(File.separator)
            .append("temp")
            .append(File.separator).toString();
        String controlFilePath = getControlFilePath(context, defaultDirectory, mapName, false);
        String logFilePath = getLogFilePath(context, defaultDirectory, mapName, false);

        String [] envp = null;
        Map _envMap = null;
        String _nlsLang = null;
        try
        {
            // Starts from the parent process environment; if that fails for any reason an empty
            // map is used, and the child then sees only the variables added in this method.
            _envMap = Service.getEnvironmentVariables();
            _nlsLang = (String)_envMap.get("NLS_LANG");
        }
        catch (Throwable t)
        {
            _envMap = new HashMap();
        }

        // Derive NLS_LANG from the default Java encoding
        try
        {
            // The JVM default encoding, mapped to an NLS charset, overrides any inherited NLS_LANG
            // as "AMERICAN_AMERICA.<charset>". Any exception is only traced and leaves the
            // inherited value in place.
            String _defaultJavaEncoding = getDefaultJavaEncoding();
            if (_defaultJavaEncoding != null && _defaultJavaEncoding.length() > 0)
            {
                String _nlsCharset = getJavaToNLSCharset(_defaultJavaEncoding);
                if (_nlsCharset != null && _nlsCharset.length() > 0)
                {
                    String _connectionNLSLang = new StringBuffer().append("AMERICAN_AMERICA.").append(_nlsCharset).toString();
                    _nlsLang = _connectionNLSLang;
                    _envMap.put("NLS_LANG", _nlsLang);
                }
            }
        }
        catch (Exception except)
        {
            TraceManager.trace(except);
        }

        // Must run before envp is built, because it adds ORACLE_HOME, PATH and library path
        // entries to _envMap; the returned home also locates the sqlldr executable.
        String _oraHome = setOracleHome(context, targetVersion, _envMap); 

        // Each custom parameter becomes an environment variable with an upper-cased name and
        // overrides earlier entries, including the NLS_LANG set above.
        Iterator _custNames = context.getCustomParameterNames();
        while (_custNames.hasNext())
        {
            String _custName = (String)_custNames.next();
            String _custValue = null;
            ExecutionParameter _custParam =
                context.getCustomParameter(_custName);
            // A missing parameter object or one with mode 3002 leaves the value null, which later
            // becomes an empty "NAME=" entry.
            if (_custParam != null &&
                _custParam.getMode() != 3002)
            {
                _custValue = _custParam.getInputValue();
            }
            _envMap.put(_custName.toUpperCase(), _custValue);
            // A custom NLS_LANG also replaces _nlsLang, so it decides m_javaEncoding below.
            if (_custName.equalsIgnoreCase("NLS_LANG"))
                _nlsLang = _custValue;
        }
        
        // Use the environment variables from the parent process
        // in the oracle warehouse agent.
        ArrayList _envList = new ArrayList();
        // Each map entry becomes a "NAME=value" string; a null value is written as an empty string
        // rather than dropped.
        Iterator _envNames = _envMap.keySet().iterator();
        while (_envNames.hasNext())
        {
            String _propertyName = (String)_envNames.next();
            String _propertyValue = (String)_envMap.get(_propertyName);
            if (_propertyValue == null) _propertyValue = "";
            _envList.add(new StringBuffer().append(_propertyName)
                                           .append("=")
                                           .append(_propertyValue).toString());

        }
        // execProcess passes this array only when it is non-empty; otherwise the child inherits
        // the JVM environment.
        envp = (String[])_envList.toArray(new String[0]);

        // m_javaEncoding follows the charset of the final NLS_LANG, so the control file is written
        // and the log read in the loader's charset; if no charset is found the platform default is
        // used.
        if (_nlsLang != null)
        {
            String _nlsCharset = getNLSCharset(_nlsLang);
            if (_nlsCharset != null && _nlsCharset.length() > 0)
            {
                m_javaEncoding = getJavaEncoding(_nlsCharset);
            }
        }

        // Auditing is on unless the audit parameter is present and not "true" in any case; for
        // example "yes" turns it off.
        boolean audit = true;
        String auditString = context.getSystemParameterValue("audit");
        if (auditString != null)
            audit = auditString.equalsIgnoreCase( "true" );
        String purgeGroup = context.getSystemParameterValue("purge_group");

        // The options string is appended directly after the closing quote of log=, with no
        // separator added here.
        String sqlLoaderOptions = getSQLLoaderOptionsString(context, false, false);

        File ctlFile = null;
        String analyseName = null;
        // Without a map uoid, the control file is expected to exist already at controlFilePath.
        if (mapUoid == null) // no map uoid: use the control file on disk
        {
            ctlFile = new File(controlFilePath);
            analyseName = controlFilePath;
        }
        else
        {
            // Get the control file from the repository
            try
            {
                WarehouseObject whObject = context.getExecutionObject();  
                // Otherwise the control file text is fetched from the repository over the platform
                // connection by the object's uoid and type name, then written to controlFilePath.
                // IO or SQL failures are reported and the task ends as failed.
                String controlFileText = SQLLoaderUtil.getControlFile(context.getPlatformConnection(), whObject.getUoid(), whObject.getTypeName());
                ctlFile = writeFile(controlFileText, controlFilePath);
                analyseName = mapUoid;
            }
            catch (IOException except)
            {
                context.reportMessage(7003, except);
            }
            catch (SQLException except)
            {
                context.reportMessage(7003, except);
            }
        }
        
        //Execute SQL Loader Process
        int resultCode = -1; 
        // Only the exit-code branches below can move resultNumber away from failure.
        int resultNumber = EXECUTION_FAILED;
        if (ctlFile == null)
        {
            context.reportExecutionResult(resultNumber, resultCode);
            return;
        }
        String ctlFilePath = ctlFile.getAbsolutePath();
        // The connect string leaves the password out, so it is not on the command line where other
        // local users could read it; sqlldr prompts for it and execCommand writes it to its input.
        String connectString = createConnectString(tnsName, schema, host, port, service);
        String sqlldrCommand = getSqlldrCommand(context, targetVersion, _oraHome);
        // Resulting shape, e.g.: sqlldr control="/t/m.ctl" userid="u@net" log="/t/m.log"
        // followed by the options string.
        StringBuffer buff = new StringBuffer(1024);
        buff.append( sqlldrCommand );
        buff.append( " control=\"" );
        buff.append( ctlFilePath );
        buff.append( "\" userid=\"" );
        buff.append( connectString );
        buff.append( "\"" );
        // Set the log file location explicitly
        buff.append( " log=\"" );
        buff.append( logFilePath );
        buff.append( "\"" );
        if (sqlLoaderOptions != null)
            buff.append(sqlLoaderOptions);

        try
        {
            // Delete the old log file; a non-zero time stamp remains only
            // if the old file could not be deleted.
            long _logFileLastModified = 0;
            // Records the old log's time stamp, deletes the file, resets to 0 and reads the time
            // again. lastModified returns 0 for a missing file, so a non-zero value survives only
            // if deletion failed, e.g. an undeletable log from t=1000 keeps 1000.
            try 
            {
                File _logFile = new File( logFilePath ) ;
                _logFileLastModified = _logFile.lastModified();
                _logFile.delete();
                _logFileLastModified = 0;
                _logFileLastModified = _logFile.lastModified();
            }
            catch (Throwable e1)
            {
            }
            
            // Blocks until sqlldr exits (or is never started) and fills m_inBuff and m_errBuff.
            resultCode = execCommand( context, buff.toString(), envp, password);
            
            String logFileText = null;
            try 
            {
                long _logFileNowModified = 0;
                try 
                { 
                    File _logFile = new File( logFilePath ) ;
                    // Read after the run so it can be compared with the stamp kept from before the
                    // run.
                    _logFileNowModified = _logFile.lastModified(); 
                }
                catch (Throwable e3) 
                {
                }
                // Make sure the old SQL Loader log file has not
                // been left around by execution of SQL Loader.
                if (_logFileLastModified == 0 ||
                    _logFileLastModified != _logFileNowModified)
                {
                    // The log is read only if the old one was removed or its time stamp changed;
                    // with 1000 before and after, it is treated as stale and logFileText stays
                    // null.
                    logFileText = readFile(logFilePath);
                }
            }
            catch (Throwable e)
            {
            }
            
            if (logFileText != null)
            {
                // The log text is attached to the execution report as a file.
                context.reportFile("SQLLoaderLogFile", logFileText, EXECUTION_MODE_REAL);
            }
           
            // The resultCode is not enough to determine failure, so read the log file to update the audit information.
            int nErrors = 0;
            // A missing log is analysed as empty text, so analyzeLogFile still runs and records
            // audit data for the map, purge group and uoid; it returns the error count used below.
            StringReader logFile = new StringReader(logFileText == null ? "" : logFileText);
            nErrors = SQLLoaderUtil.analyzeLogFile(logFile, context.getPlatformConnection(), context.getAuditId(), mapName, purgeGroup, mapUoid, null, audit);
            
            // Exit code 0 is success; code 2 is checked against the errors limit; any other code
            // is reported with its value and treated as a failure.
            if (resultCode == 0)
                resultNumber = EXECUTION_SUCCESS;
            else if (resultCode == 2)
            {
                String maxErrors = context.getSystemParameterValue("errors");
                if (maxErrors != null)
                {
                    // With errors="50", 51 counted errors fail the run, while 50 give the
                    // failed-with-errors result; without the parameter code 2 always gives that
                    // result.
                    if ( nErrors > Integer.parseInt(maxErrors) )
                    {
                        context.reportMessage(7003, "MappingExceededMaxErrorsRPE1039", new Object[] {maxErrors});
                        resultNumber = EXECUTION_FAILED;
                    }
                    else
                    {
                        resultNumber = EXECUTION_FAILED_WITH_ERRORS_DEFAULT;
                    }
                }
                else 
                {
                    resultNumber = EXECUTION_FAILED_WITH_ERRORS_DEFAULT;
                }
            }            
            else
            {
                context.reportMessage(7003, "SQLLoaderErrorRPE1013", new Object[] {new Integer(resultCode)});
                resultNumber = EXECUTION_FAILED;
            }
        }    
        catch (InterruptedException except)
        {
            // On these exceptions resultNumber stays failed and resultCode keeps -1 unless
            // execCommand had already returned a value.
            context.reportMessage(7003, except);
        }
        catch (IOException except)
        {
            context.reportMessage(7003, except);
        }
        catch (SQLException except)
        {
            context.reportMessage(7003, except);
        }
        
        // Captured stdout and stderr are reported after success or failure; they remain null only
        // if execCommand was never called on this instance.
        if ( m_inBuff != null )
        {
            context.reportFile("SQLLoaderOutputStream", new String(m_inBuff), EXECUTION_MODE_REAL);
        }
        if ( m_errBuff != null )
        {
            context.reportFile("SQLLoaderErrorStream", new String(m_errBuff), EXECUTION_MODE_REAL);
        }
        // Reached after every caught exception, so a result is reported once per execute.
        context.reportExecutionResult(resultNumber, resultCode);  
       
    }

    /**
     * Aborts an active execution.
     */
    public void abort()
    {
        // Destroys the current process, if any; because execProcess checks the abort flag under
        // the same lock, an abort can act either before the process starts or on the running one.
        abortProcess();    
    }

    /**
     * Gets the SQLLoader Command that must be used for the specified target store-version
     */
    private String getSqlldrCommand(ExecutionContext context,
                                    String targetVersion, String oraHome)
        throws InfrastructureException
    {        
        // Tries SQLLoader.sqlldr_exe_<version suffix>, then the 8i, 9i or 10g family key by
        // version prefix, then sqlldr_exe_default; the first non-empty value wins.
        String _result = null;
        // replace changes only the first match, so "10.2.0" gives suffix "10_2.0": the first "."
        // at index 2 becomes "_".
        String _targetSuffix = replace(targetVersion, ".", "_");
        Exception _savedExcept = null;
        boolean _foundProperty = false;

        try
        {
            try
            {
                _result = context.getPropertyValue(new StringBuffer().append("SQLLoader.sqlldr_exe_").append(_targetSuffix).toString());
                _foundProperty = true;
            }
            catch (Exception except)
            {
                _savedExcept = except;
            }
            
            if (_result == null ||
                _result.length() == 0)
            {
                // The saved exception is cleared before each fallback, so only the last failed
                // lookup's exception is kept, and it is traced only if no lookup returned at all.
                _savedExcept = null;
                try
                {
                    if (targetVersion.startsWith("8."))
                    {
                        _result = context.getPropertyValue("SQLLoader.sqlldr_exe_8i");
                        _foundProperty = true;
                    }
                    else if (targetVersion.startsWith("9."))
                    {
                        _result = context.getPropertyValue("SQLLoader.sqlldr_exe_9i");
                        _foundProperty = true;
                    }
                    else if (targetVersion.startsWith("10."))
                    {
                        _result = context.getPropertyValue("SQLLoader.sqlldr_exe_10g");
                        _foundProperty = true;
                    }
                }
                catch (Exception except)
                {
                    _savedExcept = except;
                }
            }
            
            if (_result == null ||
                _result.length() == 0)
            {
                _savedExcept = null;
                try
                {
                    _result = context.getPropertyValue("SQLLoader.sqlldr_exe_default");
                    _foundProperty = true;
                }
                catch (Exception except)
                {
                    _savedExcept = except;
                }
            }
        }
        finally
        {
            if (!_foundProperty && _savedExcept != null)
            {
                TraceManager.trace("SQL*Loader operator: error retrieving sqlldr_exe property", _savedExcept);
            }
        }
        
        // With no configured value, builds <oraHome>/bin/SQLLDR.EXE on Windows or
        // <oraHome>/bin/sqlldr elsewhere, or the bare name if there is no home, relying on PATH.
        if (_result == null ||
            _result.length() == 0)
        {
            StringBuffer buff = new StringBuffer(1024);
            
            if (oraHome != null && oraHome.length() > 0)
            {
                buff.append(oraHome);
                buff.append(File.separatorChar);
                buff.append("bin");
                buff.append(File.separatorChar);
            }
            if ( System.getProperty("os.name").startsWith("Windows") )
                buff.append("SQLLDR.EXE");
            else
                buff.append("sqlldr");
            _result = buff.toString();
        }
        
        // A configured value may contain ${ORACLE_HOME}; its first occurrence, matched
        // case-insensitively, is replaced by the chosen home.
        if (oraHome != null && oraHome.length() > 0)
        {
            _result = replace(_result, "${ORACLE_HOME}", oraHome);
        }
        
        return _result;
    }

    /**
     * Get or set 'ORACLE_HOME'
     */
    private String setOracleHome(ExecutionContext context,
                                 String targetVersion, Map envMap)
        throws InfrastructureException
    {        
        // Uses the same three-step property lookup as getSqlldrCommand but with
        // SQLLoader.oracle_home_* keys.
        String _useHomeDir = null;
        String _oraHomeDir = null;
        String _targetSuffix = replace(targetVersion, ".", "_");
        Exception _savedExcept = null;
        boolean _foundProperty = false;

        try
        {
            try
            {
                _useHomeDir = context.getPropertyValue(new StringBuffer().append("SQLLoader.oracle_home_").append(_targetSuffix).toString());
                _foundProperty = true;
            }
            catch (Exception except)
            {
                _savedExcept = except;
            }
            
            if (_useHomeDir == null ||
                _useHomeDir.length() == 0)
            {
                _savedExcept = null;
                try
                {
                    if (targetVersion.startsWith("8."))
                    {
                        _useHomeDir = context.getPropertyValue("SQLLoader.oracle_home_8i");
                        _foundProperty = true;
                    }
                    else if (targetVersion.startsWith("9."))
                    {
                        _useHomeDir = context.getPropertyValue("SQLLoader.oracle_home_9i");
                        _foundProperty = true;
                    }
                    else if (targetVersion.startsWith("10."))
                    {
                        _useHomeDir = context.getPropertyValue("SQLLoader.oracle_home_10g");
                        _foundProperty = true;
                    }
                }
                catch (Exception except)
                {
                    _savedExcept = except;
                }
            }
            
            if (_useHomeDir == null ||
                _useHomeDir.length() == 0)
            {
                _savedExcept = null;
                try
                {
                    _useHomeDir = context.getPropertyValue("SQLLoader.oracle_home_default");
                    _foundProperty = true;
                }
                catch (Exception except)
                {
                    _savedExcept = except;
                }
            }
        }
        finally
        {
            if (!_foundProperty && _savedExcept != null)
            {
                TraceManager.trace("SQL*Loader operator: error retrieving oracle_home property", _savedExcept);
            }
        }

        // Without a configured home, the environment's ORACLE_HOME is used if non-empty, otherwise
        // the platform runtime_home.
        if (_useHomeDir == null ||
            _useHomeDir.length() == 0)
        {
            if (envMap != null)
                _oraHomeDir = (String)envMap.get("ORACLE_HOME");
            if (_oraHomeDir != null &&
                _oraHomeDir.length() != 0)
            {
                _useHomeDir = _oraHomeDir;
            }
            else
            {
                _useHomeDir = (String)context.getPlatformPropertyValue("runtime_home");    
            }
        }

        // The chosen home is written to ORACLE_HOME and its bin directory is prepended to PATH,
        // e.g. home /oh with PATH /usr/bin gives "/oh/bin:/usr/bin"; an absent PATH becomes just
        // "/oh/bin".
        if (envMap != null && _useHomeDir != null &&
            _useHomeDir.length() > 0)
        {
            envMap.put("ORACLE_HOME", _useHomeDir);
            // Update the PATH
            String _path = (String)envMap.get("PATH");
            if (_path != null)
            {
                _path = new StringBuffer().append(_useHomeDir)
                                          .append(File.separator)
                                          .append("bin")
                                          .append(File.pathSeparator)
                                          .append(_path).toString();
                envMap.put("PATH", _path);
            }
            else
            {
                _path = new StringBuffer().append(_useHomeDir)
                                          .append(File.separator)
                                          .append("bin").toString();
                envMap.put("PATH", _path);
            }
            
            // Update the LD_LIBRARY_PATH
            if (!System.getProperty("os.name").startsWith("Windows"))
            {
                // On non-Windows systems, <home>/lib is prepended to LD_LIBRARY_PATH, SHLIB_PATH
                // and LIBPATH alike, and each variable is created if absent.
                String _ld_library_path = (String)envMap.get("LD_LIBRARY_PATH");
                if (_ld_library_path != null)
                {
                    _ld_library_path =
                        new StringBuffer().append(_useHomeDir)
                                          .append(File.separator)
                                          .append("lib")
                                          .append(File.pathSeparator)
                                          .append(_ld_library_path).toString();
                    envMap.put("LD_LIBRARY_PATH", _ld_library_path);
                }
                else
                {
                    _ld_library_path =
                        new StringBuffer().append(_useHomeDir)
                                          .append(File.separator)
                                          .append("lib").toString();
                    envMap.put("LD_LIBRARY_PATH", _ld_library_path);
                }
                // Update the SHLIB_PATH
                String _shlib_path = (String)envMap.get("SHLIB_PATH");
                if (_shlib_path != null)
                {
                    _shlib_path =
                        new StringBuffer().append(_useHomeDir)
                                          .append(File.separator)
                                          .append("lib")
                                          .append(File.pathSeparator)
                                          .append(_shlib_path).toString();
                    envMap.put("SHLIB_PATH", _shlib_path);
                }
                else
                {
                    _shlib_path =
                        new StringBuffer().append(_useHomeDir)
                                          .append(File.separator)
                                          .append("lib").toString();
                    envMap.put("SHLIB_PATH", _shlib_path);
                }
                // Update the LIBPATH
                String _libpath = (String)envMap.get("LIBPATH");
                if (_libpath != null)
                {
                    _libpath =
                        new StringBuffer().append(_useHomeDir)
                                          .append(File.separator)
                                          .append("lib")
                                          .append(File.pathSeparator)
                                          .append(_libpath).toString();
                    envMap.put("LIBPATH", _libpath);
                }
                else
                {
                    _libpath =
                        new StringBuffer().append(_useHomeDir)
                                          .append(File.separator)
                                          .append("lib").toString();
                    envMap.put("LIBPATH", _libpath);
                }
            }
        }
        
        // May return null when no property, environment value or runtime_home supplies a home; the
        // environment is then left unchanged.
        return _useHomeDir;
    }
    
    /*
     * Runs the command and collects its output and error streams
     */
    private int execCommand( ExecutionContext context, String command, String[] envp,
                             String password)
        throws InfrastructureException, InterruptedException, IOException
    {
        // Stays -1 when no process was started, for example when an abort was requested first.
        int result = -1; 

        // New buffers on each call, so execute reports only this run's output.
        m_inBuff = new StringBuffer();
        m_errBuff = new StringBuffer();

        BufferedReader in = null;
        BufferedReader err = null;

        try
        {
            execProcess( context, command, envp );
            
            // m_process is null here if execProcess skipped the launch because of an abort
            // request.
            if ( m_process != null )
            {
                // Answers sqlldr's password prompt for the userid given without one
                Writer _passwordWriter = new OutputStreamWriter(m_process.getOutputStream());
                _passwordWriter.write(password + "\n");
                _passwordWriter.close();

                in = new BufferedReader(new InputStreamReader(m_process.getInputStream()), 800000);
                err = new BufferedReader(new InputStreamReader(m_process.getErrorStream()), 800000);
                
                boolean still_Running = true;
                
                // Polls exitValue, which throws IllegalThreadStateException while the child runs,
                // and sleeps 500 ms between polls. After every poll, including the final one after
                // exit, the finally block drains whatever is ready on both pipes so the child is
                // not blocked by full pipes.
                while(still_Running) 
                {
                    boolean reading = true;
                    try
                    {
                        result = m_process.exitValue();
                        still_Running = false;
                    }
                    catch (IllegalThreadStateException e)
                    {
                        // The m_process is not terminated yet. We ignore the exception and we add 0.5 second to the waiting
                        try 
                        { 
                            Thread.sleep(500);
                        } 
                        catch (InterruptedException ie)
                        {
                        }
                    }
                    finally
                    {
                        // Repeats passes while either stream delivered a character in the last
                        // pass, one character per stream per pass.
                        while (reading) 
                        {
                            reading = false;
                            try
                            {
                                if (in.ready())
                                {
                                    reading = true;
                                    int ch = in.read();
                                    // A -1 from read marks end of stream and is not appended.
                                    if (ch != -1) m_inBuff.append((char) ch);
                                }
                            }
                            catch (IOException e1)
                            {
                            }
                            try
                            {
                                if (err.ready()) 
                                {
                                    reading = true;
                                    int ch = err.read();
                                    if (ch != -1) m_errBuff.append((char) ch);
                                }
                            }
                            catch (IOException e1)
                            {
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            try
            {
                if (err != null)
                {
                    err.close();
                }
            }
            catch (Exception e)
            {
            }
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (Exception e)
            {
            }
            // By now the process has normally exited; on an exception path this destroys a child
            // that is still running.
            abortProcess();
        }
        
        return (result);
    }
    
    private synchronized void execProcess(AdapterContext context, String command, String[] envp)
        throws InterruptedException, IOException
    {
        // Checked under the lock shared with abortProcess, so an abort requested before this point
        // prevents the launch.
        if ( !context.isAbortRequested() )
        {
            // The command holds no password, so it is traced as it is
            TraceManager.trace(new StringBuffer().append("SQLLoader command=\"").append(command).append("\"").toString());
            // With envp, the child receives only these variables; without it, it inherits the JVM
            // environment.
            if ( envp != null && envp.length > 0)
                m_process = Runtime.getRuntime().exec( command, envp );
            else
                m_process = Runtime.getRuntime().exec( command );
        }
    }
    
    private synchronized void abortProcess()
    {
        if ( m_process != null )
        {
            // m_process is not cleared, so later calls destroy the same, possibly finished,
            // process again.
            m_process.destroy();
        }
    }

    //Reads the file contents and returns them as text
    private String readFile(String filePath)
        throws IOException
    {
        // Decodes with m_javaEncoding when set, otherwise the platform default. Line endings are
        // normalized to "\n", and a final newline is added even if the file lacked one. A missing
        // file throws, and execute swallows that.
        Reader _fileReader = null;
        FileInputStream _in = new FileInputStream(filePath);
        if (m_javaEncoding != null)
        {
            _fileReader = new InputStreamReader(_in, m_javaEncoding);
        }
        else
        {
            _fileReader = new InputStreamReader(_in);
        }
        StringBuffer buffer = new StringBuffer(1024);
        BufferedReader reader = new BufferedReader(_fileReader);
        try
        {
            String line = reader.readLine();
            while (line != null)
            {
                buffer.append(new StringBuffer().append(line).append("\n").toString());
                line = reader.readLine();
                
            }
        }
        finally
        {
            // Closing the buffered reader also closes the file stream beneath it.
            reader.close();
        }
        return buffer.toString();
    }

    //Creates the userid connect string, with escaped parentheses on Windows
    private String createConnectString(String tnsName, String userName,
                                       String host,
                                       String port, String service)
    {
        // Builds user@target, using tnsName verbatim when non-empty. Otherwise it builds
        // a TCP descriptor, e.g. on Unix
        // "u@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=h)(PORT=1521)))(CONNECT_DATA=(SERVICE_NAME=s)))".
        // On Windows every parenthesis and equals sign in the descriptor is preceded by a
        // backslash.
        StringBuffer result = new StringBuffer(500);
        
        if (System.getProperty("os.name").startsWith("Windows"))
        {        
            result.append(userName);
            result.append('@');
            if (tnsName != null && tnsName.length() > 0)
            {
                result.append(tnsName);
            }
            else
            {
                result.append("\\(DESCRIPTION\\=\\(ADDRESS_LIST\\=\\(ADDRESS\\=\\(PROTOCOL\\=TCP\\)\\(HOST\\=");
                result.append(host);
                result.append("\\)\\(PORT\\=");
                result.append(port);
                result.append("\\)\\)\\)\\(CONNECT_DATA\\=\\(SERVICE_NAME\\=");
                result.append(service);
                result.append("\\)\\)\\)");
            }
        }
        else
        {
            result.append(userName);
            result.append('@');
            if (tnsName != null && tnsName.length() > 0)
            {
                result.append(tnsName);
            }
            else
            {
                result.append("(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=");
                result.append(host);
                result.append(")(PORT=");
                result.append(port);
                result.append(")))(CONNECT_DATA=(SERVICE_NAME=");
                result.append(service);
                result.append(")))");
            }
        }
        return result.toString();
    }
    
    // Writes the given String to the given FilePath, which is created if not existing
    private File writeFile(String fileText, String filePath)
        throws IOException
    {
        // The directory is the path minus the file name, e.g. "/t/owb/temp/m.ctl" gives
        // "/t/owb/temp/"; mkdirs creates missing parents and its result is not checked.
        File file = new File(filePath);

        String fileName = file.getName();
        String dirName = filePath.substring(0, filePath.length()-fileName.length() );
        File dirFile = new File(dirName);
        dirFile.mkdirs();

        Writer writer = null;
        // An existing file at this path is overwritten, and the text is encoded with
        // m_javaEncoding when set.
        FileOutputStream _out = new FileOutputStream(filePath);
        if (m_javaEncoding != null)
        {
            writer = new OutputStreamWriter(_out, m_javaEncoding);
        }
        else
        {
            writer = new OutputStreamWriter(_out);
        }
        try
        {
            writer.write(fileText);
        }
        finally
        {
            // Closing the writer flushes the encoded text and closes the file stream.
            writer.close();
        }
        
        return file;
    }
    
    /**
     * Looks for pattern in source, and replaces with value
     * The comparison for pattern is case-insensitive, but the case
     * of source and value is preserved
     * A new String is returned
     */
    public String replace(String source, String pattern, String value)
    {
        // A null or empty source or pattern returns the source unchanged; a null value counts as
        // empty. Only the first match is replaced, e.g. replace("10.2.0", ".", "_") gives
        // "10_2.0".
        if (source != null &&
            pattern != null &&
            source.length() > 0 &&
            pattern.length() > 0)
        {
            String _source = source.toUpperCase();
            String _pattern = pattern.toUpperCase();
            String _value = value != null ? value : "";
            
            int _patternPos = _source.indexOf(_pattern);
            if (_patternPos > -1)
            {
                // The match position is found in the upper-cased copy but applied to the original
                // text, which keeps the original case outside the replaced span.
                StringBuffer _sourceBuffer = new StringBuffer(source);
                _sourceBuffer.replace(_patternPos, _patternPos + _pattern.length(), _value);
                return _sourceBuffer.toString();
            }
        }
        return source;
    }

    /**
     * Output buffers filled by execCommand for the latest run and read by execute when reporting.
     */
    private StringBuffer m_inBuff = null;
    private StringBuffer m_errBuff = null;
    /**
     * Shared by execProcess, execCommand and abortProcess; it is accessed under the instance lock
     * in execProcess and abortProcess.
     */
    private Process m_process = null;
    /**
     * Set from the NLS_LANG charset in execute; null makes readFile and writeFile use the platform
     * default encoding.
     */
    private String m_javaEncoding = null;
}
