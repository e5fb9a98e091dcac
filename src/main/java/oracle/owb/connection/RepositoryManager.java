/*
 * Holds the design session's connection to its repository. connect logs in to the repository
 * owner's schema over JDBC; one connection is kept until disconnect.
 */
package oracle.owb.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public final class RepositoryManager
{
  private static final RepositoryManager s_instance = new RepositoryManager();

  private OWBConnection m_connection = null;

  private RepositoryManager()
  {
  }

  public static RepositoryManager getInstance()
  {
    return s_instance;
  }

  public synchronized boolean isConnected()
  {
    return m_connection != null;
  }

  public synchronized OWBConnection getConnection()
  {
    return m_connection;
  }

  /**
   * Logs in as the repository owner on host:port:service. The repository is named by its owner.
   */
  public synchronized OWBConnection connect(String user, String password, String host,
                                            String port, String serviceName)
    throws SQLException
  {
    try
    {
      Class.forName("oracle.jdbc.driver.OracleDriver");
    }
    catch (ClassNotFoundException e)
    {
      throw new SQLException("No Oracle JDBC driver: " + e.getMessage());
    }
    Connection conn = DriverManager.getConnection(
        "jdbc:oracle:thin:@" + host + ":" + port + ":" + serviceName, user, password);
    OWBConnection previous = m_connection;
    m_connection = new OWBConnection(conn, user.toUpperCase(), host, port, serviceName);
    if (previous != null)
    {
      try
      {
        previous.getSQLConnection().close();
      }
      catch (SQLException e)
      {
        // the previous connection is no longer used
      }
    }
    return m_connection;
  }

  public synchronized void disconnect() throws SQLException
  {
    if (m_connection != null)
    {
      Connection conn = m_connection.getSQLConnection();
      m_connection = null;
      conn.close();
    }
  }
}
