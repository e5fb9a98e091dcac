/*
 * Starts a named capture object through the maintain_capture database functions and waits until it
 * is no longer executing. execute stores its context in a synchronized field and opens a
 * connection from the Store parameters. It calls startup unless get_status already says EXECUTING,
 * then sleeps 5 s between status checks and reports 1,1 when the status changes. abort reads the
 * stored context, opens a separate connection and calls stop only while the status is EXECUTING;
 * that status change is what lets execute's loop end. Every database call uses a CallableStatement
 * closed in finally, and connections are closed through closeConnection on every path.
 */
package oracle.wh.runtime.platform.operator.cdc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.rtp.operator.NativeOperator;
import oracle.wh.runtime.platform.adapter.rtp.operator.Recoverable;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;

/**
 * Holds per-execution state in m_executionContext, so abort acts on whatever execution last called
 * execute.
 */
public final class CDCStreamsCaptureOperator implements NativeOperator,Recoverable
{
	 /* current ExecutionContext being processed */
	  private ExecutionContext m_executionContext = null;

	  /* sleep time for polling */
	  private static final int SLEEP_TIME = 5000;  /* 5 seconds */

	  /* executes the operator
	   * 
	   * @param context     the context object 
	   * storing various environment variables and properties
	   */
	  public void execute(ExecutionContext context)
	    throws InfrastructureException {
	    /* current context */
	    setExecutionContext(context);

	    // The execution object name is passed unchanged to get_status, startup and stop.
	    String name = context.getExecutionObject().getName();

	    context.getAuditId();
	    // getConnection reads the context stored just above, so this order is required.
	    Connection conn = getConnection();

	    try
	      {

	        // When the open fails, getConnection reports the error and throws; nothing runs and no
	        // result is reported.
	        if (conn != null)
	          {

	            // An object already EXECUTING is not started again; the method only waits for it.
	            if (!getStatus(conn, name).equalsIgnoreCase("EXECUTING")) {
	              boolean bvStartAuditId = startMap(conn, name);
	              // startup returning 0 gives false and raises an error, and the finally block
	              // still closes the connection.
	              if (!bvStartAuditId) {

	               throw new InfrastructureException(new Exception("Could not Start " + name));
	              }
	            }

	            // Each pass makes a fresh get_status call on the same connection; any value other
	            // than EXECUTING, in any case, ends the wait.
	            while (getStatus(conn, name).equalsIgnoreCase("EXECUTING")) {

	              try {
	                // An interrupt is swallowed and polling continues, so the loop ends only
	                // through a status change.
	                Thread.sleep(SLEEP_TIME);
	              } catch (InterruptedException ie) {
	                /* ignore and poll the status again */
	              }

	            }

		/* success */
		int resultCode = 1;
		int resultNumber = 1;

		// Success is reported as 1,1 no matter which non-EXECUTING status ended the loop.
		context.reportExecutionResult(resultNumber, resultCode);
	          }
	      } catch (SQLException e) {

	        context.reportMessage(7003, e);
		// Unlike connection errors, SQL errors here are both reported and rethrown, wrapped in
		// InfrastructureException.
		throw new InfrastructureException(e);
	       
	      } 
	    finally {
	      closeConnection(conn,context);
	      
	    }
	  }

	  /**
	   * aborts the operator
	   */
	  public void abort()
	  {
	      // Any InfrastructureException from open, report or close is swallowed here, so abort
	      // always returns normally.
	      try
          {
	          ExecutionContext context = getExecutionContext();
	          Connection conn = null;
	          try {

	              // Uses the same name that execute polls, so stopping it ends execute's wait.
	              String applyName = context.getExecutionObject().getName();
	              conn = getConnection();
	              // stop is skipped when the object is not EXECUTING or no connection could be
	              // opened.
	              if ((conn != null) && (getStatus(conn, applyName).equalsIgnoreCase("EXECUTING"))) {
	                  boolean bvStopAuditId = stopMap(conn, applyName);

	                  if (!bvStopAuditId) {

	                      // A failed stop is reported only; the caller is not told and execute
	                      // keeps polling.
	                      context.reportMessage(7003,
	                          "Could not Stop " + applyName);

	                  }
	              }

	          } catch (SQLException e) {

	              context.reportMessage(7003, e);
	          } finally {
	              closeConnection(conn,context);
	          }
          }
          catch (InfrastructureException ie)
          {   /* don't care reporting the problem, simply return*/
              return;
          }
	  }

	  private Connection getConnection() throws InfrastructureException {
	    /* context */
	    ExecutionContext context = getExecutionContext();
	   	
	    /* get the execution data store */
	    Store store = context.getExecutionObject().getStore();

	    /* get the version from the Store */
	    store.getTypeVersion();

	    /* get the parameter name values from the Store */
	    String tnsName = store.getParameter("NetServiceName");
	    String host = store.getParameter("Host");
	    String port = store.getParameter("Port");
	    String service = store.getParameter("Service");
	    String schema = store.getParameter("Schema");
	    String connectAs = store.getParameter("ConnectAs");
	    String passwd = store.getParameter("Password");

	    /* now let's log in into the warehouse */
	    Connection conn = null;
		try {
			// Open failures surface only as SQLException here; they are reported and then rethrown
			// wrapped.
			conn = DatabaseConnectionFactory.open(tnsName, host, port, service, schema,connectAs, passwd);
					 		   		
		} catch (SQLException e) {
			context.reportMessage(7003, e);
			throw new InfrastructureException(e);
		}
		return conn;
	  }
	  
	  
	  private void closeConnection(Connection conn, ExecutionContext context)
        throws InfrastructureException {
        // Null is accepted so callers can close from finally without checking.
        if (conn != null) {
            try {
                DatabaseConnectionFactory.close(conn);
            } catch (SQLException e) {
                context.reportMessage(7003, e);

            }
        }
    }

	  private String getStatus(Connection conn, String name)
	    throws SQLException, InfrastructureException {
	    // The initial value never reaches the caller; either the function result replaces it or an
	    // exception propagates.
	    String status = "STOPPED";

	    /* prepare the statement */
	    CallableStatement stmt = null;
	    try {
	      stmt =
                  conn.prepareCall("{? =call maintain_capture.get_status(?)}");
	      int parNo = 0;
	      stmt.registerOutParameter(++parNo,
					Types.VARCHAR);

	      stmt.setString(++parNo, name);

	      /* now let's call the procedure and verify results */
	      stmt.execute();
	      status = stmt.getString(1);

	    } finally {
	      if (stmt != null) {
		stmt.close();
	      }
	    }

	    return status;
	  }

	  private boolean startMap(Connection conn, String name)
	    throws SQLException, InfrastructureException {
	    int result = -1;

	    /* prepare the statement */
	    CallableStatement stmt = null;

	    try {
	      // Same call shape as get_status, but with a NUMERIC result.
	      stmt = conn.prepareCall("{? =call maintain_capture.startup(?)}");
	      int parNo = 0;
	      stmt.registerOutParameter(++parNo, Types.NUMERIC);

	      stmt.setString(++parNo, name);

	      /* now let's call the procedure and verify results */
	      stmt.execute();
	      result = stmt.getInt(1);

	    } finally {
	      if (stmt != null) {
		stmt.close();
	      }
	    }

	    // Any non-zero result counts as a successful start, for example 1 gives true and 0 gives
	    // false.
	    return (result != 0);
	  }

	  private boolean stopMap(Connection conn, String name)
	    throws SQLException, InfrastructureException {
	    int result = -1;

	    /* prepare the statement */
	    CallableStatement stmt = null;

	    try {
	      stmt = conn.prepareCall("{? =call maintain_capture.stop(?)}");
	      int parNo = 0;
	      stmt.registerOutParameter(++parNo, Types.NUMERIC);

	      stmt.setString(++parNo, name);

	      /* now let's call the procedure and verify results */
	      stmt.execute();
	      result = stmt.getInt(1);

	    } finally {
	      if (stmt != null) {
		stmt.close();
	      }
	    }

	    // Uses the same non-zero rule as startMap, and abort only reports a false result.
	    return (result != 0);
	  }


	  /*
	   * gets the ExecutionContext
	   * 
	   * @return executionContext
	   */
	  private synchronized ExecutionContext getExecutionContext()
	    {
	    // Synchronized together with the setter, so a context set by execute is seen by abort on
	    // another thread.
	    return m_executionContext;
	  }
	  
	 
	  /*
	   * sets the ExecutionContext to a specified value
	   * 
	   * @param context the executionContext to be set
	   */
	  private synchronized void setExecutionContext(ExecutionContext context)
	    {
	    m_executionContext = context;
	  }
	 
	}

/* CDCStreamsCaptureOperator */
