/*
 * Runs a SQL*Plus script as an external process for one task step and reports its outcome. execute
 * reads working and target store settings, and setOracleHome picks an ORACLE_HOME and rewrites the
 * environment map. getCommandString then resolves the executable from that home, and a connect
 * string is built when no arguments are configured. The process is launched through the inherited
 * execCommand, and the exit code it leaves in m_resultCode is turned into a status number.
 * executeCommand drives the same home and command lookup without an ExecutionContext. Both paths
 * share the inherited fields m_args, m_resultCode and the captured output buffers.
 */
package oracle.wh.runtime.platform.operator.sqlplus;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.wh.runtime.common.constants.SQLPlus;
import oracle.wh.runtime.platform.adapter.AdapterContext;
import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.adapter.ExecutionParameter;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.rtp.operator.NativeOperator;
import oracle.wh.runtime.platform.adapter.rtp.operator.Recoverable;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;
import oracle.wh.runtime.platform.operator.shell.NativeShellOperator;
import oracle.wh.runtime.platform.service.Service;
import oracle.wh.runtime.platform.service.util.TraceManager;

/**
 * SQL*Plus operator implementation.
 */
public class NativeSQLPlusOperator extends NativeShellOperator implements NativeOperator, Recoverable
{

  @Override
  public void execute(ExecutionContext context) throws InfrastructureException
  {
    // Cache context for future use:
    m_context = context;
    m_operatorName = context.getOperatorName();
    // The body runs once and ends with an unconditional break; the loop only repeats when the
    // exception handler's reportMessage call returns 22001, which restarts every step from
    // scratch, including re-reading the environment and store settings.
    while (!context.isAbortRequested())
    {
      // Both start at 3, the value reported when no usable exit code is obtained; _resultCode may
      // be raised above the threshold below.
      int _resultCode = 3;
      int _resultNumber = 3;

      try
      {
        m_auditId = context.getAuditId();

        // Start from the service's environment variables.
        try
        {
          // On failure m_args keeps whatever value it held before, and execution continues with
          // that.
          m_args = Service.getEnvironmentVariables();
        }
        catch (Throwable t)
        {
          TraceManager.trace(t);
        }

        // Store parameters
        m_workingHost = getStoreParameter(context, "working_store_uoid", "Host");
        m_workingUser = getStoreParameter(context, "working_store_uoid", "User");
        m_workingPassword = getStoreParameter(context, "working_store_uoid", "Password");
        m_workingDir = getStoreParameter(context, "working_store_uoid", "RootPath");

        String tnsName = getStoreParameter(context, "odb_store_uoid", "NetServiceName");
        String host = getStoreParameter(context, "odb_store_uoid", "Host");
        String port = getStoreParameter(context, "odb_store_uoid", "Port");
        String service = getStoreParameter(context, "odb_store_uoid", "Service");
        String connectAs = getStoreParameter(context, "odb_store_uoid", "ConnectAs");
        String schema = getStoreParameter(context, "odb_store_uoid", "Schema");
        String passwd = getStoreParameter(context, "odb_store_uoid", "Password");

        // Get target connection information
        Store store = getStore(context, "odb_store_uoid");
        // A missing store leaves targetVersion null, and that null is passed on to the home and
        // command lookups.
        String targetVersion = store != null ? store.getTypeVersion() : null;

        // Figure out the ORACLE_HOME to use
        // save in m_args
        String _oraHome = setOracleHome(context, targetVersion, m_args);

        // Build the JDBC url
        String _url = null;
        // A JDBC URL is built only when host, port and service are all present; otherwise _url
        // stays null and the connect string can only use the TNS name.
        if (host != null && port != null && service != null)
        {
          _url = DatabaseConnectionFactory.getURL(host, port, service);
        }

        // Setup the substitution list here
        String[] _substValues =
            { m_workingHost, m_workingUser, m_workingPassword, m_workingDir, null, host, port, service, tnsName, schema,
              connectAs, passwd, _url };

        // Same thing here for debug:
        String[] _debugSubstValues =
            { m_workingHost, m_workingUser, "********", m_workingDir, null, host, port, service, tnsName, schema,
              connectAs, "********", _url };

        // Set the variable values:
        for(int i = 0; i < SQLPlus.VARS_substitution_list.length; i++)
        {
          m_substMap.put(SQLPlus.VARS_substitution_list[i], _substValues[i]);
          m_debugSubstMap.put(SQLPlus.VARS_substitution_list[i], _debugSubstValues[i]);
        }

        // Collect the other system parameters.
        Map _substParamMap = new HashMap();
        getSystemParameters(context, null, _substParamMap);

        // Apply the custom parameters to the environment.
        m_args = getCustomParameters(context, m_args, _substParamMap);

        // Copy _substParamMap into m_substMap and m_debugSubstMap.
        m_substMap.putAll(_substParamMap);
        // putAll overwrites, so a system parameter whose name matches one of the fixed variables
        // replaces the value set in the loop above.
        m_debugSubstMap.putAll(_substParamMap);

        // Setup the command string
        String _command = getCommandString(context, targetVersion, _oraHome);

        // Setup the command args
        List _commandArgs = getDecodeParameterList(context.getSystemParameterValue("parameter_list"));

        // Flag specifying max allowable return value.
        String _thresholdText = context.getSystemParameterValue("success_threshold");

        // Flag specifying whether or not to use result code as status code
        String _useReturnText = context.getSystemParameterValue("use_return_as_status");

        // Get script to run, by default script is set to null
        String _script = null;
        // Attempt to get script from script system parameter, if an exception
        // is thrown this indicates that parameter doesn't exist which means
        // we fall back to the task input;
        try
        {
          _script = context.getSystemParameterValue("script");
        }
        catch (Exception e) { }

        // Neatly convert threshold value from String to int
        if (_thresholdText != null && _thresholdText.length() > 0)
        {
          // A non-numeric value throws NumberFormatException here and ends up in the generic
          // exception handler.
          m_threshold = Integer.parseInt(_thresholdText);
        }

        /*
          Ensure that threshold is always less than
          return value in fail case.
        */
        if (m_threshold >= _resultCode)
        {
          // Keeps the failure code above the threshold so a run with no exit code can never pass
          // the threshold test; for example, a threshold of 5 raises the default from 3 to 6.
          _resultCode = m_threshold + 1;
        }

        /*
          Determine whether or not to use result
          code as status code if flag is set to
          "true", the case of which is irrelevant.

          Note: If flag is not set to "true" or "false"
                both return value and threshold will
                be used together.
         */
        m_useReturn = _useReturnText != null && _useReturnText.equalsIgnoreCase(Boolean.TRUE.toString());

        // Setup the command arguments such that there is something to execute
        // by default.
        String _login = null;
        if (_commandArgs.size() == 0)
        {
          // Adding at index 0 twice means the connect string, when built, ends up first and the
          // script reference second.
          _commandArgs.add(0, "@${Task.Input}");

          // Finally build a connect string:
          String _connectString = "";

          // There is a username/password in the connect string:
          if (passwd != null && passwd.length() > 0)
          {
            // Check if there is a connect as account (sys/sysdba)
            if (connectAs != null && connectAs.length() > 0)
            {
              // A connect-as account takes priority over the schema; with neither set, only the
              // @service part is added.
              _connectString += "${Target.User}/${Target.Password}";
            }
            // Or just a regular account:
            else if (schema != null && schema.length() > 0)
            {
              _connectString += "${Target.Schema}/${Target.Password}";
            }
          }

          // Now add the @service string (this can be TNS or JDBC):
          if (tnsName != null && tnsName.length() > 0)
          {
            // TNS wins over the URL. For example, password, schema and TNS name all set gives
            // "${Target.Schema}/${Target.Password}@${Target.TNS}". With only a URL and no password
            // the result is "@${Target.URL}", and with nothing set no connect string is added.
            _connectString += "@${Target.TNS}";
          }
          else if (_url != null && _url.length() > 0)
          {
            _connectString += "@${Target.URL}";
          }

          // Finally, add the connect string. One holding the password stays off the command line,
          // where other local users could read it: SQL*Plus reads it as the first line of its
          // standard input, and the script follows it there instead of through @${Task.Input}. A
          // run through the database scheduler has no standard input, so it keeps the command line.
          String _implementation = null;
          try
          {
            _implementation = context.getPropertyValue(m_operatorName + ".security_constraint");
          }
          catch (Exception e) { }
          if (_connectString.indexOf("${Target.Password}") >= 0 && !"SCHEDULER".equals(_implementation))
          {
            _login = _connectString;
            _commandArgs.clear();
          }
          else if (_connectString != null && _connectString.length() > 0)
          {
            _commandArgs.add(0, _connectString);
          }
        }

        // If the script parameter is missing or empty, use the task input.
        if (_script == null || _script.length() == 0)
        {
          // An empty script parameter is treated the same as a missing one.
          _script = context.getTaskInput();
        }
        if (_login != null)
        {
          _script = _login + "\n" + (_script != null ? _script : "");
        }

        // Execute the command
        execCommand(context, _command, _commandArgs, _script, m_workingDir, m_args);

        // Save return code
        if (m_resultCode != null)
        {
          // A negative exit code leaves _resultCode at its default (3, or threshold + 1) rather
          // than the raw value.
          if (m_resultCode >= 0)
          {
            _resultCode = m_resultCode;
          }

          // Use the return code as the status
          if (m_useReturn)
          {
            // Only 1 and 2 pass through as status numbers; any other code, including 0, becomes 3.
            // For example, an exit code of 2 reports status 2, while an exit code of 0 reports
            // status 3.
            switch (_resultCode)
            {
              case 1:
              case 2:
                  _resultNumber = _resultCode;
                break;
              default:
                  _resultNumber = 3;
                break;
            }
          }
          else
          {
            // Only assign a success flag if return code >= 0 and <= threshold
            if (m_resultCode >= 0 && m_resultCode <= m_threshold)
            {
              // With threshold 5, exit code 4 reports status 1, while exit code 7 keeps status 3.
              _resultNumber = 1;
            }
          }
        }
      }
      catch (Exception except)
      {
        // Add some debugging information in the case of
        // a serious exception:
        reportDebugInfo(context);

        context.reportMessage(7001, "CannotCreateProcessRPE2235");
        int resp = context.reportMessage(7003, except);
        switch (resp) {
          case 22001:
            // Retries the whole step; for any other response the code falls through to report
            // output and result with the defaults.
            continue;
          default:
            break;
        }
      }

      // The captured output and error streams are reported whether the run succeeded or threw, as
      // long as the loop was not restarted.
      if (m_inBuff != null)
      {
        context.reportFile("SQLPlusOutputStream", new String(m_inBuff), 23001);
      }
      if (m_errBuff != null)
      {
        context.reportFile("SQLPlusErrorStream", new String(m_errBuff), 23001);
      }

      // Assign return code:

      // Assign read-only system parameter containing sqlplus return value.
      // Note: This is done outside the try block in-case process return code
      // cannot be read.
      ExecutionParameter _resultCodeParam = context.getSystemParameter("result_code");
      // Set outside the try so result_code always receives a value, even the default when the
      // process never ran.
      _resultCodeParam.setOutputValue(""+_resultCode);

      // Neatly report execution result:
      context.reportExecutionResult(_resultNumber, _resultCode);

      // Expected break from loop level 1.
      break;
    }
  }

  /**
   * This function attempts to resolve the exact path to run
   * the SQL*Plus executable.
   *
   * @param context The adapter context to use.
   * @param targetVersion Version of RDBMS.
   * @param oraHome Value of ORACLE_HOME.
   * @exception InfrastructureException Thrown if problems occur during
   * execution of the operator.
  *  @return the path to run the SQL*Plus executeable.
   */
  protected String getCommandString(AdapterContext context,
    String targetVersion, String oraHome)
      throws InfrastructureException
  {
    // Lookup order is the exact version property, then the version family (8i, 9i, 10g), then the
    // default, and finally a path built from oraHome. Each tier runs only if the previous one
    // produced null or an empty string.
    String _result = null;

    // First try the rdbms version specific property:
    String _targetSuffix = replace(targetVersion, ".", "_");

    Exception _savedExcept = null;
    // True once any lookup returns without throwing, even if it returned an empty value. Tracing
    // therefore happens only when every attempted lookup threw.
    boolean _foundProperty = false;

    try
    {
      // Try exact RDBMS version property:
      try
      {
        _result = context.getPropertyValue("SQLPlus.sqlplus_exe_" + _targetSuffix);
        _foundProperty = true;
      }
      catch (Exception except)
      {
        // Save exception reporting if there are any problems later:
        _savedExcept = except;
      }

      // Try RDBMS version family property:
      if (_result == null || _result.length() == 0)
      {
        // No exact property, try RDBMS version family:
        _savedExcept = null;
        try
        {
          // Versions outside 8, 9 and 10 skip the family tier entirely and go straight to the
          // default property.
          if (targetVersion.startsWith("8."))
          {
            _result = context.getPropertyValue("SQLPlus.sqlplus_exe_8i");
            _foundProperty = true;
          }
          else if (targetVersion.startsWith("9."))
          {
            _result = context.getPropertyValue("SQLPlus.sqlplus_exe_9i");
            _foundProperty = true;
          }
          else if (targetVersion.startsWith("10."))
          {
            _result = context.getPropertyValue("SQLPlus.sqlplus_exe_10g");
            _foundProperty = true;
          }
        }
        catch (Exception except)
        {
           // Save exception reporting if there are any problems later:
           _savedExcept = except;
        }
      }

      // Try default RDBMS version family property:
      if (_result == null || _result.length() == 0)
      {
        // No family property, try the default:
        _savedExcept = null;
        try
        {
          _result = context.getPropertyValue("SQLPlus.sqlplus_exe_default");
          _foundProperty = true;
        }
        catch (Exception except)
        {
           // Save exception reporting if there are any problems later:
           _savedExcept = except;
        }
      }
    }
    finally
    {
      if (!_foundProperty && _savedExcept != null)
      {
        TraceManager.trace("SQL*Plus operator: error retrieving sqlplus_exe property", _savedExcept);
      }
    }

    // Try to resolve the location of SQL*plus based on the ORACLE_HOME
    // setting, which may be set as an operator property or as an environment
    // variable:
    if (_result == null || _result.length() == 0)
    {
      StringBuffer buff = new StringBuffer(1024);
      // With no home, the result is the bare executable name, found through the PATH that
      // setOracleHome may have extended. For example, home "/opt/h" on a non-Windows host gives
      // "/opt/h/bin/sqlplus".
      if (oraHome != null && oraHome.length() > 0)
      {
        buff.append(oraHome);
        buff.append(File.separatorChar);
        buff.append("bin");
        buff.append(File.separatorChar);
      }

      // OS dependent
      if (System.getProperty("os.name").startsWith("Windows"))
      {
        buff.append("SQLPLUS.EXE");
      }
      else
      {
        buff.append("sqlplus");
      }

      _result = buff.toString();
    }

    // Perform substitution into the command string if possible:
    if (oraHome != null && oraHome.length() > 0)
    {
      // Lets a configured property refer to the home symbolically; for example,
      // "${ORACLE_HOME}/bin/sqlplus" with home "/opt/h" becomes "/opt/h/bin/sqlplus".
      _result = replace(_result, "${ORACLE_HOME}", oraHome);
    }

    // All done:
    return(_result);
  }

  /**
   * This function computes the setting for ORACLE_HOME.
   *
   * @param context The adapter context to use.
   * @param targetVersion The version of the RDBMS being used.
   * @param envMap The environment variables for this process.
   * @return The correct ORACLE_HOME setting to use.
   * @exception InfrastructureException Thrown if problems occur during
   * execution of the operator.
   */
  protected String setOracleHome(AdapterContext context,
    String targetVersion, Map envMap) throws InfrastructureException
  {
    // The property tiers mirror getCommandString but use the oracle_home_ names. After them come
    // the ORACLE_HOME entry in envMap, then the platform runtime_home. The chosen value is
    // returned and also written into envMap, so this must run before getCommandString and before
    // the process starts.
    String _useHomeDir = null;

    // First try the rdbms version specific property:
    String _targetSuffix = replace(targetVersion, ".", "_");

    Exception _savedExcept = null;
    boolean _foundProperty = false;

    try
    {
      // Try exact RDBMS version property:
      try
      {
        _useHomeDir = context.getPropertyValue("SQLPlus.oracle_home_" + _targetSuffix);
        _foundProperty = true;
      }
      catch (Exception except)
      {
        // Save exception reporting if there are any problems later:
        _savedExcept = except;
      }

      // Try RDBMS version family property:
      if (_useHomeDir == null || _useHomeDir.length() == 0)
      {
        // No exact property, try RDBMS version family:
        _savedExcept = null;
        try
        {
          if (targetVersion.startsWith("8."))
          {
            _useHomeDir = context.getPropertyValue("SQLPlus.oracle_home_8i");
            _foundProperty = true;
          }
          else if (targetVersion.startsWith("9."))
          {
            _useHomeDir = context.getPropertyValue("SQLPlus.oracle_home_9i");
            _foundProperty = true;
          }
          else if (targetVersion.startsWith("10."))
          {
            _useHomeDir = context.getPropertyValue("SQLPlus.oracle_home_10g");
            _foundProperty = true;
          }
        }
        catch (Exception except)
        {
           // Save exception reporting if there are any problems later:
           _savedExcept = except;
        }
      }

      // Try default RDBMS version family property:
      if (_useHomeDir == null || _useHomeDir.length() == 0)
      {
        // No family property, try the default:
        _savedExcept = null;
        try
        {
          _useHomeDir = context.getPropertyValue("SQLPlus.oracle_home_default");
          _foundProperty = true;
        }
        catch (Exception except)
        {
           // Save exception reporting if there are any problems later:
           _savedExcept = except;
        }
      }

    }
    finally
    {
      // Traced only when no property lookup succeeded; a successful but empty lookup suppresses
      // the trace.
      if (!_foundProperty && _savedExcept != null)
      {
        TraceManager.trace("SQL*Plus operator: error retrieving oracle_home property", _savedExcept);
      }
    }

    // Fall back to the ORACLE_HOME environment variable, then to the
    // runtime home:
    if (_useHomeDir == null || _useHomeDir.length() == 0)
    {
      String _oraHomeDir = null;
      if (envMap != null)
      {
        // This reads the environment inherited from the service, so an ORACLE_HOME already set
        // there is kept when no property overrides it.
        _oraHomeDir = (String) envMap.get("ORACLE_HOME");
      }

          // use ORACLE_HOME. If "", then use runtime home.

      if (_oraHomeDir == null || _oraHomeDir.length() == 0)
      {
        // Set to RUNTIME HOME if not set.
        _useHomeDir = context.getPlatformPropertyValue("runtime_home");
      }
      else
      {
        _useHomeDir = _oraHomeDir;
      }
    }
    /*
      Add ORACLE_HOME to process environment if and
      only if it is set, otherwise process will be
      executed without an ORACLE_HOME.
    */
    if(envMap != null && _useHomeDir != null && _useHomeDir.length() > 0)
    {
      // envMap is changed in place; the caller's m_args map is the same object later passed to
      // execCommand.
      envMap.put("ORACLE_HOME", _useHomeDir);

      String _path = (String) envMap.get("PATH");
      if(_path != null)
      {
        // The home's bin directory is prepended so it is searched first; for example, home
        // "/opt/h" with PATH "/usr/bin" gives "/opt/h/bin:/usr/bin" on a Unix-like host.
        _path = _useHomeDir + File.separator + "bin"
                            + File.pathSeparator + _path;
        envMap.put("PATH", _path);
      }
      else
      {
        _path = _useHomeDir + File.separator + "bin";
        envMap.put("PATH", _path);
      }

      // On non-Windows hosts home/lib is prepended to all three library search variables, or
      // becomes their whole value when they are unset.
      if (!System.getProperty("os.name").startsWith("Windows"))
      {
        String _ld_library_path = (String) envMap.get("LD_LIBRARY_PATH");
        if(_ld_library_path != null)
        {
          _ld_library_path = _useHomeDir + File.separator + "lib"
                            + File.pathSeparator + _ld_library_path;
          envMap.put("LD_LIBRARY_PATH", _ld_library_path);
        }
        else
        {
          _ld_library_path = _useHomeDir + File.separator + "lib";
          envMap.put("LD_LIBRARY_PATH", _ld_library_path);
        }

        String _shlib_path = (String) envMap.get("SHLIB_PATH");
        if(_shlib_path != null)
        {
          _shlib_path = _useHomeDir + File.separator + "lib"
                            + File.pathSeparator + _shlib_path;
          envMap.put("SHLIB_PATH", _shlib_path);
        }
        else
        {
          _shlib_path = _useHomeDir + File.separator + "lib";
          envMap.put("SHLIB_PATH", _shlib_path);
        }

        String _libpath = (String) envMap.get("LIBPATH");
        if(_libpath != null)
        {
          _libpath = _useHomeDir + File.separator + "lib"
                            + File.pathSeparator + _libpath;
          envMap.put("LIBPATH", _libpath);
        }
        else
        {
          _libpath = _useHomeDir + File.separator + "lib";
          envMap.put("LIBPATH", _libpath);
        }
      }
    }

    // All done:
    return(_useHomeDir);
  }

  // Execute an utility
  public int executeCommand(AdapterContext context, List commandArgs, String inputText, String workDir)
    throws InterruptedException, IOException, SQLException,
    InfrastructureException
  {
    // Standalone entry point: it uses a fixed operator name, no target version and no
    // ExecutionContext, and takes the arguments, input text and working directory from the caller.
    m_operatorName = "SQLPlus";
    // The input file is named after the caller's audit id, as in execute.
    m_auditId = context.getAuditId();

    String _command = null;
    String _targetVersion = null;

    // Start from the service's environment variables.
    try
    {
      // As in execute, a failure here keeps the previous m_args and is only traced.
      m_args = Service.getEnvironmentVariables();
    }
    catch (Throwable t)
    {
      TraceManager.trace(t);
    }

    try
    {
      // Figure out the ORACLE_HOME to use
      // save in m_args
      String _oraHome = setOracleHome(context, _targetVersion, m_args);

      // Setup the command string
      _command = getCommandString(context, _targetVersion, _oraHome);
    }
    catch (InfrastructureException e)
    {
      // no Home? fall back to sqlplus on the PATH
      _command = "sqlplus";
    }

    // The input text goes to the file that ${Task.Input} names in the arguments.
    m_substMap.put(SQLPlus.VARS_substitution_list[4], null);
    execCommand(context, _command, commandArgs, inputText, workDir, m_args);

    if (m_resultCode != null)
    {
      // The raw exit code is returned unchanged, with no threshold or status mapping applied.
      return m_resultCode.intValue();
    }

    return 3; //ABORT
  }

  @Override
  protected File createTempFile(String prefix, String suffix) throws IOException
  {
    // The caller's suffix is ignored, so every temporary file created through this operator ends
    // in "stdin.sql".
    return super.createTempFile(prefix, "stdin.sql");
  }

}
