/*
 * Does the assistant's database work on Finish: creates a repository owner with its roles and
 * runs the repository's install scripts in its schema, creates or registers access users, or
 * drops them; for the upgrade assistant it moves the audit data of a runtime repository into
 * another and upgrades the locations registered in one. Every statement goes to a log file under the home's reposasst/log folder, and the
 * progress listener is told how far the work is. A failure fills the report (getReport) and
 * throws.
 */
package oracle.wh.service.impl.assistant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.WBProgressListener;
import oracle.wh.runtime.platform.adapter.odb.DatabaseObjectStatusManager;
import oracle.wh.runtime.server.script.ScriptManager;
import oracle.wh.service.impl.runtime.store.runtimeRepos;
import oracle.wh.service.impl.runtime.store.runtimeStore;

public class ProcessEngine
{
  /**
   * A repository's roles are these prefixes followed by its owner's name: owner, developer,
   * administrator, user and runtime user.
   */
  static final String[] ROLE_PREFIXES = { "OWB_O_", "OWB_D_", "OWB_A_", "OWB_", "OWBR_" };
  /**
   * The roles granted to the owner, and to each access user.
   */
  private static final String[] OWNER_ROLES = { "OWB_O_", "OWB_A_" };
  private static final String[] ACCESS_ROLES = { "OWB_D_", "OWB_", "OWBR_" };
  private static final String DRIVER_FOLDER = "oracle/wh/service/impl/assistant/drivers/";

  private String _oracleHome;
  private File _logDir;
  private PrintWriter _log;
  private Connection _sysConnection;
  private ValidationReport _report = new ValidationReport();
  /**
   * Milliseconds the upgrades took, and when the one running now started.
   */
  private long _processTotalTime;
  private long _progressStart = System.currentTimeMillis();

  public ProcessEngine(String oracleHome)
  {
    _oracleHome = oracleHome;
  }

  /**
   * Sets the log folder under the home.
   */
  public void setPath()
  {
    _logDir = new File(new File(_oracleHome, "reposasst"), "log");
  }

  public String getDirLogAbPath()
  {
    return _logDir.getAbsolutePath();
  }

  public ValidationReport getReport()
  {
    return _report;
  }

  /**
   * The scripts to run for what the info asks, listed one a line in the driver file of its
   * action and user type (drivers/<action>_<type>.drv); none when there is no such driver.
   */
  public Vector processDriverFile(DBUserInfo info) throws CMPException
  {
    Vector scripts = new Vector();
    String driver = DRIVER_FOLDER + info.getActionFlag() + "_" + info.getUserType() + ".drv";
    InputStream in = getClass().getClassLoader().getResourceAsStream(driver);
    if (in == null)
      return scripts;
    try (BufferedReader reader =
         new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
    {
      String line;
      while ((line = reader.readLine()) != null)
      {
        line = line.trim();
        if (line.length() == 0 || line.startsWith("#"))
          continue;
        if (getClass().getClassLoader().getResource(line) == null)
          throw new CMPException("Script " + line + " of " + driver + " not found");
        scripts.add(line);
      }
    }
    catch (IOException e)
    {
      throw new CMPException(e.toString());
    }
    return scripts;
  }

  private void log(String text)
  {
    try
    {
      if (_log == null)
      {
        _logDir.mkdirs();
        String name = "reposasst_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) +
          ".log";
        _log = new PrintWriter(new FileWriter(new File(_logDir, name), true), true);
      }
      _log.println(text);
    }
    catch (IOException e)
    {
      System.err.println(text);
    }
  }

  private CMPException failure(String titleKey, String descKey, Object[] args)
  {
    String desc = AssistantUtil.translate(descKey, args);
    log("ERROR: " + desc);
    _report.setResult(false, ValidationReport.TYPE_ERROR, AssistantUtil.translate(titleKey),
                      desc, false);
    return new CMPException(desc);
  }

  private Connection sys(DBUserInfo info) throws CMPException
  {
    if (_sysConnection == null)
    {
      try
      {
        _sysConnection = ValidationEngine.connect(info, info.getSysUser(), info.getSysPassword());
      }
      catch (SQLException e)
      {
        throw failure("error_title", "err_sys_login", new Object[] { info.getSysUser(),
                                                                     e.getMessage() });
      }
    }
    return _sysConnection;
  }

  /**
   * Runs one statement, logging it; the password of an IDENTIFIED BY clause is not logged.
   */
  private void execute(Connection conn, String sql) throws CMPException
  {
    String masked = sql.replaceAll("(?i)(identified by )\"[^\"]*\"", "$1*****");
    log(masked + ";");
    try (Statement stmt = conn.createStatement())
    {
      stmt.execute(sql);
    }
    catch (SQLException e)
    {
      throw failure("install_error_title", "err_statement", new Object[] { masked, e.getMessage(),
                                                                          getDirLogAbPath() });
    }
  }

  private static String quote(String password)
  {
    return "\"" + password.replace("\"", "") + "\"";
  }

  private void createUser(Connection sys, DBUserInfo user) throws CMPException
  {
    StringBuffer sql = new StringBuffer("create user " + user.getUser() + " identified by " +
                                        quote(user.getPassword()));
    if (user.getTablespaceData() != null)
      sql.append(" default tablespace " + user.getTablespaceData());
    if (user.getTablespaceTemp() != null)
      sql.append(" temporary tablespace " + user.getTablespaceTemp());
    execute(sys, sql.toString());
    execute(sys, "grant create session to " + user.getUser());
  }

  private static void progress(WBProgressListener pl, String message, double percent)
  {
    if (pl != null)
    {
      if (message != null)
        pl.showProgressMessage(message);
      pl.showProgressPercentage(percent);
    }
  }

  /**
   * Creates the repository owner the info names (unless it exists) and its roles, the runtime
   * platform's system user when the info asks for it, and runs the scripts in the owner's schema.
   */
  public void createOWBRepository(DBUserInfo info, WBProgressListener pl, Vector scripts)
    throws CMPException
  {
    String owner = info.getUser().toUpperCase();
    log("Creating repository " + owner + " in " + info.getHost() + ":" + info.getPort() + ":" +
        info.getServiceName());
    Connection sys = sys(info);
    progress(pl, null, 5);
    if (!info.getIsExistUser())
      createUser(sys, info);
    execute(sys, "grant create table, create view, create sequence, create procedure, " +
            "create synonym, create role to " + owner);
    for (String prefix : ROLE_PREFIXES)
      execute(sys, "create role " + prefix + owner);
    for (String prefix : OWNER_ROLES)
      execute(sys, "grant " + prefix + owner + " to " + owner + " with admin option");
    createRuntimePlatformUser(sys, info);
    progress(pl, null, 20);
    runScripts(info, owner, info.getPassword(), scripts, pl, 20, 85);
    insertLanguages(sys, owner, info.getBaseLanguage(), "Y");
    for (Object language : info.getOtherLanguages())
      insertLanguages(sys, owner, String.valueOf(language), "N");
    progress(pl, null, 90);
    log("Repository " + owner + " created.");
  }

  /**
   * Creates the runtime platform's system user when the info is to set up the runtime platform,
   * holds that user's password, and the user does not exist yet.
   */
  private void createRuntimePlatformUser(Connection sys, DBUserInfo info) throws CMPException
  {
    if (info.getRTPSHomeFlag() && info.getOWBRTSysPassword() != null &&
        !userExists(sys, info.getOWBRTSysUser()))
    {
      DBUserInfo rtSys = new DBUserInfo();
      rtSys.setUserInfo(info.getOWBRTSysUser(), info.getOWBRTSysPassword(),
                        info.getOWBRTSysPassword());
      createUser(sys, rtSys);
    }
  }

  private boolean userExists(Connection sys, String user) throws CMPException
  {
    try (PreparedStatement stmt =
         sys.prepareStatement("select count(*) from dba_users where username = ?"))
    {
      stmt.setString(1, user.toUpperCase());
      java.sql.ResultSet rs = stmt.executeQuery();
      return rs.next() && rs.getInt(1) > 0;
    }
    catch (SQLException e)
    {
      throw failure("install_error_title", "err_database", new Object[] { e.getMessage() });
    }
  }

  /**
   * Runs each script, statement by statement, logged in as the given user.
   */
  private void runScripts(DBUserInfo info, String user, String password, Vector scripts,
                          WBProgressListener pl, double from, double to) throws CMPException
  {
    if (scripts == null || scripts.isEmpty())
      return;
    try (Connection conn = ValidationEngine.connect(info, user, password))
    {
      runScripts(conn, user, scripts, pl, from, to);
    }
    catch (SQLException e)
    {
      throw failure("error_title", "err_user_login", new Object[] { user, e.getMessage() });
    }
  }

  private void runScripts(Connection conn, String user, Vector scripts, WBProgressListener pl,
                          double from, double to) throws CMPException
  {
    if (scripts == null)
      return;
    for (int i = 0; i < scripts.size(); i++)
    {
      String script = (String)scripts.get(i);
      log("Running " + script + " as " + user);
      ScriptManager manager = new ScriptManager(readResource(script));
      while (manager.nextStatement())
      {
        switch (manager.getType())
        {
        case ScriptManager.TYPE_DDL_STATEMENT:
        case ScriptManager.TYPE_DML_STATEMENT:
        case ScriptManager.TYPE_PROCEDURE_BLOCK:
        case ScriptManager.TYPE_UNKNOWN:
          execute(conn, manager.getStatement());
          break;
        default:
          break;
        }
      }
      progress(pl, null, from + (to - from) * (i + 1) / scripts.size());
    }
  }

  private String readResource(String name) throws CMPException
  {
    try (InputStream in = getClass().getClassLoader().getResourceAsStream(name))
    {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (Exception e)
    {
      throw failure("install_error_title", "err_statement",
                    new Object[] { name, e.toString(), getDirLogAbPath() });
    }
  }

  /**
   * Creates each access user that does not exist yet and grants it the roles of its repository
   * (its runtime repository user), then runs the scripts in its schema.
   */
  public void createAccessUser(Vector users, WBProgressListener pl, Vector scripts)
    throws CMPException
  {
    for (int i = 0; i < users.size(); i++)
    {
      DBUserInfo user = (DBUserInfo)users.get(i);
      String owner = user.getRtReposUser().toUpperCase();
      log("Registering " + user.getUser() + " as a user of repository " + owner);
      Connection sys = sys(user);
      if (!user.getIsExistUser())
        createUser(sys, user);
      createRuntimePlatformUser(sys, user);
      for (String prefix : ACCESS_ROLES)
        execute(sys, "grant " + prefix + owner + " to " + user.getUser());
      runScripts(user, user.getUser(), user.getPassword(), scripts, pl, 90, 99);
      progress(pl, null, 90 + 9.0 * (i + 1) / users.size());
    }
  }

  /**
   * Drops the repository owner the info names, with its schema, and the repository's roles.
   */
  public void dropOWBRepository(DBUserInfo info, WBProgressListener pl, Vector scripts)
    throws CMPException
  {
    Connection sys = sys(info);
    String owner = info.getUser().toUpperCase();
    execute(sys, "drop user " + owner + " cascade");
    progress(pl, null, 50);
    for (String prefix : ROLE_PREFIXES)
      execute(sys, "drop role " + prefix + owner);
    progress(pl, null, 99);
  }

  /**
   * Takes the repository's roles from each access user; the users themselves stay.
   */
  public void dropAccessUser(Vector users, WBProgressListener pl, Vector scripts)
    throws CMPException
  {
    for (int i = 0; i < users.size(); i++)
    {
      DBUserInfo user = (DBUserInfo)users.get(i);
      String owner = user.getRtReposUser().toUpperCase();
      for (String prefix : ACCESS_ROLES)
        execute(sys(user), "revoke " + prefix + owner + " from " + user.getUser());
      progress(pl, null, 99.0 * (i + 1) / users.size());
    }
  }

  /**
   * Creates the runtime platform's system user on the database this instance serves, unless it
   * exists.
   */
  public void registerRACInstance(DBUserInfo info, WBProgressListener pl, Vector scripts)
    throws CMPException
  {
    createRuntimePlatformUser(sys(info), info);
    progress(pl, null, 99);
  }

  private void insertLanguages(Connection sys, String owner, String language, String isBase)
    throws CMPException
  {
    if (language == null)
      return;
    try (PreparedStatement stmt = sys.prepareStatement(
           "insert into " + owner + ".wb_rt_languages (language_name, is_base) values (?, ?)"))
    {
      stmt.setString(1, language);
      stmt.setString(2, isBase);
      stmt.executeUpdate();
    }
    catch (SQLException e)
    {
      throw failure("install_error_title", "err_database", new Object[] { e.getMessage() });
    }
  }

  /**
   * Adds the info's further languages to its repository's languages.
   */
  public void addMLSLanguages(DBUserInfo info, WBProgressListener pl) throws CMPException
  {
    Connection sys = sys(info);
    String owner = info.getUser().toUpperCase();
    for (Object language : info.getOtherLanguagesMore())
      insertLanguages(sys, owner, String.valueOf(language), "N");
    progress(pl, null, 99);
  }

  /**
   * The audit tables of a runtime repository, each after the ones it refers to.
   */
  private static final String[] AUDIT_TABLES = {
    "wb_rt_audit_objects", "wb_rt_audit_tasks", "wb_rt_audit_parameter_deflts", "wb_rt_audit",
    "wb_rt_audit_executions", "wb_rt_audit_parameters", "wb_rt_audit_deployments",
    "wb_rt_audit_deployed_objects", "wb_rt_audit_scripts", "wb_rt_audit_script_runs",
    "wb_rt_audit_messages", "wb_rt_audit_files" };

  /**
   * Moves the audit data from the source runtime repository (the info's orig login) into the
   * target one (the info's login): copies the rows of each audit table, then deletes them from
   * the source; nothing is kept when a step fails. The scripts are run in the target first.
   */
  public void migrateAuditData(DBUserInfo info, WBProgressListener pl, Vector scripts)
    throws CMPException
  {
    DBUserInfo sourceDb = new DBUserInfo();
    sourceDb.setDatabaseInfo(info.getOrigHost(), info.getOrigPort(), info.getOrigServiceName());
    log("Moving the audit data of " + info.getOrigUser() + " to " + info.getUser());
    Connection source = null;
    Connection target = null;
    try
    {
      source = ValidationEngine.connect(sourceDb, info.getOrigUser(), info.getOrigPassword());
      target = ValidationEngine.connect(info, info.getUser(), info.getPassword());
      runScripts(target, info.getUser(), scripts, pl, 0, 5);
      source.setAutoCommit(false);
      target.setAutoCommit(false);
      for (int i = 0; i < AUDIT_TABLES.length; i++)
      {
        int rows = copyRows(source, target, AUDIT_TABLES[i]);
        log(rows + " rows of " + AUDIT_TABLES[i] + " copied.");
        progress(pl, null, 5 + 80.0 * (i + 1) / AUDIT_TABLES.length);
      }
      for (int i = AUDIT_TABLES.length - 1; i >= 0; i--)
      {
        try (Statement stmt = source.createStatement())
        {
          stmt.executeUpdate("delete from " + AUDIT_TABLES[i]);
        }
      }
      target.commit();
      source.commit();
      progress(pl, null, 99);
      log("Audit data moved.");
    }
    catch (SQLException e)
    {
      rollback(target);
      rollback(source);
      throw failure("error_title", "err_move_audit", new Object[] { e.getMessage() });
    }
    finally
    {
      close(target);
      close(source);
    }
  }

  private static int copyRows(Connection source, Connection target, String table)
    throws SQLException
  {
    int rows = 0;
    try (Statement select = source.createStatement())
    {
      ResultSet rs = select.executeQuery("select * from " + table);
      ResultSetMetaData meta = rs.getMetaData();
      StringBuffer columns = new StringBuffer();
      StringBuffer values = new StringBuffer();
      for (int i = 1; i <= meta.getColumnCount(); i++)
      {
        columns.append(i > 1 ? ", " : "").append(meta.getColumnName(i));
        values.append(i > 1 ? ", ?" : "?");
      }
      try (PreparedStatement insert = target.prepareStatement(
             "insert into " + table + " (" + columns + ") values (" + values + ")"))
      {
        while (rs.next())
        {
          for (int i = 1; i <= meta.getColumnCount(); i++)
          {
            Object value = rs.getObject(i);
            if (value instanceof Clob)
              value = ((Clob)value).getSubString(1, (int)((Clob)value).length());
            else if (value instanceof Blob)
              value = ((Blob)value).getBytes(1, (int)((Blob)value).length());
            if (value == null)
              insert.setNull(i, meta.getColumnType(i));
            else
              insert.setObject(i, value);
          }
          insert.executeUpdate();
          rows++;
        }
      }
      rs.close();
    }
    return rows;
  }

  private static void rollback(Connection conn)
  {
    try
    {
      if (conn != null && !conn.getAutoCommit())
        conn.rollback();
    }
    catch (SQLException e)
    {
      // the session is gone
    }
  }

  static void close(Connection conn)
  {
    try
    {
      if (conn != null)
        conn.close();
    }
    catch (SQLException e)
    {
      // already closed
    }
  }

  public void setProcessTotalTime(long millis)
  {
    _processTotalTime = millis;
  }

  public void resetProgressTime()
  {
    _progressStart = System.currentTimeMillis();
  }

  /**
   * Upgrades the database location the info names (getLocationName) in the runtime repository
   * of the info's login.
   */
  public void upgradeTargetSchema(DBUserInfo info, WBProgressListener pl, Vector scripts)
    throws CMPException
  {
    upgradeLocation(info, pl, scripts);
  }

  /**
   * Upgrades the workflow location the info names, as a database location.
   */
  public void upgradeOWFSchema(DBUserInfo info, WBProgressListener pl, Vector scripts)
    throws CMPException
  {
    upgradeLocation(info, pl, scripts);
  }

  /**
   * Upgrades another kind of location the info names; only one reached through a database
   * schema has anything to upgrade.
   */
  public void upgradeOtherStore(DBUserInfo info, WBProgressListener pl) throws CMPException
  {
    upgradeLocation(info, pl, null);
  }

  /**
   * Logs in to the location with the password the info holds, runs the scripts in its schema and
   * registers the version its database reports now, the one deployments to it must match.
   */
  private void upgradeLocation(DBUserInfo info, WBProgressListener pl, Vector scripts)
    throws CMPException
  {
    String name = info.getLocationName();
    runtimeRepos repos =
      new runtimeRepos(info.getTNSConnectFlag() ? info.getTNSName() : null, info.getHost(),
                       info.getPort(), info.getServiceName(), info.getUser(), info.getPassword());
    if (!repos.init(true))
      throw failure("error_title", "err_upgrade_location", new Object[] { name, repos.getMessage() });
    runtimeStore store = null;
    for (Object each : repos.getStores())
    {
      if (((runtimeStore)each).getName().equals(name))
        store = (runtimeStore)each;
    }
    if (store == null)
      throw failure("error_title", "err_no_location", new Object[] { name, info.getUser() });
    log("Upgrading location " + name + " (" + store.getType() + " " + store.getRegisteredVersion() +
        ") of " + info.getUser());
    progress(pl, null, 10);
    if (store.isDatabase())
    {
      try (Connection location = store.connect(info.getLocationPassword()))
      {
        runScripts(location, store.getConnectionDetails(), scripts, pl, 10, 80);
        String version = DatabaseObjectStatusManager.getDatabaseVersion(location);
        if (version == null)
          throw failure("error_title", "err_upgrade_location",
                        new Object[] { name, AssistantUtil.translate("err_location_version") });
        try (Connection conn = repos.connect();
             PreparedStatement stmt = conn.prepareStatement(
               "update wb_rt_stores set store_type_version = ? where store_id = ?"))
        {
          stmt.setString(1, version);
          stmt.setLong(2, store.getId());
          stmt.executeUpdate();
        }
        log("Location " + name + " registered with version " + version + ".");
      }
      catch (SQLException e)
      {
        throw failure("error_title", "err_upgrade_location", new Object[] { name, e.getMessage() });
      }
    }
    else
      log("Location " + name + " has no database schema to upgrade.");
    _processTotalTime += System.currentTimeMillis() - _progressStart;
    log("Upgrades took " + _processTotalTime + " ms.");
    progress(pl, null, 99);
  }

  /**
   * Closes the session and the log.
   */
  public void cleanupDBConnection()
  {
    close(_sysConnection);
    _sysConnection = null;
    if (_log != null)
      _log.close();
    _log = null;
  }
}
