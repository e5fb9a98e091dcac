/*
 * Part of the Oracle database stand-in (stands in for Oracle's built-in SQL functions that H2
 * lacks): SYS_CONTEXT, the UID pseudo-column, the calls of packaged functions from SQL, the
 * compile error of an invalid view and the database's home, installed as H2 aliases in the SYS
 * schema.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class StandinFunctions
{
  private StandinFunctions()
  {
  }

  public static String sysContext(Connection conn, String namespace, String parameter, Integer length)
    throws SQLException
  {
    String value = sysContext(conn, namespace, parameter);
    return (value != null && length != null && value.length() > length.intValue())
        ? value.substring(0, length.intValue()) : value;
  }

  /** The USERENV values the session can tell (users, schema, session, database); others are null. */
  public static String sysContext(Connection conn, String namespace, String parameter) throws SQLException
  {
    if (namespace == null || parameter == null || !namespace.equalsIgnoreCase("USERENV")) {
      return null;
    }
    String name = parameter.toUpperCase();
    if (name.equals("SESSION_USER") || name.equals("CURRENT_USER")) {
      return query(conn, "select user from dual", null);
    } else if (name.equals("SESSION_USERID") || name.equals("CURRENT_USERID")) {
      Long id = uid(conn);
      return id == null ? null : id.toString();
    } else if (name.equals("CURRENT_SCHEMA")) {
      return query(conn, "select current_schema from dual", null);
    } else if (name.equals("SESSIONID") || name.equals("SID")) {
      return query(conn, "select session_id() from dual", null);
    } else if (name.equals("DB_NAME") || name.equals("INSTANCE_NAME")) {
      return query(conn, "select lower(value) from sys.standin_meta where name = ?", "db_name");
    } else if (name.equals("OS_USER")) {
      return System.getProperty("user.name");
    } else if (name.equals("ISDBA")) {
      return "SYS".equals(query(conn, "select user from dual", null)) ? "TRUE" : "FALSE";
    }
    return null;
  }

  /**
   * Calls a packaged function, or a function without arguments, that SQL names; SqlTranslator
   * rewrites such calls to this one. The value comes back as text.
   */
  public static String call(Connection conn, String name, String... args) throws SQLException
  {
    StandinConnection session = StandinConnection.over(conn);
    StandinConnection previous = OracleDriver.s_current.get();
    OracleDriver.s_current.set(session);
    try {
      Object result = PlsqlRunner.callFunction(session, name, args);
      return (String)PlsqlRunner.convert(result, String.class, session);
    } finally {
      OracleDriver.s_current.set(previous);
    }
  }

  public static Long uid(Connection conn) throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement("select user_id from sys.standin_users where username = user");
    try {
      ResultSet rs = stmt.executeQuery();
      return rs.next() ? Long.valueOf(rs.getLong(1)) : null;
    } finally {
      stmt.close();
    }
  }

  /**
   * The database's ORACLE_HOME, whose bin folder holds its programs: the system property
   * oracle.standin.home, else the stubs folder beside the build output these classes come from.
   */
  public static String home()
  {
    String home = System.getProperty("oracle.standin.home");
    if (home == null) {
      try {
        java.io.File classes = new java.io.File(StandinFunctions.class.getProtectionDomain().getCodeSource()
                                                .getLocation().toURI());
        home = new java.io.File(classes.getParentFile().getParentFile(), "stubs").getPath();
      } catch (Exception except) {
        return null;
      }
    }
    return home;
  }

  /**
   * The error that keeps the view invalid: its query is compiled again, in the session's schema,
   * and the engine's error is given in Oracle's words. Null when the query compiles now.
   */
  public static String viewError(Connection conn, String schema, String name) throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement(
      "select view_definition from information_schema.views where table_schema = ? and table_name = ?");
    String definition;
    try {
      stmt.setString(1, schema);
      stmt.setString(2, name);
      ResultSet rs = stmt.executeQuery();
      if (!rs.next()) {
        return null;
      }
      definition = rs.getString(1);
    } finally {
      stmt.close();
    }
    try {
      conn.prepareStatement(definition).close();
      return null;
    } catch (SQLException except) {
      return OracleErrors.translate(except).getMessage();
    }
  }

  private static String query(Connection conn, String sql, String arg) throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement(sql);
    try {
      if (arg != null) {
        stmt.setString(1, arg);
      }
      ResultSet rs = stmt.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    } finally {
      stmt.close();
    }
  }
}
