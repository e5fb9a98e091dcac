/*
 * Runs a stored mapping procedure on a target database by generating an anonymous PL/SQL block,
 * executing it, and handing the return code and OUT values back to the ExecutionContext. execute
 * reads connection settings from the execution object's store and opens a connection. It has
 * createCallableStatement build and prepare the block, runs it, reads results through
 * setExecutionResults, maps the return code to a result number, and always closes the connection.
 * The running statement is kept in a field so that abort, called from another thread, can cancel
 * it. In recovery mode, executionFinished checks the audit table first, and a run already recorded
 * as finished is skipped.
 */
package oracle.wh.runtime.platform.operator.plsql;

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


/**
 * Runs a PL/SQL mapping procedure through an anonymous PL/SQL block.
 * See createCallableStatement for the sequence of steps followed to
 * generate the block and the form of parameter passing used in it.
 */
public final class NativePLSQLOperator implements NativeOperator,
        Recoverable {

    // Runs the mapping procedure and reports its result
    public void execute(ExecutionContext context) throws InfrastructureException {
		// Kept in a field because abort takes no context but must report through it.
		m_context = context;
		//--------------------------------------------------
        // recovery mode logic
        //--------------------------------------------------
        // In recovery mode, skip the run if this execution
        // had already completed
		if(context.inRecoveryMode()) {
			// True when the audit row for this audit id has a nonzero status; in that case nothing
			// is run or reported again.
			if(executionFinished(context)) {
				context.trace("Native PLSQL Operator recovery complete because execution had previously completed");
				return;
			} else {
				context.trace("Native PLSQL Operator recovery starting");
			}
		}

        // Connect to the target database and execute the stored procedure

        //  Get connection Info
        String execStoreUoid = context.getExecutionObject().getStore().getUoid();
        // Connection details come from the store attached to the execution object, fetched again
        // from the context by its uoid.
        Store store = context.getStore(execStoreUoid);

        String tnsName =  store.getParameter("NetServiceName");
        String host    =  store.getParameter("Host");
        String port    =  store.getParameter("Port");
        String service =  store.getParameter("Service");
        String schema  =  store.getParameter("Schema");
        String passwd  =  store.getParameter("Password");
        Connection mapConnection = null;

		try {
            // Label passed with the connection; audit id 42 and task LOAD give "42 [LOAD]".
            String component =
                new StringBuffer()
                .append(Long.toString(context.getAuditId()))
                .append(" [")
                .append(context.getTaskName())
                .append("]")
                .toString();
            // Any failure while opening is caught below and reported, which leaves mapConnection
            // null and skips the whole run.
            mapConnection =
                DatabaseConnectionFactory.open(
                    tnsName,
                    host,
                    port,
                    service,
                    schema,
                    null,
                    passwd,
                    component);

        } catch(Exception except) {
            context.reportMessage(
                        7003,
                        except);
		}
		
       // The mapConnection is null if opening it failed,
       // so we don't try to execute the map in this case
       if (mapConnection != null)
       {
    	   try
    	   {

    		   // Results to report to the ExecutionContext API
    		   int resultNumber = 3;
    		   // Replaced by the procedure's return value on success or by the database error code
    		   // on an SQLException.
    		   int resultCode   = -1;


    		   //-----------------------------
    		   // call the procedure
    		   //-----------------------------
    		   try
    		   {
    			   // create the PL/SQL call spec and keep it so that abort can cancel it
    			   m_callStmt = createCallableStatement(mapConnection, context);

    			   // The inner finally closes the statement whether execution or result reading
    			   // succeeds, while SQLExceptions still reach the outer catch; close errors are
    			   // dropped so they cannot hide the original one.
    			   try 
    			   {

    				   // An abort that arrived before the statement existed skips the map
    				   synchronized (this) {
    					   if (m_abortThread != null)
    						   return;
    				   }
    				   // Execute the map
    				   m_callStmt.execute();

    				   // The trace helper swallows every Throwable, so a tracing failure never
    				   // stops the run.
    				   trace(context,new StringBuffer()
                                 .append("PL/SQL Mapping completed auditId=")
                                 .append(context.getAuditId())
                                 .toString());

    				   // get the return code and the results
    				   trace(context,new StringBuffer()
                                 .append("Started Get Execution Results auditId=")
                                 .append(context.getAuditId())
                                 .toString());

    				   // Must run before the finally closes the statement, because it reads the
    				   // bound OUT values from it.
    				   resultCode = setExecutionResults(m_callStmt, context);

    				   trace(context,new StringBuffer()
                                 .append("Completed Get Execution Results auditId=")
                                 .append(context.getAuditId())
                                 .toString());
    				   

    				   // Return 0 maps to 1 and return 2 maps to 2; any other code, for example 1
    				   // or -5, maps to 3.
    				   switch(resultCode)
    				   {
    				   case 0:
    					   resultNumber = 1;
    					   break;
    				   case 2:
    					   resultNumber = 2;
    					   break;
    				   default:
    					   resultNumber = 3;
    					   break;
    				   }
    			   }
    			   finally 
    			   {
    				   if (m_callStmt != null)
    				   {
    					   try { m_callStmt.close(); }
    					   catch(Exception e) {}
    				   }    
    			   }
    		   }
    		   catch(SQLException except)
    		   {
    			   // The database's vendor error code becomes the reported code, and the result
    			   // number keeps its initial 3.
    			   resultCode = except.getErrorCode();
    			   context.reportMessage(
    					   7003,
    					   except);
    		   }
    		   trace(context,new StringBuffer()
                         .append("Started Report Execution Results auditId=")
                         .append(context.getAuditId())
                         .toString());
    		   // Reached on both the success and the SQLException paths, but not when an
    		   // InfrastructureException propagates.
    		   context.reportExecutionResult(resultNumber, resultCode);
    		   trace(context,new StringBuffer()
                         .append("Completed Report Execution Results auditId=")
                         .append(context.getAuditId())
                         .toString());
    		   

    	   } finally {
    		   try {
    			   // Runs whenever the connection was opened, including when the call or the
    			   // reporting threw.
    			   DatabaseConnectionFactory.close(mapConnection);
    		   }
    		   catch(Exception except)
    		   {
    			   context.reportMessage(
    					   7003,
    					   except);
    		   }
    	   }
       }

    }

    // Aborts the execution of this native operator.
    public synchronized void abort() {

		// The method is synchronized and checks m_abortThread, so only the first call starts a
		// cancel thread; later calls do nothing.
		try {

			if(m_abortThread==null) {

				// Cancel the running statement in a separate thread,
				// waiting at most five seconds for it
				m_abortThread= new Thread() {
					// Reads m_callStmt when it runs, so if execute has not yet created the
					// statement there is nothing to cancel.
					public void run() {

						try {
							if(m_callStmt != null) {
								m_callStmt.cancel();
							}
						}
						catch(Throwable t) {
						}
					}
				};

				m_abortThread.start();
	            // The join waits at most 5000 ms, and any exception from it is ignored.
	            try { m_abortThread.join(5*1000);} catch(Exception e){};
				// A thread still alive after the wait means cancel did not return within five
				// seconds.
				if(m_abortThread.isAlive()) {
					m_context.reportMessage(
							7001,
							"CannotAbortPLSQLRPE2234");

				}
			}
		}
		catch(Exception e){};

    }
    

    // Creates and Registers the CallableStatement needed to
    // interact with the remote database
    private CallableStatement createCallableStatement(
				Connection mapConnection,
				ExecutionContext context) throws InfrastructureException, SQLException {
    	
        // ----------------------------------------
        // 1. Declare anonymous PLSQL block
        // ----------------------------------------
    	//    declare
    	//      mapenv wb_rt_mapaudit.wb_rt_name_values;
    	//      param1 CHAR := wb_rt_task_variable.get_value(5);
    	//    begin    	
    	
    	String mapEnv   = "$MAP_ENV$";
    	// Used as the qualifier of the procedure, so the call reads "MAPNAME"."PROCNAME"(...).
    	String mapName  = context.getExecutionObject().getName();
    	String procName = context.getSystemParameterValue("procedure_name");
    	
    	// The finished text has the shape: declare "$MAP_ENV$" wb_rt_mapaudit.wb_rt_name_values;
    	// "P1" type := conv; begin ...env entries... ? := "MAP"."PROC"(p_env=>"$MAP_ENV$",
    	// "P1"=>"P1"); ? := conv("P1"); end;
    	StringBuffer callSpec = new StringBuffer(1024);
    	
    	callSpec.append("declare ");
    	
    	// mapEnv parameter
    	callSpec.append(wrapIdentifier(mapEnv) + " wb_rt_mapaudit.wb_rt_name_values;");

    	// Define each parameter, assigning values already supplied
    	Iterator argNameIter = context.getCustomParameterNames();
		// Each custom parameter becomes a local variable. It is initialised from
		// wb_rt_task_variable.get_value with the parameter's audit id and wrapped in that
		// parameter's own to-PL/SQL conversion expression.
		while (argNameIter.hasNext())
		{
			String argName = (String)argNameIter.next();
			ExecutionParameter param = context.getCustomParameter(argName);
			
 			String paramType = param.getPLSQLConstrainedType();
 			String paramDefault = param.getPLSQLToConversion("wb_rt_task_variable.get_value(" + param.getAuditId() +")");

 			// Parameter declaration & assignment of value
    		callSpec.append(wrapIdentifier(argName) + " " + paramType + " := " + paramDefault + ";" );
		}
		
        // ----------------------------------------
        // 2. Start PLSQL Execution block
        // ----------------------------------------
    	callSpec.append("begin ");
    	
        // ----------------------------------------
        // 3. Enumerate through default parameters
        // ----------------------------------------
    	
    	// Map Object ID
    	callSpec.append(wrapIdentifier(mapEnv) + "(1).param_name := 'OBJECT_ID';");
    	// The object id is concatenated without quotes, so it enters the block as a numeric
    	// literal.
    	callSpec.append(wrapIdentifier(mapEnv) + "(1).param_value := " + context.getExecutionObject().getId() + ";" );
    	
    	// Audit ID
    	callSpec.append(wrapIdentifier(mapEnv) + "(2).param_name := 'AUDIT_ID';");
    	callSpec.append(wrapIdentifier(mapEnv) + "(2).param_value := " + Long.toString(context.getAuditId()) + ";" );

    	// Optional Parameters
        String opMode       = context.getSystemParameterValue("operating_mode");
        String purgeGroup   = context.getSystemParameterValue("purge_group");
        String maxErrors    = context.getSystemParameterValue("max_no_of_errors");
        String commitFreq   = context.getSystemParameterValue("commit_frequency");
        String auditLevel   = context.getSystemParameterValue("audit_level");
        String bulkSize     = context.getSystemParameterValue("bulk_size");
        
        // Entries 1 and 2 are always filled, and each optional setting that is present takes the
        // next index, so indexes stay contiguous; with only purge_group and bulk_size set they get
        // 3 and 4.
        int paramNo = 2;
        if (opMode!=null) {
        	paramNo++;
        	callSpec.append(wrapIdentifier(mapEnv) + "(" + paramNo + ").param_name := 'OPERATING_MODE';");
        	// The decoded integer, not the given text, is placed inside the quotes; "ROW_BASED" is
        	// sent as '1'.
        	callSpec.append(wrapIdentifier(mapEnv) + "(" + paramNo + ").param_value := '" + decodeOperatingMode(context,opMode)+ "';" );
        }
        
        if (purgeGroup!=null) {
        	paramNo++;
        	callSpec.append(wrapIdentifier(mapEnv) + "(" + paramNo + ").param_name := 'PURGE_GROUP';");
        	// Free-text settings pass through escapePLSQL, so an embedded single quote cannot end
        	// the literal early.
        	callSpec.append(wrapIdentifier(mapEnv) + "(" + paramNo + ").param_value := '" + escapePLSQL(purgeGroup) + "';" );
        }

        if (maxErrors!=null) {
        	paramNo++;
        	callSpec.append(wrapIdentifier(mapEnv) + "(" + paramNo + ").param_name := 'MAX_NO_OF_ERRORS';");
        	callSpec.append(wrapIdentifier(mapEnv) + "(" + paramNo + ").param_value := '" + escapePLSQL(maxErrors) + "';" );
        }
        
        if (commitFreq!=null) {
        	paramNo++;
        	callSpec.append(wrapIdentifier(mapEnv) + "(" + paramNo + ").param_name := 'COMMIT_FREQUENCY';");
        	callSpec.append(wrapIdentifier(mapEnv) + "(" + paramNo + ").param_value := '" + escapePLSQL(commitFreq) + "';" );
        }

        if (auditLevel!=null) {
        	paramNo++;
        	callSpec.append(wrapIdentifier(mapEnv) + "(" + paramNo + ").param_name := 'AUDIT_LEVEL';");
        	// Sent as the decoded number, for example 'COMPLETE' becomes '3'.
        	callSpec.append(wrapIdentifier(mapEnv) + "(" + paramNo + ").param_value := '" + decodeAuditLevel(context,auditLevel)  + "';" );
        }

        if (bulkSize!=null) {
        	paramNo++;
        	callSpec.append(wrapIdentifier(mapEnv) + "(" + paramNo + ").param_name := 'BULK_SIZE';");
        	callSpec.append(wrapIdentifier(mapEnv) + "(" + paramNo + ").param_value := '" + escapePLSQL(bulkSize) + "';" );
        }
        

		
        // ----------------------------------------
        // 4. Enumerate through all parameters
        // ----------------------------------------
	    callSpec.append(" ? := " + wrapIdentifier(mapName) + "." + wrapIdentifier(procName) + "(p_env=>" + wrapIdentifier(mapEnv) + "");

	    // Call the procedure with all parameters
    	argNameIter = context.getCustomParameterNames();
		// Placeholders are positional, so this loop, the OUT loop below and setExecutionResults
		// rely on getCustomParameterNames returning names in the same order each time.
		while (argNameIter.hasNext())
		{
			String argName = (String)argNameIter.next();
		    callSpec.append(", " + wrapIdentifier(argName) + "=>"+ wrapIdentifier(argName));
		}
		// The leading "?" of the call is bind position 1 and receives the procedure's return
		// value, registered as NUMERIC.
		callSpec.append(");");
		
        // ----------------------------------------
        // 5. Procedure Call Return & OUT params
        // ----------------------------------------
		
		// Only return out params
		int outputParameterCount = 0;
		
		argNameIter = context.getCustomParameterNames();
		while (argNameIter.hasNext()) 
		{
			String argName = (String)argNameIter.next();
			ExecutionParameter param = context.getCustomParameter(argName);
			// Every parameter whose mode isn't 3001 gets its own placeholder, numbered from 2 in
			// iteration order and registered as VARCHAR.
			if (param.getMode() != 3001) {
				outputParameterCount++;
				// Get the out parameter
				String paramValue = param.getPLSQLFromConversion(wrapIdentifier(argName));
	    		// getPLSQLFromConversion turns the local variable back into an expression that is
	    		// assigned to the placeholder.
	    		callSpec.append("? := " + paramValue + ";");
			}
		}

		// Complete
		callSpec.append("end;");
		// The full block is traced, including the parameter values that were inlined into it.
		trace(context,new StringBuffer().append("PLSQL callspec: ").append(callSpec.toString()).toString());

		// Lastly, prepare the callspec , register the parameters and return
	    CallableStatement callStmt = mapConnection.prepareCall(callSpec.toString());
	    
	    // Define the return
	    callStmt.registerOutParameter(1,Types.NUMERIC);
	    

	    // Register the output parameters
		for (int m = 0; m < outputParameterCount; m++)
			callStmt.registerOutParameter(m+2, Types.VARCHAR);
		
		// The caller owns the statement: execute stores it for abort and closes it after reading
		// results.
		return callStmt;
    }


    /**
     * Reads position 1 as the return code, then reads the OUT strings from position 2 with the
     * same mode filter and order as createCallableStatement. With A (mode 3001), B and C, B comes
     * from 2 and C from 3.
     */
    private int setExecutionResults(
    		CallableStatement callStmt,
			ExecutionContext context) throws InfrastructureException, SQLException
	{
    	int marker=1;

		// The NUMERIC return is read through getInt.
		int result = callStmt.getInt(marker++);
		
        trace(context,new StringBuffer()
                .append("Return Result=")
                .append(result)
                .append(" auditId=")
                .append(context.getAuditId())
                .toString());

		// Calling hasNext for the trace does not advance the iterator, so the loop below still
		// sees every name.
		Iterator argNameIter = context.getCustomParameterNames();
        trace(context,new StringBuffer()
                .append("Has Custom Parameters=")
                .append(argNameIter.hasNext())
                .append(" auditId=")
                .append(context.getAuditId())
                .toString());
		while (argNameIter.hasNext())
		{
			String argName = (String)argNameIter.next();
			ExecutionParameter param = context.getCustomParameter(argName);
			
			if (param.getMode() != 3001)
			{
				String argValue = null;
				argValue = callStmt.getString(marker);
				// Each OUT value is written back onto its ExecutionParameter as text.
				param.setOutputValue(argValue);
				marker++;
			}
		}

		return result;	
	}
    
    /**
     * Known names match case-insensitively to 0–4, otherwise the text is parsed as an integer.
     * Out-of-range or unparsable input becomes 0 with a trace: "row_based" gives 1, "3" gives 3,
     * "7" gives 0, and "abc" gives 0 because parsing fails and -1 is out of range.
     */
    private int decodeOperatingMode(ExecutionContext context, String mode) {
    	
    	int result = -1;
    	
		if (mode.equalsIgnoreCase("SET_BASED")) 
		{
			result = 0;
		} else 
		if (mode.equalsIgnoreCase("ROW_BASED")) 
		{
			result = 1;
		} else
		if (mode.equalsIgnoreCase("ROW_BASED_TARGET_ONLY")) 
		{
			result = 2;
		} else
		if (mode.equalsIgnoreCase("SET_BASED_FAIL_OVER_TO_ROW_BASED")) 
		{
			result = 3;
		} else
		if (mode.equalsIgnoreCase("SET_BASED_FAIL_OVER_TO_ROW_BASED_TARGET_ONLY")) 
		{
			result = 4;
		} else
		{
	    	try 
	    	{
	    	  result = Integer.parseInt(mode);
	    	} catch(Exception except) 
	    	{
	    	}
	    	if (result <0 || result >4)
	    	{
				trace(context,new StringBuffer()
                               .append("PLSQLOperator detected invalid operating mode - ")
                               .append(mode)
                               .append(" - defaulting to SET_BASED")
                               .toString());
				result = 0;
	    	}
		}
		return result;
    }

    /**
     * Same scheme for audit levels 0–3: "complete" gives 3, "2" gives 2, and "9" or "x" gives 0
     * with a trace.
     */
    private int decodeAuditLevel(ExecutionContext context, String level) {
    	
    	int result = -1;
    	
		if (level.equalsIgnoreCase("NONE")) 
		{
			result = 0;
		} else 
		if (level.equalsIgnoreCase("STATISTICS")) 
		{
			result = 1;
		} else
		if (level.equalsIgnoreCase("ERROR_DETAILS")) 
		{
			result = 2;
		} else
		if (level.equalsIgnoreCase("COMPLETE")) 
		{
			result = 3;
		} else
		{
	    	try 
	    	{
	    	  result = Integer.parseInt(level);
	    	} catch(Exception except) 
	    	{
	    	}
	    	if (result <0 || result >3)
	    	{
				trace(context,new StringBuffer()
                              .append("PLSQLOperator detected invalid audit level - ")
                              .append(level)
                              .append(" - defaulting to NONE")
                              .toString());
				result = 0;
	    	}
		}
		return result;
    }

    
    // Doubles single quotes so the text can be placed in a PL/SQL string literal
    private String escapePLSQL(String source)
    {
    	// Null becomes an empty string, so the generated literal is ''.
    	if(source == null)
    		return "";
    	
    	StringBuffer _sb = new StringBuffer(source);
    	
    	// Scanning from the end means inserting at i shifts only characters already visited;
    	// O'Brien becomes O''Brien.
    	for(int i=_sb.length()-1;i>=0;--i)
    	{
    		char _ch = _sb.charAt(i);
    		switch(_ch)
    		{
    		case('\''):
    			_sb.insert(i,'\'');
    			break;
    		default:;
    		}
    	}
    	
    	return _sb.toString();
    }
    

    /**
     * Queries the platform connection rather than the target, and any SQLException is rethrown
     * wrapped in an InfrastructureException.
     */
    private boolean executionFinished(ExecutionContext context) throws InfrastructureException
    {
    	boolean result = false;
    	
    	try {
    		Connection platformConn = context.getPlatformConnection();
    		PreparedStatement stmt = platformConn.prepareStatement("select rta_status from wb_rt_audit where rte_id = ?");
    		try {
    			stmt.setLong(1,context.getAuditId());
    			ResultSet rset = null;
    			try {
    				rset = stmt.executeQuery();
    				while(rset.next()) {
    					int status = rset.getInt(1);
    					// Each row overwrites the result, so the last row returned decides; no
    					// rows leaves false.
    					result = status != 0;
    				}
    			} finally {
    				try {
    					if(rset != null) rset.close();
    				} catch(Throwable t) {}
    			}
    		} finally {
    			// Closed even when the query throws, before any wrapped exception leaves the
    			// method.
    			stmt.close();
    		}

    	} catch(SQLException except) {
    		throw new InfrastructureException(except);
    	}
    	
    	return result;
    }

    /**
     * Both trace overloads swallow any Throwable, so tracing can never break execution or abort.
     */
    private void trace(
				ExecutionContext context,
				Exception e) {
		try {
			context.trace(e);
		}
		catch(Throwable t) {
		}
    }

    private void trace(
				ExecutionContext context,
				String s) {
		try {
			context.trace(s);
		}
		catch(Throwable t) {
		}
    }

    /**
     * Quotes the name and upper-cases it, doubling any inner double quote; my"x becomes "MY""X",
     * and null or empty becomes "NULL".
     */
    private static String wrapIdentifier(String identifier) 
    {
    	if (identifier==null || identifier.length()==0)
    	{
    		return "\"" + "NULL" + "\"";
    	} else 
    	{
        	// Add double quotes around the string and upper-case
    		return "\"" + replace(identifier.toUpperCase(),"\"","\"\"") + "\"";
    	}
    }
    
    /**
     * Copies the text while swapping every non-overlapping occurrence of key, scanning left to
     * right; replace("a\"b","\"","\"\"") returns a""b.
     */
    private static String replace(String text, String key, String value)
    {
  	  StringBuffer result = new StringBuffer(4000);
  	  int keyLen = key.length();
  	  int start = 0;
  	  int found = text.indexOf(key,start);
  	  while (found >= 0)
  	  {
  		  result.append(text.substring(start,found));
  		  result.append(value);
  		  start = found+keyLen;
  		  found = text.indexOf(key,start);
  	  }
  	  // Finished, copy the remaining string
  	  result.append(text.substring(start));
   	  return result.toString();
    }
    
    // ------------------------------------------------------
	// Instance Data Members.
	// ------------------------------------------------------
	private volatile ExecutionContext 	m_context = null;
	/**
	 * Written by execute and read by the abort thread, so the thread always sees the statement
	 * currently running.
	 */
	volatile CallableStatement m_callStmt = null;
    /**
     * Never reset in this class once set, so each instance makes at most one abort attempt.
     */
    private Thread m_abortThread = null;
}
