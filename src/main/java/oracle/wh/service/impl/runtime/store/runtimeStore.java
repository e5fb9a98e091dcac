/*
 * A store (location) registered in a runtime repository: its name, type, the version its
 * database was registered with, and its parameters. A database location (one with a Schema
 * parameter) is checked by logging in to it: the version its database reports must be the one
 * registered, or deployments to it are refused until the location is upgraded.
 */
package oracle.wh.service.impl.runtime.store;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;
import oracle.wh.service.impl.assistant.AssistantUtil;

public class runtimeStore
{
  /**
   * The registered types of a database location and of a workflow location; any other type is
   * another kind of store.
   */
  public static final String DATABASE_TYPE = "Oracle Database";
  public static final String WORKFLOW_TYPE = "Oracle Workflow";

  private long m_id;
  private String m_name;
  private String m_type;
  private String m_version;
  private Map m_parameters = new HashMap();
  private String m_status = null;

  runtimeStore(long id, String name, String type, String version)
  {
    m_id = id;
    m_name = name;
    m_type = type;
    m_version = version;
  }

  void loadParameters(PreparedStatement stmt) throws SQLException
  {
    stmt.setLong(1, m_id);
    ResultSet rs = stmt.executeQuery();
    while (rs.next())
      m_parameters.put(rs.getString(1).toUpperCase(), rs.getString(2));
    rs.close();
  }

  public long getId()
  {
    return m_id;
  }

  public String getName()
  {
    return m_name;
  }

  public String getType()
  {
    return m_type;
  }

  public String getRegisteredVersion()
  {
    return m_version;
  }

  private String getParameter(String name)
  {
    return (String)m_parameters.get(name.toUpperCase());
  }

  public boolean isDatabase()
  {
    return getParameter("Schema") != null;
  }

  /**
   * Where a database location is: schema@host:port:service, or schema@net service name.
   */
  public String getConnectionDetails()
  {
    if (!isDatabase())
      return "";
    String tns = getParameter("NetServiceName");
    return getParameter("Schema") + "@" + (tns != null && tns.length() > 0 ? tns :
      getParameter("Host") + ":" + getParameter("Port") + ":" + getParameter("Service"));
  }

  /**
   * A new session in the location's schema (or as its ConnectAs user).
   */
  public Connection connect(String password) throws SQLException
  {
    String tns = getParameter("NetServiceName");
    if (tns != null && tns.length() > 0)
      return DatabaseConnectionFactory.connectUsingTNS(tns, getParameter("Schema"),
                                                       getParameter("ConnectAs"), password);
    return DatabaseConnectionFactory.connectUsingNVP(getParameter("Host"), getParameter("Port"),
                                                     getParameter("Service"),
                                                     getParameter("Schema"),
                                                     getParameter("ConnectAs"), password);
  }

  /**
   * Checks the location with the password registered for it, if any.
   */
  public void initValidate(runtimeRepos repos)
  {
    validateViaRuntimeRepos(repos, getParameter("Password"));
  }

  /**
   * Reads the registered version again from the repository, logs in to a database location with
   * the password and compares its database's version with the registered one.
   */
  public Vector validateViaRuntimeRepos(runtimeRepos repos, String password)
  {
    Vector results = new Vector();
    m_status = "store_status_valid";
    try (Connection conn = repos.connect())
    {
      PreparedStatement stmt =
        conn.prepareStatement("select store_type_version from wb_rt_stores where store_id = ?");
      stmt.setLong(1, m_id);
      ResultSet rs = stmt.executeQuery();
      if (rs.next())
        m_version = rs.getString(1);
      rs.close();
      stmt.close();
    }
    catch (SQLException e)
    {
      return error(results, "store_repos_error", new Object[] { e.getMessage() });
    }
    if (!isDatabase())
    {
      results.add(new validationResult(validationResult.INFORMATION,
                                       AssistantUtil.translate("store_not_database",
                                                               new Object[] { m_name })));
      return results;
    }
    if (password == null || password.length() == 0)
    {
      m_status = "store_status_unchecked";
      results.add(new validationResult(validationResult.WARNING,
                                       AssistantUtil.translate("store_no_password",
                                                               new Object[] { m_name })));
      return results;
    }
    try (Connection conn = connect(password))
    {
      results.add(new validationResult(validationResult.INFORMATION,
                                       AssistantUtil.translate("store_connected",
                                                               new Object[] { getConnectionDetails() })));
      String version = DatabaseObjectStatusManager.getDatabaseVersion(conn);
      if (version != null && version.equals(m_version))
        results.add(new validationResult(validationResult.INFORMATION,
                                         AssistantUtil.translate("store_version_matches",
                                                                 new Object[] { version })));
      else
      {
        m_status = "store_status_upgrade";
        results.add(new validationResult(validationResult.WARNING,
                                         AssistantUtil.translate("store_version_differs",
                                                                 new Object[] { m_version, version })));
      }
    }
    catch (SQLException e)
    {
      return error(results, "store_cannot_connect",
                   new Object[] { getConnectionDetails(), e.getMessage() });
    }
    return results;
  }

  private Vector error(Vector results, String key, Object[] args)
  {
    m_status = "store_status_error";
    results.add(new validationResult(validationResult.ERROR, AssistantUtil.translate(key, args)));
    return results;
  }

  /**
   * The outcome of the last check, as the list of locations shows it.
   */
  public Object getSummaryValidation()
  {
    return m_status == null ? "" : AssistantUtil.translate(m_status);
  }

  boolean isValid()
  {
    return "store_status_valid".equals(m_status);
  }
}
