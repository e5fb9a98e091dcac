/*
 * Drives the FND_SUBMIT package to build and submit a request set. The steps are setting repeat
 * options, naming the set, adding programs with a variable number of arguments, and submitting the
 * set for its request id. All methods share only m_connection. submitSet passes no set name, so it
 * depends on the earlier calls having run on that same connection. setRequestSet, submitProgram
 * and submitSet each end by calling checkForErrors, which turns any text left by FND_Program or
 * FND_Message into an SQLException.
 */
package oracle.wh.runtime.platform.adapter.apps_cm.fnd;

import java.sql.CallableStatement;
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

public class FND_Submit {
    /**
     * Owned by the caller. SQLJ contexts built on it are closed with close(false), and the plain
     * JDBC statement in submitProgram closes only itself, so the connection stays open.
     */
    private Connection m_connection = null;


  public FND_Submit(Connection connection) throws SQLException {
    this.m_connection = connection;
  }

  /**
   * Sets the repeat options for submitting a request set.
   */
  public void set_repeat_options(String repeat_time, int repeat_interval, String repeat_unit, String repeat_type, String repeat_end_time) throws SQLException {
    // The boolean returned by FND_SUBMIT.SET_REPEAT_OPTIONS is kept in l_ret and discarded. This
    // method does not call checkForErrors afterwards, so it throws only when the SQL itself fails.
    DefaultContext __sJT_connCtx = Oracle.getConnection(m_connection);
    try {
        OraclePreparedStatement __sJT_stmt = null;
        DefaultContext __sJT_context = __sJT_connCtx;
        if (__sJT_context == null)
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __sJT_execCtx =
        (__sJT_context.getExecutionContext() == null) ? ExecutionContext.raiseNullExecCtx() : __sJT_context.getExecutionContext().getOracleContext();
      try {
        java.lang.String sqlTextMinimized = "DECLARE\n        l_ret boolean;\n      BEGIN\n        l_ret := FND_SUBMIT.SET_REPEAT_OPTIONS(\n          repeat_time=> :1 , \n          repeat_interval=> :2 , \n          repeat_unit=> :3 , \n          repeat_type=> :4 , \n          repeat_end_time=> :5            \n        );\n      END;";
        __sJT_stmt = ((OraclePreparedStatement)(__sJT_execCtx.prepareOracleStatement(__sJT_connCtx, "0oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Submit", sqlTextMinimized)));
        __sJT_stmt.setString(1, repeat_time)
          ;
        __sJT_stmt.setInt(2, repeat_interval)
          ;
        __sJT_stmt.setString(3, repeat_unit)
          ;
        __sJT_stmt.setString(4, repeat_type)
          ;
        __sJT_stmt.setString(5, repeat_end_time)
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
   * Specifies the name of the request set to be submitted.
   */
  public void setRequestSet(String applicationShortName, String requestSetShortName) throws SQLException {
    DefaultContext __sJT_connCtx = Oracle.getConnection(m_connection);
    try {
        OraclePreparedStatement __sJT_stmt = null;
        DefaultContext __sJT_context = __sJT_connCtx;
        if (__sJT_context == null)
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        ExecutionContext.OracleContext __sJT_execCtx =
        (__sJT_context.getExecutionContext() == null) ? ExecutionContext.raiseNullExecCtx() : __sJT_context.getExecutionContext().getOracleContext();
      try {
        java.lang.String sqlTextMinimized = "DECLARE\n        l_ret boolean;\n      BEGIN\n        l_ret := FND_SUBMIT.SET_REQUEST_SET( :1 , \n           :2 );\n      END;";
        __sJT_stmt = ((OraclePreparedStatement)(__sJT_execCtx.prepareOracleStatement(__sJT_connCtx, "1oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Submit", sqlTextMinimized)));
        __sJT_stmt.setString(1, applicationShortName)
          ;
        __sJT_stmt.setString(2, requestSetShortName)
          ;
        __sJT_execCtx.oracleExecuteUpdate();
      } finally {
        __sJT_execCtx.oracleClose();
      }
    } finally {
      __sJT_connCtx.close(false);
    }
    // The error check runs after the context is closed. It still works because checkForErrors
    // builds its helpers on the same m_connection, which close(false) left open.
    checkForErrors();  
  }
  
  
  
  /**
   * Builds a call with three fixed arguments plus one per element of params, binding every value
   * as a string so none is pasted into the SQL text. If the server call fails, the error surfaces
   * through checkForErrors after the statement is closed.
   */
  public String submitProgram(String applicationShortName, String concProgShortName, String stageShortName, String[] params) throws SQLException {
    String result = null;
    String sqlParams = null,  sqlStmt = null;
    
    // all values are passed as bind parameters
    sqlParams = "?,?,?";
    // Adds one ",?" per parameter. For example, params of length 2 yields "?,?,?,?,?", while an
    // empty array leaves the three fixed placeholders. A null params throws NullPointerException
    // here, before any SQL runs.
    for (int i = 0; i < params.length; i++){
        sqlParams = new StringBuffer().append(sqlParams)                         
                                      .append(",?").toString();
        
    }
    sqlStmt = new StringBuffer().append("DECLARE res boolean; BEGIN res := FND_SUBMIT.SUBMIT_PROGRAM(")
                                .append(sqlParams)
                                .append("); END;").toString();
        
    CallableStatement stmt = null;
    try{
        // The statement text changes with params.length, so it is prepared directly on
        // m_connection each time instead of through a keyed SQLJ execution context.
        stmt = m_connection.prepareCall(sqlStmt);    
        stmt.setString(1, applicationShortName);
        stmt.setString(2, concProgShortName);
        stmt.setString(3, stageShortName);
        for (int i = 0; i < params.length; i++){
            // Bind positions start after the three fixed arguments, so params[0] goes to position
            // 4 and params[i] goes to position 4 + i.
            stmt.setString(4 + i, params[i]);
        }
        stmt.execute();
    } finally {
        // prepareCall can throw before stmt is assigned, so the close is guarded against null.
        if (stmt != null){
            stmt.close();
        }
    }
    checkForErrors();
    return result;
  }
    
  /**
   * Submits the currently selected request set and returns its request id.
   */
      public long submitSet() throws SQLException {
        // Calls SUBMIT_SET with the literals null and FALSE and reads the request id as BIGINT
        // through getLong. As in FND_Request, a NULL id raises SQLNullException, and the statement
        // and context are released in that order.
        DefaultContext __sJT_connCtx = Oracle.getConnection(m_connection);
        long __sJT_result = -1;
        try {
            OracleCallableStatement __sJT_stmt = null;
            DefaultContext __sJT_context = __sJT_connCtx;
            if (__sJT_context == null)
              RuntimeRefErrors.raise_NULL_CONN_CTX();
            ExecutionContext.OracleContext __sJT_execCtx =
            (__sJT_context.getExecutionContext() == null) ? ExecutionContext.raiseNullExecCtx() : __sJT_context.getExecutionContext().getOracleContext();
          try {
            java.lang.String sqlTextMinimized = "BEGIN :1 := FND_SUBMIT.SUBMIT_SET( null, FALSE) " + 
            " \n    \n" + 
            "; END;";
            __sJT_stmt = ((OracleCallableStatement)(__sJT_execCtx.prepareOracleCall(__sJT_connCtx, "2oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Submit", sqlTextMinimized)));
            if (__sJT_execCtx.isNew())
              __sJT_stmt.registerOutParameter(1, Types.BIGINT);
            __sJT_execCtx.oracleExecuteUpdate();
            __sJT_result = __sJT_stmt.getLong(1);
            if (__sJT_stmt.wasNull()) {
              throw new SQLNullException();
            }
          } finally {
            __sJT_execCtx.oracleClose();
          }
        } finally {
          __sJT_connCtx.close(false);
        }        
          
        // Runs after the id has been read. If the server left any message, this throws and the
        // caller never receives the id.
        checkForErrors();
        return __sJT_result;
      }
  
  /**
   * Takes the text from FND_Program.message(). If that is null, it uses FND_Message.get() instead;
   * otherwise it appends the result of FND_Message.get() to it. Any non-null combined text becomes
   * an SQLException, so a call counts as successful only when both sources give nothing.
   */
  private void checkForErrors() throws SQLException {
    FND_Program fndProgram = new FND_Program(m_connection);
    FND_Message fndMessage = new FND_Message(m_connection);
    String errorText = fndProgram.message();
    if (errorText == null)
      errorText = fndMessage.get();
    else
      errorText = new StringBuffer().append(errorText).append(fndMessage.get()).toString();
    if (errorText != null)
      throw new SQLException(errorText);
  }


}
