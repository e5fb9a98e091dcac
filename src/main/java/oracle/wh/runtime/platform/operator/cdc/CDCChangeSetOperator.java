/*
 * Starts a named object through the maintain_changeset database functions and blocks until it
 * stops executing. execute saves its context in a synchronized field so abort can reach it, opens
 * a connection from the Store parameters, and calls startup unless get_status already reports
 * EXECUTING. It then polls every 5 s and reports 1,1 once the status changes. abort reuses the
 * saved context and opens its own connection, calling stop only while the status is still
 * EXECUTING, which is what ends execute's loop. Each database function runs through a
 * CallableStatement that is closed in finally.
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

public final class CDCChangeSetOperator implements NativeOperator, Recoverable{
	/*
	 * current ExecutionContext being processed
	 */
	private ExecutionContext m_executionContext = null;

	/* sleep time for polling */
	private static final int SLEEP_TIME = 5000; /* 5 seconds */

	/*
	 * executes the operator
	 * 
	 * @param context the context object storing various environment variables
	 * and properties
	 */
	public void execute(ExecutionContext context) throws InfrastructureException 
	{
		/* current context */
		setExecutionContext(context);

		// The execution object name is the argument to every maintain_changeset call.
		String name = context.getExecutionObject().getName();

		context.getAuditId();
		// Opening the connection relies on the context saved just above, since getConnection reads
		// it through the field.
		Connection conn = getConnection();

		try
		{

			// When opening fails, getConnection reports the error and throws, so no work is done and
			// no result is reported.
			if (conn != null)
			{

				// If the object is already EXECUTING, startup is skipped and this call only waits
				// for it to stop.
				if (!getStatus(conn, name).equalsIgnoreCase("EXECUTING")) {
					boolean bvStartAuditId = startMap(conn, name);
					// A startup return of 0 becomes false and raises an error; finally still
					// closes the connection.
					if (!bvStartAuditId) {

						throw new InfrastructureException(new Exception(
								"Could not Start " + name));
					}
				}

				// Interrupts during the sleep are ignored, so only a status other than EXECUTING
				// ends the loop, whether that comes from the object stopping or from abort.
				while (getStatus(conn, name).equalsIgnoreCase("EXECUTING")) {

					try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException ie) {
						/* ignore and poll the status again */
					}

				}

				/* success */
				int resultCode = 1;
				int resultNumber = 1;

				// Reports 1,1 whatever status ended the loop.
				context.reportExecutionResult(resultNumber, resultCode);
			}
        } catch (SQLException e) {

            // SQL errors are reported as message 7003 and also rethrown, wrapped in
            // InfrastructureException.
            context.reportMessage(7003, e);
            throw new InfrastructureException(e);

		} finally {
			// Runs even when startup fails or an SQL error is rethrown.
			closeConnection(conn, context);

		}
	}

	/**
	 * aborts the operator
	 */

	public void abort() 
	{
		// The outer catch swallows InfrastructureException from opening, reporting or closing, so
		// abort never throws.
		try
		{
			// Relies on execute having stored the context beforehand.
			ExecutionContext context = getExecutionContext();
			Connection conn = null;
			try {

				String applyName = context.getExecutionObject().getName();
				conn = getConnection();
				// stop is called only while the status is EXECUTING, so an abort after the object
				// has stopped does nothing.
				if ((conn != null) && (getStatus(conn, applyName).equalsIgnoreCase("EXECUTING"))) {
					boolean bvStopAuditId = stopMap(conn, applyName);

					// A stop return of 0 is reported only, and execute's loop keeps polling.
					if (!bvStopAuditId) {

						context.reportMessage(7003,
								"Could not Stop " + applyName);

					}
				}

			} catch (SQLException e) {

				context.reportMessage(7003, e);
			} finally {
				closeConnection(conn, context);
			}
		}
		catch (InfrastructureException ie)  
		{   
			/* don't care reporting the problem, simply return*/ 
			return; 
		}
	}

    /**
     * Reads the saved context, so it is valid only after setExecutionContext has been called.
     */
    private Connection getConnection() throws InfrastructureException 
    {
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
			conn = DatabaseConnectionFactory.open(tnsName, host, port, service,schema, connectAs, passwd);
	   		
		} catch (SQLException e) {
			// An SQLException is reported and then rethrown wrapped.
			context.reportMessage(7003,e);
			throw new InfrastructureException(e);
		}
		
    	
        return conn;
    }	
    
    private void closeConnection(Connection conn, ExecutionContext context)
    throws InfrastructureException {
    	
    	// Accepts null so it can be called unconditionally from finally blocks.
    	if (conn != null) {
    		try {
    			DatabaseConnectionFactory.close(conn);
    		} catch (SQLException e) {
    			context.reportMessage(7003, e);
            
    		}
    	}
    }

    private String getStatus(Connection conn, String name) throws SQLException,
    InfrastructureException {
    	// The default is always overwritten by the function result, because a failed call leaves
    	// the method by exception.
    	String status = "STOPPED";

    	/* prepare the statement */
    	CallableStatement stmt = null;
    	try {
    		// In the JDBC call escape, parameter 1 is the function's return value and parameter 2
    		// is the name.
    		stmt = conn.prepareCall("{? =call maintain_changeset.get_status(?)}");
    		int parNo = 0;
    		stmt.registerOutParameter(++parNo,Types.VARCHAR);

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

    private boolean startMap(Connection conn, String name) throws SQLException,
    InfrastructureException {
    	int result = -1;

    	/* prepare the statement */
    	CallableStatement stmt = null;

    	try {
    		stmt = conn.prepareCall("{? =call maintain_changeset.startup(?)}");
    		int parNo = 0;
    		stmt.registerOutParameter(++parNo, Types.NUMERIC);

    		stmt.setString(++parNo, name);

    		/* now let's call the procedure and verify results */
    		stmt.execute();
    		// Any non-zero return means success, for example 1 gives true and 0 gives false.
    		result = stmt.getInt(1);

    	} finally {
    		if (stmt != null) {
    			stmt.close();
    		}
    	}

    	return result != 0;
    }

    private boolean stopMap(Connection conn, String name) throws SQLException,
    InfrastructureException {
    	int result = -1;

    	/* prepare the statement */
    	CallableStatement stmt = null;

    	try {
    		// stop takes the same arguments as startup and is judged by the same non-zero rule.
    		stmt = conn.prepareCall("{? =call maintain_changeset.stop(?)}");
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

    	return result != 0;
	}
	
	/*
	 * gets the ExecutionContext
	 * 
	 * @return executionContext
	 */
	private synchronized ExecutionContext getExecutionContext() {
		// Synchronized access makes the context written by execute visible to the thread that
		// calls abort.
		return m_executionContext;
	}

	/*
	 * sets the ExecutionContext to a specified value
	 * 
	 * @param context the executionContext to be set
	 */
	private synchronized void setExecutionContext(ExecutionContext context) {
		m_executionContext = context;
	}
}
