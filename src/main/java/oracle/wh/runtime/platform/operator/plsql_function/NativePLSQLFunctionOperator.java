/*
 * Runs one PL/SQL or library procedure or function against a database store as a job step. execute
 * resolves the store's connection settings and opens a connection. It then has
 * createCallableStatement generate an anonymous PL/SQL block and bind its placeholders, executes
 * it, and lets setExecutionResults copy output values back into the custom parameters before
 * committing. The call name, the return parameter and the list of converted parameters are kept in
 * fields so that statement building and result reading agree on placeholder positions. abort
 * cancels the running statement from a separate AbortThread, which reads the shared m_callStmt
 * field.
 */
package oracle.wh.runtime.platform.operator.plsql_function;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.adapter.ExecutionParameter;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.WarehouseObject;
import oracle.wh.runtime.platform.adapter.rtp.operator.NativeOperator;
import oracle.wh.runtime.platform.adapter.rtp.operator.Recoverable;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;

/**
 * Native operator for invoking a PL/SQL procedure, a PL/SQL function, a
 * Library procedure, or a Library function contained in a database.
 */
public final class NativePLSQLFunctionOperator implements NativeOperator,
    Recoverable {
  public NativePLSQLFunctionOperator() {
    super();
    // default constructor
  } // NativePLSQLFunctionOperator

  /**
   * Executes a native job.
   * @param context a job execution context
   * @exception InfrastructureException
   */
  public void execute(ExecutionContext context)
      throws InfrastructureException {
    // Kept so that abort, which runs on another thread, can report messages through the same
    // context.
    m_context = context;

    // The body runs once per attempt and repeats only when an error report answers 22001;
    // otherwise it ends at the return at the bottom. An abort requested before an attempt starts
    // ends the loop without reporting a result.
    while (!context.isAbortRequested()) {
      // Assume an error until the call succeeds
      int resultNumber = 3;
      int resultCode = 3;

      try {
        // Prepare for database processing
        // Get the owner Service
        String tnsName = null;
        String host = null;
        String port = null;
        String service = null;
        String schema = null;
        String user = null;
        String passwd = null;

        m_execObject = context.getExecutionObject();

        // Determine which store was configured. If none was, use the store
        // of the execution object.
        String storeUOID = context.getSystemParameterValue("odb_store_uoid");
        // Falls back to the execution object's store only when odb_store_uoid is null or empty and
        // an execution object exists.
        if ((m_execObject != null)
            && ((storeUOID == null) || (storeUOID.length() == 0))) {
          storeUOID = m_execObject.getStore().getUoid();
        } // if

        String _useReturnText =
            context.getSystemParameterValue("use_return_as_status");
        // Only a value equal to "true", ignoring case, turns on mapping the function return into
        // the job status; null or any other text leaves it off.
        boolean _useReturn =
            ((_useReturnText != null) && _useReturnText
                .equalsIgnoreCase(Boolean.TRUE.toString()));

        // Without a store identifier the connection settings stay null and are passed to the
        // connection factory as null.
        if ((storeUOID != null) && (storeUOID.length() > 0)) {
          tnsName =
              getStoreParameter(context, storeUOID, "NetServiceName");
          host = getStoreParameter(context, storeUOID, "Host");
          port = getStoreParameter(context, storeUOID, "Port");
          service = getStoreParameter(context, storeUOID, "Service");
          schema = getStoreParameter(context, storeUOID, "Schema");
          passwd = getStoreParameter(context, storeUOID, "Password");
        } // if

        // Label built from audit id and task name; for example, audit id 42 and task LOAD give "42
        // [LOAD]".
        String component =
            Long.toString(context.getAuditId()) + " " + "["
                + context.getTaskName() + "]";

        // Open the connection
        Connection mapConnection =
            DatabaseConnectionFactory.open(tnsName,
                host,
                port,
                service,
                schema,
                user,
                passwd,
                component);
        // Enable user-friendly RT privs
        try {
          // Any failure here is swallowed, so the call still proceeds on the connection as opened.
          DatabaseConnectionFactory.enableRuntimeRoles(mapConnection, schema);
        } catch (Exception e) {
          // We KNOW that exceptions can be thrown for this
        } // try-catch

        try {

          // Stored in a field so AbortThread can cancel it while execute blocks in the call.
          m_callStmt = createCallableStatement(mapConnection, context);

          try {
            // An abort that arrived before the statement existed skips the call
            synchronized (this) {
              if (m_abortThread != null)
                return;
            } // synchronized
            // Main processing --- run the PL/SQL call
            m_callStmt.execute();

            // Set execution result values
            int tempResultCode = setExecutionResults(m_callStmt, context);

            // If all successful, commit the work
            mapConnection.commit();

            // If use return as status, then modify result code
            if (_useReturn) {
              // With return-as-status, the outcome is whatever setExecutionResults mapped from the
              // return value: 1, 2 or 3.
              resultNumber = tempResultCode;
              resultCode = tempResultCode;
            } else {
              // Without it, any call that completes without a SQLException counts as 1, whatever
              // value was returned.
              resultNumber = 1;
              resultCode = 1;
            } // if

          } // try
          catch (SQLException except) {
            except.fillInStackTrace();
            // rollback all uncommitted DML
            try {
              // Undoes DML from the failed call before the exception is rethrown; a rollback
              // failure is ignored so the original exception is the one reported.
              mapConnection.rollback();
            } catch (SQLException e) {
              // Do nothing
            } // try

            throw except;
          } // try-catch
          finally {
            // Cleanup the PL/SQL object statement and result set
            if (m_callStmt != null) {
              try {
                // Runs whether the call succeeded, failed or was cancelled by abort.
                m_callStmt.close();
              } catch (Exception e) {
                // Ignore exception
              } // try-catch
            } // if

          } // try-finally

        } // try
        catch (SQLException except) {
          // Reports message 7003 with the exception; the returned response decides between
          // retrying and reporting the failure.
          int resp = context.reportMessage(7003, except);

          // Retry the job if requested, otherwise report the result
          switch (resp) {
          case 22001:
            // Restarts the outer loop, so a new connection is opened and the statement is rebuilt;
            // the finally below still closes the current connection first.
            continue;

          default:
            break;

          } // switch
        } // try-catch
        finally {
          // Disconnect from the database
          try {
            // Runs on every path out of the block, including the retry continue, so each attempt's
            // connection is closed.
            DatabaseConnectionFactory.close(mapConnection);
          } catch (SQLException except) {
            // Ignore exception
          } // try-catch
        } // try-finally

      } // try

      catch (SQLException except) {
        // Catches SQLExceptions raised before the inner block, such as from opening the
        // connection, and applies the same retry rule.
        int resp = context.reportMessage(7003, except);

        // Retry the job if requested, otherwise report the result
        switch (resp) {
        case 22001:
          continue;

        default:
          break;

        } // switch
      } // try-catch

      // Reported once per execute, after success or after a failure not answered with 22001, using
      // the numbers set above.
      context
          .reportExecutionResult(resultNumber, resultCode);

      return;
    } // while

  } // execute

  /**
   * Aborts a running job.
   */

  public synchronized void abort() {
    try {
      // Only the first abort call starts a cancelling thread; later calls do nothing because the
      // field stays set.
      if (m_abortThread == null) {
        m_abortThread = new AbortThread(this);

        m_abortThread.start();

        try {
          // Waits at most 60 * 1000 / 12 = 5000 ms, so abort does not hang if cancel blocks.
          m_abortThread.join(60 * 1000 / 12);
        } catch (Exception e) {
          // Ignore exceptions
        } // try-catch

        // A thread still alive after the wait means cancel has not returned; this is reported as
        // message 7001 and the thread is left running.
        if (m_abortThread.isAlive()) {
          // Cannot abort thread -- not supported?
          m_context.reportMessage(7001,
                                  "CannotAbortPLSQLRPE2234");
        } // if

      } // if

    } // try
    catch (Exception except) {
      // do nothing
    } // catch
  } // abort

  /**
   * Creates a callbable statement for calling the target PL/SQL object.
   */

  private CallableStatement createCallableStatement(Connection mapConnection,
                                                    ExecutionContext context)
      throws InfrastructureException, SQLException {
    // Both names come from system parameters first; the execution object only fills in what is
    // missing.
    m_pkgName = context.getSystemParameterValue("package_name");
    m_procName = context.getSystemParameterValue("function_name");
    m_convParams.clear();

    // Without a function name, use the execution object if it is a library
    // procedure or function.
    if ((m_procName == null || m_procName.length() == 0)
        && m_execObject != null
        && (m_execObject.getTypeName().equalsIgnoreCase("LibraryProcedure") || m_execObject
            .getTypeName().equalsIgnoreCase("LibraryFunction"))) {

      // For a library procedure or function, the execution object's own name becomes the call
      // name, and a parent of type LibraryPackage supplies the package name, replacing any
      // package_name value.
      m_procName = m_execObject.getName();
      WarehouseObject _libObject = m_execObject.getParentObject();
      if (_libObject != null) {
        if (_libObject.getTypeName()
            .equalsIgnoreCase("LibraryPackage"))
          m_pkgName = _libObject.getName();
      }
    } // if (m_procName == null || m_procName.length() == 0)

    // Without a package name, use the execution object if it is a library
    // package.
    if ((m_pkgName == null || m_pkgName.length() == 0)
        && m_execObject != null
        && (m_execObject.getTypeName().equalsIgnoreCase("LibraryPackage"))) {
      // Used only when no package name was found yet and the execution object itself is a library
      // package.
      m_pkgName = m_execObject.getName();
    }

    // callSpec collects the declare section and the final block. inBlock holds assignments that
    // copy bound inputs into declared variables before the call, and outBlock holds assignments
    // that copy variables back out to placeholders after it.
    StringBuffer callSpec = new StringBuffer(1024);
    StringBuffer inBlock = new StringBuffer(1024);
    StringBuffer outBlock = new StringBuffer(1024);
    String funcPreCall = "";
    String funcPostCall = "";
    int position = 0;
    boolean convRequired = false;

    // Used for internal converion functions
    callSpec.append("declare ");

    // Loop through parameters
    Iterator argNameIter = context.getCustomParameterNames();

    while (argNameIter.hasNext()) {
      String argName = (String)argNameIter.next();
      ExecutionParameter param = context.getCustomParameter(argName);

      // The return parameter is a custom parameter with mode 3002 whose name equals the call name,
      // ignoring case; it gets no variable and no argument slot, only its own leading placeholder.
      int dataType = param.getType();

      // Return parameters handled differently
      if (param.getMode() == 3002 && argName.equalsIgnoreCase(m_procName)) {
        // Handle boolean emulation
        m_retParam = param;

        // A return of type 2001 is wrapped as from_boolean(...) around the whole call, so the
        // bound result is varchar2 text.
        if (dataType == 2001) {
          // Call boolean emulator
          funcPreCall = "from_boolean(";
          funcPostCall = ")";
          convRequired = true;
        }

        continue;
      } // if

      // Handle boolean support
      if (dataType == 2001) {
        // Create a variable to pass the boolean arguments and
        // convert as necessary
        if (param.getMode() != 3001) {
          // Type 2001 parameters with a mode other than 3001 go through a declared variable; mode
          // 3001 ones stay out of m_convParams and are converted inline as to_boolean(?) in the
          // argument list.
          String paramName = wrapIdentifier(argName);
          String paramType = param.getPLSQLConstrainedType();
          String paramDefault = "to_boolean(?)";

          // Declare param based on it's real type
          callSpec
              .append(paramName + " " + paramType + " := NULL;");

          // Convert input params
          if (param.getMode() != 3002) {

            // Mode 3002 parameters get no input assignment, so their variable starts as NULL.
            inBlock.append(paramName
                + " := " + paramDefault + ";");
          }

          // Convert output params
          outBlock.append("? := from_boolean(" + paramName + ");");

          // The order of m_convParams fixes the order of both the input and the output
          // placeholders of converted parameters.
          m_convParams.add(param);
        }

        // Need to include conversion functions
        convRequired = true;
      } else if (dataType == 2002) {
        // Pass the value through a declared PL/SQL variable
        String paramName = wrapIdentifier(argName);
        // Type 2002 parameters always go through a declared variable, whatever their mode: input
        // assignment unless the mode is 3002, output assignment unless it is 3001.
        String paramType = param.getPLSQLConstrainedType();

        // Declare param based on it's real type
        callSpec
            .append(paramName + " " + paramType + " := NULL;");

        // Convert input params
        if (param.getMode() != 3002) {

          inBlock.append(paramName + " := ?;");
        }

        // Convert output params
        if (param.getMode() != 3001) {
          outBlock.append("? := " + paramName + ";");
        }

        m_convParams.add(param);
      }
    } // while

    // Create call boilerplate functions
    if (convRequired) {
      // TO_BOOLEAN emulates PL/SQL that handles all the
      // 'BOOLEAN'isms like TRUE, T, Y, etc.
      callSpec
          .append("function to_boolean(x varchar2) return boolean is "
              + "l_bool_num number;"
              + "begin "
              + "if x is null then "
              + "return null;" + "else "
              + "begin "
              + "l_bool_num := x;"
              + "if l_bool_num = 0 then "
              + "return FALSE;"
              + "else "
              + "return TRUE;" + "end if;"
              + "exception when others then "
              + "if upper(x) = 'TRUE' or "
              + "upper(x) = 'T' or "
              + "upper(x) = 'YES' or "
              + "upper(x) = 'Y' then "
              + "return TRUE;" + "else "
              + "return FALSE;"
              + "end if;"
              + "end;"
              + "end if;"
              + "end;");

      // FROM_BOOLEAN converts a PL/SQL boolean to 'TRUE' or 'FALSE'
      callSpec
          .append("function from_boolean(x boolean) return varchar2 is "
              + "begin " +
              "if x is null then "
              + "return null;" + "else "
              + "if x then " +
              "return 'TRUE';" + "else"
              + " return 'FALSE';" +
              "end if;" + "end if;"
              + "end;");
    } // if

    // Finish call specification
    callSpec.append("begin ");

    // Add "input" parameter declaration statements
    callSpec.append(inBlock);

    // Add the text that represents our "begin" call statement.

    // Must know if a return statement is part
    if (m_retParam != null) {
      // The return placeholder sits after the inBlock placeholders and before any argument
      // placeholder, which is why binding registers it right after the converted inputs.
      callSpec.append("? := ");
    }
    callSpec.append(funcPreCall);

    if (m_pkgName != null && m_pkgName.length() > 0) {
      callSpec.append(wrapIdentifier(m_pkgName) + ".");
    }
    // For package pkg, function f with return parameter F of type 2001, X of type 2002 mode 3001
    // and Y of another type mode 3001, the text reads: declare "X" <type> := NULL; <helpers> begin
    // "X" := ?; ? := from_boolean("PKG"."F"("X"=>"X", "Y"=>?)); end;
    callSpec.append(wrapIdentifier(m_procName) + "(");

    // i only controls comma placement by counting the arguments written so far.
    int i = 0;
    argNameIter = context.getCustomParameterNames();
    while (argNameIter.hasNext()) {
      String argName = (String)argNameIter.next();
      ExecutionParameter param = context.getCustomParameter(argName);

      // skip the return param, if any...
      if (param == m_retParam) {
        continue;
      }

      String paramName = wrapIdentifier(argName);
      param.getType();

      if (i > 0) {
        callSpec.append(", ");
      } // if

      callSpec.append(paramName);
      callSpec.append("=>");

      // Named notation (name=>value) lets arguments appear in custom parameter order rather than
      // in the order of the PL/SQL signature.
      if (m_convParams.contains(param)) {
        // Converted params are passed through their declared variables
        callSpec.append(paramName);
      } else {
        // Boolean handled special here
        if ((param.getMode() == 3001)
            && (param.getType() == 2001)) {
          callSpec.append("to_boolean(?)");
        } else {
          callSpec.append("?");
        } // if
      } // if

      i++;
    } // while

    callSpec.append(")");

    callSpec.append(funcPostCall);
    callSpec.append("; ");

    // Add "output" parameter declaration statements
    callSpec.append(outBlock);

    // Add end block
    callSpec.append("end;");

    // The full generated block is traced before parsing, so the exact text is available if
    // prepareCall rejects it.
    trace(context, "PLSQLFunction callspec: "
        + callSpec.toString());

    // Attempt to parse text to create callable statement
    CallableStatement callStmt =
        mapConnection.prepareCall(callSpec.toString());

    // Set conversion parameters
    Iterator convIter = m_convParams.iterator();
    // Binding follows the placeholder order in the text: converted inputs, then the return, then
    // the remaining arguments, then converted outputs.
    while (convIter.hasNext()) {
      ExecutionParameter param = (ExecutionParameter)convIter.next();

      if (param.getMode() != 3002) {
        // Bind the input value of each converted param
        position++;
        // In the example above, X is bound at 1, the return is registered at 2, Y is bound at 3
        // and no outputs follow.
        param.setCallableObject(callStmt, position);
      }
    } // while

    if (m_retParam != null) {
      m_retParam.registerCallableOutParameter(callStmt, ++position);
    }

    // Loop through parameters and create binding for each
    argNameIter = context.getCustomParameterNames();

    while (argNameIter.hasNext()) {
      String argName = (String)argNameIter.next();
      ExecutionParameter param = context.getCustomParameter(argName);

      // skip the return param, if any...
      if ((m_retParam == param) || (m_convParams.contains(param))) {
        continue;
      }

      // A parameter with a mode other than 3001 is registered as output and, unless its mode is
      // 3002, also bound as input on the same placeholder.
      if (param.getMode() != 3001) {
        // Create a callable object for each output or return param
        position++;
        param.registerCallableOutParameter(callStmt, position);

        if (param.getMode() != 3002) {
          param.setCallableObject(callStmt, position);
        }
      } else {
        // Input-only parameters must be bound
        position++;
        param.setCallableObject(callStmt, position);
      } // if
    } // while

    // Output conversion params come last, matching the output block
    convIter = m_convParams.iterator();
    while (convIter.hasNext()) {
      ExecutionParameter param = (ExecutionParameter)convIter.next();

      // These positions line up with the ? placeholders in outBlock, which also follow
      // m_convParams order.
      if (param.getMode() != 3001) {
        // Register the output of each converted param
        position++;
        param.registerCallableOutParameter(callStmt, position);
      }
    } // while

    return callStmt;
  } // createCallableStatement

  /**
   * Set the execution parameters values and the execution results based on the
   * the types and values of the out parameters and the return value in the
   * callable statement.
   * @param callStmt the callable statement
   * @param context the operator execution context
   * @return the execution operation result
   */

  private int setExecutionResults(CallableStatement callStmt,
                                  ExecutionContext context)
      throws InfrastructureException, SQLException {
    String argValue = null;
    // Assume some sort of problem
    int _resultNumber = 3;

    // Positions are recomputed here in the same order createCallableStatement used, so both
    // methods must change together.
    int position = 0;
    Iterator convIter = m_convParams.iterator();
    while (convIter.hasNext()) {
      ExecutionParameter param = (ExecutionParameter)convIter.next();

      if (param.getMode() != 3002) {
        // Skip the input positions of converted params
        position++;
      }
    } // while

    if (m_retParam != null) {
      // Read at the position right after the converted inputs, where the return was registered.
      argValue = m_retParam.getCallableObject(callStmt, ++position);
      // set the parameter output value
      m_retParam.setOutputValue(argValue);

      // Map success/failure
      if (argValue != null) {
        // "1", OK and SUCCESS map to 1; "2", OK_WITH_WARNINGS and WARNING map to 2. Names ignore
        // case, but digits must match exactly. Anything else, null, or no return parameter leaves
        // 3.
        if ((argValue.equals("1")) || (argValue.equalsIgnoreCase("OK")) ||
            (argValue.equalsIgnoreCase("SUCCESS"))) {
          _resultNumber = 1;
        } else if ((argValue.equals("2")) ||
            (argValue.equalsIgnoreCase("OK_WITH_WARNINGS")) ||
            (argValue.equalsIgnoreCase("WARNING"))) {
          _resultNumber = 2;
        } // if-else-if
      } // if
    }

    // Loop through parameters and create binding for each
    Iterator argNameIter = context.getCustomParameterNames();

    // Return does not have index, so must account for
    int i = 1;
    // i counts the non-converted, non-return arguments from 1, so the k-th such argument is read
    // at position + k, matching its bind position.
    while (argNameIter.hasNext()) {
      String argName = (String)argNameIter.next();
      ExecutionParameter param = context.getCustomParameter(argName);

      if (	// skip the return param, if any...
    	  (m_retParam == param) || 
    	  	// skip the Converted Parameters...
    	  	(m_convParams.contains(param))
    	 ) {
    	// Do not increment count of positional params for the return parameter or the
    	// Converted Parameter which have already been processed
        continue;
      }

      if (param.getMode() != 3001) {
        // Read the value of each output param
        argValue = param.getCallableObject(callStmt, position + i);
        param.setOutputValue(argValue);
      } 
      i++;
    } // while

    // Set conversion params
    position += i-1;
    // position += i-1 moves past those arguments. In the earlier example, position is 2 after the
    // return, Y lies at 3 and i ends at 2, so position becomes 3 and converted outputs are read
    // from 4 on.
    convIter = m_convParams.iterator();
    while (convIter.hasNext()) {
      ExecutionParameter param = (ExecutionParameter)convIter.next();

      if (param.getMode() != 3001) {
        // Read the output value of each converted param
        position++;
        argValue = param.getCallableObject(callStmt, position);
        param.setOutputValue(argValue);
      }
    } // while
    return _resultNumber;
  }

  /**
   * Reads a configuration parameter for a database store.
   * @param context a job execution context
   * @param _storeUOID the uoid of the store
   * @param parameter a store parameter name
   * @exception InfrastructureException
   * @return <code>String</code> parameter value
   */

  private String getStoreParameter(ExecutionContext context, String _storeUOID,
                                   String parameter)
      throws InfrastructureException {
    Store _store = context.getStore(_storeUOID);
    String _parameterValue = _store.getParameter(parameter);

    return _parameterValue;
  } // getStoreParameter

  /**
   * Escapes al single quotes in input text
   */

  private String escapePLSQL(String source) {
    if (source == null) {
      return "";
    }

    StringBuffer _sb = new StringBuffer(source);

    // Walks backwards so that inserting a quote before index i never shifts characters not yet
    // visited; for example, it's becomes it''s. Null input yields an empty string.
    for (int i = _sb.length() - 1; i >= 0; i--) {
      char _ch = _sb.charAt(i);

      switch (_ch) {
      case '\'':
        _sb.insert(i, '\'');
        break;

      default:
        // do nothing
      } // switch

    } // for

    return _sb.toString();
  } // escapePLSQL

  /**
   * Internal tracing routine.
   */

  private void trace(ExecutionContext context, Exception e) {
    try {
      // Tracing failures, including Errors, are swallowed so tracing never affects the job
      // outcome.
      context.trace(e);
    } catch (Throwable t) {
      // Ignore tracing exceptions
    } // try-catch
  } // trace

  /**
   * Internal tracing routine.
   */

  private void trace(ExecutionContext context, String s) {
    try {
      context.trace(s);
    } catch (Throwable t) {
      // Ignore tracing exceptions
    } // try-catch
  } // trace

  private static String wrapIdentifier(String identifier) {
    if (identifier == null || identifier.length() == 0) {
      return "\"NULL\"";
    }
    // Upper-cases the name, doubles embedded double quotes and wraps the result in quotes, so a"b
    // becomes "A""B"; null or empty gives the quoted word NULL.
    return "\"" + replace(identifier.toUpperCase(), "\"", "\"\"") + "\"";
  }

  private static String replace(String text, String key, String value) {
    StringBuffer result = new StringBuffer(4000);
    int keyLen = key.length();
    int start = 0;
    int found = text.indexOf(key, start);
    // Copies the text between matches and substitutes value for each non-overlapping key, scanning
    // on from the end of the last match; replacing " with "" in A"B gives A""B.
    while (found >= 0) {
      result.append(text.substring(start, found));
      result.append(value);
      start = found + keyLen;
      found = text.indexOf(key, start);
    }
    result.append(text.substring(start));
    return result.toString();
  }

  // Member data

  private String m_pkgName = null;

  /**
   * Set by createCallableStatement and used there to pick out the return parameter by name.
   */
  private String m_procName = null;

  private WarehouseObject m_execObject = null;

  private ExecutionContext m_context = null;
  
  /**
   * Package-private so AbortThread can cancel it; it keeps referring to the last statement after
   * close.
   */
  volatile CallableStatement m_callStmt = null;

  /**
   * Non-null after the first abort, which stops later abort calls from starting another thread.
   */
  private Thread m_abortThread = null;

  /**
   * Parameters passed through declared PL/SQL variables, in custom parameter order; both
   * createCallableStatement and setExecutionResults derive placeholder positions from this order.
   */
  private List m_convParams = new ArrayList();

  /**
   * Set by createCallableStatement when a return parameter is found; null means the block has no
   * leading "? := " placeholder.
   */
  private ExecutionParameter m_retParam = null;

} ; // NativePLSQLFunctionOperator
