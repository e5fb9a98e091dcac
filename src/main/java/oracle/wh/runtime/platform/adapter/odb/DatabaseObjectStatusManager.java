package oracle.wh.runtime.platform.adapter.odb;

import java.sql.Connection;
import java.sql.PreparedStatement;

import oracle.wh.runtime.common.constants.PlatformConstants;

/**
 * Holds only static methods behind a private no-op constructor, so it is never instantiated; all
 * state lives in local variables, and each call opens and closes its own SQLJ context on the
 * Connection passed in, leaving that Connection's lifetime to the caller.
 */
public final class DatabaseObjectStatusManager implements PlatformConstants
{

  // ----------------------------------------------------------------------------
  //    CLASS CONSTANTS
  // ----------------------------------------------------------------------------

  /**
   * The constant returned by getSchemaKind() when the schema is the platform repository.
   */
  public static final int RUNTIME_PLATFORM = 1;
  
  /**
   * The constant returned by getSchemaKind() when the schema is a runtime location
   * other than the platform repository.
   */
  public static final int RUNTIME_LOCATION = 2;
  
  /**
   * The constant returned by getSchemaKind() when the schema could not be queried
   * as a runtime location.
   */
  public static final int NON_RUNTIME_LOCATION = 3;  
  
  // ----------------------------------------------------------------------------
  //  PRIVATE CONSTRUCTOR, prevents instantiation
  // ----------------------------------------------------------------------------

  private DatabaseObjectStatusManager()
  { // do nothing
  }                                          

  // ----------------------------------------------------------------------------
  //    PUBLIC CLASS METHODS
  // ----------------------------------------------------------------------------

  /**
   * Answers the question whether the two Connections are connected to
   * the same Database Instance. This method queries the Global Database
   * Name on both Databases and compares them.
   *
   * @param aConn1 The first connection.
   * @param aConn2 The second connection.
   * @return false if the Global Database Names differ, true otherwise
   *              (also when they could not be queried).
   */

  public static boolean areInSameDatabaseInstance(Connection aConn1, Connection aConn2)
  {

    // Starts as true and is overwritten only after both global names have been read, so a
    // SQLException from either connection leaves the answer true; callers get false only on a
    // positive mismatch of two names that were both read.
    boolean result = true;

    try
      {
        // Wraps the first Connection in a SQLJ connection context; the whole block for the first
        // name runs and closes before the second connection is touched, so the two contexts are
        // never open together.
        sqlj.runtime.ref.DefaultContext __connCtx1 = oracle.sqlj.runtime.Oracle.getConnection(aConn1);
        
        String global_name1;

        try
          {
            oracle.jdbc.OraclePreparedStatement __sJT_st = null;
            // A null context is raised as a SQLJ runtime error before any statement is prepared.
            sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx1; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
            // The Oracle-specific execution context comes from the connection context's execution
            // context; when that is null the raiseNullExecCtx path is taken instead, so the query
            // below never runs against a missing context.
            sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
              sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
              __sJT_connCtx.getExecutionContext().getOracleContext());
            oracle.jdbc.OracleResultSet __sJT_rs = null;
            try {      
              // The global_name view holds one row with the database's global name, which makes it
              // a cheap identity probe for the database behind a connection.
              String theSqlTS = "select global_name "
                                + "  from global_name";
              
              // The key string passed with the SQL differs at each statement site in this class by
              // its leading number, so this probe and the identical probe on the second connection
              // are prepared under separate keys.
              __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                  "0oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);
              
              // The fetch size is set only when the execution context reports a newly prepared
              // statement; two rows per fetch are enough to read the expected row and also see
              // whether a second one exists.
              if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);
              
              // Executes the select; the cast gives access to the Oracle result-set type used by
              // the checks below.
              __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();
              
              // Guards the single-column contract of this select-into pattern: a result with any
              // other column count is raised as an error before any value is read.
              if (__sJT_rs.getMetaData().getColumnCount() != 1)
                sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
                  __sJT_rs.getMetaData().getColumnCount());

              // Exactly one row is required: no row and a second row are both raised as errors, so
              // global_name1 is assigned once and only from the single row.
              if (!__sJT_rs.next())
                sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
              global_name1 = __sJT_rs.getString(1);
              if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
            } finally {
              // Runs even when one of the checks above raises, closing the result set and then the
              // execution context so no cursor stays open on the caller's Connection.
              if (__sJT_rs != null) __sJT_rs.close();
              __sJT_execCtx.oracleClose();
            }
          }
        finally { __connCtx1.close(false); }

        // By now the first context has been closed with close(false), which releases the SQLJ
        // context but keeps aConn1 open for the caller; the same pattern now repeats on aConn2.
        sqlj.runtime.ref.DefaultContext __connCtx2 = oracle.sqlj.runtime.Oracle.getConnection(aConn2);
        
        String global_name2;
        
        try
          {
            oracle.jdbc.OraclePreparedStatement __sJT_st = null;
            sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx2; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
            sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
              sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
              __sJT_connCtx.getExecutionContext().getOracleContext());
            oracle.jdbc.OracleResultSet __sJT_rs = null;
            try {      
              String theSqlTS = "select global_name "
                                + "  from global_name";
              
              // Uses its own key, numbered one higher than the first probe, although the SQL text
              // is identical.
              __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                  "1oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);

              if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);

              __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();

              if (__sJT_rs.getMetaData().getColumnCount() != 1)
                sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
                  __sJT_rs.getMetaData().getColumnCount());

              if (!__sJT_rs.next())
                sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
              global_name2 = __sJT_rs.getString(1);
              if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
            } finally {
              if (__sJT_rs != null) __sJT_rs.close();
              __sJT_execCtx.oracleClose();
            }
          }
        finally { __connCtx2.close(false); }

        // Plain, case-sensitive String comparison: "DB1.WORLD" against "DB1.WORLD" gives true,
        // "DB1.WORLD" against "DB2.WORLD" gives false.
        result = global_name1.equals(global_name2);

      }
    catch (java.sql.SQLException e)
      {
        // internal SQLExceptions, keep the default answer
      }

    // Reached both after a comparison and after a swallowed SQLException; in the second case the
    // value is still the initial true.
    return result;

  } // areInSameDatabaseInstance


  /**
   * Registers the global name of the database the Connection passed as the
   * argument points to as the 'Service' parameter of the given store.
   */

  public static void registerServiceName(Connection aConn, long aDatabaseObjectId) throws java.sql.SQLException 
  {
    // Unlike the lookup methods, registerServiceName has no catch, so a SQLException from wrapping
    // the connection, reading the name or running the registration goes straight to the caller;
    // the finally at the end still closes the context.
    sqlj.runtime.ref.DefaultContext __connCtx = oracle.sqlj.runtime.Oracle.getConnection(aConn);
    
    // Bound to the registration call only after the select has set it; if the select raises, the
    // registration call is never reached.
    String theGlobalName = null;
    
    try
      {
        oracle.jdbc.OraclePreparedStatement __sJT_st = null;
        sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
          sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
          __sJT_connCtx.getExecutionContext().getOracleContext());
        oracle.jdbc.OracleResultSet __sJT_rs = null;
        try {      
          // Reads the same global name that areInSameDatabaseInstance compares, so the stored
          // 'Service' value is exactly that string.
          String theSqlTS = "select global_name "
                            + "  from global_name";        
          __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
              "2oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);
          
          if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);
          
          __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();
          
          if (__sJT_rs.getMetaData().getColumnCount() != 1)
            sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
              __sJT_rs.getMetaData().getColumnCount());

          if (!__sJT_rs.next())
            sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
          // The single global name read here is the value that gets registered.
          theGlobalName = __sJT_rs.getString(1);
          if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
        } finally {
          // Closes the query's result set and execution context before the registration statement
          // is prepared on the same connection context.
          if (__sJT_rs != null) __sJT_rs.close();
          __sJT_execCtx.oracleClose();
        }

        // Once we have the Global Name we simply register it into the Store
        //
        oracle.jdbc.OraclePreparedStatement __sJT_st1 = null;
        // The registration reuses the connection context of the select, so both steps run over the
        // one Connection passed in; only a fresh Oracle execution context is taken for the update.
        sqlj.runtime.ref.DefaultContext __sJT_connCtx1 = __connCtx; if (__sJT_connCtx1 == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx1 = (__sJT_connCtx1.getExecutionContext() == null ?
          sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
          __sJT_connCtx1.getExecutionContext().getOracleContext());
        try {
          // An anonymous PL/SQL block that calls the store registration procedure with the object
          // id, the fixed parameter name 'Service' and the global name; both values are bind
          // variables, so the name needs no quoting.
          String theSqlTS = "BEGIN wb_rt_store_registration.register_store_parameter(\n"
                            + "           :1 , 'Service',  :2 )\n"
                            + "      \n"
                            + "; END;";
                            
          __sJT_st1 = __sJT_execCtx1.prepareOracleStatement(__sJT_connCtx1,
              "3oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);
          
          // Bind positions follow the placeholders: position 1 is the store's id, position 2 the
          // global name just read.
          __sJT_st1.setLong(1,aDatabaseObjectId);
          __sJT_st1.setString(2,theGlobalName);
          
          // Runs the block; nothing here commits, so whether the registration persists depends on
          // the Connection's auto-commit setting or a later commit by the caller.
          __sJT_execCtx1.oracleExecuteUpdate();
        } finally {
          __sJT_execCtx1.oracleClose();
        }
      }
    finally { __connCtx.close(false); }    
                   
  } // end registerServiceName


  /**
   * Returns a String representing the running version of Oracle Database.
   * The result is one of the following Strings:
   *   "7.3.4", "8.0", "8.1", "9.0", "9.2", "10.1", "10.2"
   *   or null if any other situation occurs.
   *
   * @param connection
   * @return null or the a string which represents the database version.
   */

  public static String getDatabaseVersion(Connection connection)
  {
    // Stays null unless the reported version starts with one of the listed prefixes, and also when
    // any SQLException occurs.
    String theDatabaseVersion = null;

    try
      {
        String version = null;
        // Created inside the outer try, so a failure while wrapping the connection is caught too
        // and ends in a null version.
        sqlj.runtime.ref.DefaultContext __connCtx = oracle.sqlj.runtime.Oracle.getConnection(connection);

        try
          {
            oracle.jdbc.OraclePreparedStatement __sJT_st = null;
            sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
            sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
              sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
              __sJT_connCtx.getExecutionContext().getOracleContext());
            oracle.jdbc.OracleResultSet __sJT_rs = null;
            try {      
              // Takes the version column of product_component_version for products whose name
              // starts with "Oracle"; the select-into checks below require exactly one such row,
              // so zero or several matching rows end in the catch and a null result.
              String theSqlTS = "select \n"
                            + "            version \n"
                            + "           \n"
                            + "          from \n"
                            + "            product_component_version\n"
                            + "          where \n"
                            + "            product like 'Oracle%'";
              __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                  "4oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);
              if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);
              __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();
              if (__sJT_rs.getMetaData().getColumnCount() != 1)
                sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
                  __sJT_rs.getMetaData().getColumnCount());

              if (!__sJT_rs.next())
                sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
              // Full release string such as "10.2.0.1.0", reduced below to a short prefix.
              version = __sJT_rs.getString(1);
              if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
            } finally {
              if (__sJT_rs != null) __sJT_rs.close();
              __sJT_execCtx.oracleClose();
            }
          }
        finally { __connCtx.close(false); }

        // Prefix tests in order, first match wins: "10.2.0.1.0" gives "10.2", "9.2.0.8.0" gives
        // "9.2", "7.3.4.0.0" gives "7.3.4", while a string such as "11.1.0.6.0" matches none and
        // leaves the result null.
        if (version.startsWith("10.2"))
          theDatabaseVersion = "10.2";
        else if (version.startsWith("10.1"))
          theDatabaseVersion = "10.1";
        else if (version.startsWith("9.2"))
          theDatabaseVersion = "9.2";
        else if (version.startsWith("9.0"))
          theDatabaseVersion = "9.0";
        else if (version.startsWith("8.1"))
          theDatabaseVersion = "8.1";
        else if (version.startsWith("8.0"))
          theDatabaseVersion = "8.0";
        else if (version.startsWith("7.3.4"))
          theDatabaseVersion = "7.3.4";
      }
    catch (java.sql.SQLException soe)
      { // do nothing, the best we can do is returning a null Database Version
      }

    return (theDatabaseVersion);

  } // getDatabaseVersion



  /**
   * Returns an integer representing the schema kind for the Connection
   * passed as the argument.
   * The result is one of:
   *   RUNTIME_PLATFORM if the schema is the platform repository;
   *   RUNTIME_LOCATION if the schema is a runtime location other than the
   *     platform repository;
   *   NON_RUNTIME_LOCATION if the schema could not be queried.
   *
   * @param aConn JDBC Connection.
   * @return NON_RUNTIME_LOCATION or RUNTIME_PLATFORM or RUNTIME_LOCATION.
   */

  public static int getSchemaKind(Connection aConn)
  {

    // Default when anything in the try fails, including the function below not being callable from
    // the connected schema; only a successful read replaces it.
    int theSchemaKind = NON_RUNTIME_LOCATION;

    try
      {
        // Holds the function's result; stays 0 until the single row has been read.
        int is_platform = 0;
        sqlj.runtime.ref.DefaultContext __connCtx = oracle.sqlj.runtime.Oracle.getConnection(aConn);
        try
          {
            oracle.jdbc.OraclePreparedStatement __sJT_st = null;
            sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
            sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
              sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
              __sJT_connCtx.getExecutionContext().getOracleContext());
            oracle.jdbc.OracleResultSet __sJT_rs = null;
            try {      
              // Calls wb_rt_is_platform_repository from dual, so the function has to resolve for
              // the connected user; a failing call is what the NON_RUNTIME_LOCATION answer
              // reflects.
              String theSqlTS = "select wb_rt_is_platform_repository "
                                + "  from dual";
              __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                  "5oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);
              if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);
              __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();
              if (__sJT_rs.getMetaData().getColumnCount() != 1)
                sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
                  __sJT_rs.getMetaData().getColumnCount());

              if (!__sJT_rs.next())
                sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
              // getInt returns 0 for SQL NULL, so the wasNull check keeps a NULL from being read
              // as "not the platform": a NULL raises SQLNullException, which lands in the catch
              // and yields NON_RUNTIME_LOCATION.
              is_platform = __sJT_rs.getInt(1);
              if (__sJT_rs.wasNull())
                throw new sqlj.runtime.SQLNullException();
              if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
            } finally {
              if (__sJT_rs != null) __sJT_rs.close();
              __sJT_execCtx.oracleClose();
            }
          }
        finally { __connCtx.close(false); }
        // Any nonzero value counts as the platform repository: 1 gives RUNTIME_PLATFORM, 0 gives
        // RUNTIME_LOCATION.
        if (is_platform != 0)
          theSchemaKind = RUNTIME_PLATFORM;
        else
          theSchemaKind = RUNTIME_LOCATION;
      }
    catch (java.sql.SQLException soe)
      {
        // internal SQLExceptions, return NON_RUNTIME_LOCATION as the best we can do
      }

    return (theSchemaKind);

  } // getSchemaKind

  /**
   * Returns a String representing the name of the Platform which manages
   * the Repos the Connection passed as the argument points to.
   */

  public static String getPlatformName(Connection aConn)
  {

    // Null unless the query succeeds; also null when the function itself returns NULL, since
    // getString passes a SQL NULL through as null and no wasNull check is made here.
    String result = null;

    try
      {
        sqlj.runtime.ref.DefaultContext __connCtx = oracle.sqlj.runtime.Oracle.getConnection(aConn);
        try
          {      
            oracle.jdbc.OraclePreparedStatement __sJT_st = null;
            sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
            sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
              sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
              __sJT_connCtx.getExecutionContext().getOracleContext());
            oracle.jdbc.OracleResultSet __sJT_rs = null;
            try {
              // Calls wb_rt_platform_repository from dual; if it cannot be resolved for the
              // connected user the query raises and the catch leaves result null.
              String theSqlTS = "select wb_rt_platform_repository "
                                + "  from dual";
              __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                  "6oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);
              if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);
              __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();
              if (__sJT_rs.getMetaData().getColumnCount() != 1)
                sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
                  __sJT_rs.getMetaData().getColumnCount());
              if (!__sJT_rs.next())
                sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
              result = __sJT_rs.getString(1);
              if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
            } finally {
              if (__sJT_rs != null) __sJT_rs.close();
              __sJT_execCtx.oracleClose();
            }
          }
        finally { __connCtx.close(false); }
      }
    catch (java.sql.SQLException soe)
      { // do nothing, the best we can do is returning a null Platform Name
      }

    return (result);

  } // getPlatformName                                         


  /**
   * Returns the status of the constraint passed as the argument:
   * 10001 if a constraint of that name and owner is found in
   * user_constraints, 10003 otherwise.
   *
   * @param aConn JDBC Connection used for the lookup.
   * @param aConstraintName name of the constraint to be checked.
   * @param aCurrentSchema name of the schema owning the constraint.
   */

  public static int getConstraintStatus(Connection aConn, String aConstraintName, String aCurrentSchema)
    throws java.sql.SQLException
  {

    int result;

    // Count of matching constraints; a count(*) without grouping always yields one row, so the
    // no-row check below passes even when nothing matches.
    int is_constraint = 0;

    // Not wrapped in a try/catch, unlike the informational lookups above: errors propagate, while
    // the finally still closes the context without closing aConn.
    sqlj.runtime.ref.DefaultContext __connCtx = oracle.sqlj.runtime.Oracle.getConnection(aConn);
    try
      {
        oracle.jdbc.OraclePreparedStatement __sJT_st = null;
        sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
        sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
          sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
          __sJT_connCtx.getExecutionContext().getOracleContext());
        oracle.jdbc.OracleResultSet __sJT_rs = null;
        try {
            // Both name and owner are upper-cased in SQL, so "fk_orders" with schema "dw" matches
            // FK_ORDERS owned by DW; user_constraints lists only constraints of the connected
            // user, so an owner other than that user gives a count of 0.
            String theSqlTS = "select count(*) "
                              + "  from user_constraints\n"
                              + "        where constraint_name = upper( :1 ) and owner = upper( :2 )";

          __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
              "7oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);
          // As in the other queries, the fetch size is set before binding and only for a newly
          // prepared statement.
          if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);
          // Bind 1 is the constraint name and bind 2 the owner, matching the placeholder order.
          __sJT_st.setString(1,aConstraintName);
          __sJT_st.setString(2,aCurrentSchema);
          __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();
          if (__sJT_rs.getMetaData().getColumnCount() != 1)
            sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
              __sJT_rs.getMetaData().getColumnCount());
          if (!__sJT_rs.next())
            sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
          is_constraint = __sJT_rs.getInt(1);
          if (__sJT_rs.wasNull())
            throw new sqlj.runtime.SQLNullException();
          if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
        } finally {
          if (__sJT_rs != null) __sJT_rs.close();
          __sJT_execCtx.oracleClose();
        }
      }
    finally { __connCtx.close(false); }

    // Any nonzero count means the constraint exists: 1 gives 10001, 0 gives 10003; this method
    // never returns 10002, as constraints are not checked for validity.
    if (is_constraint != 0)
      result = 10001;
    else
      result = 10003;

    return result;

  } // getConstraintStatus


  /**
   * Returns the object status of the object whose name is passed in
   * as the second argument, without an implementation type.
   *
   * @param aConn JDBC Connection used for the lookup.
   * @param aCatalogName name of the object to be checked.
   * @param aCatalogType type of the object to be checked.
   * @param aCurrentSchema name of the schema in which the object will be
   *                      looked for.
   * @param aSchema name of the schema in which the repository lives.
   */

  public static int getObjectStatus(Connection aConn, String aCatalogName, String aCatalogType, String aCurrentSchema, String aSchema)
    throws java.sql.SQLException
  {
    // Passing null as the implementation type means a "Dimension" is not matched by the
    // RelDimension branch and, matching no other branch, comes back as 10004; every other type
    // behaves as in the six-argument form.
    return getObjectStatus(aConn, aCatalogName, aCatalogType, null, aCurrentSchema, aSchema);
  }

  /**
   * Returns the object status of the catalog object whose
   * name and type are respectively passed in
   * as the second and third argument. The implementation type is only
   * consulted for Dimension objects, which are looked up as DIMENSION
   * when it is "RelDimension". Unknown types answer 10004.
   *
   * @param aConn JDBC Connection used for the lookup.
   * @param aCatalogName name of the object to be checked.
   * @param aCatalogType Type of the object.
   * @param aImplementationType String describing the implementation type
   *                            of the object, may be null.
   * @param aCurrentSchema name of the schema in which the object will be
   *                      looked for.
   * @param aSchema name of the schema in which the repository lives.
   */

  public static int getObjectStatus(Connection aConn, String aCatalogName, String aCatalogType, String aImplementationType, String aCurrentSchema, String aSchema)
    throws java.sql.SQLException
  {
    // Assigned on every branch of the chain below, so Java's definite-assignment rule rejects any
    // branch added without setting it.
    int result;
    
      // aCatalogType must be non-null, and aCatalogName too for every recognised type, since
      // equals and toUpperCase are called on them; type names are compared case-sensitively, so
      // "table" falls to the final else and returns 10004.
      if (aCatalogType.equals("Table") || aCatalogType.equals("ShadowTable"))
        {
          // A ShadowTable is looked up as an ordinary TABLE in the current schema, with its name
          // upper-cased here and again in SQL.
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(),
              "TABLE", aCurrentSchema);

          // 10003 is the not-found answer, so grants run for a ShadowTable found either valid or
          // invalid; for a plain Table this branch does nothing beyond the lookup.
          if (result != 10003)
            {
              // The grant goes to aSchema, the repository's schema, not aCurrentSchema; a failed
              // grant raises out of getObjectStatus even though the lookup itself succeeded.
              if (aCatalogType.equals("ShadowTable"))
                grantTablePrivs(aConn, aCatalogName.toUpperCase(), aSchema);
            }
        }
      else if (aCatalogType.equals("Directory"))
        {
          // Directories are looked up with owner SYS regardless of aCurrentSchema, as directory
          // objects in Oracle are owned by SYS.
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(),
              "DIRECTORY", "SYS");
        }
      else if (aCatalogType.equals("Dimension")
          && aImplementationType != null
          && aImplementationType.equals("RelDimension"))
        {
          // Only a Dimension whose implementation type is exactly "RelDimension" is looked up, as
          // a DIMENSION; any other implementation type, or null, leaves the type unmatched and
          // returns 10004.
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(), 
              "DIMENSION", aCurrentSchema);
        }
      else if (aCatalogType.equals("OlapDimension"))
        {
          // OLAP DIMENSION and OLAP CUBE are handled in getCatalogStatus through the all_olap2
          // views rather than all_objects, using their invalid flag instead of a status column.
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(), 
              "OLAP DIMENSION", aCurrentSchema);
        }        
      else if (aCatalogType.equals("OlapCube"))
        {
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(), 
              "OLAP CUBE", aCurrentSchema);
        }
      else if (aCatalogType.equals("ExternalTable"))
        {
          // External tables appear in the dictionary as TABLE objects, so they share the table
          // lookup; no grants are issued for them.
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(), 
              "TABLE", aCurrentSchema);
        }
      else if (aCatalogType.equals("DatabaseLink"))
        {
          // The link name becomes a LIKE pattern: "SRC" turns into "%@SRC", which getCatalogStatus
          // matches against user_objects names, so any link whose name ends in "@SRC" counts;
          // aCurrentSchema is passed but that branch does not bind it.
          result = getCatalogStatus(aConn, new StringBuffer().append("%@").append(aCatalogName.toUpperCase()).toString(),
              "DATABASE LINK", aCurrentSchema);
        }
      else if (aCatalogType.equals("MaterializedView"))
        {
            // Materialized views are one of the types that getCatalogStatus tries to recompile
            // once when found INVALID.
            result = getCatalogStatus(aConn, aCatalogName.toUpperCase(),
                "MATERIALIZED VIEW", aCurrentSchema);
        }
      else if (aCatalogType.equals("Sequence"))
        {
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(), 
              "SEQUENCE", aCurrentSchema);
        }
      else if (aCatalogType.equals("View"))
        {
          // Views are also recompiled once when INVALID.
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(), 
              "VIEW", aCurrentSchema);
        }
      else if (aCatalogType.equals("TimeDimension"))
        {
          // TimeDimension maps to DIMENSION without consulting the implementation type, unlike
          // Dimension above.
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(), 
              "DIMENSION", aCurrentSchema);
        }
      else if (aCatalogType.equals("LibraryProcedure"))
        {
          // Procedures, like functions, are recompiled once in getCatalogStatus when INVALID.
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(), 
              "PROCEDURE", aCurrentSchema);
        }
      else if (aCatalogType.equals("LibraryFunction"))
        {
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(), 
              "FUNCTION", aCurrentSchema);
        }
      else if (aCatalogType.equals("LibraryTableFunction"))
        {
          // LibraryTableFunction shares the FUNCTION lookup and recompilation with
          // LibraryFunction.
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(), 
              "FUNCTION", aCurrentSchema);
        }
      else if (aCatalogType.equals("Index"))
        {
          // Index status is read from all_objects; an invalid index is reported as 10002 without
          // any recompile attempt.
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(), 
              "INDEX", aCurrentSchema);
        }
      else if (aCatalogType.equals("MiningModel"))
        {
          // Mining models are counted in dm_user_models by name only; getCatalogStatus treats
          // exactly one match as valid.
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(), 
              "MINING MODEL", aCurrentSchema);
        }				
      else if (aCatalogType.equals("QueueTable"))
        {
          // Queue tables are checked as plain TABLE objects and, unlike ShadowTable, get no
          // grants.
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(), 
              "TABLE", aCurrentSchema);
        }
      else if (aCatalogType.equals("QueuePropagation"))
	    {
	      // Propagations are counted in all_propagation by name pattern, with no owner filter.
	      result = getCatalogStatus(aConn, aCatalogName.toUpperCase(), 
	          "QUEUE PROPAGATION", aCurrentSchema);
	    }
      else if (aCatalogType.equals("StreamsCapture"))
        {
          // Capture processes count as valid only while all_capture reports them ENABLED.
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(),
              "CAPTURE", aCurrentSchema);
        }
      else if (aCatalogType.equals("PLSQLMap")
          || aCatalogType.equals("LibraryPackage")
          || aCatalogType.equals("TrickleFeedMap")
          || aCatalogType.equals("DataMiningBuildMap")
			)
        {
          // convert to compatible format, removes _BUILD suffix
          if (aCatalogType.equals("DataMiningBuildMap") && aCatalogName.endsWith("_BUILD"))
            aCatalogName = aCatalogName.substring(0,
                aCatalogName.lastIndexOf("_BUILD"));

          // first check the package specification
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(), 
              "PACKAGE", aCurrentSchema);

          // For map and package kinds the package spec decides first, and a DataMiningBuildMap
          // name like "MAP1_BUILD" was cut to "MAP1" above. A spec answer of 10002 or 10003 is
          // returned as is, without looking at the body; only a valid spec leads to the body
          // check, where a body answer of 10001 keeps 10001 and 10002 or 10003 (body missing)
          // becomes 10002. Each of the two lookups may recompile its own part once.
          if (result == 10001)
            {
              // check now the package body
              result = getCatalogStatus(aConn, aCatalogName.toUpperCase(), 
                  "PACKAGE BODY", aCurrentSchema);

              // a valid specification with a body that is not valid makes
              // the object itself invalid
              if (result != 10001)
                result = 10002;
              else
                result = 10001;
            }
        }
      else if (aCatalogType.equals("AQPayloadType")
          || aCatalogType.equals("SQLCollection")
          || aCatalogType.equals("ObjectType"))
        {
          // Payload types, collections and object types are all TYPE objects, which
          // getCatalogStatus recompiles once when INVALID.
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(), 
              "TYPE", aCurrentSchema);
        }
      else if (aCatalogType.equals("AdvancedQueue")
          || aCatalogType.equals("StreamsQueue"))
        {
          // Both queue kinds are QUEUE rows in all_objects and are not recompiled.
          result = getCatalogStatus(aConn, aCatalogName.toUpperCase(), 
              "QUEUE", aCurrentSchema);
        }
      else
        result = 10004;

    // Holds 10004 for an unrecognised type; grants for a ShadowTable have already run by the time
    // it is returned.
    return result;

  } // getObjectStatus



  // Checks the catalog status, recompiling an invalid object once.
  //

  private static int getCatalogStatus(Connection aConn, String aCatalogName,
      String aCatalogType, String aCurrentSchema)
    throws java.sql.SQLException
  {
    // Entry point used by getObjectStatus with compilation enabled; the recompile branches call
    // the five-argument form with false, so an object is compiled at most once per lookup.
    return getCatalogStatus(aConn, aCatalogName, aCatalogType,
        true, aCurrentSchema);
  }


  /**
   * Looks up the object in the catalog and returns its status. If the
   * object is invalid and aCompileIf is set, a recompilable object is
   * recompiled and its status is read again without recompiling.
   */

  private static int getCatalogStatus(Connection aConn, String aCatalogName,
      String aCatalogType, boolean aCompileIf, String aCurrentSchema)
    throws java.sql.SQLException
  {

    // Every path below overwrites this 0; the value returned is 10001, 10002 or 10003, or what the
    // single recursive re-read returns.
    int result = 0;

    // Count from the existence query; for mining models and propagations its exact value also
    // decides validity.
    int is_object = 0;
    // Status text that the shared check below compares with "INVALID"; filled from the dictionary
    // or set to "VALID" or "INVALID" by the type-specific branches.
    String invalid_status = null;
    // Raw invalid flag of an OLAP dimension or cube.
    String is_invalid = null;

    // One context serves the existence query, the status query and any ALTER ... COMPILE; a
    // recursive re-read opens its own context on the same Connection while this one is still open,
    // and each is closed with close(false) in its finally.
    sqlj.runtime.ref.DefaultContext __connCtx = oracle.sqlj.runtime.Oracle.getConnection(aConn);
    try
      {
        // Chooses the existence query by type: database links, propagations, OLAP dimensions and
        // cubes, mining models and capture processes have their own views, and everything else is
        // counted in all_objects.
        if (aCatalogType.equals("DATABASE LINK"))
          {
            oracle.jdbc.OraclePreparedStatement __sJT_st = null;
            sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
            sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
              sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
              __sJT_connCtx.getExecutionContext().getOracleContext());
            oracle.jdbc.OracleResultSet __sJT_rs = null;
            try {      
              // Counts links in user_objects with LIKE, so the "%@NAME" pattern built by
              // getObjectStatus applies and only the connected user's links are seen.
              String theSqlTS = "select count(*) "
                                + "  from user_objects\n"
                                + "          where \n"
                                + "            object_name like upper( :1 ) and object_type = upper( :2 )";

              __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                  "8oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);

              if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);

              // aCatalogName here is the LIKE pattern; the type bind is the literal "DATABASE
              // LINK", upper-cased again in SQL.
              __sJT_st.setString(1, aCatalogName);
              __sJT_st.setString(2, aCatalogType);

              __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();

              if (__sJT_rs.getMetaData().getColumnCount() != 1)
                sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
                  __sJT_rs.getMetaData().getColumnCount());

              if (!__sJT_rs.next())
                sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
              is_object = __sJT_rs.getInt(1);
              if (__sJT_rs.wasNull())
                throw new sqlj.runtime.SQLNullException();
              if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
            } finally {
              if (__sJT_rs != null) __sJT_rs.close();
              __sJT_execCtx.oracleClose();
            }
          }
        else if (aCatalogType.equals("QUEUE PROPAGATION"))
	   	{
            oracle.jdbc.OraclePreparedStatement __sJT_st = null;
            sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
            sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
              sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
              __sJT_connCtx.getExecutionContext().getOracleContext());
            oracle.jdbc.OracleResultSet __sJT_rs = null;
            try {      
              // Counts propagations whose name matches the upper-cased argument under LIKE, with
              // no owner filter, so every visible propagation that matches is counted.
              String theSqlTS = "select count(*) "
                                + "  from all_propagation\n"
                                + "          where \n"
                                + "            propagation_name like upper( :1 )";

              __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                  "9oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);

              if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);

              __sJT_st.setString(1, aCatalogName);

              __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();

              if (__sJT_rs.getMetaData().getColumnCount() != 1)
                sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
                  __sJT_rs.getMetaData().getColumnCount());

              if (!__sJT_rs.next())
                sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
              is_object = __sJT_rs.getInt(1);
              if (__sJT_rs.wasNull())
                throw new sqlj.runtime.SQLNullException();
              if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
            } finally {
              if (__sJT_rs != null) __sJT_rs.close();
              __sJT_execCtx.oracleClose();
            }	    	
	    }
        else if (aCatalogType.equals("OLAP DIMENSION"))
        {
            oracle.jdbc.OraclePreparedStatement __sJT_st = null;
            sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
            sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
              sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
              __sJT_connCtx.getExecutionContext().getOracleContext());
            oracle.jdbc.OracleResultSet __sJT_rs = null;
            try {      
              // OLAP dimensions are matched exactly by name and owner, with aCurrentSchema as the
              // owner.
              String theSqlTS = "select count(*) "
                                + "  from all_olap2_dimensions\n"
                                + "          where \n"
                                + "            dimension_name = upper( :1 ) and\n"
                                + "            owner = upper( :2 )";

              __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                  "10oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);

              if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);

              // Bind 1 is the dimension name, bind 2 the owner.
              __sJT_st.setString(1, aCatalogName);
              __sJT_st.setString(2, aCurrentSchema);


              __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();

              if (__sJT_rs.getMetaData().getColumnCount() != 1)
                sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
                  __sJT_rs.getMetaData().getColumnCount());

              if (!__sJT_rs.next())
                sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
              is_object = __sJT_rs.getInt(1);
              if (__sJT_rs.wasNull())
                throw new sqlj.runtime.SQLNullException();
              if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
            } finally {
              if (__sJT_rs != null) __sJT_rs.close();
              __sJT_execCtx.oracleClose();
            }
        	
        }
        else if (aCatalogType.equals("OLAP CUBE"))
        {
            oracle.jdbc.OraclePreparedStatement __sJT_st = null;
            sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
            sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
              sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
              __sJT_connCtx.getExecutionContext().getOracleContext());
            oracle.jdbc.OracleResultSet __sJT_rs = null;
            try {      
              // Cubes use the same exact name-and-owner match as OLAP dimensions.
              String theSqlTS = "select count(*) "
                                + "  from all_olap2_cubes\n"
                                + "          where \n"
                                + "            cube_name = upper( :1 ) and\n"
                                + "            owner = upper( :2 )";

              __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                  "11oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);

              if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);

              __sJT_st.setString(1, aCatalogName);
              __sJT_st.setString(2, aCurrentSchema);


              __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();

              if (__sJT_rs.getMetaData().getColumnCount() != 1)
                sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
                  __sJT_rs.getMetaData().getColumnCount());

              if (!__sJT_rs.next())
                sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
              is_object = __sJT_rs.getInt(1);
              if (__sJT_rs.wasNull())
                throw new sqlj.runtime.SQLNullException();
              if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
            } finally {
              if (__sJT_rs != null) __sJT_rs.close();
              __sJT_execCtx.oracleClose();
            }
        	
        } else if (aCatalogType.equals("MINING MODEL"))
        {
            oracle.jdbc.OraclePreparedStatement __sJT_st = null;
            sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
            sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
              sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
              __sJT_connCtx.getExecutionContext().getOracleContext());
            oracle.jdbc.OracleResultSet __sJT_rs = null;
            try {      
              // Matches the model name alone; aCurrentSchema is not bound here.
              String theSqlTS = "select count(*) "
                                + "  from dm_user_models\n"
                                + "           where name = upper( :1 )";

              __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                  "12oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);

              if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);

              __sJT_st.setString(1, aCatalogName);

              __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();

              if (__sJT_rs.getMetaData().getColumnCount() != 1)
                sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
                  __sJT_rs.getMetaData().getColumnCount());

              if (!__sJT_rs.next())
                sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
              is_object = __sJT_rs.getInt(1);
              if (__sJT_rs.wasNull())
                throw new sqlj.runtime.SQLNullException();
              if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
            } finally {
              if (__sJT_rs != null) __sJT_rs.close();
              __sJT_execCtx.oracleClose();
            }        	
        }
        else if (aCatalogType.equals("CAPTURE"))
        {
            oracle.jdbc.OraclePreparedStatement __sJT_st = null;
            sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
            sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
              sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
              __sJT_connCtx.getExecutionContext().getOracleContext());
            oracle.jdbc.OracleResultSet __sJT_rs = null;
            try {      
              // Capture processes are matched by name alone in all_capture, without an owner
              // filter.
              String theSqlTS = "select count(*) "
                                + "  from all_capture\n"
                                + "           where capture_name = upper( :1 )";

              __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                  "13oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);

              if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);

              __sJT_st.setString(1, aCatalogName);

              __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();

              if (__sJT_rs.getMetaData().getColumnCount() != 1)
                sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
                  __sJT_rs.getMetaData().getColumnCount());

              if (!__sJT_rs.next())
                sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
              is_object = __sJT_rs.getInt(1);
              if (__sJT_rs.wasNull())
                throw new sqlj.runtime.SQLNullException();
              if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
            } finally {
              if (__sJT_rs != null) __sJT_rs.close();
              __sJT_execCtx.oracleClose();
            }        	
        }
        else
          {
            oracle.jdbc.OraclePreparedStatement __sJT_st = null;
            sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
            sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
              sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
              __sJT_connCtx.getExecutionContext().getOracleContext());
            oracle.jdbc.OracleResultSet __sJT_rs = null;
            try {      
              // The general case: an exact match on name, object type and owner, all upper-cased,
              // so ("SALES", "TABLE", "DW") counts DW.SALES; aCatalogType already carries the
              // dictionary spelling such as "PACKAGE BODY" or "MATERIALIZED VIEW".
              String theSqlTS = "select count(*) "
                                + "  from all_objects\n"
                                + "          where \n"
                                + "            object_name = upper( :1 ) and object_type = upper( :2 ) and\n"
                                + "            owner = upper( :3 )";

              __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                  "14oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);

              if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);

              // Bind order is name, type, owner, matching the three placeholders.
              __sJT_st.setString(1, aCatalogName);
              __sJT_st.setString(2, aCatalogType);
              __sJT_st.setString(3, aCurrentSchema);

              __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();

              if (__sJT_rs.getMetaData().getColumnCount() != 1)
                sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
                  __sJT_rs.getMetaData().getColumnCount());

              if (!__sJT_rs.next())
                sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
              is_object = __sJT_rs.getInt(1);
              if (__sJT_rs.wasNull())
                throw new sqlj.runtime.SQLNullException();
              if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
            } finally {
              if (__sJT_rs != null) __sJT_rs.close();
              __sJT_execCtx.oracleClose();
            }

          }

        // A zero count ends the lookup with 10003 and no status query, so for an absent object
        // only one query runs.
        if (is_object == 0)
          result = 10003;
        else
          {
            // Ok the objects exists, check whether it is invalid...
            //

            if (aCatalogType.equals("DATABASE LINK"))
              {
                  // The status read repeats the LIKE match of the count; when the pattern matches
                  // more than one link, the select-into checks raise the multi-row error here
                  // rather than picking one.
                  oracle.jdbc.OraclePreparedStatement __sJT_st = null;
                  sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
                  sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
                    sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
                    __sJT_connCtx.getExecutionContext().getOracleContext());
                  oracle.jdbc.OracleResultSet __sJT_rs = null;
                  try {      
                    String theSqlTS = "select status "
                                      + "  from user_objects\n"
                                      + "            where \n"
                                      + "              object_name like upper( :1 ) and object_type = upper( :2 )";

                    __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                        "15oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);

                    if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);

                    __sJT_st.setString(1, aCatalogName);
                    __sJT_st.setString(2, aCatalogType);

                    __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();

                    if (__sJT_rs.getMetaData().getColumnCount() != 1)
                      sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
                        __sJT_rs.getMetaData().getColumnCount());

                    if (!__sJT_rs.next())
                      sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
                    // Holds the dictionary status of the matched link, which the shared check
                    // below compares with "INVALID".
                    invalid_status = __sJT_rs.getString(1);
                    if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
                  } finally {
                    if (__sJT_rs != null) __sJT_rs.close();
                    __sJT_execCtx.oracleClose();
                  }
              }
            else if (aCatalogType.equals("OLAP DIMENSION"))
            {
                oracle.jdbc.OraclePreparedStatement __sJT_st = null;
                sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
                sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
                  sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
                  __sJT_connCtx.getExecutionContext().getOracleContext());
                oracle.jdbc.OracleResultSet __sJT_rs = null;
                try {      
                  // Reads the invalid flag of the OLAP dimension found by name and owner.
                  String theSqlTS = "select invalid "
                                    + "  from all_olap2_dimensions\n"
                                    + "            where \n"
                                    + "              dimension_name = upper( :1 ) and\n"
                                    + "              owner = upper( :2 )";

                  __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                      "16oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);

                  if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);

                  __sJT_st.setString(1, aCatalogName);
                  __sJT_st.setString(2, aCurrentSchema);

                  __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();

                  if (__sJT_rs.getMetaData().getColumnCount() != 1)
                    sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
                      __sJT_rs.getMetaData().getColumnCount());

                  if (!__sJT_rs.next())
                    sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
                  is_invalid = __sJT_rs.getString(1);
                  if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
                } finally {
                  if (__sJT_rs != null) __sJT_rs.close();
                  __sJT_execCtx.oracleClose();
                }
                
                // Only the exact flag "N" counts as valid; "Y" or any other text becomes INVALID.
                if (!is_invalid.equals("N"))
                    invalid_status = "INVALID";
                else
                    invalid_status = "VALID";
            	
            }
            else if (aCatalogType.equals("OLAP CUBE"))
            {
                oracle.jdbc.OraclePreparedStatement __sJT_st = null;
                sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
                sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
                  sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
                  __sJT_connCtx.getExecutionContext().getOracleContext());
                oracle.jdbc.OracleResultSet __sJT_rs = null;
                try {      
                  String theSqlTS = "select invalid "
                                    + "  from all_olap2_cubes\n"
                                    + "            where \n"
                                    + "              cube_name = upper( :1 ) and\n"
                                    + "              owner = upper( :2 )";

                  __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                      "17oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);

                  if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);

                  __sJT_st.setString(1, aCatalogName);
                  __sJT_st.setString(2, aCurrentSchema);

                  __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();

                  if (__sJT_rs.getMetaData().getColumnCount() != 1)
                    sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
                      __sJT_rs.getMetaData().getColumnCount());

                  if (!__sJT_rs.next())
                    sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
                  is_invalid = __sJT_rs.getString(1);
                  if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
                } finally {
                  if (__sJT_rs != null) __sJT_rs.close();
                  __sJT_execCtx.oracleClose();
                }
                
                // Same rule for cubes: "N" is valid, anything else invalid.
                if (!is_invalid.equals("N"))
                    invalid_status = "INVALID";
                else
                    invalid_status = "VALID";                
            }
            else if (aCatalogType.equals("MINING MODEL"))
            {
                // The count doubles as validity: exactly one model of that name is VALID, while a
                // count of 2 gives INVALID and so 10002, as mining models are not recompiled.
                if (is_object == 1)
                    invalid_status = "VALID";
                else
                    invalid_status = "INVALID";                     
            }
		    else if (aCatalogType.equals("QUEUE PROPAGATION"))
	        {
		        // Same count rule for propagations: one match is VALID, two or more INVALID.
		        if (is_object == 1)
		          invalid_status = "VALID";
		        else
		          invalid_status = "INVALID";                     
		     }
            else if (aCatalogType.equals("CAPTURE"))
            {
                // Status text of the capture process, read below.
                String is_enabled = null;
                
                oracle.jdbc.OraclePreparedStatement __sJT_st = null;
                sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
                sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
                  sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
                  __sJT_connCtx.getExecutionContext().getOracleContext());
                oracle.jdbc.OracleResultSet __sJT_rs = null;
                try {      
                  // Reads the capture status with the same name-only match as the count.
                  String theSqlTS = "select status "
                                    + "  from all_capture\n"
                                    + "             where capture_name = upper( :1 )";

                  __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                      "18oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);

                  if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);

                  __sJT_st.setString(1, aCatalogName);

                  __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();

                  if (__sJT_rs.getMetaData().getColumnCount() != 1)
                    sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
                      __sJT_rs.getMetaData().getColumnCount());

                  if (!__sJT_rs.next())
                    sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
                  is_enabled = __sJT_rs.getString(1);
                  if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
                } finally {
                  if (__sJT_rs != null) __sJT_rs.close();
                  __sJT_execCtx.oracleClose();
                }
                
                // Only "ENABLED" is valid; "DISABLED", for example, becomes INVALID and, since
                // captures are not recompiled, 10002.
                if (is_enabled.equals("ENABLED"))
                    invalid_status = "VALID";
                else
                    invalid_status = "INVALID";                     
            }
            else
              {
                  oracle.jdbc.OraclePreparedStatement __sJT_st = null;
                  sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
                  sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
                    sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
                    __sJT_connCtx.getExecutionContext().getOracleContext());
                  oracle.jdbc.OracleResultSet __sJT_rs = null;
                  try {      
                    // Same exact name, type and owner match as the count, now reading the status
                    // column.
                    String theSqlTS = "select status "
                                      + "  from all_objects\n"
                                      + "            where \n"
                                      + "              object_name = upper( :1 ) and object_type = upper( :2 ) and\n"
                                      + "              owner = upper( :3 )";

                    __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                        "19oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager", theSqlTS);

                    if (__sJT_execCtx.isNew()) __sJT_st.setFetchSize(2);

                    __sJT_st.setString(1, aCatalogName);
                    __sJT_st.setString(2, aCatalogType);
                    __sJT_st.setString(3, aCurrentSchema);

                    __sJT_rs = (oracle.jdbc.OracleResultSet)__sJT_execCtx.oracleExecuteQuery();

                    if (__sJT_rs.getMetaData().getColumnCount() != 1)
                      sqlj.runtime.error.RuntimeRefErrors.raise_WRONG_NUM_COLS(1,
                        __sJT_rs.getMetaData().getColumnCount());

                    if (!__sJT_rs.next())
                      sqlj.runtime.error.RuntimeRefErrors.raise_NO_ROW_SELECT_INTO();
                    // Status as all_objects stores it; anything other than INVALID is treated as
                    // valid below.
                    invalid_status = __sJT_rs.getString(1);
                    if (__sJT_rs.next()) sqlj.runtime.error.RuntimeRefErrors.raise_MULTI_ROW_SELECT_INTO();
                  } finally {
                    if (__sJT_rs != null) __sJT_rs.close();
                    __sJT_execCtx.oracleClose();
                  }
              }

            // The comparison is exact: "VALID" or any status other than "INVALID" yields 10001.
            if (invalid_status.equals("INVALID"))
              {
                // Compilation is attempted only for materialized views, views, procedures, types,
                // functions, package specs and package bodies; an INVALID object of any other
                // type, or of any type once aCompileIf is false, yields 10002 directly.
                if (aCompileIf)
                  {
                    // Now try to recompile the object, then load its status
                    // again without recompiling
                    //

                    if (aCatalogType.equals("MATERIALIZED VIEW"))
                      {
                          oracle.jdbc.OraclePreparedStatement __sJT_st = null;
                          sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
                          sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
                            sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
                            __sJT_connCtx.getExecutionContext().getOracleContext());
                        try {
                          // Builds "alter materialized view  MV1  compile" with doubled spaces the
                          // parser ignores; the name is not schema-qualified, so it resolves in
                          // the connected user's schema even when aCurrentSchema names another
                          // owner.
                          StringBuffer sb = new StringBuffer();
                          sb.append("alter materialized view ");
                          sb.append(" ");
                          sb.append(aCatalogName);
                          sb.append(" ");
                          sb.append(" compile");

                          String theSqlTS = sb.toString();
                          
                          // The key ends with the full statement text, so each distinct object
                          // name gets its own key rather than all compiles sharing one.
                          String __sJT_stmt = "20oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager" + ":" + theSqlTS;
                          
                          
                          __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                              __sJT_stmt, theSqlTS);
                          
                          
                          // DDL runs through the update path; if the ALTER itself raises, the
                          // exception leaves getCatalogStatus and no re-read happens.
                          __sJT_execCtx.oracleExecuteUpdate();
                        } finally {
                          __sJT_execCtx.oracleClose();
                        }                  

                        // Re-reads with aCompileIf false, so the answer is 10001 if the compile
                        // made the object VALID or 10002 if it stays INVALID, and the recursion
                        // ends after one level.
                        result = getCatalogStatus(aConn, aCatalogName, 
                            aCatalogType, false, aCurrentSchema);
                      }
                    else if (aCatalogType.equals("VIEW"))
                      {
                          oracle.jdbc.OraclePreparedStatement __sJT_st = null;
                          sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
                          sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
                            sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
                            __sJT_connCtx.getExecutionContext().getOracleContext());
                        try {
                          StringBuffer sb = new StringBuffer();
                          // Same compile-then-reread sequence as for materialized views, here as
                          // "alter view  NAME  compile".
                          sb.append("alter view ");
                          sb.append(" ");
                          sb.append(aCatalogName);
                          sb.append(" ");
                          sb.append(" compile");

                          String theSqlTS = sb.toString();
                          
                          String __sJT_stmt = "21oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager" + ":" + theSqlTS;
                          
                          
                          __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                              __sJT_stmt, theSqlTS);
                          
                          
                          __sJT_execCtx.oracleExecuteUpdate();
                        } finally {
                          __sJT_execCtx.oracleClose();
                        }

                        result = getCatalogStatus(aConn, aCatalogName, 
                            aCatalogType, false, aCurrentSchema);
                      }
                    else if (aCatalogType.equals("PROCEDURE"))
                      {
                          oracle.jdbc.OraclePreparedStatement __sJT_st = null;
                          sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
                          sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
                            sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
                            __sJT_connCtx.getExecutionContext().getOracleContext());
                        try {
                          StringBuffer sb = new StringBuffer();
                          // Procedures follow the same sequence: one compile, then a non-compiling
                          // re-read.
                          sb.append("alter procedure ");
                          sb.append(" ");
                          sb.append(aCatalogName);
                          sb.append(" ");
                          sb.append(" compile");

                          String theSqlTS = sb.toString();
                          
                          String __sJT_stmt = "22oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager" + ":" + theSqlTS;
                          
                          
                          __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                              __sJT_stmt, theSqlTS);
                          
                          
                          __sJT_execCtx.oracleExecuteUpdate();
                        } finally {
                          __sJT_execCtx.oracleClose();
                        }

                        result = getCatalogStatus(aConn, aCatalogName, 
                            aCatalogType, false, aCurrentSchema);
                      }
                    else if (aCatalogType.equals("TYPE"))
                      {
                          oracle.jdbc.OraclePreparedStatement __sJT_st = null;
                          sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
                          sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
                            sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
                            __sJT_connCtx.getExecutionContext().getOracleContext());
                        try {
                          StringBuffer sb = new StringBuffer();
                          // Types are compiled with "alter type  NAME  compile" and re-read once.
                          sb.append("alter type ");
                          sb.append(" ");
                          sb.append(aCatalogName);
                          sb.append(" ");
                          sb.append(" compile");

                          String theSqlTS = sb.toString();
                          
                          String __sJT_stmt = "23oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager" + ":" + theSqlTS;
                          
                          
                          __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                              __sJT_stmt, theSqlTS);
                          
                          
                          __sJT_execCtx.oracleExecuteUpdate();
                        } finally {
                          __sJT_execCtx.oracleClose();
                        }             

                        result = getCatalogStatus(aConn, aCatalogName, 
                            aCatalogType, false, aCurrentSchema);
                      }
                    else if (aCatalogType.equals("FUNCTION"))
                      {
                          oracle.jdbc.OraclePreparedStatement __sJT_st = null;
                          sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
                          sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
                            sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
                            __sJT_connCtx.getExecutionContext().getOracleContext());
                        try {
                          StringBuffer sb = new StringBuffer();
                          // Functions, including the LibraryTableFunction kind mapped to FUNCTION,
                          // are compiled the same way.
                          sb.append("alter function ");
                          sb.append(" ");
                          sb.append(aCatalogName);
                          sb.append(" ");
                          sb.append(" compile");

                          String theSqlTS = sb.toString();
                          
                          String __sJT_stmt = "24oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager" + ":" + theSqlTS;
                          
                          
                          __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                              __sJT_stmt, theSqlTS);
                          
                          
                          __sJT_execCtx.oracleExecuteUpdate();
                        } finally {
                          __sJT_execCtx.oracleClose();
                        }                

                        result = getCatalogStatus(aConn, aCatalogName, 
                            aCatalogType, false, aCurrentSchema);
                      }
                    else if (aCatalogType.equals("PACKAGE"))
                      {
                          oracle.jdbc.OraclePreparedStatement __sJT_st = null;
                          sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
                          sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
                            sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
                            __sJT_connCtx.getExecutionContext().getOracleContext());
                        try {
                          StringBuffer sb = new StringBuffer();
                          sb.append("alter package ");
                          sb.append(" ");
                          sb.append(aCatalogName);
                          sb.append(" ");
                          // "compile specification" recompiles only the spec, so a PACKAGE lookup
                          // never touches the body; getObjectStatus checks the body in a separate
                          // call.
                          sb.append(" compile specification");

                          String theSqlTS = sb.toString();
                          
                          String __sJT_stmt = "25oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager" + ":" + theSqlTS;
                          
                          
                          __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                              __sJT_stmt, theSqlTS);
                          
                          
                          __sJT_execCtx.oracleExecuteUpdate();
                        } finally {
                          __sJT_execCtx.oracleClose();
                        }

                        result = getCatalogStatus(aConn, aCatalogName, 
                            aCatalogType, false, aCurrentSchema);
                      }
                    else if (aCatalogType.equals("PACKAGE BODY"))
                      {
                          oracle.jdbc.OraclePreparedStatement __sJT_st = null;
                          sqlj.runtime.ref.DefaultContext __sJT_connCtx = __connCtx; if (__sJT_connCtx == null) sqlj.runtime.error.RuntimeRefErrors.raise_NULL_CONN_CTX();
                          sqlj.runtime.ExecutionContext.OracleContext __sJT_execCtx = (__sJT_connCtx.getExecutionContext() == null ?
                            sqlj.runtime.ExecutionContext.raiseNullExecCtx() :
                            __sJT_connCtx.getExecutionContext().getOracleContext());
                          try {
                            StringBuffer sb = new StringBuffer();
                            sb.append("alter package ");
                            sb.append(" ");
                            sb.append(aCatalogName);
                            sb.append(" ");
                            // "compile body" recompiles only the body, reached when
                            // getObjectStatus checks PACKAGE BODY after a valid spec.
                            sb.append(" compile body");

                          String theSqlTS = sb.toString();
                          
                          String __sJT_stmt = "26oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager" + ":" + theSqlTS;
                          
                          
                          __sJT_st = __sJT_execCtx.prepareOracleStatement(__sJT_connCtx,
                              __sJT_stmt, theSqlTS);
                          
                          
                          __sJT_execCtx.oracleExecuteUpdate();
                        } finally {
                          __sJT_execCtx.oracleClose();
                        }

                        result = getCatalogStatus(aConn, aCatalogName, 
                            aCatalogType, false, aCurrentSchema);
                      }
                    else
                      result = 10002;
                  }
                else
                  result = 10002;
              }
            else
              result = 10001;
          }
      }
    finally { __connCtx.close(false); }

    // Returned after the finally has closed this call's context; the value comes from this level
    // or from the one recursive re-read.
    return result;

  } // getCatalogStatus


  /**
   * Grant select/delete privileges on the tablename passed into the method
   * as the second argument to the schema user which name is passed in as the
   * third argument.
   *
   * @param aConn JDBC Connection used to perform the grants.
   * @param aTablenName name of the table on which the grant is issued.
   * @param aSchema name of the schema user role to be granted rights.
   */

  private static void grantTablePrivs(Connection aConn, String aTablenName, String aSchema)
    throws java.sql.SQLException
  {
    // Builds the grant text from the table and grantee names, so ("SHADOW_T", "RT_OWNER") gives
    // "grant select, delete on SHADOW_T to RT_OWNER"; the table name is unqualified, so it
    // resolves in the connected user's schema.
    String grantStatement = new StringBuffer().append("grant select, delete on ").append(aTablenName).append(" to ").append(aSchema).toString();

    // Uses plain JDBC on aConn rather than a SQLJ context; the text is fully built, so no
    // parameters are bound.
    PreparedStatement ps = aConn.prepareStatement(grantStatement);

    try
      {
        // execute suits a GRANT, which returns no result set; a failing grant raises after the
        // finally closes the statement.
        ps.execute();
      }
    finally
      {
        // Closes the statement whether or not the grant succeeded; aConn itself stays open.
        ps.close();
      }

  } // grantTablePrivs

} // DatabaseObjectStatusManager
