/*
 * Runs diagnostic checks from inside the database server: one confirms that the service startup
 * script named by the service_command property exists on the server's file system, the other
 * confirms that the repository owner can log in over a new thin JDBC connection. Each public entry
 * point gets the session's default connection and hands it to a private overload, and the private
 * helpers each run one query and keep the value from the last row returned. A check passes by
 * returning normally and fails by throwing SQLException with a message. That message names the
 * current instance number when sys.v_$instance can be read, and the same view ties
 * wb_rt_service_nodes rows to the instance running the check.
 */
package oracle.wh.runtime.server;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;
import oracle.sql.CLOB;

/**
 * The ServiceDoctor hosts functionality to assess key dependencies, such
 * as the service_command text from WB_RT_PLATFORM_PROPERTIES, for key
 * information such as the work directories.
 */
public class ServiceDoctor
{
  /**
   * Entry point for calls from inside the database; it uses the session's default connection, so
   * outside the server JVM that URL has no driver to serve it.
   */
  public static void checkStartupScript() throws SQLException
  {
    Connection conn = DriverManager.getConnection("jdbc:default:connection:");
    checkStartupScript(conn);
  }

  /**
   * Same pattern as checkStartupScript: it borrows the default connection and delegates to the
   * private overload.
   */
  public static void checkReposConnection() throws SQLException
  {
    Connection conn = DriverManager.getConnection("jdbc:default:connection:");
    checkReposConnection(conn);
  }

  /**
   * Builds the script path from the runtime home and service_command, then tests only that the
   * path exists, not that it can be run.
   */
  private static void checkStartupScript(Connection conn) throws SQLException
  {
    // Get the file-name.
    String fileName = getRunServiceFileName(conn);

    // See if the file is there.
    File file = new File(fileName);
    // The instance number is looked up only on failure, because it is needed just for the error
    // message.
    if (!file.exists()) {
      int instanceNumber = getInstanceNumber(conn);
      // getInstanceNumber returns -1 when the view cannot be read, so a negative value drops the
      // instance part of the message.
      if (instanceNumber >= 0) {
        throw new SQLException("Service startup file '" + fileName +
                               "' is not accessible from the database server " +
                               "on instance number " + instanceNumber);
      }
      else {
        throw new SQLException("Service startup file '" + fileName +
                               "' is not accessible from the database server");
      }
    }
  }

  private static void checkReposConnection(Connection conn) throws SQLException
  {
    // Get the repos-owner user password.
    String password = getPreParisPassword(conn);
    // The password is tried in two stored forms: the wb_rt_platform_config column first, and
    // wb_rti_util.get_platform_config only when the first yields null, including when its query
    // failed.
    if (password == null) {
      password = getParisPassword(conn);
    }
    // Both lookups swallow their own errors, so null here covers both a missing value and a failed
    // query.
    if (password == null) {
      throw new SQLException("Cannot access the repository owner " +
                             "password from within the database server");
    }

    // Get the host, port and service-name.
    String user = null;
    String host = null;
    String port = null;
    String service = null;
    try {
      // The query keeps only the service node whose instance_number matches the current instance;
      // user is the session's own user name, used as the login for the new connection.
      PreparedStatement stmt =
        conn.prepareStatement("select user, n.host, n.port, n.service_name " +
                              "from wb_rt_service_nodes n, sys.v_$instance i " +
                              "where n.instance_number = i.instance_number");
      try {
        ResultSet rset = stmt.executeQuery();
        try {
          // With several matching rows the last row wins; with none, all four values stay null and
          // the connect below fails with nulls in its message.
          while (rset.next()) {
            user = rset.getString(1);
            host = rset.getString(2);
            port = rset.getString(3);
            service = rset.getString(4);
          }
        }
        finally {
          if (rset != null) {
            rset.close();
          }
        }
      }
      finally {
        stmt.close();
      }
    }
    catch (Exception except) {
      // The original exception is dropped, so this message is all the caller sees for any failure
      // in the lookup.
      throw new SQLException("Cannot retrieve the repository owner " +
                             "host, port, service-name from within " +
                             "the database server");
    }

    try {
      // Register our driver, and connect to the repository owner
      DriverManager.registerDriver(new OracleDriver());
      // Builds a TNS descriptor, for example host db1, port 1521, service s1 gives
      // (DESCRIPTION=(ADDRESS=(HOST=db1)(PROTOCOL=tcp)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=s1))).
      String connectString = "(DESCRIPTION=(ADDRESS=(HOST=" + host + ")" +
                             "(PROTOCOL=tcp)(PORT=" + port + "))" +
                             "(CONNECT_DATA=(SERVICE_NAME=" +
                                 service + ")))";
      Properties connectionInfo = new Properties();
      connectionInfo.put("user", user);
      connectionInfo.put("password", password);
      // Success is judged only by getConnection not throwing; the connection it returns is not
      // used afterwards.
      DriverManager.getConnection("jdbc:oracle:thin:@" +
                                  connectString,
                                  connectionInfo).close();
    }
    catch (Exception except) {
      // The error message lists user, host, port and service name but leaves out the password and
      // the underlying cause.
      throw new SQLException("Cannot connect: " +
                             "user=" + user + " " +
                             "host=" + host + " " +
                             "port=" + port + " " +
                             "service-name=" + service);
    }
  }

  /**
   * Returns null when the query fails or returns no rows, since every exception is caught and
   * ignored, so the caller can fall back to getParisPassword.
   */
  private static String getPreParisPassword(Connection conn)
    throws SQLException
  {
    String password = null;
    PreparedStatement stmt =
      conn.prepareStatement("select wb_rt_service_control.decrypt(password, '<decrypt-key>')" +
                            " from wb_rt_platform_config");
    try {
      try {
        ResultSet rset = stmt.executeQuery();
        try {
          // Reads the decrypted value from the last row of wb_rt_platform_config.
          while (rset.next()) {
            password = rset.getString(1);
          }
        }
        finally {
          if (rset != null) {
            rset.close();
          }
        }
      }
      finally {
        stmt.close();
      }
    }
    catch (Exception except) {
    }
    // Null here means no usable value, never an error, because every exception above was
    // swallowed.
    return password;
  }

  /**
   * Same contract as getPreParisPassword, but the value comes from the function
   * wb_rti_util.get_platform_config, selected from dual so there is at most one row.
   */
  private static String getParisPassword(Connection conn)
       throws SQLException
  {
    String password = null;
    PreparedStatement stmt =
      conn.prepareStatement("select wb_rti_util.get_platform_config from dual");
    try {
      try {
        ResultSet rset = stmt.executeQuery();
        try {
          while (rset.next()) {
            password = rset.getString(1);
          }
        }
        finally {
          if (rset != null) {
            rset.close();
          }
        }
      }
      finally {
        stmt.close();
      }
    }
    catch (Exception except) {
    }
    return password;
  }

  /**
   * Derives the script path by replacing the %RTHOME% marker in service_command with the node's
   * server_side_home. Any failure, including a null property or home, is wrapped in one
   * SQLException whose message includes the cause.
   */
  private static String getRunServiceFileName(Connection conn)
       throws SQLException
  {
    String result = null;

    try {
      // Get the service-command from the WB_RT_PLATFORM_PROPERTIES table.
      String command = getServiceCommand(conn);
      // The %RTHOME% is optional, and starts is either the first or
      // second token. If it's the second, then the prefix is ignored.
      int fileStartIndex = command.indexOf("%RTHOME%");
      // An index above 0 means a prefix such as an interpreter comes before the marker, and that
      // prefix is dropped; for example "sh %RTHOME%/bin/run.sh" becomes "%RTHOME%/bin/run.sh".
      if (fileStartIndex > 0) {
        command = command.substring(fileStartIndex);
      }
      String rtHome = getRTHome(conn);
      // %RTHOME% is 8 characters, so substring(8) keeps the separator that follows it;
      // "%RTHOME%/bin/run.sh" with home "/opt/rt" gives "/opt/rt/bin/run.sh". Without the marker
      // the command is the script's full path.
      result = (fileStartIndex < 0) ? command : rtHome + command.substring(9-1); // +1 for File.Separator
    }
    catch (Exception except) {
      // Called from the catch block, so getInstanceNumber must not throw; it returns -1 rather
      // than failing.
      int instanceNumber = getInstanceNumber(conn);
      if (instanceNumber >= 0) {
        throw new SQLException("The runtime property 'service_command' " +
                               "either does not exist or cannot be read " +
                               "successfully " +
                               "on instance number " + instanceNumber + "\n" +
                               except);
      }
      else {
        throw new SQLException("The runtime property 'service_command' " +
                               "either does not exist or cannot be read " +
                               "successfully\n" + except);
      }
    }
    return result;
  }

  /**
   * Returns the service_command property text, or null when no row matches; SQL and read errors go
   * to the caller.
   */
  private static String getServiceCommand(Connection conn)
       throws SQLException, IOException
  {
    String result = null;
    PreparedStatement stmt =
      conn.prepareStatement("select property_value " +
                            "from wb_rt_platform_properties " +
                            "where property_path = " +
                            "'property.RuntimePlatform.0.service_command'");
    try {
      ResultSet rset = stmt.executeQuery();
      try {
        while (rset.next()) {
          // property_value is read as a CLOB, and the cast to oracle.sql.CLOB relies on the Oracle
          // driver supplying that class.
          CLOB clob = (CLOB)rset.getClob(1);
          result = readClob(clob);
        }
      }
      finally {
        if (rset != null) {
          rset.close();
        }
      }
    }
    finally {
      stmt.close();
    }
    return result;
  }

  /**
   * Returns the current instance number, or -1 when the view cannot be queried, for example
   * without privileges on sys.v_$instance.
   */
  private static int getInstanceNumber(Connection conn)
  {
    // -1 is the sentinel that callers test with instanceNumber >= 0.
    int result = -1;
    try {
      PreparedStatement stmt =
        conn.prepareStatement("select instance_number from " +
                              "sys.v_$instance");
      try {
        ResultSet rset = stmt.executeQuery();
        try {
          while (rset.next()) {
            result = rset.getInt(1);
          }
        }
        finally {
          if (rset != null) {
            rset.close();
          }
        }
      }
      finally {
        stmt.close();
      }
    }
    catch (Exception except) {
    }
    return result;
  }

  /**
   * Uses the same join as checkReposConnection to pick the current instance's node, returning null
   * when no node matches.
   */
  private static String getRTHome(Connection conn)
       throws SQLException
  {
    String result = null;

    PreparedStatement stmt =
      conn.prepareStatement("select n.server_side_home from " +
                            "wb_rt_service_nodes n, sys.v_$instance i " +
                            "where n.instance_number = i.instance_number");
    try {
      ResultSet rset = stmt.executeQuery();
      try {
        // If several rows match, the last server_side_home wins.
        while (rset.next()) {
          result = rset.getString(1);
        }
      }
      finally {
        if (rset != null) {
          rset.close();
        }
      }
    }
    finally {
      stmt.close();
    }
    return result;
  }

  /**
   * Reads the whole CLOB one character at a time; a null CLOB gives an empty string rather than
   * null.
   */
  private static String readClob(CLOB clob)
       throws SQLException, IOException
  {
    // 4000 is only the starting capacity, and the buffer grows for longer values.
    StringBuffer buffer = new StringBuffer(4000);
    if (clob != null) {
      Reader reader = clob.getCharacterStream();
      try {
        int ch = reader.read();
        // read returns -1 at end of stream, which ends the loop.
        while (ch >= 0) {
          buffer.append((char)ch);
          ch = reader.read();
        }
      }
      finally {
        reader.close();
      }
    }
    return buffer.toString();
  }

  /**
   * Standalone test driver: it connects with fixed credentials over the thin driver and runs only
   * the repository connection check, printing ok! on success or the stack trace on failure.
   */
  public static void main(String[] args)
  {
    String userName = "rp_user";
    String passwd = "<password>";
    String host = "dbhost.example";
    String port = "1521";
    String service = "orcl.example";

    try {
      // Register our driver, and connect
      DriverManager.registerDriver(new OracleDriver());
      String connectString = "(DESCRIPTION=(ADDRESS=(HOST=" + host + ")" +
                             "(PROTOCOL=tcp)(PORT=" + port + "))" +
                             "(CONNECT_DATA=(SERVICE_NAME=" +
                                 service + ")))";
      Properties connectionInfo = new Properties();
      connectionInfo.put("user", userName);
      connectionInfo.put("password", passwd);
      Connection conn =
        DriverManager.getConnection("jdbc:oracle:thin:@" + connectString,
                                    connectionInfo);
      // Calls the private overload directly, so the default server-side connection is not needed
      // here.
      ServiceDoctor.checkReposConnection(conn);
      System.out.println("ok!");
    }
    catch (Exception except) {
      except.printStackTrace();
    }
  }
}
