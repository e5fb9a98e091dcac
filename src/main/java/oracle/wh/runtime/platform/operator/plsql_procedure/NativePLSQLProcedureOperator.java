/*
 * Runs a PL/SQL procedure or function for a warehouse task by generating one anonymous block and
 * executing it over a JDBC connection. execute reads connection settings from a store and opens
 * the connection. It then asks createCallableStatement to build and bind the block, runs it, and
 * lets setExecutionResults copy OUT values back to the parameters before committing or rolling
 * back and reporting a result pair. The building and reading methods share m_convParams and
 * m_retParam, and both must number bind positions in the same order: declared-variable inputs, the
 * return slot, the call arguments, then declared-variable outputs. abort runs on another thread
 * and cancels the statement held in m_callStmt.
 */
package oracle.wh.runtime.platform.operator.plsql_procedure;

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
 * This class executes a PL/SQL procedure or function through an
 * anonymous PL/SQL block.
 **/
public final class NativePLSQLProcedureOperator implements NativeOperator,
  Recoverable
{
  /**
   * Construct the operator
   **/
  public NativePLSQLProcedureOperator()
  {
  }

  /**
   *
   * Execute the task
   **/
  public void execute(ExecutionContext context) throws InfrastructureException
  {
    // Kept in a field so that abort, which receives no context, can report when cancellation does
    // not finish in time.
    m_context = context;

    // Nothing is reported once an abort has been requested; a retry
    // response to a reported error runs the loop again
    while (!context.isAbortRequested())
    {
      // Both result codes start at 3 and become 1 only once the call and the copying of results
      // have succeeded; a failure before that point that is not retried reports the starting
      // values.
      int taskInstResultId = 3;
      int scenStepResultId = 3;

      try
      {
        // We anticipate that connection string related parameters can be
        // overridden by a store parameter
        String NetServiceName = null, Host = null, Port = null, Service = null,
          Schema = null;
        // No store property supplies UserName, so it always reaches the connection factory as
        // null.
        String UserName = null;
        String Password = null;

        // get the execution object
        m_execObject = context.getExecutionObject();

        // if executing task - then get store obj uoid from sys level
        String storeUOID = context.getSystemParameterValue("odb_store_uoid");

        // otherwise take the store of the execution object
        if ((m_execObject != null)
          && ((storeUOID == null) || (storeUOID.length() == 0)))
        {
          // Reached only when the system parameter is null or empty and an execution object
          // exists.
          storeUOID = m_execObject.getStore().getUoid();
        }

        // if a store is known - read the connection parameters from it
        if ((storeUOID != null) && (storeUOID.length() > 0))
        {
          // override parameters with the store properties
          NetServiceName =
            getStoreParameter(context, storeUOID, "NetServiceName");
          Host = getStoreParameter(context, storeUOID, "Host");
          Port = getStoreParameter(context, storeUOID, "Port");
          Service = getStoreParameter(context, storeUOID, "Service");
          Schema = getStoreParameter(context, storeUOID, "Schema");
          Password = getStoreParameter(context, storeUOID, "Password");    
        }

        // JDBC connection will be open with the context
        // given Oracle client session alias
        String lConnectionAlias =
          (new StringBuffer()).append(Long.toString(context.getAuditId()))
            .append(" [").append(context.getTaskName()).append("]").toString();
        
        // open client side oracle connection from the factory
        Connection lConnection =
          DatabaseConnectionFactory.open(NetServiceName, Host, Port, Service,
            Schema, UserName, Password, lConnectionAlias);
        
        // A failure to enable runtime roles, of any kind, is ignored and the call goes ahead
        // without them.
        try {
          DatabaseConnectionFactory.enableRuntimeRoles(lConnection, Schema);
        }
        catch (Exception e){
    	  // If RuntimeRoleNotFound, continue execution.
        }

        // This outer try makes sure the connection is closed on every path, including the retry
        // continue below, whose jump runs this finally before the loop starts again.
        try
        {
          // Connected - run CallableStatement with PL/SQL code
          try
          {
            // Stored in a field so that abort can cancel it from another thread while execute is
            // blocked in the call.
            m_callStmt = createCallableStatement(lConnection, context);

            try
            {
              // OUT values are read before the commit, so a failure while reading them still leads
              // to a rollback.
              // An abort that arrived before the statement existed skips the call
              synchronized (this)
              {
                if (m_abortThread != null)
                  return;
              }
              m_callStmt.execute();
              setExecutionResults(m_callStmt, context);

              // do the commit of the DML before report step final result
              lConnection.commit();

              // if everything has gone OK - set the results
              taskInstResultId = 1;
              scenStepResultId = 1;
            }
            catch (SQLException e)
            {
                //PLSQL error with full stack trace 
                e.fillInStackTrace();
                
                // do rollback, message will be reported and exception thrown
                try
                {
                  // Undoes any DML that the block performed before the error.
                  lConnection.rollback();
                }
                catch (SQLException internalE)
                {
                    // don't report internal exception -- it would mask the original one
                }
                
                // Rethrown so that the enclosing catch reports the error and decides whether to
                // retry.
                throw e;
                          
            }
            finally
            {
              // Free the resources from the CallableStatement
              if (null != m_callStmt)
              {
                try
                {
                  // Closed in the finally block so the statement is released after success and
                  // after failure alike; a close failure is ignored so that it cannot replace the
                  // original error.
                  m_callStmt.close();
                }
                catch (Exception e)
                {
                  // Close should not produce the error message at this point
                }
              }

            }
          }
          catch (SQLException e)
          {
            // A retry response runs the task again, anything else
            // ends it with the current result.
            switch (context.reportMessage(7003, e))
            {
            // A 22001 response restarts the while loop once the connection is closed, so the
            // statement is built from scratch; the abort check runs again first.
            case 22001:
            continue;
            default:
            // Any other response leaves the result codes at their failure values and falls through
            // to the result report.
            break;
            }
          }
        }
        finally
        {
          // close client side oracle connection from the factory
          try
          {

            // Close failures are ignored so they never hide the outcome that is about to be
            // reported.
            DatabaseConnectionFactory.close(lConnection);

          }
          catch (SQLException sqlE)
          {
          }

        }

      }
      // report connection error to all receivers
      catch (SQLException e)
      {
        // Catches SQLExceptions raised outside the statement block, such as a failure to open the
        // connection, and handles them the same way as a statement error.
        final int responseCode = context.reportMessage(7003, e);
        switch (responseCode)
        {
        case 22001:
        continue;
        default:
        break;
        }

      }

      // Report the Step execution results
      context.reportExecutionResult(scenStepResultId, taskInstResultId);
      // Leaves the loop after the single report; only the retry branches go round again.
      break;
    }
  }

  /**
   *
   * Abort the running statement
   *
   */
  public synchronized void abort()
  {
    // Any failure while aborting is swallowed, so abort never throws to its caller.
    try
    {
      // Only the first call starts a cancel thread; later calls find the field already set and do
      // nothing.
      if (m_abortThread == null)
      {
        // use nested thread - cancelling the statement may block

        m_abortThread = new Thread()
        {
          public void run()
          {
            try
            {
              // m_callStmt stays null until execute has built the statement, and in that case
              // there is nothing to cancel.
              if (m_callStmt != null)
                m_callStmt.cancel();
            }
            catch (Throwable t1)
            {
              // the statement may already have been closed
            }
          }
        };

        m_abortThread.start();

        // The join waits at most 5000 ms, so abort returns within about five seconds even when
        // cancel blocks; the cancel thread keeps running after that.
        try
        {
          // wait reasonable number of seconds for cancel to complete
          m_abortThread.join(5000);
        }
        catch (Exception t1)
        {
        }

        // A thread that is still alive after the wait means cancel did not finish, and this is
        // reported as message 7001 through the context that execute saved.
        if (m_abortThread.isAlive())
        {
          m_context.reportMessage(7001, "CannotAbortPLSQLRPE2234");
        }

      }
    }
    catch (Exception t)
    {
    }
  }

  /**
   *
   * Build the anonymous PL/SQL block calling the procedure and bind its
   * parameters
   */
  private CallableStatement createCallableStatement(Connection
    mapConnection, ExecutionContext context) throws InfrastructureException,
    SQLException
  {
    // System level parameters have precedence; otherwise the names are
    // taken from the library object being executed
    m_pkgName = context.getSystemParameterValue("package_name");
    m_procName = context.getSystemParameterValue("procedure_name");

    // When procedure_name is absent and the execution object is a LibraryProcedure or
    // LibraryFunction, that object's name becomes the routine, and a LibraryPackage parent
    // replaces any package_name value.
    if ((m_procName == null || m_procName.length() == 0)
        && m_execObject != null && (
          m_execObject.getTypeName().equalsIgnoreCase("LibraryProcedure") ||
          m_execObject.getTypeName().equalsIgnoreCase("LibraryFunction")
        ))
    {
      m_procName = m_execObject.getName();
      WarehouseObject _libObject = m_execObject.getParentObject();
      if (_libObject != null && _libObject.getTypeName()
          .equalsIgnoreCase("LibraryPackage"))
      {
        m_pkgName = _libObject.getName();

      }

    }
    // Executing a LibraryPackage object itself fills in only the package name; without
    // procedure_name, wrapIdentifier turns the missing routine name into "NULL".
    if ((m_pkgName == null || m_pkgName.length() == 0)
        && m_execObject != null &&
          m_execObject.getTypeName().equalsIgnoreCase("LibraryPackage") )
    {
      m_pkgName = m_execObject.getName();
    }

    // The block is assembled in this order: declare, variable declarations, optional helper
    // functions, begin, input assignments, the call in named notation, output assignments, end.
    StringBuffer callSpec = new StringBuffer(1024);
    StringBuffer inBlock = new StringBuffer(1024);
    StringBuffer outBlock = new StringBuffer(1024);
    
    String funcPreCall = "",funcPostCall = "";
  
    int position = 0;
    boolean convRequired = false;
    m_convParams.clear();

    
    callSpec.append("declare ");
    // declare variables to hold the values of converted parameters
    for (java.util.Iterator _customParametersNames =
           context.getCustomParameterNames();
         _customParametersNames.hasNext(); )
    {
      // The iteration order of the custom parameter names fixes the order of m_convParams and
      // therefore every bind position; the later loops over the same names rely on getting the
      // same order.
      String _customParameterName =
        (String)_customParametersNames.next();
      ExecutionParameter _customParameter =
        context.getCustomParameter(_customParameterName);

      // Find SQL type
      int jdbcType = _customParameter.getType();
      
      // The return parameter is the mode 3002 parameter named as the called routine; it gets no
      // variable and no argument, only the leading '? := ' (a boolean through from_boolean).
      if (_customParameter.getMode() == 3002 &&
          _customParameterName.equalsIgnoreCase(m_procName))
      {
        m_retParam = _customParameter;
        if (jdbcType == 2001)
        {
          funcPreCall = "from_boolean(";
          funcPostCall = ")";
          convRequired = true;
        }
        continue;
      }

      // Detect boolean type
      if (jdbcType == 2001)
      {
        // IN parameters are converted directly in the call
        if (_customParameter.getMode() != 3001)
        {
          // Only booleans whose mode is not 3001 need a variable; the value is bound as text and
          // converted by the to_boolean and from_boolean helpers declared below.
          String _paramName = wrapIdentifier(_customParameterName);
          String _paramType = _customParameter.getPLSQLConstrainedType();
          String _paramDefaultVal = "to_boolean(?)";
          
          callSpec.append(
            _paramName + " " + _paramType + " := NULL;");
  
          // If not a pure out parameter
          if (_customParameter.getMode() != 3002)
          {
            // provide the in value
            inBlock.append(_paramName  + " := " + _paramDefaultVal + ";");
          }

          // take the value back
          outBlock.append("? := from_boolean(" + _paramName + ");");
          
          m_convParams.add(_customParameter);
        }
        
        // Set for every boolean, including those with mode 3001 that are converted inline in the
        // argument list, so the helper functions are declared whenever any boolean is present.
        convRequired = true;
      }
      // types passed through a PL/SQL variable
      else if (jdbcType == 2002)
      {
        // Obtain the corresponding variable name in PLSQL
        String _paramName = wrapIdentifier(_customParameterName);
      
        // Find SQL type
        String _sqlCompilantType = _customParameter.getPLSQLConstrainedType();
      
        // Every 2002 parameter, whatever its mode, goes through a declared variable of its
        // constrained PL/SQL type and is added to m_convParams.
        callSpec.append(
          _paramName + " " + _sqlCompilantType + " := NULL;");

        // If not a pure out parameter
        if (_customParameter.getMode() != 3002)
        {
          inBlock.append(_paramName  + " := ?;");
        }
        
        // If not a pure in parameter
        if (_customParameter.getMode() != 3001)
        {
          outBlock.append("? := " + _paramName + ";");
        }
              
        m_convParams.add(_customParameter);
      }
    }
    
    // to_boolean maps NULL to NULL. Numeric text gives FALSE when zero and TRUE otherwise, and
    // other text gives TRUE only for TRUE, T, YES or Y in any case, so '0' gives FALSE, '2' gives
    // TRUE and 'no' gives FALSE. from_boolean returns 'TRUE', 'FALSE' or NULL.
    if (convRequired){
      callSpec.append(
          "function to_boolean(x varchar2) return boolean "+
          "is l_bool_num number;"+
          "begin "+
            "if x is null then return null;"+
            "else begin l_bool_num := x;"+
              "if l_bool_num = 0 then return FALSE;" +
              "else return TRUE;end if;"+
            "exception when others then "+
              "if upper(x) = 'TRUE' or upper(x) = 'T' or upper(x) = 'YES' or upper(x) = 'Y' "+
              "then return TRUE;"+
              "else return FALSE;"+
              "end if;"+
            "end;"+
            "end if;"+
          "end;");
              
      callSpec.append(
          "function from_boolean(x boolean) return varchar2 "+
          "is begin "+
            "if x is null then return null;"+
            "else if x then return 'TRUE';"+
            "else return 'FALSE';" +
            "end if;end if;"+
          "end;");
      
    }
    
    // The input assignments run before the call, so the declared variables hold the bound values
    // when they are passed.
    callSpec.append("begin ");
    callSpec.append(inBlock);
    
    // When m_retParam is set, the function result is assigned through a '?' that comes after the
    // input assignments and before every call argument.
    if (m_retParam != null)
      callSpec.append("? := ");
        
    callSpec.append(funcPreCall);
    // generate invocation code
    if (m_pkgName != null && m_pkgName.length() > 0)
      callSpec.append(wrapIdentifier(m_pkgName) + ".");
  
    // Names are upper-cased and double-quoted, so pkg_a and run_it produce "PKG_A"."RUN_IT"(.
    callSpec.append(wrapIdentifier(m_procName) + "(");

    // Add the actual calling parameters in named notation
    
    int i = 0;
    // Named notation (formal=>actual) means the argument order need not match the routine's
    // declaration; a converted parameter passes its declared variable, whose quoted name is the
    // same as the formal name.
    for (java.util.Iterator _customParameters =
           context.getCustomParameterNames();
            _customParameters.hasNext(); )
    {
      String _customParameterName = (String)_customParameters.next();
      ExecutionParameter _customParameter =
        context.getCustomParameter(_customParameterName);

      if (_customParameter == m_retParam)
        continue;
      
      // Set the IN variable(s) for the procedure
      String _paramName = wrapIdentifier(_customParameterName);
      int jdbcType = _customParameter.getType();
      if (i > 0)
        callSpec.append(", ");
      
      callSpec.append(_paramName);
      callSpec.append("=>");
      
      // Booleans with mode 3001 are not in m_convParams and convert their bound text inline with
      // to_boolean(?).
      if (m_convParams.contains(_customParameter))
        callSpec.append(_paramName);
      else
        if (_customParameter.getMode() == 3001 &&
            _customParameter.getType() == 2001 )
          callSpec.append("to_boolean(?)");
        else
          callSpec.append("?");
      
      ++i;
    }

    callSpec.append(")");
    callSpec.append(funcPostCall);
    callSpec.append("; ");
    callSpec.append(outBlock);
    
    int outputParameterCount = 0;
    callSpec.append("end;");

    // The complete block text is traced before it is prepared.
    trace(context, "PLSQLFunction callspec: " + callSpec.toString());

    // Create the function call prepared statement
    CallableStatement callStmt = 
        mapConnection.prepareCall(callSpec.toString());
      


    // Set the parameters for the function call
    
    Iterator itor = m_convParams.iterator();
    // Bind positions follow the order in which the '?' markers appear in the text. For example, A
    // (type 2002, mode neither 3001 nor 3002), B (an ordinary 3001 parameter) and C (type 2001,
    // mode 3002) give begin "A" := ?; "PROC"("A"=>"A", "B"=>?, "C"=>"C"); ? := "A";? :=
    // from_boolean("C"); end; so A's input is position 1, B is 2, A's output is 3 and C's output
    // is 4.
    while (itor.hasNext())
    {
      ExecutionParameter customParameter = 
        (ExecutionParameter)itor.next();
      
      // Set the input values of the declared variables
      if (customParameter.getMode() != 3002)
      {
        ++position;
        // These positions are the input '?' markers of the inBlock assignments, taken in
        // m_convParams order.
        customParameter.setCallableObject(callStmt, position);    
      }
    }
   
    // If RETURN is in use.
    if (m_retParam != null)
    {
      m_retParam.registerCallableOutParameter(callStmt, ++position);
    }
    
    // Each non-converted argument owns one '?' in the call. Parameters not in mode 3001 are
    // registered as outputs, and those not in mode 3002 also receive their input value at the same
    // position.
    for (java.util.Iterator _customParameters =
           context.getCustomParameterNames();
            _customParameters.hasNext(); )
    {
      String _customParameterName = (String)_customParameters.next();
      ExecutionParameter _customParameter =
        context.getCustomParameter(_customParameterName);

      if (m_retParam == _customParameter ||
          m_convParams.contains(_customParameter))
        continue;
      
      // Set the output variables
      if (_customParameter.getMode() != 3001)
      {
        ++position;
        _customParameter.registerCallableOutParameter(callStmt, position);
        
        if ( _customParameter.getMode() != 3002 )
        {
          _customParameter.setCallableObject(callStmt, position);
        }

      }
      // Input variable
      else
      {
        // Set the IN variable(s) for the procedure
        ++position;
        _customParameter.setCallableObject(callStmt, position);
      }

    }
    
    // the out values of the declared variables follow the call
    itor = m_convParams.iterator();
    // The output assignments in outBlock come after the call, so converted outputs take the last
    // positions.
    while (itor.hasNext())
    {
      ExecutionParameter customParameter = 
        (ExecutionParameter)itor.next();
      
      // Set the output variables
      if (customParameter.getMode() != 3001)
      {
        ++position;
        customParameter.registerCallableOutParameter(callStmt, position);    
      }
    }

    return callStmt;
  }

  /**
   *
   * Obtain results of a Stored Procedure
   */
  private void setExecutionResults(CallableStatement callStmt, ExecutionContext context) throws InfrastructureException,
    SQLException
  {
    // skip the input values of the declared variables
    int position = 0;
    // Mirrors the binding order of createCallableStatement by first counting the positions used by
    // converted inputs, so that the call-argument positions line up.
    Iterator itor = m_convParams.iterator();
    while (itor.hasNext())
    {
      ExecutionParameter customParameter = 
        (ExecutionParameter)itor.next();      
      if (customParameter.getMode() != 3002)
      {
        ++position;
      }
    }

    // the return value comes right after the converted inputs
    if (m_retParam != null)
      m_retParam.setOutputValue(m_retParam.getCallableObject(callStmt, ++position));
    
    // i counts every non-converted argument, including mode 3001 ones, because each owns a
    // position. In the example B is mode 3001, so nothing is read, i becomes 2 and position ends
    // as 1 + 1 = 2.
    int i = 1;
    for (java.util.Iterator _customParameters =
           context.getCustomParameterNames();
            _customParameters.hasNext(); )
    {
      String _customParameterName = (String)_customParameters.next();
      ExecutionParameter _customParameter =
        context.getCustomParameter(_customParameterName);

      if (m_retParam == _customParameter || 
          m_convParams.contains(_customParameter))
      {
        continue;
      }
      
      // Read the output variables
      if (_customParameter.getMode() != 3001)
      {
        String _paramValue =
          _customParameter.getCallableObject(callStmt,
            i + position);
        _customParameter.setOutputValue(_paramValue);
      }

      ++i;

    }

    // position of the last parameter of the call
    position += i-1;

    // Converted outputs follow in m_convParams order, so in the example A is read from 3 and C
    // from 4; each value comes back as a String and is stored with setOutputValue.
    itor = m_convParams.iterator();
    while (itor.hasNext())
    {
      ExecutionParameter customParameter = 
        (ExecutionParameter)itor.next();      
      // Read the output values of the declared variables
      if (customParameter.getMode() != 3001)
      {
        ++position;
        String _paramValue =
          customParameter.getCallableObject(callStmt,
            position);
        customParameter.setOutputValue(_paramValue);
      }
    }

  }

  /**
   *
   * retrieve a parameter value from specified store
   */
  private String getStoreParameter(ExecutionContext context, String _storeUOID, String parameter)
    throws InfrastructureException
  {
    // get store object
    Store _store = context.getStore(_storeUOID);

    // Get store parameter
    String _parameterValue = _store.getParameter(parameter);

    return _parameterValue;
  }

  /**
   *
   * Doubles the single quotes of a string for a PL/SQL literal
   */
  private String escapePLSQL(String source)
  {
    if (source == null)
      return "";

    StringBuffer _sb = new StringBuffer(source);

    // Scans from the end, so each inserted quote lands at an index that has already been processed
    // and is not doubled a second time; O'Neil becomes O''Neil.
    for (int i = _sb.length() - 1; i >= 0; i--)
    {
      char _ch = _sb.charAt(i);
      switch (_ch)
      {
        // insert quotation char if it occurs in the string
        case '\'':
        {
          _sb.insert(i, '\'');
          break;
        }
      }
    }

    return _sb.toString();
  }

  /**
   the following trace() methods protect from failure of context.trace()
   */
  private void trace(ExecutionContext context, Exception e){

    try
    {
      context.trace(e);

    }
    // we do not need to interrupt the current execution by this
    catch(Throwable t){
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
      // we do not need to interrupt the current execution by this
    }
  }
  /**
   * Encloses the upper-cased identifier with quote marks (").
   */
  private static String wrapIdentifier(String identifier)
  {
    // Embedded double quotes are doubled after upper-casing, so my"x becomes "MY""X"; a null or
    // empty name yields the quoted identifier "NULL".
    return (identifier != null && identifier.length() != 0) ? ("\"" +
      replace(identifier.toUpperCase(), "\"", "\"\"") + "\"") : "\"NULL\"";
  }

  /**
   * Replace all occurrences of a key with a specified value.
   */
  private static String replace(String text, String key, String value)
  {
    StringBuffer result = new StringBuffer(4000);
    int keyLen = key.length();
    int start = 0;
    int found = text.indexOf(key, start);

    // Appends the text up to each match followed by the replacement, then the tail after the last
    // match; with key " and value "", a"b gives a""b.
    while (found >= 0)
    {
      result.append(text.substring(start, found));
      result.append(value);
      start = found + keyLen;
      found = text.indexOf(key, start);
    }

    result.append(text.substring(start));
    return result.toString();
  }

  // Package and procedure to call
  private String m_pkgName = null;
  private String m_procName = null;

  /**
   * Read at the start of each execute; supplies the store and, when the system parameters are
   * absent, the routine and package names.
   */
  private WarehouseObject m_execObject = null;

  // Local copy of external context
  private ExecutionContext m_context = null;

  // JDBC SQL statement
  volatile CallableStatement m_callStmt = null;

  // Abort thread
  private Thread m_abortThread = null;
  
  /**
   * Parameters passed through declared PL/SQL variables, in custom-parameter order;
   * createCallableStatement fills the list and setExecutionResults walks it, so both must see the
   * same contents.
   */
  private List m_convParams = new ArrayList();
  // Return value parameter
  private ExecutionParameter m_retParam = null;

}
