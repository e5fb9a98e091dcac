/*
 * A runtime repository reached with its owner's login, and the stores (locations) registered in
 * it (wb_rt_stores with their parameters in wb_rt_store_parameters).
 */
package oracle.wh.service.impl.runtime.store;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;
import oracle.wh.service.impl.assistant.AssistantUtil;

public class runtimeRepos
{
  private String m_tnsName;
  private String m_host;
  private String m_port;
  private String m_serviceName;
  private String m_user;
  private String m_password;
  private Vector m_stores = null;
  private String m_message;

  public runtimeRepos(String tnsName, String host, String port, String serviceName, String user,
                      String password)
  {
    m_tnsName = tnsName;
    m_host = host;
    m_port = port;
    m_serviceName = serviceName;
    m_user = user;
    m_password = password;
  }

  /**
   * A new session of the repository owner.
   */
  public Connection connect() throws SQLException
  {
    if (m_tnsName != null && m_tnsName.length() > 0)
      return DatabaseConnectionFactory.connectUsingTNS(m_tnsName, m_user, null, m_password);
    return DatabaseConnectionFactory.connectUsingNVP(m_host, m_port, m_serviceName, m_user, null,
                                                     m_password);
  }

  /**
   * Logs in and checks that the schema holds a runtime repository; with loadStores it also reads
   * the stores registered in it. False, with the reason in getMessage, when that fails.
   */
  public boolean init(boolean loadStores)
  {
    m_message = null;
    try (Connection conn = connect())
    {
      PreparedStatement stmt = conn.prepareStatement(
        "select store_id, store_name, store_type, store_type_version from wb_rt_stores " +
        "order by store_name");
      Vector stores = new Vector();
      try
      {
        ResultSet rs = stmt.executeQuery();
        while (rs.next())
          stores.add(new runtimeStore(rs.getLong(1), rs.getString(2), rs.getString(3),
                                      rs.getString(4)));
        rs.close();
      }
      catch (SQLException e)
      {
        m_message = AssistantUtil.translate("err_not_runtime_repos", new Object[] { m_user });
        return false;
      }
      finally
      {
        stmt.close();
      }
      if (loadStores)
      {
        stmt = conn.prepareStatement(
          "select parameter_name, parameter_value from wb_rt_store_parameters where store_id = ?");
        for (Object store : stores)
          ((runtimeStore)store).loadParameters(stmt);
        stmt.close();
        m_stores = stores;
      }
      return true;
    }
    catch (SQLException e)
    {
      m_message = AssistantUtil.translate("err_user_login", new Object[] { m_user, e.getMessage() });
      return false;
    }
  }

  public String getMessage()
  {
    return m_message;
  }

  public Vector getStores()
  {
    return m_stores;
  }

  public int getStoresCount()
  {
    return m_stores == null ? 0 : m_stores.size();
  }

  /**
   * The stores whose last check found neither an error nor a warning.
   */
  public int getValidStoresCount()
  {
    int valid = 0;
    for (int i = 0; i < getStoresCount(); i++)
    {
      if (((runtimeStore)m_stores.get(i)).isValid())
        valid++;
    }
    return valid;
  }
}
