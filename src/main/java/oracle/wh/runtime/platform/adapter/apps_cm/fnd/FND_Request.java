/*
 * Wraps two server-side PL/SQL package calls, FND_REQUEST.SUBMIT_REQUEST and
 * FND_REQUEST.SET_REPEAT_OPTIONS, behind Java methods that share one JDBC connection. Every method
 * follows the same path: wrap m_connection in a SQLJ DefaultContext, get its Oracle execution
 * context, prepare a statement under a per-method key, bind the Java arguments to the numbered
 * placeholders in order, execute, then read any result. Two nested finally blocks release the
 * statement first and the context second, so neither leaks when a bind or the call throws. The
 * connection itself stays open and belongs to the caller.
 */
package oracle.wh.runtime.platform.adapter.apps_cm.fnd;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.sqlj.runtime.Oracle;

import sqlj.runtime.ExecutionContext;
import sqlj.runtime.SQLNullException;
import sqlj.runtime.error.RuntimeRefErrors;
import sqlj.runtime.ref.DefaultContext;

public class FND_Request {

    /**
     * Set once by the constructor and never reassigned. Each call wraps it in a fresh
     * DefaultContext and releases that context with close(false), so the same connection keeps
     * serving later calls and only the caller closes it.
     */
    private Connection m_connection = null;

  public FND_Request(Connection connection) throws SQLException {
    this.m_connection = connection;
  }


  /**
   * Runs SUBMIT_REQUEST with ten placeholders. :1 receives the integer result, and :2 through :10
   * take the parameters in declaration order. The method returns the value the server leaves in
   * :1, and a NULL there raises SQLNullException instead of being returned.
   */
  public int submitRequest(String application, String program, String description, String start_time, boolean sub_request, String argument1, String argument2, String argument3,
                           String argument4) throws SQLException {
    DefaultContext __sJT_connCtx = Oracle.getConnection(m_connection);
    int __sJT_result =  -1;
    try {
        OracleCallableStatement __sJT_stmt = null;
        DefaultContext __sJT_context = __sJT_connCtx;
        // The context must be checked before getExecutionContext() is called on it below, so a
        // null context is raised as an error here.
        if (__sJT_context == null)
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __sJT_execCtx =
        (__sJT_context.getExecutionContext() == null) ? ExecutionContext.raiseNullExecCtx() : __sJT_context.getExecutionContext().getOracleContext();
      try {
        java.lang.String sqlTextMinimized = "BEGIN :1 := FND_REQUEST.SUBMIT_REQUEST(\n         :2 , \n         :3 ,\n         :4 , \n         :5 ,\n         :6 , \n         :7 ,\n         :8 , \n         :9 ,\n         :10 ) \n    \n; END;";
        __sJT_stmt = ((OracleCallableStatement)(__sJT_execCtx.prepareOracleCall(__sJT_connCtx, "0oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Request", sqlTextMinimized)));
        // The out parameter is registered only when the execution context has just prepared this
        // statement. A statement it hands back again keeps its earlier registration.
        if (__sJT_execCtx.isNew())
          __sJT_stmt.registerOutParameter(1, Types.INTEGER);
        __sJT_stmt.setString(2, application)
          ;
        __sJT_stmt.setString(3, program)
          ;
        __sJT_stmt.setString(4, description)
          ;
        __sJT_stmt.setString(5, start_time)
          ;
        // This is the only parameter bound as a boolean, and it fills the sixth argument of the
        // server call.
        __sJT_stmt.setBoolean(6, sub_request)
          ;
        __sJT_stmt.setString(7, argument1)
          ;
        __sJT_stmt.setString(8, argument2)
          ;
        __sJT_stmt.setString(9, argument3)
          ;
        __sJT_stmt.setString(10, argument4)
          ;
        __sJT_execCtx.oracleExecuteUpdate();
        __sJT_result = __sJT_stmt.getInt(1);
        // wasNull reports on the value read most recently, so this check has to come straight
        // after getInt(1). Without it, a NULL result would come back as 0.
        if (__sJT_stmt.wasNull()) {
          throw new SQLNullException();
        }
      } finally {
        // The inner finally releases the statement even when execution or the NULL check throws.
        // The outer finally then closes the context, which keeps the release order statement
        // first, then context.
        __sJT_execCtx.oracleClose();
      }
    } finally {
      // The false argument closes only the SQLJ context and leaves m_connection open for the next
      // call.
      __sJT_connCtx.close(false);
    }
    return __sJT_result;
  }

/**
 * This form uses thirteen placeholders. The sixth server argument is the literal false, so the
 * placeholders after :5 shift by one: argument1 binds to :6 and argument8 binds to :13. Only the
 * string parameters are bound.
 */
public int submitRequest(String application, String program, String description, String start_time, boolean sub_request, String argument1,
                         String argument2, String argument3, String argument4, String argument5, String argument6, String argument7,
                         String argument8) throws SQLException {
    DefaultContext __sJT_connCtx = Oracle.getConnection(m_connection);
    int __sJT_result =  -1;
    try {
        OracleCallableStatement __sJT_stmt = null;
        DefaultContext __sJT_context = __sJT_connCtx;
        if (__sJT_context == null)
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __sJT_execCtx =
        (__sJT_context.getExecutionContext() == null) ? ExecutionContext.raiseNullExecCtx() : __sJT_context.getExecutionContext().getOracleContext();
      try {
        java.lang.String sqlTextMinimized = "BEGIN :1 := FND_REQUEST.SUBMIT_REQUEST(\n         :2 , \n         :3 ,\n         :4 , \n         :5 ,\n        false,\n         :6 ,\n         :7 , \n         :8 ,\n         :9 ,\n         :10 ,\n         :11 , \n         :12 ,  \n         :13 \n        ) \n    \n; END;";
        // Each method passes its own key string, so every statement text is prepared and tracked
        // separately by the execution context.
        __sJT_stmt = ((OracleCallableStatement)(__sJT_execCtx.prepareOracleCall(__sJT_connCtx, "1oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Request", sqlTextMinimized)));
        if (__sJT_execCtx.isNew())
          __sJT_stmt.registerOutParameter(1, Types.INTEGER);
        __sJT_stmt.setString(2, application)
          ;
        __sJT_stmt.setString(3, program)
          ;
        __sJT_stmt.setString(4, description)
          ;
        __sJT_stmt.setString(5, start_time)
          ;
        __sJT_stmt.setString(6, argument1)
          ;
        __sJT_stmt.setString(7, argument2)
          ;
        __sJT_stmt.setString(8, argument3)
          ;
        __sJT_stmt.setString(9, argument4)
          ;
        __sJT_stmt.setString(10, argument5)
          ;
        __sJT_stmt.setString(11, argument6)
          ;
        __sJT_stmt.setString(12, argument7)
          ;
        __sJT_stmt.setString(13, argument8)
          ;
        __sJT_execCtx.oracleExecuteUpdate();
        __sJT_result = __sJT_stmt.getInt(1);
        if (__sJT_stmt.wasNull()) {
          throw new SQLNullException();
        }
      } finally {
        __sJT_execCtx.oracleClose();
      }
    } finally {
      __sJT_connCtx.close(false);
    }
    return __sJT_result;
  }

  /**
   * Passes repeat_time and repeat_end_time to SET_REPEAT_OPTIONS by name. The boolean the function
   * returns stays in l_ret inside the block, so the method returns nothing and throws only when
   * the SQL itself fails. No out parameter is needed, so a prepared statement is used instead of a
   * callable one.
   */
  public void setRepeatOptions(String repeat_time, String repeat_end_time) throws SQLException {
    DefaultContext __sJT_connCtx = Oracle.getConnection(m_connection);
    try {
        OraclePreparedStatement __sJT_stmt = null;
        DefaultContext __sJT_context = __sJT_connCtx;
        if (__sJT_context == null)
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __sJT_execCtx =
        (__sJT_context.getExecutionContext() == null) ? ExecutionContext.raiseNullExecCtx() : __sJT_context.getExecutionContext().getOracleContext();
      try {
        java.lang.String sqlTextMinimized = "DECLARE\n        l_ret boolean;\n      BEGIN\n        l_ret := FND_REQUEST.SET_REPEAT_OPTIONS\n          (\n            repeat_time=> :1 , \n            repeat_end_time=> :2 \n          );\n      END;";
        __sJT_stmt = ((OraclePreparedStatement)(__sJT_execCtx.prepareOracleStatement(__sJT_connCtx, "2oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Request", sqlTextMinimized)));
        __sJT_stmt.setString(1, repeat_time)
          ;
        __sJT_stmt.setString(2, repeat_end_time)
          ;
        __sJT_execCtx.oracleExecuteUpdate();
      } finally {
        __sJT_execCtx.oracleClose();
      }
    } finally {
      __sJT_connCtx.close(false);
    }
  }

  /**
   * Interval form of the repeat call. The local repeatTime is never assigned, so repeat_time is
   * always sent as NULL together with the given interval, unit and end time. For example, an
   * interval of 2 binds :1 to NULL and :2 to 2.
   */
  public void setRepeatOptions(int repeat_interval, String repeat_unit, String repeat_end_time) throws SQLException {
   DefaultContext __sJT_connCtx = Oracle.getConnection(m_connection);
    try {
        java.lang.String repeatTime = null;
        OraclePreparedStatement __sJT_stmt = null;
        DefaultContext __sJT_context = __sJT_connCtx;
        if (__sJT_context == null)
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __sJT_execCtx =
        (__sJT_context.getExecutionContext() == null) ? ExecutionContext.raiseNullExecCtx() : __sJT_context.getExecutionContext().getOracleContext();
      try {
        java.lang.String sqlTextMinimized = "DECLARE\n        l_ret boolean;\n      BEGIN\n        l_ret := FND_REQUEST.SET_REPEAT_OPTIONS\n          (\n            repeat_time=> :1 ,\n            repeat_interval=> :2 , \n            repeat_unit=> :3 ,\n            repeat_end_time=> :4         \n          );\n      END;";
        __sJT_stmt = ((OraclePreparedStatement)(__sJT_execCtx.prepareOracleStatement(__sJT_connCtx, "3oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Request", sqlTextMinimized)));
        __sJT_stmt.setString(1, repeatTime)
          ;
        __sJT_stmt.setInt(2, repeat_interval)
          ;
        __sJT_stmt.setString(3, repeat_unit)
          ;
        __sJT_stmt.setString(4, repeat_end_time)
          ;
        __sJT_execCtx.oracleExecuteUpdate();
      } finally {
        __sJT_execCtx.oracleClose();
      }
    } finally {
      __sJT_connCtx.close(false);
    }
  }
}
