/*
 * Runs the audit-task query for one audit object id and exposes the resulting rows. The
 * constructor wraps the JDBC connection in a SQLJ context, prepares the join query, binds the id
 * and wraps the result in an AuditTasksIt. Callers then loop on next, read columns through the
 * get_ methods and call close. Every getter delegates to the same iterator, so all of them read
 * the row that the last next call positioned.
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

public class AuditTasksIter {
  /**
   * Set only when the query has executed; every getter and close depend on it.
   */
  private AuditTasksIt m_it=null;

  public AuditTasksIter(Connection connection,
                        long auditObjectId
                       ) throws SQLException {
    // The SQLJ context wraps the caller's connection only for the length of the constructor.
    DefaultContext context =
      Oracle.getConnection(connection);
    try {
      // SQL operation
      OraclePreparedStatement stmt=null;
      DefaultContext connContext=context;
       if (connContext == null)
        RuntimeRefErrors.raise_NULL_CONN_CTX();
      // A context without an execution context raises an error instead of continuing with a null.
      ExecutionContext.OracleContext execContext =
        (connContext.getExecutionContext()==null ?
         ExecutionContext.raiseNullExecCtx()
         :
         connContext.getExecutionContext().getOracleContext());
      try {
        // Inner joins on the stores table appear twice: s matches the object store and s2 matches
        // the execution store. A task that has no matching store, object type or operator row is
        // left out of the result instead of appearing with nulls.
        String theSqlTS = "select\n          t.AUDIT_TASK_ID,\n          t.AUDIT_OBJECT_ID,\n          eo.operator_name,\n          s2.STORE_NAME as EXECUTION_STORE_NAME,          \n          t.EXECUTION_STORE_UOID,\n          t.EXECUTION_OPERATOR_ID,\n          t.EXECUTION_OBJECT_UOID,\n          t.EXECUTION_OBJECT_TYPE_ID,\n          ot.OBJECT_TYPE_NAME,\n          s.STORE_NAME as EXECUTION_OBJECT_STORE_NAME,\n          t.EXECUTION_OBJECT_STORE_UOID,\n          t.EXECUTION_OBJECT_STORE_TYPE_ID,\n          t.TASK_NAME,\n          t.TASK_INPUT,\n          t.CREATION_DATE,\n          t.CREATED_BY\n        from\n          wb_rt_stores s,           \n          wb_rt_stores s2,           \n          wb_rt_audit_tasks t,\n          wb_rt_audit_objects o,          \n          wb_rt_def_object_types ot,\n          wb_rt_def_execution_operators eo      \n        where \n          t.audit_object_id = o.audit_object_id\n          and t.audit_object_id =  :1  \n          and t.EXECUTION_OBJECT_TYPE_ID = ot.OBJECT_TYPE_ID\n          and s.STORE_UOID = t.EXECUTION_OBJECT_STORE_UOID\n          and s2.STORE_UOID = t.EXECUTION_STORE_UOID \n          and eo.execution_operator_id = t.execution_operator_id";
        stmt = execContext.prepareOracleStatement(connContext,
            "0oracle.wh.runtime.platform.adapter.dbms_scheduler.AuditTasksIter",
            theSqlTS);

        // Binds the audit object id to placeholder :1, the only parameter in the query.
        stmt.setLong(1,auditObjectId);

        // Execute statement
        m_it=new AuditTasksIt(new OraRTResultSet(execContext.oracleExecuteQuery(),
                                                 stmt,
                                                 "0oracle.wh.runtime.platform.adapter.dbms_scheduler.AuditTasksIter",
                                                 null)
                             );
      }
      finally {
        // Cleanup
        execContext.oracleCloseQuery();
      }
    }
    finally {
      // Passing false closes the SQLJ context but keeps the caller's JDBC connection open, which
      // the returned rows still need.
      context.close(false);
    }
  }

  /**
   * A fallback for callers that never close. Any failure while closing is swallowed because
   * finalize has nowhere to report it.
   */
  protected void finalize() throws Throwable 
  {
    try {
      if (m_it!=null)
         m_it.close();    
    }
    catch(Throwable t) {}    
  }
    
  // Cursor methods
  public void close() throws SQLException {
    m_it.close();
  }

  /**
   * Returns false once the rows are exhausted; the getters are only meaningful after a true
   * result.
   */
  public boolean next() throws SQLException {
      boolean result=m_it.next();
            
        return(result);
  }

  // Attribute getter methods
  public int get_TASK_ID() throws SQLException {
    // The getter name drops the AUDIT_ prefix but reads the AUDIT_TASK_ID column.
    return m_it.AUDIT_TASK_ID();
  }

  /**
   * Reads the AUDIT_OBJECT_ID column, which always equals the id bound in the constructor because
   * the query filters on it.
   */
  public int get_OBJECT_ID() throws SQLException {
    return m_it.AUDIT_OBJECT_ID();
  }

  public String get_OPERATOR_NAME() throws SQLException {
    return m_it.OPERATOR_NAME();
  }

  public String get_EXECUTION_STORE_UOID() throws SQLException {
    return m_it.EXECUTION_STORE_UOID();
  }

  public String get_EXECUTION_STORE_NAME() throws SQLException {
    return m_it.EXECUTION_STORE_NAME();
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

  public String get_EXECUTION_OBJECT_STORE_UOID() throws SQLException {
    return m_it.EXECUTION_OBJECT_STORE_UOID();
  }

  public String get_EXECUTION_OBJECT_STORE_NAME() throws SQLException {
    return m_it.EXECUTION_OBJECT_STORE_NAME();
  }

  public int get_EXECUTION_OBJECT_STORE_TYPE_ID() throws SQLException {
    return m_it.EXECUTION_OBJECT_STORE_TYPE_ID();
  }

  public String get_TASK_NAME() throws SQLException {
    return m_it.TASK_NAME();
  }

  public Clob get_TASK_INPUT() throws SQLException {
    return m_it.TASK_INPUT();
  }

  public String get_CREATION_DATE() throws SQLException {
    return m_it.CREATION_DATE();
  }

  public String get_CREATED_BY() throws SQLException {
    return m_it.CREATED_BY();
  }

}
