/*
 * Stand-in for the SQLJ runtime's connection context sqlj.runtime.ref.DefaultContext: a JDBC
 * connection with its execution context.
 */
package sqlj.runtime.ref;

import java.sql.Connection;
import java.sql.SQLException;

import sqlj.runtime.ExecutionContext;

public class DefaultContext
{
  private Connection m_connection;
  private final ExecutionContext m_executionContext = new ExecutionContext();

  public DefaultContext(Connection connection)
  {
    m_connection = connection;
  }

  public Connection getConnection()
  {
    return m_connection;
  }

  public ExecutionContext getExecutionContext()
  {
    return m_executionContext;
  }

  public void close(boolean closeConnection) throws SQLException
  {
    if (closeConnection && m_connection != null) {
      m_connection.close();
    }
    m_connection = null;
  }
}
