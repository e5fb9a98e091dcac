/*
 * Checks what the assistant's pages ask against the database: it logs in as the SYS user the user
 * gave and keeps that session, reads the version, users, roles, tablespaces and repositories it
 * holds, and tries logins of other users. A failed check fills the report (getReport) and throws.
 */
package oracle.wh.service.impl.assistant;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import oracle.wh.repos.sdk.CMPException;

public class ValidationEngine
{
  /**
   * The release whose repository this assistant installs; the default repository owner is named
   * after it.
   */
  private static final String COMPATIBILITY_VERSION = "11.2";
  /**
   * A repository owner is a user that owns this table of the runtime repository.
   */
  static final String REPOSITORY_TABLE = "WB_RT_PLATFORM_PROPERTIES";
  static final String OWBRT_SYS_USER = "OWBRT_SYS";

  private static ValidationEngine s_instance;

  private ValidationReport _report = new ValidationReport();
  private Connection _sysConnection;
  private DBUserInfo _sysInfo;
  private String _databaseVersion;
  private String _databaseOption;
  private Vector _permanentTablespaces = new Vector();
  private Vector _temporaryTablespaces = new Vector();
  private String _existingUser;
  private String _oracleHome;
  private String _baseLanguage;
  private Vector _otherLanguages = new Vector();

  private ValidationEngine()
  {
  }

  public static synchronized ValidationEngine getInstance()
  {
    if (s_instance == null)
      s_instance = new ValidationEngine();
    return s_instance;
  }

  public static String getCompatibilityVersion()
  {
    return COMPATIBILITY_VERSION;
  }

  /**
   * True when the host names this machine.
   */
  public static boolean isHostLocalhost(String host)
  {
    if (host == null || host.trim().length() == 0)
      return false;
    try
    {
      if (host.equalsIgnoreCase("localhost") ||
          host.equalsIgnoreCase(InetAddress.getLocalHost().getHostName()))
        return true;
      InetAddress address = InetAddress.getByName(host);
      return address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Opens a session of the given user in the database the info names (its net service name when
   * its TNS flag is set, else host, port and service).
   */
  static Connection connect(DBUserInfo info, String user, String password) throws SQLException
  {
    try
    {
      Class.forName("oracle.jdbc.driver.OracleDriver");
    }
    catch (ClassNotFoundException e)
    {
      throw new SQLException("No Oracle JDBC driver: " + e.getMessage());
    }
    String url = info.getTNSConnectFlag() ? "jdbc:oracle:oci:@" + info.getTNSName() :
      "jdbc:oracle:thin:@" + info.getHost() + ":" + info.getPort() + ":" + info.getServiceName();
    Properties props = new Properties();
    props.put("user", user);
    props.put("password", password == null ? "" : password);
    if ("SYS".equalsIgnoreCase(user))
      props.put("internal_logon", "sysdba");
    return DriverManager.getConnection(url, props);
  }

  public ValidationReport getReport()
  {
    return _report;
  }

  private void fail(String titleKey, String descKey, Object[] args) throws CMPException
  {
    fail(titleKey, descKey, args, false);
  }

  private void fail(String titleKey, String descKey, Object[] args, boolean confirmNo)
    throws CMPException
  {
    String desc = AssistantUtil.translate(descKey, args == null ? new Object[0] : args);
    _report.setResult(false, confirmNo ? ValidationReport.TYPE_WARNING :
                      ValidationReport.TYPE_ERROR, AssistantUtil.translate(titleKey), desc,
                      confirmNo);
    throw new CMPException(desc);
  }

  private void passed()
  {
    _report.setResult(true, ValidationReport.TYPE_OK, "", "", false);
  }

  private static boolean isName(String name)
  {
    return name != null && name.matches("[A-Za-z][A-Za-z0-9_$#]{0,29}");
  }

  /**
   * Host, port and service name (or the net service name) are given and the port is a number.
   */
  public void validateServerInfo(DBUserInfo info) throws CMPException
  {
    if (info.getTNSConnectFlag())
    {
      if (info.getTNSName() == null || info.getTNSName().trim().length() == 0)
        fail("alert_nsn_title", "alert_invalid_nsn", null);
    }
    else
    {
      if (info.getHost() == null || info.getHost().trim().length() == 0)
        fail("error_title", "err_no_host", null);
      if (info.getPort() == null || !info.getPort().trim().matches("[0-9]+"))
        fail("alert_portnum_title", "alert_numeric_portnum", null);
      if (info.getServiceName() == null || info.getServiceName().trim().length() == 0)
        fail("error_title", "err_no_service", null);
    }
    passed();
  }

  /**
   * Logs in as the info's SYS user, keeps the session, checks that the user may create users,
   * sets the database version and option into the info and reads the tablespaces.
   */
  public void validateSysUser(DBUserInfo info) throws CMPException
  {
    cleanup();
    try
    {
      _sysConnection = connect(info, info.getSysUser(), info.getSysPassword());
    }
    catch (SQLException e)
    {
      fail("error_title", "err_sys_login", new Object[] { info.getSysUser(), e.getMessage() });
    }
    _sysInfo = info;
    try
    {
      if (!"SYS".equalsIgnoreCase(info.getSysUser()) &&
          !hasSessionPrivilege(_sysConnection, "CREATE USER"))
        fail("error_title", "err_sys_privileges", new Object[] { info.getSysUser() });
      PreparedStatement stmt = _sysConnection.prepareStatement(
        "select product, version from product_component_version where product like 'Oracle%'");
      ResultSet rs = stmt.executeQuery();
      if (rs.next())
      {
        _databaseOption = rs.getString(1);
        _databaseVersion = rs.getString(2);
      }
      rs.close();
      stmt.close();
    }
    catch (SQLException e)
    {
      fail("error_title", "err_database", new Object[] { e.getMessage() });
    }
    info.setDatabaseVersion(_databaseVersion);
    info.setDbOption(_databaseOption);
    initTablespaceNameLists();
    passed();
  }

  private static boolean hasSessionPrivilege(Connection conn, String privilege)
    throws SQLException
  {
    PreparedStatement stmt =
      conn.prepareStatement("select count(*) from session_privs where privilege = ?");
    try
    {
      stmt.setString(1, privilege);
      ResultSet rs = stmt.executeQuery();
      boolean has = rs.next() && rs.getInt(1) > 0;
      rs.close();
      return has;
    }
    finally
    {
      stmt.close();
    }
  }

  public String getDatabaseVersion()
  {
    return _databaseVersion;
  }

  /**
   * The user name is a plain database name of at most 30 characters and a password is given.
   */
  public void validateNewUsrPageFields(DBUserInfo info) throws CMPException
  {
    if (!isName(info.getUser()))
      fail("alert_username_title", "err_user_name", new Object[] { info.getUser() });
    if (info.getPassword() == null || info.getPassword().length() == 0)
      fail("alert_password_title", "alert_password", null);
    if (info.getSysUser() == null || info.getSysUser().length() == 0)
      fail("alert_username_title", "err_user_name", new Object[] { "" });
    passed();
  }

  private Connection sys() throws CMPException
  {
    if (_sysConnection == null)
      fail("error_title", "err_not_connected", null);
    return _sysConnection;
  }

  private Vector<String> query(String sql, String... args) throws CMPException
  {
    Vector<String> values = new Vector<String>();
    try
    {
      PreparedStatement stmt = sys().prepareStatement(sql);
      try
      {
        for (int i = 0; i < args.length; i++)
          stmt.setString(i + 1, args[i]);
        ResultSet rs = stmt.executeQuery();
        while (rs.next())
          values.add(rs.getString(1));
        rs.close();
      }
      finally
      {
        stmt.close();
      }
    }
    catch (SQLException e)
    {
      fail("error_title", "err_database", new Object[] { e.getMessage() });
    }
    return values;
  }

  boolean userExists(String user) throws CMPException
  {
    return !query("select username from dba_users where username = ?",
                  user.toUpperCase()).isEmpty();
  }

  boolean roleExists(String role) throws CMPException
  {
    return !query("select role from dba_roles where role = ?", role.toUpperCase()).isEmpty();
  }

  /**
   * Reads the names of the permanent and the temporary tablespaces.
   */
  public void initTablespaceNameLists() throws CMPException
  {
    _permanentTablespaces =
      query("select tablespace_name from dba_tablespaces where contents = 'PERMANENT' order by 1");
    _temporaryTablespaces =
      query("select tablespace_name from dba_tablespaces where contents = 'TEMPORARY' order by 1");
  }

  public Vector getTableSpaceNames_permanent()
  {
    return new Vector(_permanentTablespaces);
  }

  public Vector getTableSpaceNames_temporary()
  {
    return new Vector(_temporaryTablespaces);
  }

  /**
   * The owner's data, index and snapshot tablespaces are permanent ones; its temporary tablespace
   * is a temporary one, or else the user is asked whether to go on with a permanent one.
   */
  public void validateTableSpace(DBUserInfo info) throws CMPException
  {
    for (String name : new String[] { info.getTablespaceData(), info.getTablespaceIndex(),
                                      info.getTablespaceSnapshots() })
    {
      if (name != null && !_permanentTablespaces.contains(name))
        fail("error_title", "err_tablespace", new Object[] { name });
    }
    if (!_temporaryTablespaces.contains(info.getTablespaceTemp()))
    {
      if (!_permanentTablespaces.contains(info.getTablespaceTemp()))
        fail("error_title", "err_tablespace", new Object[] { info.getTablespaceTemp() });
      fail("error_title", "err_temp_tablespace", new Object[] { info.getTablespaceTemp() }, true);
    }
    passed();
  }

  private static String pick(Vector names, String preferred, String fallback)
  {
    if (names.contains(preferred))
      return preferred;
    return names.isEmpty() ? fallback : (String)names.get(0);
  }

  /**
   * Data, index, snapshot and temporary tablespace for a new user: USERS, INDX and TEMP where
   * they exist.
   */
  public String[] getDefaultTablespaceNamesForNewUser()
  {
    String data = pick(_permanentTablespaces, "USERS", "SYSTEM");
    String index = _permanentTablespaces.contains("INDX") ? "INDX" : data;
    String temp = pick(_temporaryTablespaces, "TEMP", "SYSTEM");
    return new String[] { data, index, data, temp };
  }

  /**
   * Data, index, snapshot and temporary tablespace of the user last checked by validateExistUsr.
   */
  public String[] getDefaultTablespaceNamesForExistingUser()
  {
    String[] names = getDefaultTablespaceNamesForNewUser();
    try
    {
      if (_existingUser != null)
      {
        Vector<String> data = query(
          "select default_tablespace from dba_users where username = ?", _existingUser);
        Vector<String> temp = query(
          "select temporary_tablespace from dba_users where username = ?", _existingUser);
        if (!data.isEmpty() && data.get(0) != null)
          names[0] = names[1] = names[2] = data.get(0);
        if (!temp.isEmpty() && temp.get(0) != null)
          names[3] = temp.get(0);
      }
    }
    catch (CMPException e)
    {
      // keep the defaults for a new user
    }
    return names;
  }

  /**
   * [0]: the runtime platform's system user exists; [1]: at least one repository exists.
   */
  public boolean[] foundOWBReposFoundFromDB(DBUserInfo info, boolean refresh)
    throws CMPException
  {
    boolean[] found = new boolean[2];
    found[0] = userExists(OWBRT_SYS_USER);
    found[1] = !getOWBReposFoundFromDB().isEmpty();
    passed();
    return found;
  }

  /**
   * The owners of the repositories in the database.
   */
  public Vector getOWBReposFoundFromDB() throws CMPException
  {
    return query("select owner from all_objects where object_name = ? and object_type = 'TABLE'" +
                 " order by owner", REPOSITORY_TABLE);
  }

  /**
   * Passes when the user does not exist yet and a password is given, retyped the same; throws
   * otherwise.
   */
  public void validateNewUsrPwd(DBUserInfo info) throws CMPException
  {
    if (userExists(info.getUser()))
      fail("error_title", "err_user_exists", new Object[] { info.getUser() });
    if (info.getPassword() == null || info.getPassword().length() == 0)
      fail("alert_password_title", "alert_password", null);
    if (!info.getPassword().equals(info.getPasswordRe()))
      fail("alert_password_title", "alert_repassword_comfirmation", null);
    passed();
  }

  /**
   * Passes when the user exists and logs in with the password given.
   */
  public void validateExistUsr(DBUserInfo info) throws CMPException
  {
    checkIfUseConnected(info.getUser(), info.getPassword(), false);
    _existingUser = info.getUser().toUpperCase();
  }

  /**
   * Throws when the user already owns a repository's roles.
   */
  public void checkingIfRoleExist(String user) throws CMPException
  {
    for (String prefix : ProcessEngine.ROLE_PREFIXES)
    {
      if (roleExists(prefix + user))
        fail("error_title", "err_role_exists", new Object[] { prefix + user.toUpperCase(), user });
    }
    passed();
  }

  /**
   * Throws when the user exists.
   */
  public void checkingIfUserNew(String user) throws CMPException
  {
    if (userExists(user))
      fail("error_title", "err_user_exists", new Object[] { user });
    passed();
  }

  /**
   * Throws when the user cannot log in with the password.
   */
  public void checkIfUseConnected(String user, String password, boolean quiet)
    throws CMPException
  {
    try
    {
      connect(_sysInfo == null ? new DBUserInfo() : _sysInfo, user, password).close();
    }
    catch (SQLException e)
    {
      fail("error_title", "err_user_login", new Object[] { user, e.getMessage() });
    }
    passed();
  }

  /**
   * The repository's packages need EXECUTE on SYS.DBMS_LOCK; a user other than SYS can grant it
   * only with GRANT ANY OBJECT PRIVILEGE. Otherwise asks whether to go on.
   */
  public void checkOnSysDbmsLock(DBUserInfo info) throws CMPException
  {
    try
    {
      if (!"SYS".equalsIgnoreCase(info.getSysUser()) &&
          !hasSessionPrivilege(sys(), "GRANT ANY OBJECT PRIVILEGE"))
        fail("error_title", "err_dbms_lock", new Object[] { info.getSysUser() }, true);
    }
    catch (SQLException e)
    {
      fail("error_title", "err_database", new Object[] { e.getMessage() });
    }
    passed();
  }

  /**
   * The repository the info points to (its runtime repository user) exists and its owner logs in
   * with the password given.
   */
  public void validateRunReposInfo(DBUserInfo info) throws CMPException
  {
    String owner = info.getRtReposUser();
    if (owner == null || !getOWBReposFoundFromDB().contains(owner.toUpperCase()))
      fail("error_title", "err_no_repository", new Object[] { owner });
    checkIfUseConnected(owner, info.getRtReposPassword(), false);
  }

  /**
   * Asks whether to go on when the info's user already has the repository's user role.
   */
  public void checkIfUserRegistered(DBUserInfo info) throws CMPException
  {
    if (!query("select grantee from dba_role_privs where grantee = ? and granted_role = ?",
               info.getUser().toUpperCase(),
               ("OWB_" + info.getRtReposUser()).toUpperCase()).isEmpty())
      fail("error_title", "err_user_registered",
           new Object[] { info.getUser(), info.getRtReposUser() }, true);
    passed();
  }

  /**
   * True when the runtime platform's system user exists in the database.
   */
  public boolean validateRTPConfig(DBUserInfo info) throws CMPException
  {
    _oracleHome = info.getOracleHome();
    return userExists(OWBRT_SYS_USER);
  }

  public String getOracleHome()
  {
    return _oracleHome;
  }

  /**
   * Takes the home of the installation on the database's host; when it is to be checked, it must
   * be a folder.
   */
  public void validateRemoteOWBInstallation(String home, boolean check) throws CMPException
  {
    if (home == null || home.trim().length() == 0 || (check && !new File(home).isDirectory()))
      fail("error_title", "err_no_home", new Object[] { home });
    _oracleHome = home;
    passed();
  }

  /**
   * A base language is chosen.
   */
  public void validateNewMLS(DBUserInfo info) throws CMPException
  {
    if (info.getBaseLanguage() == null || info.getBaseLanguage().length() == 0)
      fail("error_title", "err_no_base_language", null);
    passed();
  }

  /**
   * Reads the base and other languages of the repository the info names.
   */
  public void initLanguageFromRepository(DBUserInfo info) throws CMPException
  {
    Vector<String> base = query("select language_name from " + info.getUser().toUpperCase() +
                                ".wb_rt_languages where is_base = 'Y'");
    _baseLanguage = base.isEmpty() ? null : base.get(0);
    _otherLanguages = query("select language_name from " + info.getUser().toUpperCase() +
                            ".wb_rt_languages where is_base = 'N' order by 1");
  }

  public String getBaseLanFromRepository()
  {
    return _baseLanguage;
  }

  public Vector getOtherLanFromRepository()
  {
    return _otherLanguages;
  }

  /**
   * The database users that do not yet use the repository the info names, leaving out the
   * database's own accounts and the repository owners.
   */
  public Vector initAvailableDBUsers(DBUserInfo info) throws CMPException
  {
    Vector users = query("select username from dba_users where username not in " +
                         "('SYS', 'SYSTEM', 'OWBRT_SYS') order by 1");
    users.removeAll(getOWBReposFoundFromDB());
    users.removeAll(getAvailableTargetUsers(info));
    return users;
  }

  /**
   * The users that use the repository the info names: its runtime repository user for an access
   * user (type 1), else the info's user itself.
   */
  public Vector getAvailableTargetUsers(DBUserInfo info) throws CMPException
  {
    String repository = info.getUserType() == 1 ? info.getRtReposUser() : info.getUser();
    return query("select grantee from dba_role_privs where granted_role = ? order by 1",
                 ("OWB_" + repository).toUpperCase());
  }

  /**
   * None of the access users to create with a repository is its owner.
   */
  public void checkMoreForUser(DBUserInfo info) throws CMPException
  {
    if (info.getAccessUserBox() != null)
    {
      for (Object user : info.getAccessUserBox())
      {
        if (user != info && user instanceof DBUserInfo &&
            info.getUser().equalsIgnoreCase(((DBUserInfo)user).getUser()))
          fail("error_title", "err_owner_is_access_user", new Object[] { info.getUser() });
      }
    }
    passed();
  }

  /**
   * Closes the SYS session.
   */
  void cleanup()
  {
    ProcessEngine.close(_sysConnection);
    _sysConnection = null;
  }
}
