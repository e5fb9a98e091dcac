/*
 * Runs one parameterized query that lists every task row for a given warehouse object, joined with
 * its operator name, object type name and the names of its execution store and execution object
 * store, and exposes the rows through a forward-only cursor. The constructor does all of the
 * database work: it wraps the JDBC connection in a SQLJ context, prepares and runs the query, and
 * hands the result set to a TasksIt held in m_it. Callers then call next() and, while it returns
 * true, read columns through the get_ accessors, and finally call close(). finalize() closes the
 * cursor when close() was never called.
 */
package oracle.wh.runtime.platform.adapter.dbms_scheduler;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sqlj.runtime.Oracle;

import sqlj.runtime.ExecutionContext;
import sqlj.runtime.error.RuntimeRefErrors;
import sqlj.runtime.ref.DefaultContext;
import sqlj.runtime.ref.OraRTResultSet;

public class TasksIter {
	
	/**
	 * Set only by the constructor; next(), close() and every accessor delegate to it.
	 */
	private TasksIt m_it = null;
	
	public TasksIter(Connection conn, long warehouseObjectId ) throws SQLException {
       DefaultContext con_ctx = Oracle.getConnection(conn);
       try {
            OraclePreparedStatement stmt = null;
            DefaultContext cc = con_ctx;
            if (cc == null)
              RuntimeRefErrors.raise_NULL_CONN_CTX();

            // The execution context is what prepares the statement, runs the query and ends the
            // query step below, so all three calls go through ec.
            ExecutionContext.OracleContext ec = (cc.getExecutionContext() == null) ?
                ExecutionContext.raiseNullExecCtx() : cc.getExecutionContext().getOracleContext();

            try {
	              // All joins are inner joins, so a task is returned only when its object type,
	              // both stores, its operator and its warehouse object all have matching rows. No
	              // column of o is selected; joining it only requires the warehouse object to
	              // exist. The :1 placeholder is the single parameter.
	              String theSqlTS = "select\n"+
	              "          t.TASK_ID,\n"+
	              "          eo.operator_name,\n"+              
	              "          s2.STORE_NAME as EXECUTION_STORE_NAME,           \n"+
	              "          t.WAREHOUSE_OBJECT_ID,\n"+
	              "          t.EXECUTION_STORE_UOID,\n"+
	              "          t.EXECUTION_OPERATOR_ID,\n"+
	              "          t.EXECUTION_OBJECT_UOID,\n"+
	              "          t.EXECUTION_OBJECT_TYPE_ID,\n"+
	              "          ot.OBJECT_TYPE_NAME,\n"+
	              "          s.STORE_NAME as EXECUTION_OBJECT_STORE_NAME,          \n"+
	              "          t.EXECUTION_OBJECT_STORE_UOID,\n"+
	              "          t.EXECUTION_OBJECT_STORE_TYPE_ID,\n"+
	              "          t.TASK_NAME,\n"+
	              "          t.TASK_INPUT\n"+
	              "        from\n"+
	              "          wb_rt_stores s,           \n"+
	              "          wb_rt_stores s2,          \n"+ 
	              "          wb_rt_tasks t,\n"+
                  "          wb_rt_warehouse_objects o,          \n"+
                  "          wb_rt_def_object_types ot,\n"+
                  "          wb_rt_def_execution_operators eo\n"+
	              "        where\n"+
                  "          t.WAREHOUSE_OBJECT_ID = o.WAREHOUSE_OBJECT_ID\n"+
                  "          and t.WAREHOUSE_OBJECT_ID =  :1  \n"+
                  "          and t.EXECUTION_OBJECT_TYPE_ID = ot.OBJECT_TYPE_ID\n"+
                  "          and s.STORE_UOID = t.EXECUTION_OBJECT_STORE_UOID\n"+
	              "          and s2.STORE_UOID = t.EXECUTION_STORE_UOID \n"+	              	              
	              "          and eo.execution_operator_id = t.execution_operator_id";
                stmt =
                      ec.prepareOracleStatement(cc, "0oracle.wh.runtime.platform.adapter.dbms_scheduler.TasksIter",
                                                  theSqlTS);
                // Binds warehouseObjectId to the :1 placeholder, the only filter on
                // t.WAREHOUSE_OBJECT_ID.
                stmt.setLong(1, warehouseObjectId);

                // The executed result set is passed along with its statement, and the resulting
                // cursor is the only handle the rest of the class uses.
                m_it = new TasksIt(new OraRTResultSet(ec.oracleExecuteQuery(), stmt,
                                   "0oracle.wh.runtime.platform.adapter.dbms_scheduler.TasksIter", null));                
            } finally {
                // Runs whether or not execution succeeded, ending the execution context's query
                // step after the result set has been handed to m_it.
                ec.oracleCloseQuery();
            }
         } catch (SQLException E) {
            // Rethrown unchanged, so the finally block below still runs before the caller sees the
            // error.
            throw E;
         } finally {
            // Passing false closes only the SQLJ context wrapper and keeps the caller's JDBC
            // Connection open, so the caller keeps ownership of conn.
            con_ctx.close(false);
         }		
	}
	
	/**
	 * Closes the cursor if the caller never did, and swallows any error because nothing can handle
	 * it during finalization.
	 */
	protected void finalize() throws Throwable {
		try {
			if (m_it != null) {
				m_it.close();
			}
		} catch (Throwable t) {}
	}
	
	/**
	 * Must be called once reading is done; it releases the cursor held in m_it.
	 */
	public void close() throws SQLException {
		m_it.close();
	}
    /**
     * Returns false once the rows are exhausted, and on the first call when the warehouse object
     * has no tasks. The getters read the current row, so they are valid only after a call that
     * returned true.
     */
    public boolean next() throws SQLException {
        boolean result = m_it.next();
        return result;
    }
    public int get_TASK_ID() throws SQLException {
        return m_it.TASK_ID();
    }
    /**
     * Despite its name, returns the task's WAREHOUSE_OBJECT_ID column, which is the value passed
     * to the constructor.
     */
    public int get_OBJECT_ID() throws SQLException {
        return m_it.WAREHOUSE_OBJECT_ID();
    }
    public String get_OPERATOR_NAME() throws SQLException {
        return m_it.OPERATOR_NAME(); 
    }
    public String get_EXECUTION_STORE_NAME() throws SQLException {
        return m_it.EXECUTION_STORE_NAME();     	
    }
    public String get_EXECUTION_STORE_UOID() throws SQLException {
        return m_it.EXECUTION_STORE_UOID(); 
    }
    public int get_EXECUTION_OPERATOR_ID() throws SQLException {
    	return m_it.EXECUTION_OPERATOR_ID();
    }
    public String get_EXECUTION_OBJECT_UOID() throws SQLException {
        return m_it.EXECUTION_OBJECT_UOID(); 
    }
    public int get_EXECUTION_OBJECT_TYPE_ID() throws SQLException {
    	return m_it.EXECUTION_OBJECT_TYPE_ID();
    }
    public String get_OBJECT_TYPE_NAME() throws SQLException {
    	return m_it.OBJECT_TYPE_NAME();
    }
    public String get_EXECUTION_OBJECT_STORE_NAME() throws SQLException {
    	return m_it.EXECUTION_OBJECT_STORE_NAME();
    }
    public String get_EXECUTION_OBJECT_STORE_UOID() throws SQLException {
    	return m_it.EXECUTION_OBJECT_STORE_UOID();
    }
    public int get_EXECUTION_OBJECT_STORE_TYPE_ID() throws SQLException {
    	return m_it.EXECUTION_OBJECT_STORE_TYPE_ID();
    }
    public String get_TASK_NAME() throws SQLException {
    	return m_it.TASK_NAME();
    }
    /**
     * Returns TASK_INPUT as a Clob rather than a String, so its text is read through the Clob API.
     */
    public Clob get_TASK_INPUT() throws SQLException {
    	return m_it.TASK_INPUT();
    }
} // end of TasksIter
