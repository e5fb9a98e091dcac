/*
 * Runs a stored PL/SQL procedure for one task execution against a target schema and reports the
 * outcome to the execution context. execute opens a connection from the execution object's store
 * parameters and builds an anonymous PL/SQL block with createCallableStatement. It runs the block,
 * reads the return code and output parameters with setExecutionResults, and maps the return code
 * to a result number. In recovery mode it first checks the audit table and returns early if the
 * earlier run already finished. The running statement is kept in a field so that abort, called
 * from another thread, can cancel it.
 */
package oracle.wh.runtime.platform.operator.data_auditor;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;

import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.adapter.ExecutionParameter;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.rtp.operator.NativeOperator;
import oracle.wh.runtime.platform.adapter.rtp.operator.Recoverable;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;

public final class NativeDataAuditorOperator implements NativeOperator,Recoverable
{
  //
  // public methods
  //

  public void execute(
    ExecutionContext context
  ) throws InfrastructureException
  {
    // abort reports through this field, so it is set before anything else in execute.
    m_context = context;

    if (context.inRecoveryMode())
    {
      // executionFinished is true when the audit row for this audit id has a non-zero status; in
      // that case nothing is run again and no result is reported.
      if (executionFinished(context))
      {
        context.trace("Native DataAuditor Operator recovery complete because execution had previously completed");

        return;
      }
      else
      {
        context.trace("Native DataAuditor Operator recovery starting");
      }
    }

    String execStoreUoid     = context.getExecutionObject().getStore().getUoid();
    // Connection settings come from the store attached to the execution object, looked up by that
    // store's uoid.
    Store m_context_store    = context.getStore(execStoreUoid);

    String tnsName       = m_context_store.getParameter("NetServiceName");
    String host          = m_context_store.getParameter("Host"           );
    String port          = m_context_store.getParameter("Port"           );
    String service       = m_context_store.getParameter("Service"        );
    String schema        = m_context_store.getParameter("Schema"         );
    String passwd        = m_context_store.getParameter("Password"       );

    Connection mapConnection = null;

    try
    {
      // The label combines the audit id and task name; for example, audit id 42 and task LOAD give
      // "42 [LOAD]". It is passed to the connection factory.
      String component = new StringBuffer().
        append(Long.toString(context.getAuditId())).append(" [").
        append(context.getTaskName()).append("]").toString();
      
      mapConnection = DatabaseConnectionFactory.open(
                        tnsName,
                        host,
                        port,
                        service,
                        schema,
                        null,
                        passwd,
                        component);
    } 
    catch(Exception except)
    {
      // If opening fails, message 7003 is reported and mapConnection stays null, so the rest of
      // execute is skipped and no execution result is reported.
      context.reportMessage(7003, except);
    }

    if (mapConnection != null)
    {
      try
      {
        // These defaults hold when the call fails. A return code of 0 maps to result number 1, 2
        // maps to 2, and any other code leaves 3.
        int resultNumber = 3;
        int resultCode = -1;

        try
        {
          m_callStmt = createCallableStatement(mapConnection, context);
 
          // execute the PLSQL
          try
          {
            // An abort that arrived before the statement existed skips the call
            synchronized (this)
            {
              if (m_abortThread != null)
                return;
            }
            m_callStmt.execute();
            
            trace(context, "PL/SQL Mapping completed auditId=" + context.getAuditId());

            trace(context, "Started Get Execution Results auditId=" + context.getAuditId());
            // record the execution results
            resultCode = setExecutionResults(m_callStmt, context);
            trace(context, "Completed Get Execution Results auditId=" + context.getAuditId());

            // interpret the result code
            if (resultCode == 0)
              resultNumber = 1;
            else if (resultCode == 2)
              resultNumber = 2;
          }
          finally
          {
            // Errors while closing are ignored so they cannot replace the result already computed
            // or an exception already propagating from the execute.
            if (m_callStmt != null)
            {
              try
              {
                m_callStmt.close();
              }
              catch(Exception e)
              {
                // ignore this exception
              }
            }
          }
        }
        catch(SQLException except)
        {
          // On a SQL failure the database error code becomes the reported result code.
          // resultNumber stays 3, because it is set only after setExecutionResults returns.
          resultCode = except.getErrorCode();

          context.reportMessage(7003, except);
        }

        trace(context, "Started Report Execution Results auditId=" + context.getAuditId());		
        // This is reached both on success and after a SQLException, but not when an
        // InfrastructureException or runtime exception escapes the inner block.
        context.reportExecutionResult(resultNumber, resultCode);
        trace(context, "Completed Report Execution Results auditId=" + context.getAuditId());		
      }
      finally
      {
        // The connection is closed in finally, so it is released even if reporting the result
        // throws; a failure to close is reported as message 7003.
        try
        {
          // clean up connection
          DatabaseConnectionFactory.close(mapConnection);		
        }
        catch(Exception except)
        {
          context.reportMessage(7003, except);
        }
      }
    }
  }

  /**
   * Synchronized so concurrent abort calls are handled one at a time. Cancel runs on a separate
   * thread so that abort itself waits a bounded time.
   */
  public synchronized void abort()
  {

	  // The local thread reads m_callStmt when it runs, so it cancels whatever statement execute
	  // currently holds. If none is held, it does nothing, and any error from cancel is swallowed.
	  class abortThread extends Thread {
		  public void run() {
		      try
			  {
			      if (m_callStmt != null)
				  {
					  m_callStmt.cancel();
				  }
			  }
		      catch (Throwable t)
			  {
				  // ignore exceptions
			  }
		  }
	  }

	  try
	  {
		  // unless we have a pending thread from before then create a thread to call cancel,
		  // so that multiple threads do not call cancel concurrently
		  if (m_abortThread == null || !m_abortThread.isAlive()) {
		  	  m_abortThread = new abortThread();
		      m_abortThread.start();
		      try
		      {
		      	  // Waits at most 5000 ms for cancel to return.
		      	  m_abortThread.join(5000L);
		      }
		      catch(Exception e)
		      {
			      // we're only waiting to detect whether the thread has finished calling
		          // cancel, so it doesn't matter if there's an interruption or timeout
		      }
		      // If cancel is still blocked after the wait, message 7001 is reported. The thread
		      // keeps running, and later aborts start no new thread while it is alive.
		      if (m_abortThread.isAlive())
		      {
		          m_context.reportMessage(
		             7001, "CannotAbortPLSQLRPE2234");
		      }
	      }
	  }
	  catch(Exception e)
	  {
		  // ignore exceptions
	  }
  }

  //
  // private methods
  //

  private CallableStatement createCallableStatement(
    Connection mapConnection,
    ExecutionContext context
  ) throws InfrastructureException, SQLException
  {
    String mapEnv       = "$MAP_ENV$";
    String mapName      = context.getExecutionObject().getName();
    String procName     = context.getSystemParameterValue("procedure_name");

    // declare the variable
    StringBuffer callSpec = new StringBuffer(1024);
    // The block has this shape: declare the env table and one local variable per custom parameter;
    // begin, fill the env entries and call the procedure; copy output locals into bind variables;
    // end.
    callSpec.append("declare ");
    callSpec.append(new StringBuffer().
      append(
        wrapIdentifier("$MAP_ENV$")).
          append(" wb_rt_mapaudit.wb_rt_name_values;").
            toString());

    Iterator argNameIter = context.getCustomParameterNames();

    while (argNameIter.hasNext())
    {
      String argName = (String) argNameIter.next();

      ExecutionParameter param = context.getCustomParameter(argName);
      String paramType    = param.getPLSQLConstrainedType();
      // Each local starts from the value stored for the parameter's audit id, converted to the
      // parameter's constrained PL/SQL type by the parameter's own conversion expression.
      String paramDefault = param.getPLSQLToConversion(
        new StringBuffer().
          append("wb_rt_task_variable.get_value(").
            append(param.getAuditId()).append(")").toString());
      
      callSpec.append(new StringBuffer().
        append(wrapIdentifier(argName)).append(" ").
          append(paramType).append(" := ").
            append(paramDefault).append(";").toString());
    }

    // pass the object-id and audit-id (task execution identifier)
    // to the map environment parameter array
    callSpec.append("begin ");
    // Slots 1 and 2 always carry OBJECT_ID and AUDIT_ID. Their values are numbers, so they are
    // written without quotes.
    callSpec.append(new StringBuffer().
      append(wrapIdentifier("$MAP_ENV$")).
        append("(1).param_name := '").
          append("OBJECT_ID").
            append("';").toString());
    callSpec.append(new StringBuffer().
      append(wrapIdentifier("$MAP_ENV$")).
        append("(1).param_value := ").
          append(context.getExecutionObject().getId()).
            append(";").toString());    
    callSpec.append(new StringBuffer().
      append(wrapIdentifier("$MAP_ENV$")).
        append("(2).param_name := '").
          append("AUDIT_ID").
            append("';").toString());
    callSpec.append(new StringBuffer().
      append(wrapIdentifier("$MAP_ENV$")).
        append("(2).param_value := ").
          append(context.getAuditId()).
            append(";").toString());

    // pass system parameter runtime overrides
    String opMode       = context.getSystemParameterValue("operating_mode");
    String purgeGroup   = context.getSystemParameterValue("purge_group");
    String maxErrors    = context.getSystemParameterValue("max_no_of_errors");
    String commitFreq   = context.getSystemParameterValue("commit_frequency");
    String auditLevel   = context.getSystemParameterValue("audit_level");
    String bulkSize     = context.getSystemParameterValue("bulk_size");

    // Optional overrides take consecutive slots from 3, in the fixed order below, and absent ones
    // are skipped. For example, if only purge_group and bulk_size are set, they get slots 3 and 4.
    int paramNo         = 2;

    if (opMode != null)
    {
      paramNo++;
      callSpec.append(new StringBuffer().
        append(
          wrapIdentifier("$MAP_ENV$")).
            append("(").append(paramNo).
              append(").param_name := '").
                append("OPERATING_MODE").
                  append("';").toString());
      // The decoded mode is an int in 0..4, written as a quoted string literal.
      callSpec.append(new StringBuffer().append(wrapIdentifier(
        "$MAP_ENV$")).
          append("(").append(paramNo).
            append(").param_value := '").
              append(decodeOperatingMode(
                context, opMode)).
                  append("';").toString());
    }

    if (purgeGroup != null)
    {
      paramNo++;
      callSpec.append(new StringBuffer().append(wrapIdentifier(
        "$MAP_ENV$")).
          append("(").append(paramNo).
            append(").param_name := '").
              append("PURGE_GROUP").
                append("';").toString());
      // escapePLSQL doubles single quotes so the supplied value cannot end the literal early.
      callSpec.append(new StringBuffer().append(wrapIdentifier(
        "$MAP_ENV$")).
          append("(").append(paramNo).
            append(").param_value := '").append(escapePLSQL(purgeGroup)).append("';").toString());
    }

    if (maxErrors != null)
    {
      paramNo++;
      callSpec.append(new StringBuffer().append(wrapIdentifier(
        "$MAP_ENV$")).
          append("(").append(paramNo).
            append(").param_name := '").
              append("MAX_NO_OF_ERRORS").
                append("';").toString());
      callSpec.append(new StringBuffer().append(wrapIdentifier(
        "$MAP_ENV$")).
          append("(").append(paramNo).
            append(").param_value := '").append(escapePLSQL(maxErrors)).append("';").toString());
    }

    if (commitFreq != null)
    {
      paramNo++;
      callSpec.append(new StringBuffer().append(wrapIdentifier(
        "$MAP_ENV$")).
          append("(").append(paramNo).
            append(").param_name := '").
              append("COMMIT_FREQUENCY").
                append("';").toString());
      callSpec.append(new StringBuffer().append(wrapIdentifier(
        "$MAP_ENV$")).
          append("(").append(paramNo).
            append(").param_value := '").append(escapePLSQL(commitFreq)).append("';").toString());
    }

    if (auditLevel != null)
    {
      paramNo++;
      callSpec.append(new StringBuffer().append(wrapIdentifier(
        "$MAP_ENV$")).
          append("(").append(paramNo).
            append(").param_name := '").
              append("AUDIT_LEVEL").
                append("';").toString());
      // Audit level, like operating mode, is converted to its number in 0..3 before being quoted.
      callSpec.append(new StringBuffer().append(wrapIdentifier(
        "$MAP_ENV$")).
          append("(").append(paramNo).
            append(").param_value := '").
              append(decodeAuditLevel(
                context, auditLevel)).
                  append("';").toString());
    }

    if (bulkSize != null)
    {
      paramNo++;
      callSpec.append(new StringBuffer().append(wrapIdentifier(
        "$MAP_ENV$")).
          append("(").append(paramNo).
            append(").param_name := '").
              append("BULK_SIZE").
                append("';").toString());
      callSpec.append(new StringBuffer().append(wrapIdentifier(
        "$MAP_ENV$")).
          append("(").append(paramNo).
            append(").param_value := '").append(escapePLSQL(bulkSize)).append("';").toString());
    }

    // create the call syntax
    callSpec.append(new StringBuffer().
      append(" ? := ").
        append(wrapIdentifier(mapName)).append(".").
          append(wrapIdentifier(procName)).append("(").
            append("p_env=>").
              append(wrapIdentifier("$MAP_ENV$")).
                append("").toString());

    // add any named parameters specified by the operator
    argNameIter = context.getCustomParameterNames();

    // After p_env, each custom parameter is passed by name to the local variable of the same name,
    // with both sides wrapped the same way. The leading "?" before the call receives the function
    // result and is bind index 1.
    while (argNameIter.hasNext())
    {
      String argName = (String) argNameIter.next();

      callSpec.append(new StringBuffer().
        append(", ").append(wrapIdentifier(argName)).
          append("=>").append(wrapIdentifier(argName)).toString());
    }
 
    callSpec.append(");");

    // tally up the number of non-in parameters for use later when
    // binding the output results of those parameters
    int outputParameterCount = 0;

    argNameIter = context.getCustomParameterNames();

    while (argNameIter.hasNext())
    {
      String argName        = (String) argNameIter.next();
      ExecutionParameter param =
        context.getCustomParameter(argName);

      // Only parameters whose mode differs from 3001 get an output bind. setExecutionResults
      // applies the same test in the same iteration order, so both sides agree on the bind
      // positions.
      if (param.getMode() != 3001)
      {
        outputParameterCount += 1;
        // The parameter's from-conversion turns the local variable into the text assigned to the
        // next "?" placeholder.
        String paramValue = param.getPLSQLFromConversion(
          wrapIdentifier(argName));

        callSpec.append(new StringBuffer().
          append("? := ").append(paramValue).append(";").toString());
      }
    }

    callSpec.append("end;");

    // debugging output
    trace(context, new StringBuffer().
      append("DataAuditor callspec: ").append(callSpec.toString()).toString());

    // create the statement and bind the return and output parameters
    CallableStatement callStmt = mapConnection.prepareCall(callSpec.toString());

    // bind the return value output parameter
    callStmt.registerOutParameter(1, Types.NUMERIC);

    // bind any output parameters
    for (int m = 0; m < outputParameterCount; m++)
    {
      // The return value is bound at index 1 and the outputs at 2 through n+1 as VARCHAR. For
      // example, two output parameters use indexes 2 and 3.
      callStmt.registerOutParameter(m + 2, Types.VARCHAR);
    }

    return callStmt;
  }

  /**
   * Reads the bind variables in the order createCallableStatement registered them, stores each
   * output on its parameter, and returns the procedure's return code.
   */
  private int setExecutionResults(
    CallableStatement callStmt,
    ExecutionContext context
  )
    throws InfrastructureException, SQLException
  {
    // the first output parameter is return code
    int marker = 1;
    // The post-increment reads index 1 and leaves marker at 2, the first output bind.
    int result = callStmt.getInt(marker++);

    trace(context, new StringBuffer().
      append("Return Result=").
        append(result).
          append(" auditId=").
            append(context.getAuditId()).toString());

    // A fresh iterator is taken, which relies on getCustomParameterNames yielding the same order
    // as it did when the block was built.
    Iterator argNameIter = context.getCustomParameterNames();

    trace(context, new StringBuffer().
      append("Has Custom Parameters=").
        append(argNameIter.hasNext()).
          append(" auditId=").
            append(context.getAuditId()).toString());
 
    // the remaining output parameters are bound in the order of
    // parameter definition
    while (argNameIter.hasNext())
    {
      String argName           = (String) argNameIter.next();
      ExecutionParameter param =
        context.getCustomParameter(argName);

      if (param.getMode() != 3001)
      {
        String argValue = null;

        argValue = callStmt.getString(marker);

        // The string read back is stored on the parameter as its output, and it may be null when
        // the PL/SQL value was null.
        param.setOutputValue(argValue);

        marker++;
      }
    }

    return result;
  }

  /**
   * Known names match case-insensitively and map to 0..4. Otherwise an in-range numeric string is
   * accepted; anything else, such as "7" or "fast", is traced and becomes 0. The caller passes
   * only non-null values.
   */
  private int decodeOperatingMode(ExecutionContext context, String mode)
  {
    int result = -1;

    if (mode.equalsIgnoreCase("SET_BASED"))
      result = 0;
    else if (mode.equalsIgnoreCase("ROW_BASED"))
      result = 1;
    else if (mode.equalsIgnoreCase("ROW_BASED_TARGET_ONLY"))
      result = 2;
    else if (mode.equalsIgnoreCase("SET_BASED_FAIL_OVER_TO_ROW_BASED"))
      result = 3;
    else if (mode.equalsIgnoreCase("SET_BASED_FAIL_OVER_TO_ROW_BASED_TARGET_ONLY"))
      result = 4;
    else
    {
      // potentially the argument is an integer representation of the operating mode
      try
      {
        result = Integer.parseInt(mode);

      }
      catch(Exception except)
      {
        /* do nothing */
      }

      // result is still -1 when parsing failed, so unparsable text falls into this default as
      // well.
      if (result < 0 ||
          result > 4)
      {
        trace(context, new StringBuffer().
          append("DataAuditorOperator detected invalid operating mode - ").
            append(mode).append(" - defaulting to SET_BASED").toString());

        result = 0;
      }
    }

    return result;
  }

  /**
   * Works like decodeOperatingMode, with names mapping to 0..3 and 0 as the default for
   * out-of-range or unparsable input.
   */
  private int decodeAuditLevel(ExecutionContext context, String level)
  {
    int result = -1;

    if (level.equalsIgnoreCase("NONE"))
      result = 0;
    else if (level.equalsIgnoreCase("STATISTICS"))
      result = 1;
    else if (level.equalsIgnoreCase("ERROR_DETAILS"))
      result = 2;
    else if (level.equalsIgnoreCase("COMPLETE"))
      result = 3;
    else
    {
      // potentially the argument is an integer representation of the audit level
      try
      {
        result = Integer.parseInt(level);
      }
      catch(Exception except)
      {
        /* do nothing */
      }
    
      if (result < 0 ||
          result > 3)
      {
        trace(context, new StringBuffer().
          append("DataAuditorOperator detected invalid audit level - ").
             append(level).append(" - defaulting to NONE").toString());

        result = 0;
      }
    }
    
    return result;
  }

  // escape a string so that it can be used inside a PL/SQL string literal,
  // by replacing single quotes with two single quotes
  private String escapePLSQL(
    String source
  )
  {
    // A null source yields an empty literal body.
    if (source == null)
      return "";

    StringBuffer _sb = new StringBuffer(source);

    // The loop walks backwards so that inserting at i never shifts characters not yet examined.
    // For example, O'Brien becomes O''Brien.
    for (int i = _sb.length() - 1; i >= 0; --i)
    {
      char _ch = _sb.charAt(i);

      switch (_ch)
      {
        case '\'':
          _sb.insert(i, '\'');
          break;
      }
    }

    return _sb.toString();
  }

  /**
   * Uses the context's platform connection, not the target connection, and leaves it open; only
   * the statement and result set are closed. SQL errors are wrapped in InfrastructureException.
   */
  private boolean executionFinished(
    ExecutionContext context
  ) throws InfrastructureException
  {
    boolean result = false;

    try
    {
      Connection platformConn = context.getPlatformConnection();
      PreparedStatement stmt  =
        platformConn.prepareStatement("select rta_status from wb_rt_audit where rte_id = ?");

      try
      {
        stmt.setLong(1, context.getAuditId());

        ResultSet rset = null;

        try
        {
          rset = stmt.executeQuery();

          while (rset.next())
          {
            int status = rset.getInt(1);

            // If no row exists the result stays false; if several rows match, the last one read
            // decides.
            result = status != 0;
          }
        }
        finally
        {
          try
          {
            if (rset != null)
            {
              rset.close();
            }
          }
          catch(Throwable t)
          {
            // ignore exceptions from this routine
          }
        }
      }
      finally
      {
        stmt.close();
      }
    }
    catch(SQLException except)
    {
      throw new InfrastructureException(except);
    }

    return result;
  }
  
  /**
   * Tracing failures are swallowed so that logging can never interrupt execution or abort.
   */
  private void trace(ExecutionContext context, Exception e)
  {
	  try
	  {
		  context.trace(e);
	  }
	  catch (Throwable t)
	  {
		  // ignore logging exceptions
	  }
  }

  private void trace(ExecutionContext context, String s)
  {
	  try
	  {
		  context.trace(s);
	  }
	  catch (Throwable t)
	  {
		  // ignore logging exceptions
	  }
  }

  //
  // private methods
  //

  private static String wrapIdentifier(String identifier)
  {
    // An identifier is upper-cased, embedded double quotes are doubled, and the result is quoted;
    // for example, my"map becomes "MY""MAP". A null or empty identifier becomes "NULL".
    if (identifier == null || identifier.length() == 0)
      return "\"NULL\"";
    else
      return "\"" + replace(identifier.toUpperCase(), "\"", "\"\"") + "\"";
  }

  /**
   * Replaces every non-overlapping occurrence of key from left to right. key must be non-empty,
   * because an empty key would never move start forward.
   */
  private static String replace(String text, String key, String value)
  {
    StringBuffer result = new StringBuffer(4000);

    int keyLen = key.length();
    int start = 0;

    for (int found = text.indexOf(key, start); found >= 0; found = text.indexOf(key, start))
    {
      result.append(text.substring(start, found));
      result.append(value);

      start = found + keyLen;
    }

    result.append(text.substring(start));

    return result.toString();
  }

  //
  // member variables
  //

  private ExecutionContext m_context = null;

  /**
   * execute sets this field and the abort thread reads it to cancel the running statement.
   */
  volatile CallableStatement m_callStmt = null;
  /**
   * The most recent cancel thread, checked so that a still-blocked cancel is not joined by a
   * second one.
   */
  private Thread m_abortThread = null;
}
