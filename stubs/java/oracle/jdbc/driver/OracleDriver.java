/*
 * Stand-in for Oracle's JDBC driver (oracle.jdbc.driver.OracleDriver). Every jdbc:oracle: URL
 * (thin host:port:sid, //host:port/service, (DESCRIPTION=...), oci/oci8 TNS alias) names a
 * database on this machine: an H2 database in Oracle mode, one per service name, SID or alias,
 * kept as files in the folder given by the system property oracle.standin.dir (else the
 * environment variable ORACLE_STANDIN_DIR, else ~/.oracle-standin) and opened with AUTO_SERVER so that several processes share it. Host and
 * port are never dialled. Users are schemas whose passwords (checked case-insensitively) are kept
 * in the stand-in's own table; a new database starts with SYS, whose password is the system
 * property oracle.standin.sys.password (default change_on_install). jdbc:default:connection gives
 * Java code run from the stand-in's PL/SQL the session that called it.
 */
package oracle.jdbc.driver;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver
{
  /** The password of every H2 account; the Oracle password is checked against the stand-in's table. */
  static final String ENGINE_PASSWORD = "standin";

  /** The session whose statement is running on this thread (for jdbc:default:connection). */
  static final ThreadLocal<StandinConnection> s_current = new ThreadLocal<StandinConnection>();

  /** Databases whose dictionary this process has checked. */
  private static final Set<String> s_ready = new HashSet<String>();

  private static final Pattern s_descriptorName =
    Pattern.compile("\\(\\s*(SERVICE_NAME|SID)\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE);

  static {
    try {
      DriverManager.registerDriver(new OracleDriver());
    } catch (SQLException except) {
      // registered by the caller instead
    }
  }

  public OracleDriver()
  {
  }

  public boolean acceptsURL(String url)
  {
    return url != null && (url.startsWith("jdbc:oracle:") || url.startsWith("jdbc:default:connection"));
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url)) {
      return null;
    }
    if (url.startsWith("jdbc:default:connection")) {
      StandinConnection current = s_current.get();
      if (current == null) {
        throw OracleErrors.error(17067, "Invalid Oracle URL specified: no default connection outside a database call");
      }
      return current.borrow();
    }
    Properties props = info == null ? new Properties() : info;
    String user = props.getProperty("user");
    String password = props.getProperty("password");
    String rest = url.substring(url.indexOf(':', "jdbc:oracle:".length()) + 1);
    int at = rest.indexOf('@');
    if (at < 0) {
      throw OracleErrors.error(17067, "Invalid Oracle URL specified: " + url);
    }
    if (at > 0) {
      // user/password@database
      String credentials = rest.substring(0, at);
      int slash = credentials.indexOf('/');
      user = slash < 0 ? credentials : credentials.substring(0, slash);
      password = slash < 0 ? password : credentials.substring(slash + 1);
    }
    boolean sysdba = "SYSDBA".equalsIgnoreCase(props.getProperty("internal_logon"));
    if (user != null && user.toUpperCase().endsWith(" AS SYSDBA")) {
      user = user.substring(0, user.length() - " AS SYSDBA".length()).trim();
      sysdba = true;
    }
    String database = databaseName(rest.substring(at + 1).trim());
    if (database == null) {
      throw OracleErrors.error(17002, "Io exception: The Network Adapter could not establish the connection");
    }
    return logon(database, user, password, sysdba);
  }

  /** The service name, SID or TNS alias the URL's database part names. */
  static String databaseName(String address)
  {
    String name;
    if (address.startsWith("(")) {
      Matcher matcher = s_descriptorName.matcher(address);
      name = matcher.find() ? matcher.group(2) : null;
    } else if (address.startsWith("//") || address.indexOf('/') > 0) {
      // //host:port/service, or host:port/service as an easy connect name
      int slash = address.indexOf('/', address.startsWith("//") ? 2 : 0);
      name = slash < 0 ? null : address.substring(slash + 1);
    } else if (address.indexOf(':') >= 0) {
      name = address.substring(address.lastIndexOf(':') + 1);
    } else {
      name = address;
    }
    if (name == null || name.length() == 0) {
      return null;
    }
    return name.toUpperCase().replaceAll("[^A-Z0-9_.$#-]", "_");
  }

  private static Connection logon(String database, String user, String password, boolean sysdba)
    throws SQLException
  {
    if (user == null || user.length() == 0 || password == null) {
      throw OracleErrors.error(1017, "invalid username/password; logon denied");
    }
    String userName = user.startsWith("\"") ? user.replace("\"", "") : user.toUpperCase();
    if (!userName.equals("SYS") && !new File(folder(), database + ".mv.db").exists()) {
      // Only SYS creates a database; nobody else could log on to a new one.
      throw OracleErrors.error(17002, "Io exception: The Network Adapter could not establish the connection "
                                      + "(there is no database " + database + " yet)");
    }
    prepare(database);
    Connection h2;
    try {
      h2 = openEngine(database, userName);
    } catch (SQLException except) {
      if (except.getErrorCode() == 28000) {
        throw OracleErrors.error(1017, "invalid username/password; logon denied");
      }
      throw except;
    }
    try {
      PreparedStatement stmt = h2.prepareStatement(
        "select password, account_status from sys.standin_users where username = ?");
      String stored = null;
      String status = null;
      try {
        stmt.setString(1, userName);
        ResultSet rs = stmt.executeQuery();
        if (rs.next()) {
          stored = rs.getString(1);
          status = rs.getString(2);
        }
      } finally {
        stmt.close();
      }
      if (stored == null || !stored.equalsIgnoreCase(password.replace("\"", ""))) {
        throw OracleErrors.error(1017, "invalid username/password; logon denied");
      }
      if (status != null && status.indexOf("LOCKED") >= 0) {
        throw OracleErrors.error(28000, "the account is locked");
      }
      if (sysdba && !userName.equals("SYS")) {
        h2.close();
        h2 = null;
        h2 = openEngine(database, "SYS");
        userName = "SYS";
      }
      StandinConnection session = new StandinConnection(h2, database, userName);
      session.setCurrentSchema(userName);
      return session.proxy();
    } catch (SQLException except) {
      if (h2 != null) {
        h2.close();
      }
      throw except;
    }
  }

  /** Creates the database with SYS when it is new, and brings its dictionary up to date once a process. */
  private static void prepare(String database) throws SQLException
  {
    String key = new File(folder(), database).getAbsolutePath();
    synchronized (s_ready) {
      if (s_ready.contains(key)) {
        return;
      }
      Connection sys = openEngine(database, "SYS");
      try {
        String script = readDictionary();
        String version = Integer.toHexString(script.hashCode());
        Statement stmt = sys.createStatement();
        try {
          stmt.execute("create schema if not exists SYS authorization SYS");
          String current = null;
          try {
            ResultSet rs = stmt.executeQuery("select value from sys.standin_meta where name = 'dictionary'");
            current = rs.next() ? rs.getString(1) : null;
          } catch (SQLException except) {
            // a new database
          }
          if (!version.equals(current)) {
            for (String sql : script.split(";\\s*\n")) {
              if (sql.replaceAll("(?m)^\\s*--.*$", "").trim().length() > 0) {
                stmt.execute(sql);
              }
            }
            PreparedStatement meta = sys.prepareStatement("merge into sys.standin_meta key(name) values(?, ?)");
            try {
              String[][] values = { { "dictionary", version }, { "db_name", database },
                                    { "global_name", database } };
              for (int i = 0; i < values.length; i++) {
                if (i == 0 || current == null) {
                  meta.setString(1, values[i][0]);
                  meta.setString(2, values[i][1]);
                  meta.executeUpdate();
                }
              }
            } finally {
              meta.close();
            }
          }
          // the registered host packages are SYS's packages in the dictionary
          PreparedStatement packages = sys.prepareStatement("merge into sys.standin_plsql(owner, object_name, "
                                                            + "object_type, status) key(owner, object_name, object_type) "
                                                            + "values('SYS', ?, 'PACKAGE', 'VALID')");
          try {
            for (String name : PlsqlRunner.packages().keySet()) {
              packages.setString(1, name);
              packages.executeUpdate();
            }
          } finally {
            packages.close();
          }
          PreparedStatement users = sys.prepareStatement(
            "insert into sys.standin_users(username, user_id, password, default_tablespace) "
            + "select 'SYS', 0, ?, 'SYSTEM' from dual "
            + "where not exists (select 1 from sys.standin_users where username = 'SYS')");
          try {
            users.setString(1, System.getProperty("oracle.standin.sys.password", "change_on_install"));
            users.executeUpdate();
          } finally {
            users.close();
          }
        } finally {
          stmt.close();
        }
      } finally {
        sys.close();
      }
      s_ready.add(key);
    }
  }

  private static String readDictionary() throws SQLException
  {
    try {
      InputStream in = OracleDriver.class.getResourceAsStream("dictionary.sql");
      try {
        return new String(in.readAllBytes(), "UTF-8");
      } finally {
        in.close();
      }
    } catch (Exception except) {
      throw OracleErrors.error(17002, "Io exception: dictionary.sql not found", except);
    }
  }

  /** The folder that holds the databases. */
  static File folder()
  {
    String dir = System.getProperty("oracle.standin.dir", System.getenv("ORACLE_STANDIN_DIR"));
    return dir != null ? new File(dir) : new File(System.getProperty("user.home"), ".oracle-standin");
  }

  /** Opens the engine's session for an account; an account the engine lacks fails with its 28000. */
  static Connection openEngine(String database, String account) throws SQLException
  {
    File dir = folder();
    dir.mkdirs();
    String url = "jdbc:h2:file:" + new File(dir, database).getAbsolutePath()
                 + ";MODE=Oracle;AUTO_SERVER=TRUE;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE,YEAR,MONTH,DAY,HOUR,MINUTE,SECOND,TOP,LIMIT,OFFSET,QUALIFY,REGEXP,GROUPS,WINDOW,UNKNOWN;LOCK_TIMEOUT=10000";
    Properties props = new Properties();
    props.setProperty("user", account);
    props.setProperty("password", ENGINE_PASSWORD);
    try {
      Connection conn = new org.h2.Driver().connect(url, props);
      if (conn == null) {
        throw new SQLException("no engine connection");
      }
      return conn;
    } catch (SQLException except) {
      if (except.getErrorCode() == 28000) {
        throw except;
      }
      throw OracleErrors.error(17002, "Io exception: The Network Adapter could not establish the connection ("
                               + except.getMessage() + ")", except);
    }
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 10;
  }

  public int getMinorVersion()
  {
    return 2;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
