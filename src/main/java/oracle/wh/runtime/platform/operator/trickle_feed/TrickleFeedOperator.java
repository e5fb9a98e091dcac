/*
 * Runs a trickle-feed map inside a database apply process, waits for that process to finish, and
 * can stop the process on abort. execute stores its context, opens a connection from the store
 * parameters, and reads the apply process status through a stored function. If the process is not
 * already executing, execute starts the map, then polls every SLEEP_TIME milliseconds until the
 * status is no longer EXECUTING, and reports a result. abort reads the context that execute stored
 * in the shared field, and each entry point closes its own connection in a finally block.
 */
package oracle.wh.runtime.platform.operator.trickle_feed;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.rtp.operator.NativeOperator;
import oracle.wh.runtime.platform.adapter.rtp.operator.Recoverable;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;

/**
 * Package: oracle.wh.runtime.platform.operator.trickle_feed
 * Class: TrickleFeedOperator
 * Description: TrickleFeedOperator
 */
public final class TrickleFeedOperator implements NativeOperator, Recoverable
{
  /**
   * Constructor for TrickleFeedOperator
   */
  public TrickleFeedOperator()
  {
  }
  
  /**
   * Method:      execute
   * @param context
   */
  public void execute(ExecutionContext context) throws InfrastructureException
  {
    // Stored first because getConnection and abort read the context from the field, not from a
    // parameter.
    setExecutionContext(context);
        
    String mapName        = context.getExecutionObject().getName();
    // The apply process name from this system parameter is passed to every stored-function call.
    String applyName      = context.getSystemParameterValue("apply_process_name");
    context.getAuditId();
    int resultCode, resultNumber;
    // When opening fails, getConnection reports the error and throws, so execute does no work and
    // reports no result.
    Connection conn = getConnection();
    
    try
    {      
      if (conn != null)
      {
        // Blocks until the apply process is no longer executing.
        
        if (!getStatus(conn, applyName).equalsIgnoreCase("EXECUTING"))
        {
          // The map is started only when the apply process is not already executing. A zero result
          // from START_MAP raises an exception, and the finally block still closes the connection.
          boolean success = startMap(conn, applyName, mapName);
          if (!success)
          {
            throw new InfrastructureException(new Exception("Could not Start "+mapName));
          }
        }
        
        // Interruptions are swallowed, so this loop ends only when the status changes from
        // EXECUTING, checked every 5000 ms.
        while (getStatus(conn, applyName).equalsIgnoreCase("EXECUTING"))
        {
          try 
          {
            Thread.sleep(SLEEP_TIME);
          }
          catch (InterruptedException ie)
          {
            // keep polling until the apply process stops
          }
        }
        
        // Result number and code are both 1 once the apply process has left EXECUTING.
        resultCode    = 1;
        resultNumber  = 1;
        context.reportExecutionResult(resultNumber, resultCode);
      }
    }
    catch (SQLException e)
    {
      // SQL failures from the status or start calls are logged as message 7003 and then rethrown
      // wrapped.
      context.reportMessage(7003, e);
      throw new InfrastructureException(e);
    }    
    finally
    {
      closeConnection(conn, context);
    }
  }
  
  /**
   * Method:      abort
   */
  public void abort()
  {
    // Any InfrastructureException, including one from opening or closing the connection, is
    // swallowed, so abort never propagates it.
    try
    {
      // Uses the context saved by execute, since abort receives no parameters.
      ExecutionContext context = getExecutionContext();
      Connection conn = null;
  
      try
      {
        String mapName       = context.getExecutionObject().getName();
        String applyName     = context.getSystemParameterValue("apply_process_name");
        
        conn = getConnection();
        
        if (conn != null)
        {
          // The stop is attempted only while the process is executing. A failed stop is reported
          // as a message, not thrown.
          if (getStatus(conn, applyName).equalsIgnoreCase("EXECUTING"))
          {
            boolean success = stopMap(conn, applyName);
            if (!success)
            {
              context.reportMessage(7003, "Could not Stop "+mapName);
            }
          }
        }
      }
      catch (SQLException e)
      {
        // Report the error to the audit log.
        context.reportMessage(7003, e);
      }    
      finally
      {
        closeConnection(conn, context);
      }
    } 
    catch (InfrastructureException e) 
    {
      // ignored during abort
    }
  }
  
  
  /**
   * Method Name: getConnection
   * Description: Creates a java.sql.Connection object for the runtime engine deployment database. 
   */
  private Connection getConnection() throws InfrastructureException
  {
    ExecutionContext context       = getExecutionContext();
    
    Store store                    = context.getExecutionObject().getStore();
    store.getTypeVersion();
    // Network details always come from the execution object's own store.
    String netServiceName          = store.getParameter("NetServiceName");
    String host                    = store.getParameter("Host");
    String port                    = store.getParameter("Port");
    String service                 = store.getParameter("Service");
    
    String schema                  = store.getParameter("Schema");
    String connectAs               = store.getParameter("ConnectAs");
    String passwd                  = store.getParameter("Password");

    String executedByLocationUoid  = context.getSystemParameterValue("executed_by_location_uoid");
    // When an executed-by location is given, only schema, connect-as user and password are
    // replaced from that location's store. Net service, host, port and service stay unchanged.
    if (executedByLocationUoid != null)
    {
      /* The deployment location can specify a RUNAS user, look up that setting
         on the location store object. */
      Store executedByStore        = context.getStore(executedByLocationUoid);
      schema                       = executedByStore.getParameter("Schema");
      connectAs                    = executedByStore.getParameter("ConnectAs");
      passwd                       = executedByStore.getParameter("Password");
    }

    Connection conn = null;
    try
    {      
      conn = DatabaseConnectionFactory.open(
                   netServiceName,
                   host,
                   port,
                   service,
                   schema, connectAs, passwd
                   );
    }
    catch(SQLException e)
    {
      // An open failure is reported and then rethrown wrapped.
      context.reportMessage(7003, e);
      throw new InfrastructureException(e);
    }
    return conn;
  }
  
  /**
   * Method Name: closeConnection
   * Description: Used to close the connection when done with it.
   */
  private void closeConnection(Connection conn, ExecutionContext context) throws InfrastructureException
  {
    if (conn != null)
    {
      try
      {
        // Close failures are reported as message 7003, not thrown, so they do not hide an earlier
        // exception from execute.
        DatabaseConnectionFactory.close(conn);
      }
      catch (SQLException e)
      {
        context.reportMessage(7003, e);
      }
    }
  }
  
  /**
   * Checks the status of the apply process associated with the Trickle Feed Operator
   * @param conn
   * @param applyName
   * @return status
   * @throws SQLException
   * @throws InfrastructureException
   */
  private String getStatus(Connection conn, String applyName) throws SQLException, InfrastructureException
  {
    // The default is replaced by the function result. If the call fails, the SQLException
    // propagates and the default is never returned.
    String status = "STOPPED";
    CallableStatement stmt =  null;
    try
    {      
      // Parameter 1 is the VARCHAR return value and parameter 2 is the apply process name.
      stmt = conn.prepareCall("{? =call WB_RT_TF_MAP_OPERATIONS.GET_STATUS(?)}");
      stmt.registerOutParameter(1, java.sql.Types.VARCHAR);
      stmt.setString(2, applyName);
      stmt.execute();
      
      status = stmt.getString(1);
    }
    finally
    {
      if (stmt != null)
      {
        stmt.close();
      }
    }
    
    return status;
  }

  
  /**
   * Starts the map in the apply process
   * @param conn
   * @param applyName
   * @param mapName
   * @return True - Map started successfully
   * @throws SQLException
   * @throws InfrastructureException
   */
  private boolean startMap(Connection conn, String applyName, String mapName) throws SQLException, InfrastructureException
  {
    int result = -1;
    CallableStatement stmt =  null;
    try
    {      
      stmt = conn.prepareCall("{? =call WB_RT_TF_MAP_OPERATIONS.START_MAP(?, ?)}");
      stmt.registerOutParameter(1, java.sql.Types.NUMERIC);
      stmt.setString(2, applyName);
      stmt.setString(3, mapName);
      stmt.execute();
      
      result = stmt.getInt(1);
    }
    finally
    {
      if (stmt != null)
      {
        stmt.close();
      }
    }
    
    // Any non-zero return counts as success. For example, 1 gives true and 0 gives false.
    return result != 0;
  }
  
  /**
   * Stops the map in the apply process 
   * @param conn
   * @param applyName
   * @return True - Map was stopped successfully
   * @throws SQLException
   * @throws InfrastructureException
   */
  private boolean stopMap(Connection conn, String applyName) throws SQLException, InfrastructureException
  {
    int result = -1;
    CallableStatement stmt =  null;
    try
    {      
      // STOP_MAP receives only the apply process name, not the map name.
      stmt = conn.prepareCall("{? =call WB_RT_TF_MAP_OPERATIONS.STOP_MAP(?)}");
      stmt.registerOutParameter(1, java.sql.Types.NUMERIC);
      stmt.setString(2, applyName);
      stmt.execute();
      
      result = stmt.getInt(1);
    }
    finally
    {
      if (stmt != null)
      {
        stmt.close();
      }
    }
    
    return result != 0;
  }

  
//Member Variables

  //Sleep time for when check Apply Process status
  private static final int SLEEP_TIME                  = 5000; // 5 seconds in millisecs

  // Execution Context Management
  private ExecutionContext m_executionContext          = null;

  /**
   * Accessor Method:   getExecutionContext()
   * @returns - ExecutionContext 
   */
  private synchronized ExecutionContext getExecutionContext() 
  {
      return m_executionContext;
  }

  /**
   * Mutator Method:    setExecutionContext()
   * @param pExecutionContext
   */
  private synchronized void setExecutionContext(ExecutionContext pExecutionContext)
  {
      // Written by execute and read by abort, possibly on another thread. Synchronization on this
      // object lets abort see the context that execute stored.
      m_executionContext = pExecutionContext;
  }   

}
