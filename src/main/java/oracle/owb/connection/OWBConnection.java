/*
 * An open session on the design repository: the repository owner's schema in an Oracle database,
 * with the login it was opened with.
 */
package oracle.owb.connection;

import java.sql.Connection;

public class OWBConnection
{
  private final Connection m_connection;
  private final String m_userName;
  private final String m_host;
  private final String m_port;
  private final String m_serviceName;

  OWBConnection(Connection connection, String userName, String host, String port,
                String serviceName)
  {
    m_connection = connection;
    m_userName = userName;
    m_host = host;
    m_port = port;
    m_serviceName = serviceName;
  }

  public Connection getSQLConnection()
  {
    return m_connection;
  }

  /**
   * The repository is named by its owner, the user logged in.
   */
  public String getRepositoryName()
  {
    return m_userName;
  }

  public String getUserName()
  {
    return m_userName;
  }

  public String getSessionHost()
  {
    return m_host;
  }

  public String getSessionPort()
  {
    return m_port;
  }

  public String getSessionServiceName()
  {
    return m_serviceName;
  }
}
