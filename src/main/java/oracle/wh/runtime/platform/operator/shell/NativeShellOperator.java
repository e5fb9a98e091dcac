/*
 * Runs one shell command for an activity, either as a local operating-system process or as a
 * database scheduler job, chosen by a per-operator property. execute collects working-store
 * settings and system and custom parameters into a substitution map and an environment map. It
 * then calls execCommand, which dispatches to execCommandNative or execCommandDBMSSchedule. Both
 * paths share variable substitution, command-list building, an optional temporary stdin file and
 * cleanup through abortProcess, and both leave the exit status in m_resultCode. execute turns that
 * status into a result number and the result_code output. Masked copies of the maps and the
 * command list feed reportDebugInfo when a run fails.
 */
package oracle.wh.runtime.platform.operator.shell;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.wh.runtime.common.constants.Shell;
import oracle.wh.runtime.platform.adapter.AdapterContext;
import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.adapter.ExecutionParameter;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.rtp.operator.NativeOperator;
import oracle.wh.runtime.platform.adapter.rtp.operator.Recoverable;
import oracle.wh.runtime.platform.service.Service;
import oracle.wh.runtime.platform.service.util.TraceManager;

/**
 * All run state lives in fields that are shared across the calls of one execute pass. The
 * synchronized methods share this object's lock, so an abort from another thread is ordered
 * against process start and job submission.
 */
public class NativeShellOperator implements NativeOperator, Recoverable
{
    /**
     * Fields are set here and read later by execCommand, the substitution code and abortProcess,
     * so m_context and m_operatorName must be assigned before anything else runs.
     */
    public void execute(ExecutionContext context) throws InfrastructureException
    {
        m_context = context;
        m_operatorName = context.getOperatorName();

        // The body runs once and ends at the closing break. It repeats only through the continue
        // in the catch block, and every repeat re-reads all parameters from scratch.
        while (!context.isAbortRequested()) {
            // Both values start at 3 and stay there unless the command produces a usable status,
            // so a run with no status is reported with 3 and 3.
            int _resultCode = 3;
            int _resultNumber = 3;

            try {
                m_auditId = context.getAuditId();

                try {
                    // The JVM environment variables are the base of the child's environment. If
                    // reading them fails, the error is traced and m_args keeps its earlier value;
                    // on a first pass that is null, and getCustomParameters then starts a new map.
                    m_args = Service.getEnvironmentVariables();
                } catch (Throwable t) {
                    TraceManager.trace(t);
                }

                // All four values come from the store whose id is in the working_store_uoid system
                // parameter. Each one is null when that parameter is empty.
                m_workingHost = getStoreParameter(context, "working_store_uoid", "Host");
                m_workingUser = getStoreParameter(context, "working_store_uoid", "User");
                m_workingPassword = getStoreParameter(context, "working_store_uoid", "Password");
                m_workingDir = getStoreParameter(context, "working_store_uoid", "RootPath");

                // Entries line up by position with Shell.VARS_substitution_list. The fifth entry
                // starts null so that substituteVar can fill in the temporary input-file path the
                // first time it is referenced. The debug array masks the password for reporting.
                String[] _substValues =
                { m_workingHost, m_workingUser, m_workingPassword, m_workingDir, null };
                String[] _debugSubstValues =
                { m_workingHost, m_workingUser, "********", m_workingDir, null };

                // This assumes the substitution list has no more than five entries, which is the
                // length of both value arrays.
                for (int i = 0; i < Shell.VARS_substitution_list.length; i++) {
                    m_substMap.put(Shell.VARS_substitution_list[i], _substValues[i]);
                    m_debugSubstMap.put(Shell.VARS_substitution_list[i], _debugSubstValues[i]);
                }

                Map _substParamMap = new HashMap();
                // Only the ${NAME} substitution entries are kept from system parameters; the
                // returned map is thrown away, so system parameters never reach the child's
                // environment. Because putAll runs after the loop, a parameter key equal to a
                // store variable key replaces the store value.
                getSystemParameters(context, null, _substParamMap);
                m_args = getCustomParameters(context, m_args, _substParamMap);
                m_substMap.putAll(_substParamMap);
                m_debugSubstMap.putAll(_substParamMap);

                String _command = context.getSystemParameterValue("command");
                // The list is split on its own first character; see getDecodeParameterList.
                List _commandArgs = getDecodeParameterList(context.getSystemParameterValue("parameter_list"));
                String _thresholdText = context.getSystemParameterValue("success_threshold");
                String _useReturnText = context.getSystemParameterValue("use_return_as_status");
                String _script = null;

                try {
                    _script = context.getSystemParameterValue("script");
                } catch (Exception e) {
                  // ignore a failure reading the script parameter,
                  // the task input is used instead.
                }

                // A non-numeric threshold makes parseInt throw. The outer catch then handles it
                // like any other failure, with debug output and a possible retry.
                if ((_thresholdText != null) && (_thresholdText.length() > 0))
                    m_threshold = Integer.parseInt(_thresholdText);

                // This keeps the default result code outside the success range. For example, with
                // a threshold of 5 the default becomes 6, so a run that gives no exit status is
                // never counted as success.
                if (m_threshold >= _resultCode) {
                    // default it greater than threshold
                    _resultCode = m_threshold + 1;
                }

                // Only the text "true", in any letter case, turns this on; null, empty or any
                // other value leaves threshold mode in effect.
                m_useReturn = (_useReturnText != null) && _useReturnText.equalsIgnoreCase(Boolean.TRUE.toString());

                // A non-empty script parameter wins. Otherwise the task input becomes the text
                // sent to the command's stdin or written to its input file.
                if ((_script == null) || (_script.length() == 0))
                    _script = context.getTaskInput();


                execCommand(context,
                            _command,
                            _commandArgs,
                            _script,
                            m_workingDir,
                            m_args);

                // if exec ran
                if (m_resultCode != null) {

                    // Do we have result code from the exec?
                    if (m_resultCode.intValue() >= 0) {
                        // A negative status, such as the -1 the scheduler path leaves when no run
                        // details were found, keeps the default result code.
                        _resultCode = m_resultCode.intValue();
                    }

                    // In return-as-status mode, codes 1 and 2 pass straight through as the result
                    // number, and every other code becomes 3. For example, exit 0 gives number 3
                    // and exit 2 gives number 2.
                    if (m_useReturn) {
                        switch(_resultCode){
                          case 1:
                          case 2:
                            _resultNumber=_resultCode;
                            break;
                          default:
                            _resultNumber=3;
                        }

                    } else {
                        // In threshold mode, statuses from 0 up to the threshold count as success.
                        // With a threshold of 2, exit 2 gives number 1 and exit 3 leaves number 3.
                        if ((m_resultCode.intValue() >= 0) && (m_resultCode.intValue() <= m_threshold)) {
                            _resultNumber = 1;
                        }
                    }
                }

            } catch (Exception except) {
                // Environment and command details are reported first so they come before the error
                // messages.
                reportDebugInfo(context);

                context.reportMessage(7001, "CannotCreateProcessRPE2235");

                // The caller's reply decides what happens next. A reply of 22001 restarts the
                // whole pass; any other reply continues to output reporting with the default
                // codes.
                int resp = context.reportMessage(7003, except);

                switch (resp) {
                case 22001:

                    continue;

                default:

                    // This break leaves only the switch, not the loop, so a failed run still
                    // reports its captured streams and result and then exits through the final
                    // break.
                    break;
                }
            }

            // The buffers stay null unless the native path got as far as creating them. Scheduler
            // runs and runs that fail early attach no stream files.
            if (m_inBuff != null) {
                context.reportFile("ShellOutputStream", new String(m_inBuff), 23001);
            }

            if (m_errBuff != null) {
                context.reportFile("ShellErrorStream", new String(m_errBuff), 23001);
            }

            // set outgoing result param to ExecCommand return value
            ExecutionParameter _resultCodeParam = context.getSystemParameter("result_code");
            // The output parameter carries the numeric code as text, which is the default code
            // when no status was obtained.
            _resultCodeParam.setOutputValue("" + _resultCode);
            context.reportExecutionResult(_resultNumber, _resultCode);

            // A normal pass always ends here; only the retry branch above loops.
            break;
        }
    }

    /**
     * All three properties are keyed by the operator name, for example
     * "<operatorName>.proxy_command". A failed lookup is ignored, so the field keeps its initial
     * value: NATIVE_JAVA, no proxy, and an empty proxy parameter list.
     */
    protected void execCommand(AdapterContext context, String command, List commandArgs, String script, String workingDir, Map args)
                        throws InfrastructureException, InterruptedException, SQLException, IOException
    {
        String _implProperty =  m_operatorName + "." + "security_constraint";
        try {
           m_implementation = context.getPropertyValue(_implProperty);
        } catch (Exception e) { };
        try {
           m_proxyCommand = context.getPropertyValue(m_operatorName + "." + "proxy_command");
           // An empty proxy command is treated the same as an absent one, so getCommandList does
           // not prepend an empty program name.
           if ((m_proxyCommand != null) && (m_proxyCommand.length() == 0)) {
             m_proxyCommand = null;
           }
        } catch (Exception e) { };
        try {
           // The proxy parameter list is read only when a proxy command exists. Otherwise it keeps
           // whatever list it already holds.
           if (m_proxyCommand != null)
             m_proxyParameterList = getDecodeParameterList(context.getPropertyValue(m_operatorName + "." + "proxy_parameter_list"));
        } catch (Exception e) { };

        // Matching is exact and case-sensitive. Any other text, including a lowercase variant,
        // goes to the final branch and is reported as an invalid implementation.
        if (m_implementation.compareTo("NATIVE_JAVA") == 0)
        {
          if(m_proxyCommand != null)
            m_context.reportMessage(7001,
                                    "ShellOperatorViaProxyScriptRPE2254",
                                    new Object[] { m_operatorName });
          execCommandNative(context, command,commandArgs,script,m_workingDir,m_args);

        } else if (m_implementation.compareTo("SCHEDULER") == 0)
        {
          if(m_proxyCommand != null)
            m_context.reportMessage(7001,
                                    "ShellOperatorViaProxyScriptRPE2254",
                                    new Object[] { m_operatorName });
          m_context.reportMessage(7001,
                                  "ShellOperatorViaSchedulerRPE2253",
                                  new Object[] { m_operatorName });
          execCommandDBMSSchedule((ExecutionContext) context, command,commandArgs,script,m_workingDir,m_args);
        }
        else if (m_implementation.compareTo("DISABLED") == 0)
        {
            // Nothing is run and the status is set to 1. With the default threshold of 0 this
            // gives result number 3, but in return-as-status mode it gives number 1.
            m_resultCode = new Integer(1);
            m_context.reportMessage(7001,
                                    "ShellOperatorDisableRPE2248",
                                    new Object[] { m_operatorName });
        }
        else
        {
            // An unknown implementation yields status 1 without running anything, and the message
            // names both the property key and its value.
            m_resultCode = new Integer(1);
            m_context.reportMessage(7003,
                                    "InvaldShellActivityImplRPE2249",
                                    new Object[] { _implProperty, m_implementation});
        }
    }

   /**
    * The order of steps matters. Substitution may create m_inputFile and may set
    * m_workingPathUsed; writeScriptInputFile needs m_inputFile already decided, and execProcess
    * uses m_workingPathUsed to choose how the working directory is applied.
    */
   protected void execCommandNative(AdapterContext context, String command, List commandArgs, String inputText, String workingDir, Map args) throws InterruptedException, IOException
    {
        BufferedReader in = null;
        BufferedReader err = null;
        BufferedWriter out = null;

        try
        {

            String _substInputText = getSubstInputText(inputText);

            String[] _commandList = getCommandList(commandArgs,command);

            String[] _argList = getArgList(args);

            m_inBuff = new StringBuffer();
            m_errBuff = new StringBuffer();

            // When an input file exists, the text is copied into it and the returned reader is
            // spent. When no input file exists, the reader is handed to InputThread to feed stdin.
            BufferedReader _script = writeScriptInputFile(_substInputText);

            // If an abort was already requested, m_process stays null and the stream handling
            // below is skipped.
            execProcess(context, _commandList, _argList, workingDir);

            if (m_process != null)
            {

                // The child's stdin is opened only when no input file was created. When a file
                // exists, the command reads its input from that file path instead.
                if( m_inputFile == null )
                  out = new BufferedWriter(new OutputStreamWriter (m_process.getOutputStream()), 800000);
                in = new BufferedReader (new InputStreamReader(m_process.getInputStream()), 800000);
                err = new BufferedReader (new InputStreamReader(m_process.getErrorStream()), 800000);

                if( m_inputFile == null )
                {
                  // Writing stdin on its own thread lets this thread keep draining stdout and
                  // stderr at the same time, so neither side blocks on a full pipe.
                  InputThread p = new InputThread( _script,out);

                  p.start();
                }
                boolean still_Running = true;
                int _lastCharWritten = -1;

                while (still_Running)
                {

                    try
                    {
                       // exitValue throws IllegalThreadStateException while the process is still
                       // running, which makes it a non-blocking poll. The catch below waits 500 ms
                       // between polls.
                       int retValue=m_process.exitValue();
                       //if no error then still running has gone false
                       m_resultCode = new Integer(retValue);
                       still_Running = false;
                    }
                    catch(IllegalThreadStateException e)
                    {
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch(InterruptedException ie){}
                    }
                    finally
                    {
                        // The finally block runs after every poll, including the one that sees the
                        // exit. Output still buffered in the pipes after exit is therefore drained
                        // before the loop ends.
                        boolean reading = true;

                        //read the out & error streams. Only exit this loop when
                        // we no longer have information to read from process

                        while (reading)
                        {
                            reading = false; //changed to true only if there is something to read

                            try
                            {
                                // Characters are read one at a time from whichever stream is
                                // ready. The inner loop stops only when neither stream is ready,
                                // and an IOException counts as nothing to read.
                                if (in.ready())
                                {
                                    reading = true;
                                    int ch=in.read();
                                    if(ch!=-1)m_inBuff.append((char)ch);
                                }

                            }
                            catch (java.io.IOException e){}

                            try
                            {
                                if (err.ready())
                                {
                                    reading = true;
                                    int ch=err.read();
                                    if(ch!=-1)m_errBuff.append((char)ch);
                                }

                            }
                            catch (java.io.IOException e){}

                        }
                    }


                } // while running

            } //end of if m_process != null
        }

    // on a InterruptedException and IOException we will fall
    // through to the finally so the streams get closed and m_process destroyed

        finally
        {
              // Each close is wrapped on its own so that a failure to close one stream does not
              // skip the rest of the cleanup.
              try {
                if(err != null)err.close();
              } catch (Exception e) { }
              try {
                if(in != null)in.close();
              } catch (Exception e) { }
              try {
                if(out != null)out.close();
              } catch (Exception e) { }
              // The temporary input file exists only for this run and is removed whether or not
              // the command succeeded.
              try {
                if(m_inputFile != null)
                  m_inputFile.delete();
              } catch (Exception e) { }
            // This runs even after a normal exit, where destroy has no effect on a finished
            // process; it also drops a scheduler job if m_jobName is set.
            abortProcess();
        }
  }

  protected synchronized void execProcess(AdapterContext context,
                                          String[] cmdarray,
                                          String[] envp,
                                          String dir)
    throws IOException {

    // We do this check while holding the lock to insure that m_process is
    // suitably initialized if we do an abort immediately after an execution.
    if(context.isAbortRequested()){
      return;
    }

    Runtime _runtime = Runtime.getRuntime();
    if(dir != null && dir.length() > 0){
      File _workingDirFile = new File(dir);
      // m_workingPathUsed is set when substituteVar replaced the fourth substitution variable. If
      // it is not set, the directory is passed as given, and Runtime.exec throws IOException when
      // that directory does not exist.
      if(!m_workingPathUsed){
        m_debugWorkingDir = dir;
        m_process = _runtime.exec(cmdarray,envp,_workingDirFile);

      }else{
        // the user is using the working path in the command,
        // only set the working dir if it exists
        boolean _workDirExists = false;
        try {
          _workDirExists = _workingDirFile.isDirectory();
        } catch (Throwable t) {
          // treated as a missing directory
        }

        // When the command refers to the working path itself, a missing directory is not an error:
        // the process starts in the JVM's current directory instead.
        if(_workDirExists){
          // The canonical path is stored only for debug reporting.
          m_debugWorkingDir = _workingDirFile.getCanonicalPath();
          m_process = _runtime.exec(cmdarray,envp,_workingDirFile);

        }else{
          m_process = _runtime.exec(cmdarray,envp);
        }
      }

    }else{
      // With no working directory configured, the child inherits the JVM's current directory.
      m_process = _runtime.exec(cmdarray,envp);
    }
  }

  /**
   * Preparation mirrors the native path, but the scheduler has no stdin. Input text therefore
   * works only when the command references the input-file variable, and a non-zero threshold is
   * rejected. The finally block removes the input file and calls abortProcess, which drops the job
   * whenever m_jobName was set.
   */
  protected void execCommandDBMSSchedule(ExecutionContext context, String command, List commandArgs, String inputText, String workingDir, Map args) throws SQLException, IOException, InfrastructureException
  {
      try
      {

          String _substInputText = getSubstInputText(inputText);

          String[] _commandList = getCommandList(commandArgs,command);

          String[] _argList = getArgList(args);

          writeScriptInputFile(_substInputText);

          // input can only be passed to the scheduler through an input file
          if((inputText != null && inputText.length() > 0) && (m_inputFile == null))
          {
              // Input text that was not routed into a file cannot reach the job, so the run fails
              // with status 1 instead of silently dropping the input.
              m_resultCode = new Integer(1);
              context.reportMessage(7003,
                                      "ShellOperatorSTDINNotSupportedRPE2255" );

          }else if(m_threshold != 0)
          {
              m_resultCode = new Integer(1);
              // The threshold is reset to 0, so execute's range check treats status 1 as a
              // failure.
              m_threshold = 0;
              context.reportMessage(7003,
                                      "ShellOperatorThresholdNotSupportedRPE2256" );
          }
          else
          {
              execDBMSSchedule(context, _commandList, _argList);
          }
      }

      finally
      {
            try {
              if(m_inputFile != null)
                m_inputFile.delete();
            } catch (Exception e) { }
          abortProcess();
      }
  }

  /**
   * The status is preset to 1, so every early exit (no action, no connection, package missing)
   * counts as a failure. Only waitForCompletionSetResult overwrites it. A null connection returns
   * with no message.
   */
  protected synchronized void execDBMSSchedule(ExecutionContext context, String[] cmdarray, String[] envp) throws SQLException, IOException, InfrastructureException
    {

    m_resultCode = new Integer(1);

    java.sql.Connection connection = context.getPlatformConnection();

    if((cmdarray == null) || (cmdarray.length == 0))
    {
        context.reportMessage(7003,
                              "NoDBMSSchedulerJobActionRPE2250" );

    }else{


        if((connection != null) && (!checkForDBMS_SchedulerPackage(connection)))
        {

            context.reportMessage(7003,
                                  "DBMSSchedulerNotFoundRPE2251" );
        }else if(connection != null){

            // assign a unique job name for this execution
            m_jobName = "WH_SCHEDULE_" + m_auditId;


            // The first list entry is the job action and the rest are its arguments. For example,
            // {"prog","a","b"} creates a job with action prog and 2 arguments at positions 1 and
            // 2.
            String jobAction = cmdarray[0];
            int numberOfArguments = cmdarray.length-1;
            StringBuffer buff = new StringBuffer();

            // Creation, argument setting and enabling are built into one buffer, so they run
            // together as a single anonymous block.
            addCreateJobStatement(buff,m_jobName,jobAction,numberOfArguments);

            String jobArgument = null;
            // The loop runs from 1 to numberOfArguments inclusive, so the argument positions match
            // the indexes in cmdarray.
            for(int i=1; i < numberOfArguments+1; i++)
            {
                jobArgument = cmdarray[i];

                addSetJobArgumentValue(buff,m_jobName,i,jobArgument);

            }

            addEnable(buff,m_jobName);

            wrapInAnonymousBlock(buff);

            // A single call runs the whole block: create the disabled job, set each argument,
            // enable it, and commit.
            CallableStatement callStmt = connection.prepareCall(buff.toString());
            try {
              callStmt.execute();
            } finally {
              if(callStmt != null) {
                try {
                  callStmt.close();
                }catch(Exception e){}
              }
            }

            //track and set result

            waitForCompletionSetResult(context, connection, m_jobName);

        }

    }
  }

  /**
   * The job is dropped with force TRUE. This also runs after a finished job; the job may already
   * be gone because of auto_drop, and any exception that results is caught and traced by
   * abortProcess.
   */
  protected synchronized void abortDBMSSchedule(ExecutionContext context) throws SQLException
    {

      Connection connection = context.getPlatformConnection();

      StringBuffer buff = new StringBuffer();

      addDrop(buff,m_jobName);

      wrapInAnonymousBlock(buff);

      CallableStatement callStmt = connection.prepareCall(buff.toString());
      try {
        callStmt.execute();
      } finally {
        if(callStmt != null) {
          try {
            callStmt.close();
          }catch(Exception e){}
        }
      }
  }

  /**
   * Completion is detected when the job disappears from user_scheduler_jobs, polled about once a
   * second. The outcome is then read from the run details. If an abort is requested, polling stops
   * and m_resultCode keeps the failure value 1 set earlier.
   */
  protected void waitForCompletionSetResult(ExecutionContext context, Connection connection, String jobName) throws SQLException, InfrastructureException
  {
    Statement stmt = null;
    ResultSet rset = null;
    String ddlStr = null;
    String additionalInfo = null;
    int errorNumber = -1;

    //check periodically for the job until its not there or the user aborted
    boolean running = true;
    // The job name is built from a fixed prefix and the numeric audit id, and it is embedded
    // directly in the query text.
    ddlStr="SELECT count(*) as COUNT "+
           " FROM user_scheduler_jobs where JOB_NAME = '" + jobName + "'";

    // if we are aborted we can just forget this thread, we will clean up as we exit

    while(running && (!context.isAbortRequested()))
    {
        // A new statement is created for each poll and closed in the finally block, so a long wait
        // does not accumulate open cursors.
        stmt = connection.createStatement();

        try {
          rset = stmt.executeQuery(ddlStr);
          try {

            while(rset.next() && running && (!context.isAbortRequested()))
            {
               if(rset.getInt("COUNT") == 0)
               {
                // job has completed as it is gone
                running = false;

               }else
               {
                    // sleep for a second or so
                    try {
                    // by this time we may have got an abort. Only sleep if we
                    // don't have an abort.
                      if(!(context.isAbortRequested())) {
                        Thread.sleep(1000);
                      }
                    }catch(Exception e){}
               }
             }

          }finally {
            if(rset != null) {
              try {
                rset.close();
              } catch (Throwable t) {
                //ignore
              } finally {
                rset = null;
              }
            }
          }
      } finally {
        if(stmt != null) {
            try {
              stmt.close();
            } catch (Throwable t) {
              //ignore
            } finally {
              stmt = null;
            }
        }
      }
    }


   // An aborted run skips reading the results and keeps status 1.
   if(!context.isAbortRequested())
   {
        ddlStr="select ADDITIONAL_INFO, ERROR#"+
        " from user_scheduler_job_run_details "+
        "where JOB_NAME = '" + jobName + "'";

        stmt = connection.createStatement();

        try {
            rset = stmt.executeQuery(ddlStr);
            try {

              // If several rows exist, the last row read wins.
              while(rset.next() && (!context.isAbortRequested()))
              {
                errorNumber = rset.getInt("ERROR#");
                additionalInfo = rset.getString("ADDITIONAL_INFO");
              }
              // When no rows are found, errorNumber stays -1. That sets m_resultCode to -1, which
              // execute treats as having no status and so keeps its default result code.
              if(errorNumber == 0)
               {
                  m_resultCode = new Integer(0);
               }else
               {
                     m_resultCode = new Integer(errorNumber);

                     if((additionalInfo != null) && (additionalInfo.length() > 0))
                     {
                          context.reportMessage(7003,
                                                "ShellAdditionalInfoRPE2252",
                                                new Object[] { additionalInfo });
                     }
               }
            }finally{
              if(rset != null) {
                try {
                  rset.close();
                } catch (Throwable t) {
                  //ignore
                } finally {
                  rset = null;
                }
              }
            }
        } finally {
          if(stmt != null) {
            try {
              stmt.close();
            } catch (Throwable t) {
              //ignore
            } finally {
              stmt = null;
            }
          }
        }
   }
  }

  /**
   * The job is created disabled so that all argument values can be set first; number_of_arguments
   * must match the number of set calls that follow. The action and the operator name have quotes
   * doubled, while the job name is used as it stands.
   */
  protected void addCreateJobStatement(StringBuffer buff,String jobName, String jobAction, int numberOfArguments)
  {
      buff.append("" +
                    "dbms_scheduler.create_job(\n" +
                    "  job_name => '" + jobName + "',\n" +
                    "  job_type => 'EXECUTABLE',\n" +
                    "  job_action => '" + escapePLSQL(jobAction) + "',\n" +
                    "  start_date => systimestamp at time zone '0:00',\n" +
                    "  job_class => 'DEFAULT_JOB_CLASS',\n" +
                    "  comments => 'OWB Native " + escapePLSQL(m_operatorName) + " Operator',\n" +
                    "  auto_drop => TRUE,\n" +
                    "  number_of_arguments => " + numberOfArguments + ",\n" +
                    "  enabled => FALSE);\n\n" );
  }

  /**
   * Argument positions are 1-based, and each value has its quotes doubled before being placed in
   * the literal.
   */
  protected void addSetJobArgumentValue(StringBuffer buff,String jobName, int argumentPosition, String argumentValue)
  {
      buff.append("" +
                    "dbms_scheduler.set_job_argument_value(\n" +
                    "  job_name => '" + jobName + "',\n" +
                    "  argument_position => " + argumentPosition + ",\n" +
                    "  argument_value => '"+ escapePLSQL(argumentValue) + "');\n\n" );

  }

  /**
   * Enabling is the last step; because start_date is the current time, the job can start as soon
   * as it is enabled.
   */
  protected void addEnable(StringBuffer buff,String jobName)
  {
      buff.append("" +
                  "dbms_scheduler.enable('" + jobName + "');\n\n");
  }

  protected void addDrop(StringBuffer buff,String jobName)
  {
      buff.append("" +
                  "dbms_scheduler.drop_job('" + jobName + "', TRUE);\n\n");
  }

  protected void wrapInAnonymousBlock(StringBuffer buff)
  {
      buff.insert(0, "declare\npragma autonomous_transaction;\nbegin\n");
      buff.append("commit;\nend;");
  }

  protected boolean checkForDBMS_SchedulerPackage(Connection connection) throws SQLException
  {
    Statement stmt = null;
    ResultSet rset = null;

    String ddlStr = null;
    boolean exists = false;

        // A count above zero in any returned row means the DBMS_SCHEDULER package is visible to
        // this user.
        ddlStr="select count(*) as COUNT from all_OBJECTS where object_name = 'DBMS_SCHEDULER'"+
        " and OBJECT_TYPE = 'PACKAGE'";

        try {
          stmt = connection.createStatement();

          try {
            rset = stmt.executeQuery(ddlStr);
            while(rset.next())
            {
              if(rset.getInt("COUNT") != 0) {
                exists = true;
              }
            }
          }
          finally {
            if(rset != null) {
              try {
                rset.close();
              }catch(Throwable t) {}
            }
          };

        } finally {
          if(stmt != null) {
            try {
              stmt.close();
            }catch(Exception e) {}
          }
        }
        return exists;
  }


/**
 * This method kills the running process and drops the scheduler job, if any
 */
  protected synchronized void abortProcess()
  {
    // This shares the object lock with execProcess and execDBMSSchedule, so an abort from another
    // thread waits until a process start or job submission that is under way has finished. If
    // neither a process nor a job exists, it does nothing.
    try
      {
        if(m_process != null){
            m_process.destroy();
        }
        if(m_jobName != null)
        {
            abortDBMSSchedule(m_context);
        }
      }
      catch (Exception e)
      {
        TraceManager.trace(e);
      }
  }



  /**
   * Parameters whose mode is 3002 are skipped. Each remaining name is upper-cased and becomes both
   * an environment entry and a ${NAME} substitution. For example, custom parameter dir with value
   * /tmp gives environment DIR=/tmp and maps ${DIR} to /tmp. The map passed in is changed in place
   * and returned.
   */
  protected Map getCustomParameters(ExecutionContext context, Map args, Map substMap)
  {
        Map _args = (args != null)? args : new HashMap();

        Iterator argNameIter = context.getCustomParameterNames();

        while(argNameIter.hasNext()){
            String _argName = (String) argNameIter.next();
            ExecutionParameter _param = context.getCustomParameter(_argName);
            if(_param.getMode() != 3002){
                _args.put(_argName.toUpperCase(),_param.getInputValue());

                if(substMap != null){
                    substMap.put("${" + _argName.toUpperCase() + "}",_param.getInputValue());
                }
            }
        }

        return _args;
    }

    /**
     * This works like getCustomParameters, except that the script parameter never gets a ${SCRIPT}
     * substitution entry.
     */
    protected Map getSystemParameters(ExecutionContext context, Map args, Map substMap)
    {
        Map _args = (args != null)? args : new HashMap();

        Iterator argNameIter = context.getSystemParameterNames();

        while(argNameIter.hasNext()){
            String _argName = (String) argNameIter.next();
            ExecutionParameter _param = context.getSystemParameter(_argName);
            if(_param.getMode() != 3002){
                _args.put(_argName.toUpperCase(),_param.getInputValue());

                if((substMap != null) && (!_argName.equalsIgnoreCase("script"))){
                  substMap.put("${" + _argName.toUpperCase() + "}",_param.getInputValue());
                }
            }
        }

        return _args;
    }


    /**
     * The first character is the separator. The escape character is a backslash, or a slash when
     * the separator itself is a backslash. For example, ",a,b\,c,,d" gives [a, "b,c", "", d].
     * Empty segments in the middle are kept, a trailing empty segment is dropped, and a null or
     * empty input gives an empty list.
     */
    protected List getDecodeParameterList(String commandParams) throws IOException
    {
        List _cmdList = new ArrayList();

        if(commandParams == null)
            return _cmdList;

        int _paramLength = commandParams.length();

        // we must have at least one char to have params
        if(_paramLength > 0)
        {
          char _sepChar = commandParams.charAt(0);
          char _escChar='\\';
          if(_sepChar == '\\') {
            _escChar='/';
          }


            StringBuffer _currentParam = new StringBuffer();

            Character _lastChar = null;
            for(int i=1; i < _paramLength; i++){

                char _char = commandParams.charAt(i);

                // we have an escape char, now handle any char that follows it.
                if( (_lastChar != null) && (((char)_lastChar) ==_escChar) )
                {
                    _currentParam.append(_char);
                    _lastChar = null;
                }else{

                    if(_lastChar != null)
                        _currentParam.append(((char)_lastChar));

                    if(_char == _sepChar){
                        _cmdList.add(new String(_currentParam));
                        _currentParam = new StringBuffer();
                        _lastChar = null;
                    }else{
                        _lastChar = new Character(_char);
                    }
                }
            }

            // A character still held at the end is flushed, including a lone escape character,
            // which is then kept as is.
            if(_lastChar != null)
                _currentParam.append(((char)_lastChar));

            if(_currentParam.length() > 0)
                _cmdList.add(new String(_currentParam));
        }

        return _cmdList;
    }

    /**
     * Returns null when the named system parameter is empty, without consulting the context.
     */
    protected Store getStore(ExecutionContext context, String sysParam) throws InfrastructureException
    {
        Store _store = null;

        String _storeUOID = context.getSystemParameterValue(sysParam);

        if((_storeUOID != null) && (_storeUOID.length() > 0)){
            _store = context.getStore(_storeUOID);
        }

        return _store;
    }

    /**
     * Returns null when the system parameter holding the store id is null or empty.
     */
    protected String getStoreParameter(ExecutionContext context, String sysParam, String parameter) throws InfrastructureException
    {
        String _parameterValue = null;

        String _storeUOID = context.getSystemParameterValue(sysParam);

        if((_storeUOID != null) && (_storeUOID.length() > 0)){
            Store _store = context.getStore(_storeUOID);
            _parameterValue = _store.getParameter(parameter);
        }

        return _parameterValue;
    }


    /**
     * Each round finds the earliest occurrence of any key at or after _searchFrom in the original
     * source text, not in the buffer, so inserted values are never searched again. _bufferChange
     * shifts the source positions into buffer positions. For example, with ${A} mapped to x and
     * ${B} to yy, "cd ${A}/${B}" replaces at 3, the shift becomes -3, then replaces at 8-3=5,
     * giving "cd x/yy".
     */
    protected String substituteVar(String source, Map substMap) throws IOException
    {
        if(source == null)
            return source;

        StringBuffer _buffer = new StringBuffer(source);

        int _lastFound = 0;
        int _searchFrom = 0;
        int _bufferChange = 0; // needed because of replacement can make subsequent position wrong

        // the replacement data is never searched for var matches.
        // this finds the next smallest index of any of the vars passed.
        while(_lastFound != -1){

            _lastFound = -1;
            Iterator _vars = substMap.keySet().iterator();
            String _var = null;

            while(_vars.hasNext()){

                String _thisVar = (String) _vars.next();

                int _index = source.indexOf(_thisVar,_searchFrom);

                // if not found or last found less than this then dont change anything
                if( (_lastFound == -1) ||
                  ( (_index != -1) && (_index < _lastFound)) ){
                    // This is a test to check on the next smallest index!
                      _lastFound = _index;
                      _var = _thisVar;
                }
            }

            if(_lastFound != -1)
            {

                String _value = (String) substMap.get(_var);
                // The first reference to the fifth variable creates the temporary input file,
                // named from the audit id. Its path is written back into the map, so later
                // references and later calls reuse the same path.
                if(_var.equalsIgnoreCase(Shell.VARS_substitution_list[4])){ //STDIN
                    if(m_inputFile == null){ // we have not created our temp file yet, we should do this now.
                        m_inputFile = createTempFile(new Long(m_auditId).toString(),"stdin");
                    }

                    if(_value == null){
                      // first time we have a value for this variable (an input file).
                        _value = m_inputFile.getCanonicalPath();

                      // modify the vars to substitute to contain input file.
                        substMap.put(_var, _value);
                    }
                }
                // This tells execProcess to start in the working directory only if that directory
                // exists.
                if(_var.equalsIgnoreCase(Shell.VARS_substitution_list[3])){ //WORKING_PATH
                  m_workingPathUsed = true; // the working path is used by the command
                }

                int _adjustedBuffer = _bufferChange + _lastFound;
                // Keys with null values, such as an unset store password, are replaced by an empty
                // string.
                if(_value == null) {
                    _value = "";
                }
                _buffer.replace(_adjustedBuffer,_adjustedBuffer + _var.length(),_value);
                _bufferChange = (_bufferChange + _value.length()) - _var.length();

                _searchFrom = _lastFound + _var.length(); // move
            }

        }

        return new String(_buffer);
    }

    /**
     * The file is first placed under runtime_home/owb/temp. Any failure there, such as a missing
     * property or directory, falls back to the JVM's default temporary directory.
     */
    protected File createTempFile(String prefix, String suffix) throws IOException
    {
        File _ret = null;

        try{

          File defaultDirectory = new File(m_context.getPlatformPropertyValue("runtime_home") + File.separator
                                           + "owb" + File.separator + "temp");
          _ret = File.createTempFile(prefix,suffix,defaultDirectory);

        }catch(Exception e){
            _ret = File.createTempFile(prefix,suffix);
        }

        return _ret;
    }

    /**
     * Everything is reported from the masked copies: the command list and input text come from
     * m_debugCommandList and m_debugSubstInputText. Any exception is traced instead of thrown, so
     * debug reporting cannot hide the original failure.
     */
    protected void reportDebugInfo(ExecutionContext context)
    {
        try{

          context.reportMessage(7001,
              "DebugInfoIntroRPE2229");

          context.reportMessage(7001,
              "DebugInfoRPE2230",new Object[] { "os.name", System.getProperty("os.name") });

          context.reportMessage(7001,
              "DebugInfoRPE2230",new Object[] { "os.version", System.getProperty("os.version") });

          context.reportMessage(7001,
              "DebugInfoRPE2230",new Object[] { "os.arch", System.getProperty("os.arch") });

          context.reportMessage(7001,
              "DebugInfoRPE2230",new Object[] { "user.name", System.getProperty("user.name") });

          context.reportMessage(7001,
              "DebugInfoRPE2230",new Object[] { "user.dir", System.getProperty("user.dir") });

          if(m_debugWorkingDir != null) {
            context.reportMessage(7001,
                "DebugInfoRPE2230",new Object[] { "argv.cwd", m_debugWorkingDir });
          }

            if(m_debugCommandList != null){
                for(int _i=0; _i < m_debugCommandList.length; _i++){
                  context.reportMessage(7001,
                      "DebugInfoRPE2230",new Object[] { "argv.arg" + _i, m_debugCommandList[_i] });
                }
            }

             // Only the first 255 characters are reported; for a 300-character input, characters 0
             // to 254 are shown.
             if(m_debugSubstInputText != null){
                // write out the first 255 chars
                 String _inputTest = (m_debugSubstInputText != null && m_debugSubstInputText.length() >0)?
                                              m_debugSubstInputText.substring(0,(m_debugSubstInputText.length() > 255)?255:m_debugSubstInputText.length())
                                              :m_debugSubstInputText;
                 context.reportMessage(7001,
                                       "DebugInfoRPE2230",
                                       new Object[] { "argv." +
                                                      ((m_inputFile != null)?"input_file":"stdin"),
                                                      _inputTest });

            }

            // A copy is used so that adding system properties never changes the environment map
            // actually passed to the process.
            Map _debugArgs = (m_args != null)? new HashMap(m_args) : new HashMap();

            Properties _properties = System.getProperties();

            Enumeration _propertyNames = _properties.propertyNames();
            while(_propertyNames.hasMoreElements()){
                String _propertyName = (String) _propertyNames.nextElement();
                // only system properties without a '.' in their name
                if((_propertyName != null)
                   && (_propertyName.length() > 0)
                   && (_propertyName.indexOf('.') < 0)
                   && (!_debugArgs.containsKey(_propertyName))){ // don't override envp
                    // Only system properties without a dot in their name are added, and an
                    // environment entry with the same name is not overwritten.
                    _debugArgs.put(_propertyName,_properties.getProperty(_propertyName));
                }
            }

            Iterator _argNames = _debugArgs.keySet().iterator();
            while(_argNames.hasNext()){
                String _argName = (String) _argNames.next();
                if(_argName != null){

                    String _argValue = (String) _debugArgs.get(_argName);

                    context.reportMessage(7001,
                        "DebugInfoRPE2230",new Object[] { _argName, _argValue });
                }
            }

        }catch(Exception e){
            TraceManager.trace(e);
        }
    }



    /**
     * Aborting delegates to abortProcess, which waits for the shared lock before destroying the
     * process or dropping the job.
     */
    public void abort()
    {
        abortProcess();
    }

    protected String getSubstInputText(String inputText) throws IOException {
        // The real map must be processed first. That call may create the input file and put its
        // path into m_substMap, and the masked pass then finds m_inputFile already set and reuses
        // the same path.
        String _substInputText = substituteVar(inputText,m_substMap);

      m_debugSubstInputText = substituteVar(inputText,m_debugSubstMap);
      return _substInputText;
    }

    /**
     * With a proxy, the list is [proxyCommand, proxy parameters..., command, arguments...];
     * without one, it is [command, arguments...]. The proxy command and the command itself are not
     * substituted. For example, proxy p with parameter x, command c and arguments a and b gives p,
     * x, c, a, b.
     */
    protected String[] getCommandList(List commandArgs, String command) throws IOException
    {

      int j = 0;
      String[] _commandList = null;

      if (m_proxyCommand != null) {
        _commandList = new String[commandArgs.size()+m_proxyParameterList.size() + 2];
        _commandList[j++] = m_proxyCommand;

        for(int i=0; i < m_proxyParameterList.size(); i++){
          _commandList[j++] = substituteVar((String) m_proxyParameterList.get(i),m_substMap);
        }
      }
      else
      {
        _commandList = new String[commandArgs.size()+1];
      }

      _commandList[j++] = command;

      for(int i=0; i < commandArgs.size(); i++){
          _commandList[j++] = substituteVar((String) commandArgs.get(i),m_substMap);
      }

      // same list for debug output, with the password masked
      j = 0;
      if (m_proxyCommand != null) {
        m_debugCommandList = new String[commandArgs.size()+m_proxyParameterList.size() + 2];
        m_debugCommandList[j++] = m_proxyCommand;

        for(int i=0; i < m_proxyParameterList.size(); i++){
          m_debugCommandList[j++] = substituteVar((String) m_proxyParameterList.get(i),m_debugSubstMap);
        }
      }
      else
      {
        m_debugCommandList = new String[commandArgs.size()+1];
      }

      m_debugCommandList[j++] = command;

      for(int i=0; i < commandArgs.size(); i++){
          m_debugCommandList[j++] = substituteVar((String) commandArgs.get(i),m_debugSubstMap);
      }

      return _commandList;

    }

    /**
     * Builds NAME=value strings for Runtime.exec, with null values written as empty. An empty or
     * null map returns null, which makes the child inherit the JVM's environment. Entries follow
     * the map's iteration order.
     */
    protected String[]  getArgList(Map args)
    {
      String[] _argList = null;

      if((args != null) && (!args.isEmpty()))
      {
          _argList = new String[args.size()];

          Iterator _argIter = args.keySet().iterator();
          int i = 0;
          while(_argIter.hasNext())
          {
              String _arg = (String) _argIter.next();
              String _value  = (String) args.get(_arg);
              _argList[i] = _arg + "=" + ((_value != null)?_value:"");
              i++;
          }

      }

      return _argList;
    }

    protected BufferedReader writeScriptInputFile(String _substInputText) throws IOException
    {
      // A null text gives a null reader; then InputThread writes only a newline, and no content is
      // copied into the input file.
      BufferedReader _script = (_substInputText != null)?new BufferedReader(
                     new StringReader(_substInputText)) : null;

      if( m_inputFile != null ){
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
                               new FileOutputStream(m_inputFile)),800000);
        try {
          int inChar = 0;
          while (_script != null && _script.ready()
                                 && inChar!=-1)
          {
               inChar=_script.read();
               if(inChar!=-1)out.write(inChar);
          }
        }finally{
          out.flush();
          out.close();
        }
      }

      return _script;
    }

    /**
     * The search is case-insensitive and replaces only the first occurrence. For example,
     * replace("run ${dir}/x", "${DIR}", "/tmp") gives "run /tmp/x". An empty or null source or
     * pattern returns the source unchanged.
     */
    protected String replace(String source, String pattern, String value)
    {
      if((source != null) && (pattern != null) && (source.length() > 0) && (pattern.length() > 0))
      {
          // case insensitive search, replaces the first occurrence only
          String _source = source.toUpperCase();
          String _pattern = pattern.toUpperCase();
          String _value = (value != null)?value:"";
          int _patternPos = _source.indexOf(_pattern);
          if(_patternPos > -1)
          {
              StringBuffer _sourceBuffer = new StringBuffer(source);
              _sourceBuffer.replace(_patternPos,_patternPos + _pattern.length(),_value);
              return _sourceBuffer.toString();
          }
      }

      return source;
    }

    /**
     * Quotes are doubled so a value can sit inside a single-quoted PL/SQL literal; for example,
     * it's becomes it''s. A null input gives "".
     */
    protected String escapePLSQL(String source)
    {
      if(source == null)
          return "";

      // double every single quote
      StringBuffer _sb = new StringBuffer(source);
      // Walking backwards means each inserted quote only shifts positions that have already been
      // visited.
      for(int i = _sb.length() - 1; i >= 0; i--)
      {
          char _ch = _sb.charAt(i);
          switch(_ch)
          {
            case '\'':
              _sb.insert(i, '\'');
              break;
            default:
              break;
          }
      }

      return _sb.toString();
    }


    protected ExecutionContext m_context = null;
    /**
     * Set only on the scheduler path. While it is non-null, abortProcess issues a drop for the
     * job.
     */
    protected String m_jobName;
    protected String m_operatorName;
    /**
     * Created lazily by substituteVar and deleted in the finally block of whichever execution path
     * ran.
     */
    protected File   m_inputFile = null;
    /**
     * The highest exit status that still counts as success in threshold mode; at 0, only exit
     * status 0 succeeds.
     */
    protected int m_threshold = 0;
    protected long m_auditId = -1;
    protected boolean m_useReturn = false;
    protected boolean m_workingPathUsed = false;
    protected String m_implementation = "NATIVE_JAVA";
    protected String m_proxyCommand = null;
    protected List m_proxyParameterList = new ArrayList();
    /**
     * Stays null until an execution path sets it; execute treats null as no run, which keeps the
     * default result code and number.
     */
    protected Integer m_resultCode = null;

    protected Process m_process = null;
    protected StringBuffer m_inBuff = null;
    protected StringBuffer m_errBuff = null;
    /**
     * Maps each ${NAME} key to its real value. m_debugSubstMap holds the same keys with the
     * password masked, for reporting.
     */
    protected Map m_substMap = new HashMap();
    protected Map m_debugSubstMap = new HashMap();
    protected Map m_args = null;
    protected String m_debugSubstInputText = null;
    protected String[] m_debugCommandList = null;
    protected String m_debugWorkingDir = null;

    protected String m_workingHost = null;
    protected String m_workingUser = null;
    protected String m_workingPassword = null;
    protected String m_workingDir = null;

}
