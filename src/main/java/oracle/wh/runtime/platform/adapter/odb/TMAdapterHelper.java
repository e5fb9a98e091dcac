/*
 * Provides a lazily created shared helper that drives the database and operating-system work for
 * moving tablespaces between Oracle databases. It opens JDBC thin connections, derives the Oracle
 * home and normalised host names, and creates or drops users, tablespaces, schema objects and
 * database links. It writes shell scripts and import parameter files, starts them with
 * Runtime.exec, and scans the child's output line by line for known texts to pick one of the
 * status codes declared at the top. Messages pass through log to a deployment context, an
 * in-memory buffer and an optional file; initiateContext sets these targets and close flushes and
 * clears them. One alter-tablespace job can be staged with prepareLongOp_alterTablespace, carried
 * out by run on another thread, and checked with getException.
 */
package oracle.wh.runtime.platform.adapter.odb;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;

/**
 * Implements Runnable only to carry out the single staged long operation, whose arguments live in
 * the fields declared next to run.
 */
public class TMAdapterHelper implements Runnable {

  /**
   * Status codes of the waitOn*Output methods, execImport and restoreTablespaceStatus; every
   * family uses 0 for success, and IMP_STATUS_NOOP (-1) is returned by execImport when there is
   * nothing to import. Values overlap between families, so a code only means something together
   * with the method that returned it.
   */
  public static final int EXP_STATUS_SUCCESS = 0;
  public static final int EXP_STATUS_FAIL = 1;
  public static final int EXP_STATUS_FAIL_LOGIN = 2;
  public static final int EXP_STATUS_FAIL_CREATE = 3;
  public static final int FTP_STATUS_SUCCESS = 0;
  public static final int FTP_STATUS_FAIL_LOGIN = 1;
  public static final int FTP_STATUS_FAIL_NOSRCFILE = 2;
  public static final int FTP_STATUS_FAIL_OPENTGTFILE = 3;
  public static final int IMP_STATUS_NOOP = -1;
  public static final int IMP_STATUS_SUCCESS = 0;
  public static final int IMP_STATUS_FAIL = 1;
  public static final int IMP_STATUS_FAIL_LOGIN = 2;
  public static final int CPY_STATUS_SUCCESS = 0;
  public static final int CPY_STATUS_FAIL_OPENTGTFILE = 1;
  public static final int CPY_STATUS_FAIL_SRCNOTFOUND = 2;
  public static final int DEL_STATUS_SUCCESS = 0;
  public static final int DEL_STATUS_ACCESS_DENIED = 1;
  public static final int DEL_STATUS_FILE_NOTFOUND = 2;
  public static final int RMAN_STATUS_SUCCESS = 0;
  public static final int RMAN_STATUS_FAIL = 1;
  public static final int RMAN_STATUS_FAIL_INVALIDFILE = 2;
  public static final int RESTORE_TBS_SUCC = 0;
  public static final int RESTORE_TBS_FAIL = 1;
  /**
   * Static, so this flag and the message below are shared across calls and instances; it is true
   * while the latest stored or appended line began with ORA-39083, which lets waitOnImpOutput
   * append further ORA- lines instead of keeping only the first.
   */
  private static boolean m_currentErrorMessageIncomplete = false;
  /**
   * The empty string is what waitOnImpOutput reads as no error seen yet.
   */
  private static String m_currentErrorMessage = "";
  private static TMAdapterHelper m_tmHelper = null;
  /**
   * The three log targets set by initiateContext and cleared by close; log writes only to those
   * that are non-null, so messages sent before initiateContext or after close are dropped.
   */
  private DeploymentContext m_context = null;
  private StringBuffer m_logBuffer = null;
  private PrintWriter m_logPW = null;

  /**
   * Creates the shared instance on the first call and returns that same object afterwards, so all
   * callers share its log targets and staged operation.
   */
  public static TMAdapterHelper getInstance() {
    if (m_tmHelper == null) {
      m_tmHelper = new TMAdapterHelper();
    }
    return m_tmHelper;
  }

  /**
   * Must run before log output is wanted. The file writer is opened with auto-flush so every
   * println reaches the file at once; if the file cannot be opened only the file target stays
   * null, and messages still reach the context and buffer.
   */
  public void initiateContext(DeploymentContext context, String logFilePath) {
    m_context = context;
    m_logBuffer = new StringBuffer(2000);
    try {
      m_logPW = new PrintWriter(new FileOutputStream(new File(logFilePath)), true);
    } catch (FileNotFoundException FNFe) {
      m_logPW = null;
    }
  }

  public String getCurrentErrorMessage() {
    return m_currentErrorMessage;
  }

  /**
   * Replaces the stored message and recomputes the incomplete flag from it; a null argument throws
   * NullPointerException at startsWith.
   */
  public void setCurrentErrorMessage(String currentErrorMessage) {
    m_currentErrorMessage = currentErrorMessage;
    if (currentErrorMessage.startsWith("ORA-39083")) {
      m_currentErrorMessageIncomplete = true;
    } else {
      m_currentErrorMessageIncomplete = false;
    }
  }

  /**
   * Joins the new line to the stored text with a newline, e.g. stored A plus B gives A then B on
   * two lines. The flag is recomputed from the appended line only, so appending continues only
   * while each new line also starts with ORA-39083.
   */
  public void appendCurrentErrorMessage(String currentErrorMessage) {
    m_currentErrorMessage = new StringBuffer().append(m_currentErrorMessage).append("\n").append(currentErrorMessage).toString();
    if (currentErrorMessage.startsWith("ORA-39083")) {
      m_currentErrorMessageIncomplete = true;
    } else {
      m_currentErrorMessageIncomplete = false;
    }
  }

  /**
   * Builds a TCP connect descriptor from the three values as given; e.g. host dbhost, service
   * orcl, port 1521 gives
   * (DESCRIPTION=(ADDRESS=(HOST=dbhost)(PROTOCOL=tcp)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=orcl))).
   */
  public String composeConnString(String hostname, String service, String port) {
    return new StringBuffer().append("(DESCRIPTION=").append("(ADDRESS=").append("(HOST=").append(hostname).append(")").append("(PROTOCOL=tcp)").append("(PORT=").append(port).append(")").append(")").append("(CONNECT_DATA=").append("(SERVICE_NAME=").append(service).append(")").append(")").append(")").toString();
  }

  /**
   * Same as createConnection with the role sysdba.
   */
  public Connection createDBAConnection(String username, String password, String connString) throws Exception {
    return createConnection(username, password, connString, "sysdba");
  }

  /**
   * Loads the Oracle thin driver by class name and connects to jdbc:oracle:thin:@ followed by
   * connString, which may be a descriptor from composeConnString. Only the role sysdba, in any
   * case, adds internal_logon; any other role connects as an ordinary user, and a null role throws
   * NullPointerException.
   */
  public Connection createConnection(String username, String password, String connString, String role) throws Exception {
    Properties connProperties = new Properties();
    connProperties.put("user", username);
    connProperties.put("password", password);
    if (role.equalsIgnoreCase("sysdba")) {
      connProperties.put("internal_logon", "SYSDBA");
    }
    Class.forName("oracle.jdbc.driver.OracleDriver");
    return DriverManager.getConnection(new StringBuffer().append("jdbc:oracle:thin:@").append(connString).toString(), connProperties);
  }

  /**
   * Delegates to DatabaseConnectionFactory.close and discards any exception, so it can be called
   * from finally blocks without masking an earlier error.
   */
  public void closeConnection(Connection conn) {
    try {
      DatabaseConnectionFactory.close(conn);
    } catch (Exception e) { /* doesn't matter */

    }
  }

  /**
   * Get the ORACLE HOME from a database connection
   * @param conn The database connection
   * @return The ORACLE_HOME path
   */
  public String getOracleHome(Connection conn) {
    if (conn == null) {
      return null;
    }
    String result = null;
    Statement stmt = null;
    try {
      // Reads three parameters whose values are file paths; the home is derived from a path by
      // cutting off the file name and its parent directory.
      String query =
        "select name, value from v$system_parameter where name in ('dg_broker_config_file1', " + "               'dg_broker_config_file2', " +
        "               'spfile')";
      stmt = conn.createStatement();
      ResultSet rs = null;
      try {
        rs = stmt.executeQuery(query);
        while (rs.next()) {
          String name = rs.getString(1);
          String value = rs.getString(2);
          if (value == null) {
            continue;
          }
          // check if is a Unix or Windows path
          int idx1 = value.lastIndexOf("/");
          int idx2 = value.lastIndexOf("\\");
          if ((idx1 == -1) && (idx2 == -1)) {
            continue;
          }
          // the filename starts after the last separator
          int idx = Math.max(idx1, idx2);
          // When a path holds both separators the slash is used for the second search, whichever
          // one came last.
          String sep = (idx1 != -1) ? "/" : "\\";
          // then remove the trailing "dbs" directory
          idx = value.lastIndexOf(sep, idx - 1);
          if (idx != -1) {
            String oracleHome = value.substring(0, idx);
            // A candidate counts only if bin/sqlplus exists under it on the file system of the JVM
            // running this code; the first valid row ends the scan.
            if (isValidOracleHome(oracleHome)) {
              result = oracleHome;
              break;
            }
          }
        }
      } finally {
        if (rs != null) {
          rs.close();
        }
      }
    } catch (SQLException sqle) {
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (Throwable t) {
      }
    }
    // Null when no row gives a valid home or when the query fails, since SQLException is swallowed
    // above.
    return result;
  }

  /**
   * Get the Oracle Home from the connection, falling back to the
   * runtime_home platform property of the context.
   */
  public String getOracleHome(Connection conn, DeploymentContext context) {
    // Falls back to the context's runtime_home property only when no home was derived from the
    // database; if that lookup throws, null is returned.
    String result = getOracleHome(conn);
    if (result == null) {
      try {
        result = context.getPlatformPropertyValue("runtime_home");
      } catch (InfrastructureException ie) {
      }
    }
    return result;
  }

  /**
   * A null path or any path containing '/' counts as Unix; a path with only backslashes counts as
   * Windows.
   */
  private boolean isUnix(String path) {
    if (path == null) {
      return true;
    }
    return (path.indexOf("/") != -1);
  }

  /**
   * Builds home/bin/sqlplus or home\bin\sqlplus.exe according to the separator style of the home
   * and reports whether that file exists.
   */
  private boolean isValidOracleHome(String oracleHome) {
    if (oracleHome == null) {
      return false;
    }
    boolean unix = isUnix(oracleHome);
    String sep = unix ? "/" : "\\";
    String sqlplusExec = unix ? "sqlplus" : "sqlplus.exe";
    // check if sqlplus is in directory oracleHome/bin
    File sqlplusExecFile = new File(new StringBuffer().append(oracleHome).append(sep).append("bin").append(sep).append(sqlplusExec).toString());
    return sqlplusExecFile.exists();
  }

  /**
   * Resolve the IP address from the host name provided
   * @param hostName The host name
   * @return The IP address
   * @throws UnknownHostException if the IP address cannot be determined
   */
  public String getHostIP(String hostName) throws UnknownHostException {
    // Normalises the name first, so localhost, blank and single-label names resolve as
    // getStandardizedHost would; an unresolvable name throws UnknownHostException.
    String standardizedHost = getStandardizedHost(hostName);
    InetAddress inetAddr = InetAddress.getByName(standardizedHost);
    return inetAddr.getHostAddress();
  }

  /**
   * The function tries its best to convert a hostname into a resolvable format
   * (fully qualified name or IP address). On failure, it returns the original host name.
   */
  public String getStandardizedHost(String host) {
    InetAddress bestAddress = null;
    try {
      // if host name is 'localhost', blank or null, then pick up the local address
      if ((host == null) || (host.length() == 0) || host.equalsIgnoreCase("LOCALHOST") ||
          host.toUpperCase().startsWith("LOCALHOST.") || host.startsWith("127.")) {
        // Null, empty, localhost in any case, names starting with localhost. and addresses
        // starting with 127. are all replaced by the local machine's address.
        bestAddress = InetAddress.getLocalHost();
      }
      // if host name is fully qualified, dare to use it
      else {
        // we parse the host name by counting the number of dots
        //    if there are no dots, then we add the DNS domain to it to resolve it.
        //    if there are one or more than one dots, then we do not even try to resolve
        //                                             it.
        if (host.indexOf('.') < 0) {
          bestAddress = InetAddress.getByName(host);
        }
      }

      if (bestAddress == null) {
        return host;
      }

      String altAddress = null;
      try {
        // we turn a IP address into a resolvable one
        InetAddress[] domainAddress = InetAddress.getAllByName(bestAddress.getHostAddress());
        for (int i = 0; i < domainAddress.length; i++) {
          String thisAddress = domainAddress[i].getHostName();
          if (thisAddress != null) {
            altAddress = thisAddress;
            break;
          }
        }
      } catch (Throwable t) {
      }
      if (altAddress == null) {
        return host;
      } else {
        return altAddress;
      }
    } catch (Throwable t) {
      // Any failure, an unknown host included, gives back the input unchanged, so this method
      // itself throws nothing.
      return host;
    }
  }

  /**
   * Returns str untouched when any argument is null or empty, so a pattern cannot be deleted by
   * replacing it with an empty string. Scans left to right without rescanning inserted text; e.g.
   * a'b'c with pattern ' and replacement '' gives a''b''c, the form used to escape SQL string
   * literals.
   */
  public String replaceAllSubstring(String str, String pattern, String replacement) {
    if (str == null || pattern == null || replacement == null) {
      return str;
    }
    if (str.length() == 0 || pattern.length() == 0 || replacement.length() == 0) {
      return str;
    }
    int start = 0;
    int next = 0;
    StringBuffer result = new StringBuffer("");
    while (start < str.length()) {
      next = str.indexOf(pattern, start);
      if (next == -1) {
        result.append(str.substring(start));
        break;
      }
      result.append(new StringBuffer().append(str.substring(start, next)).append(replacement).toString());
      start = next + pattern.length();
    }
    return result.toString();
  }

  /**
   * Takes the name as everything from two characters after the first '-', e.g. TABLE - EMP adds
   * EMP to the set stored under type. A line without '-' gives index -1, so the name starts at
   * index 1. The set drops duplicate names, and a set is created the first time a type is seen.
   */
  public void addObj(Hashtable currentContent, String type, String nextLine) {
    String objName = nextLine.substring(nextLine.indexOf("-") + 2);
    HashSet objContainer = (HashSet)currentContent.get(type);
    if (objContainer == null) {
      objContainer = new HashSet();
      currentContent.put(type, objContainer);
    }
    objContainer.add(objName);
  }

  // Retrieve the current statuses of a list of tablespaces. Insert the current statuses 
  // to the statuses array (in the same relative order provided by tablespaces)
  public void retrieveTablespaceStatuses(Connection conn, String[] tablespaces, String[] statuses) throws Exception {
    Statement statement = conn.createStatement();
    try {
      // decode turns ONLINE into READ WRITE, so each stored status is a target that
      // alterTablespace accepts, letting restoreTablespaceStatus put it back later. statuses must
      // be at least as long as tablespaces, and names are matched exactly as given.
      PreparedStatement pStatement =
        conn.prepareStatement("select decode(status, 'ONLINE', 'READ WRITE', status) from dba_tablespaces where tablespace_name = ?");
      try {
        for (int i = 0; i < tablespaces.length; i++) {
          pStatement.setString(1, tablespaces[i]);
          ResultSet rs = pStatement.executeQuery();
          try {
            // The result of next() is not checked; for a name missing from dba_tablespaces,
            // getString has no current row and throws SQLException, which propagates.
            rs.next();
            statuses[i] = rs.getString(1);
          } finally {
            rs.close();
          }
        }
      } finally {
        if (pStatement != null) {
          pStatement.close();
        }
      }
    } finally {
      if (statement != null) {
        statement.close();
      }
    }
  }

  /**
   * what is compared with READ ONLY and READ WRITE exactly; any other value matches neither case,
   * so nothing changes. A tablespace already in the target state, or OFFLINE, is skipped, and a
   * missing name throws on getString.
   */
  public void alterTablespace(Connection conn, String[] tablespaces, String what) throws Exception {
    Statement statement = conn.createStatement();
    try {
      PreparedStatement pStatement = conn.prepareStatement("select status from dba_tablespaces where tablespace_name = ?");
      try {
        for (int i = 0; i < tablespaces.length; i++) {
          pStatement.setString(1, tablespaces[i]);
          ResultSet rs = pStatement.executeQuery();
          try {
            rs.next();
            String status = rs.getString(1);
            // only switch online tablespaces whose status actually changes
            if (!status.equals("OFFLINE") &&
                ((what.equals("READ ONLY") && status.equals("ONLINE")) ||
                 (what.equals("READ WRITE") && status.equals("READ ONLY")))) {
              // Runs the ALTER through execute immediate in an anonymous PL/SQL block; e.g. USERS
              // with READ ONLY gives begin  execute immediate 'alter tablespace USERS READ ONLY';
              // end;. All switches share the one Statement created above.
              String stmt =
                new StringBuffer().append("begin ").append(" execute immediate 'alter tablespace ").append(tablespaces[i]).append(" ").append(what).append("';\n").append("end;").toString();
              statement.execute(stmt);
            }
          } finally {
            if (rs != null) {
              rs.close();
            }
          }
        }
      } finally {
        if (pStatement != null) {
          pStatement.close();
        }
      }
    } finally {
      if (statement != null) {
        statement.close();
      }
    }
  }

  /**
   * Passes the name through dbms_assert.simple_sql_name in the database, which raises an error for
   * anything that is not a simple SQL name; that SQLException propagates, so the DDL the caller
   * was building is not run.
   */
  private String sqlName(Connection conn, String name) throws SQLException {
    PreparedStatement ps = conn.prepareStatement("select dbms_assert.simple_sql_name(?) from dual");
    try {
      ps.setString(1, name);
      ResultSet rs = ps.executeQuery();
      try {
        rs.next();
        return rs.getString(1);
      } finally {
        rs.close();
      }
    } finally {
      ps.close();
    }
  }

  /**
   * Wraps the password in double quotes for the identified by clause; a null password, or one
   * already holding a double quote, is rejected with SQLException before any DDL runs.
   */
  private String quotedPassword(String password) throws SQLException {
    if (password == null || password.indexOf('"') != -1) {
      throw new SQLException("invalid password");
    }
    return new StringBuffer().append("\"").append(password).append("\"").toString();
  }

  /**
   * Drops the user with cascade, so its objects go too. Any SQLException, including a name
   * rejected by sqlName, is printed and gives false.
   */
  public boolean dropUser(Connection conn, String username) {
    try {
      Statement stmt = conn.createStatement();
      try {
        stmt.execute(new StringBuffer().append("drop user ").append(sqlName(conn, username)).append(" cascade").toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException sqle) {
      sqle.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * @param rtPlatformConn the runtime platform connection (not used)
   * @param conn database connection to where to create the new user
   * @param username the user to be created
   * @param password the password of the user to be created
   * @param defaultTablespace the default tablespace of the user to be created
   */
  public boolean createUser(Connection rtPlatformConn, Connection conn, String username, String password, String defaultTablespace) {
    String tablespaceClause = null;
    try {
      // The literal default, in any case, leaves out the tablespace clause; a null
      // defaultTablespace throws NullPointerException here, which the SQLException handler below
      // does not catch.
      if (defaultTablespace.equalsIgnoreCase("default")) {
        tablespaceClause = "";
      } else {
        tablespaceClause = new StringBuffer().append(" default tablespace ").append(sqlName(conn, defaultTablespace)).toString();
      }
      String userName = sqlName(conn, username);
      // Names and password are checked before the Statement is created, so a rejected value runs
      // no DDL at all.
      String userPassword = quotedPassword(password);
      Statement stmt1 = conn.createStatement();
      try {
        stmt1.execute(new StringBuffer().append("create user ").append(userName).append(" identified by ").append(userPassword).append(tablespaceClause).toString());
        // Runs right after the create; if this grant fails the user remains created while the
        // method returns false.
        stmt1.execute(new StringBuffer().append("grant connect,resource,create materialized view,execute_catalog_role to ").append(userName).toString());
      } finally {
        if (stmt1 != null) {
          stmt1.close();
        }
      }
    } catch (SQLException sqle) {
      sqle.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Upper-cases the name before comparing, so tblspc and TBLSPC both find a tablespace stored as
   * TBLSPC. True only for exactly one row; any SQL failure counts as not existing.
   */
  public boolean tablespaceExists(Connection conn, String tablespaceName) {
    try {
      PreparedStatement stmt = conn.prepareStatement("select count(*) from dba_tablespaces where tablespace_name = ?");
      try {
        stmt.setString(1, tablespaceName.toUpperCase());
        ResultSet rt = stmt.executeQuery();
        try {
          rt.next();
          int count = rt.getInt(1);
          return count == 1;
        } finally {
          if (rt != null) {
            rt.close();
          }
        }
      } finally {
        stmt.close();
      }
    } catch (SQLException sqle) {
      sqle.printStackTrace();
      return false;
    }
  }

  public boolean dropTablespace(Connection conn, String tablespaceName) {
    try {
      Statement stmt = conn.createStatement();
      try {
        // 1. drop all materialized views associated with the tablespace using dynamic 
        //    SQL statements
        PreparedStatement mvStmt = conn.prepareStatement(new StringBuffer().append("begin ").append("  for c in (select mv.owner, mv.mview_name ").append("            from   dba_mviews mv, dba_tables t ").append("            where  mv.owner = t.owner ").append("            and    mv.mview_name = t.table_name ").append("            and    t.tablespace_name = upper(?)) loop ").append("    execute immediate 'drop materialized view '||c.owner||'.'||c.mview_name; ").append("  end loop; ").append("end;").toString());
        try {
          // The PL/SQL loop compares with upper(?), so the name may be given in any case for this
          // step.
          mvStmt.setString(1, tablespaceName);
          mvStmt.execute();
        } finally {
          mvStmt.close();
        }
        // Checked only after the materialized views are dropped, so a rejected name still leaves
        // those views gone. The ALTER and DROP below use the name as sqlName returns it.
        String name = sqlName(conn, tablespaceName);
        // 2. alter tablespace offline
        stmt.execute(new StringBuffer().append("alter tablespace ").append(name).append(" offline").toString());
        // 3. drop tablespace
        stmt.execute(new StringBuffer().append("drop tablespace ").append(name).append(" including contents and datafiles").toString());
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (SQLException sqle) {
      sqle.printStackTrace();
      return false;
    }
    return true;
  }

  public boolean dropSchemaObjects(Connection conn, String type, HashSet objects) {
    boolean noWarnings = true;
    // Underscores become spaces, e.g. MATERIALIZED_VIEW becomes MATERIALIZED VIEW, so the same
    // value serves both as the object_type filter and in the drop text.
    if (type != null && type.indexOf("_") != -1) {
      type = replaceAllSubstring(type, "_", " ");
    }
    // Drop all non-TTS objects
    PreparedStatement pSelectStmt = null;
    Statement dropStmt = null;
    try {
      try {
        pSelectStmt = conn.prepareStatement("select count(*) from user_objects where object_type = ? and object_name = ?");
        dropStmt = conn.createStatement();
      } catch (Exception e) {
        // A failure while preparing returns false before any object is touched; the finally block
        // still closes whatever was created.
        log("internal error preparing drop non-tts objects");
        return false;
      }
      // An empty set drops nothing and returns true.
      for (Iterator iter = objects.iterator(); iter.hasNext(); ) {
        String objectName = (String)iter.next();
        int count = 0;
        try {
          // The type ET is looked up and dropped as TABLE; every other type is used as given, and
          // objects are only searched in the connected user's own schema.
          if (!type.equals("ET")) {
            pSelectStmt.setString(1, type);
          } else {
            pSelectStmt.setString(1, "TABLE");
          }
          pSelectStmt.setString(2, objectName);
          ResultSet rs = pSelectStmt.executeQuery();
          rs.next();
          count = rs.getInt(1);
          rs.close();
        } catch (Exception e) {
          // A failed lookup leaves count at 0, so that object is skipped and only recorded as a
          // warning.
          log(new StringBuffer().append("Cannot check status of ").append(type).append(": ").append(objectName).toString());
          noWarnings = false;
        }
        // Objects not found are skipped silently; a failed drop is logged and the loop moves on,
        // so the result is false if any lookup or drop failed.
        if (count > 0) {
          try {
            if (!type.equals("ET")) {
              dropStmt.execute(new StringBuffer().append("drop ").append(type).append(" ").append(objectName).toString());
            } else {
              dropStmt.execute(new StringBuffer().append("drop table ").append(objectName).toString());
            }
          } catch (Exception e) {
            log(e.getMessage());
            noWarnings = false;
          }
        }
      }
    } finally {
      if (pSelectStmt != null) {
        try {
          pSelectStmt.close();
        } catch (Exception e) {
        }
      }
      if (dropStmt != null) {
        try {
          dropStmt.close();
        } catch (Exception e) {
        }
      }
    }
    return noWarnings;
  }

  /**
   * Returns platform_name from the first row of v$database; the connected user needs access to
   * that view, and errors propagate.
   */
  public String getPlatform(Connection conn) throws SQLException {
    Statement stmt = conn.createStatement();
    try {
      ResultSet rt = stmt.executeQuery("select platform_name from v$database");
      try {
        rt.next();
        String result = rt.getString(1);
        return result;
      } finally {
        if (rt != null) {
          try {
            rt.close();
          } catch (Exception e) {
          }
        }
      }
    } finally {
      if (stmt != null) {
        try {
          stmt.close();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Reuses a link of the current user whose username and host equal user and connString
   * upper-cased, when a probe through it works. Otherwise it creates OWBTMLINK<n> with the lowest
   * free n, the user name checked by sqlName, the password quoted by quotedPassword and single
   * quotes in the connect string doubled; if the new link fails its probe it is dropped and null
   * returned. Errors from creating or dropping propagate.
   */
  public String findOrCreateDBLink(Connection conn, String user, String passwd, String connString) throws SQLException {
    // initialize result
    String result = null;
    // set upper case version of string fields
    String userName = user.toUpperCase();
    String connStr = connString.toUpperCase();
    // get existing DB Links from user_db_links
    HashSet linkNames = new HashSet();
    Hashtable defToLink = new Hashtable();
    Statement stmt = conn.createStatement();
    try {
      ResultSet rt = stmt.executeQuery("select db_link, username, host from user_db_links");
      try {
        while (rt.next()) {
          String db_link = rt.getString(1);
          String username = rt.getString(2);
          String host = rt.getString(3);
          linkNames.add(db_link);
          // Keys are USERNAME:HOST as stored in user_db_links, so reuse needs the host column to
          // equal the upper-cased connString exactly.
          defToLink.put(new StringBuffer().append(username).append(":").append(host).toString(), db_link);
        }
      } finally {
        if (rt != null) {
          rt.close();
        }
        rt = null;
      }
      // get domain name using the following query:
      //   select global_name from global_name;
      // The result of this query should be 
      // in the form MY_WAREHOUSE.WORLD, where WORLD is the domain name.
      // Everything after the first dot is taken as the domain.
      String domainName = "";
      rt = stmt.executeQuery("select global_name from global_name");
      try {
        if (rt.next()) {
          domainName = rt.getString(1);
          int firstDotIndex = domainName.indexOf(".");
          if (firstDotIndex == -1) {
            // no domain defined!
            domainName = "";
          } else {
            // Everything after the first dot becomes the domain, e.g. MY_WAREHOUSE.WORLD gives
            // WORLD and A.B.C gives B.C.
            domainName = domainName.substring(firstDotIndex + 1).toUpperCase();
          }
        }
      } finally {
        if (rt != null) {
          rt.close();
        }
        rt = null;
      }
      // if a db link has already been defined for user:host
      // then check if the db link is still valid, and if not
      // continue with the procedure
      if (defToLink.containsKey(new StringBuffer().append(userName).append(":").append(connStr).toString())) {
        String oldDBLink = (String)defToLink.get(new StringBuffer().append(userName).append(":").append(connStr).toString());
        if (validateDBLink(conn, oldDBLink)) {
          return oldDBLink;
        }
      }
      // get a new link name
      String newLinkName = "OWBTMLINK";
      // check if newLinkName (with or without the domain) exists in db link names.
      // if it exists, then add an index until it doesn't
      int index = 0;
      // Counts up from 0 until neither the plain name nor the name with the domain suffix exists.
      // Example: with OWBTMLINK0 and OWBTMLINK1.WORLD present and domain WORLD, 0 and 1 are taken
      // and OWBTMLINK2 is used.
      do {
        newLinkName = new StringBuffer().append("OWBTMLINK").append(index++).toString();
      } while (linkNames.contains(newLinkName) || linkNames.contains(new StringBuffer().append(newLinkName).append(".").append(domainName).toString()));
      // now create a new db link with the new link name
      stmt.execute(new StringBuffer().append("create database link ").append(newLinkName).append(" connect to ").append(sqlName(conn, userName)).append(" identified by ").append(quotedPassword(passwd)).append(" using '").append(replaceAllSubstring(connStr, "'", "''")).append("'").toString());
      // check if the new db link is valid
      if (validateDBLink(conn, newLinkName)) {
        return newLinkName;
      } else {
        // drop DB Link and return null!
        stmt.execute(new StringBuffer().append("drop database link ").append(newLinkName).toString());
        // The unusable new link has been dropped at this point, so a null result leaves no new
        // link behind.
        return null;
      }
    } finally {
      // close the statement
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (Throwable t) {
      }
    }
  }

  /**
   * Probes the link with a count of rows in dual across it; true only for a count of 1. Any error,
   * such as a missing link or an unreachable remote, is printed and gives false.
   */
  public boolean validateDBLink(Connection conn, String linkName) {
    boolean result = false;
    try {
      Statement stmt = conn.createStatement();
      try {
        ResultSet rt = stmt.executeQuery(new StringBuffer().append("select count(*) from dual@").append(linkName).toString());
        try {
          if (rt.next()) {
            if (rt.getInt(1) == 1) {
              result = true;
            }
          }
        } finally {
          if (rt != null) {
            rt.close();
          }
        }
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return result;
  }

  /**
   * Writes the text with the platform default charset and no line terminator, then closes the
   * stream so the child sees end of input after it.
   */
  public void passOnInput(Process process, String input) throws IOException {
    StringBuffer line = new StringBuffer(1024);
    OutputStream out = process.getOutputStream();
    out.write(input.getBytes());
    out.flush();
    out.close();
  }

  /**
   * Reads the child's error stream one character at a time, logs each completed line and stops at
   * the first line naming a known export outcome. The status starts as FAIL, so a stream that ends
   * with no success line yields EXP_STATUS_FAIL.
   */
  public int waitOnExpOutput(Process process) throws IOException {
    int status = EXP_STATUS_FAIL;
    StringBuffer line = new StringBuffer(1024);
    InputStreamReader in = new InputStreamReader(process.getErrorStream());
    try {
      // read returns -1 at end of stream, which the cast turns into (char)-1, the loop's stop
      // value; the checks only run at a CR or LF, so text after the last line break is not
      // examined.
      for (char ch = (char)-1; ((ch = (char)in.read()) != (char)-1); ) {
        if (ch == '\r' || ch == '\n') {
          // identify error messages
          String lineText = line.toString();
          log(lineText);
          if (lineText.indexOf("Export terminated successfully") != -1) {
            status = EXP_STATUS_SUCCESS;
            break;
          } else if (lineText.indexOf("ORA-01017: invalid username/password") != -1) {
            status = EXP_STATUS_FAIL_LOGIN;
            break;
          } else if (lineText.indexOf("EXP-00028: failed to open") != -1) {
            status = EXP_STATUS_FAIL_CREATE;
            break;
          } else if (lineText.indexOf("Export terminated unsuccessfully") != -1 ||
                     lineText.indexOf("not recognized as an internal or external command") != -1) {
            break;
          }
          // clear line
          if (line.length() != 0) {
            // A CRLF pair yields an empty line between CR and LF, which is logged; the buffer is
            // replaced only when it holds text.
            line = new StringBuffer(1024);
          }
        } else {
          // append to line
          line.append(ch);
        }
      }
    } finally {
      if (in != null) {
        in.close();
      }
    }
    return status;
  }

  /**
   * Starts as success, and only a recognised failure line changes it. Standard output is read to
   * its end first, then standard error with the same texts except Failed to open file, so a
   * failure from standard output can be replaced by a different match on standard error.
   */
  public int waitOnFtpOutput(Process process) throws IOException {
    int status = FTP_STATUS_SUCCESS;
    StringBuffer line = new StringBuffer(1024);
    InputStreamReader in = new InputStreamReader(process.getInputStream());
    try {
      for (char ch = (char)-1; ((ch = (char)in.read()) != (char)-1); ) {
        if (ch == '\r' || ch == '\n') {
          // identify error messages
          String lineText = line.toString();
          log(lineText);
          if (lineText.indexOf("Login failed.") != -1 || lineText.indexOf("Not connected.") != -1 ||
              lineText.indexOf("Not logged in.") != -1 || lineText.indexOf("Login incorrect.") != -1) {
            status = FTP_STATUS_FAIL_LOGIN;
            break;
          } else if (lineText.indexOf("Permission denied") != -1) {
            status = FTP_STATUS_FAIL_OPENTGTFILE;
            break;
          } else if (lineText.indexOf("No such file or directory") != -1 || lineText.indexOf("Failed to open file") != -1) {
            status = FTP_STATUS_FAIL_NOSRCFILE;
            break;
          }
          // clear line
          if (line.length() != 0) {
            line = new StringBuffer(1024);
          }
        } else {
          // append to line
          line.append(ch);
        }
      }
    } finally {
      if (in != null) {
        in.close();
      }
    }
    // Also need to check error stream since the order of outputs is unpredictable
    InputStreamReader in2 = new InputStreamReader(process.getErrorStream());
    try {
      for (char ch = (char)-1; ((ch = (char)in2.read()) != (char)-1); ) {
        if (ch == '\r' || ch == '\n') {
          // identify error messages
          String lineText = line.toString();
          log(lineText);
          if (lineText.indexOf("Login failed.") != -1 || lineText.indexOf("Not connected.") != -1 ||
              lineText.indexOf("Not logged in.") != -1 || lineText.indexOf("Login incorrect.") != -1) {
            status = FTP_STATUS_FAIL_LOGIN;
            break;
          } else if (lineText.indexOf("Permission denied") != -1) {
            status = FTP_STATUS_FAIL_OPENTGTFILE;
            break;
          } else if (lineText.indexOf("No such file or directory") != -1) {
            status = FTP_STATUS_FAIL_NOSRCFILE;
            break;
          }
          // clear line
          if (line.length() != 0) {
            line = new StringBuffer(1024);
          }
        } else {
          // append to line
          line.append(ch);
        }
      }
    } finally {
      if (in2 != null) {
        in2.close();
      }
    }
    return status;
  }

  /**
   * Clears the shared error message, then reads the error stream. ORA-31684 lines and ORA-39111
   * lines saying already exists are ignored; any other ORA- line is stored when nothing is stored
   * yet, or appended while the stored text is marked incomplete.
   */
  public int waitOnImpOutput(Process process) throws IOException {
    int status = IMP_STATUS_FAIL;
    // clear current error messages
    setCurrentErrorMessage("");
    StringBuffer line = new StringBuffer(1024);
    InputStreamReader in = new InputStreamReader(process.getErrorStream());
    try {
      for (char ch = (char)-1; ((ch = (char)in.read()) != (char)-1); ) {
        if (ch == '\r' || ch == '\n') {
          // identify error messages
          String lineText = line.toString();
          log(lineText);
          // && binds tighter than ||, so the third test is a line beginning with Job that also
          // contains completed with. A completion line gives success only when no ORA- error was
          // collected before it.
          if (lineText.indexOf("Import terminated successfully") != -1 ||
              lineText.indexOf("successfully completed at") != -1 ||
              lineText.indexOf("Job") == 0 && lineText.indexOf("completed with") != -1) {
            if (getCurrentErrorMessage().equals("")) {
              status = IMP_STATUS_SUCCESS;
            }
            break;
          } else if (lineText.indexOf("ORA-01017: invalid username/password") != -1) {
            // A login failure replaces any message stored so far and ends the scan.
            status = IMP_STATUS_FAIL_LOGIN;
            setCurrentErrorMessage(lineText);
            break;
          } else if (lineText.indexOf("Import terminated unsuccessfully") != -1 ||
                     lineText.indexOf("not recognized as an internal or external command") != -1) {
            // On unsuccessful termination an earlier ORA- message stays as the reported cause;
            // this line is stored only when nothing is stored yet.
            if (getCurrentErrorMessage().equals("")) {
              setCurrentErrorMessage(lineText);
            }
            break;
          } else if (lineText.startsWith("ORA-") && !lineText.startsWith("ORA-31684") &&
                     // ignore ORA-39111 "already exists" messages
                     !(lineText.startsWith("ORA-39111") && lineText.indexOf("already exists") != -1)) {
            if (getCurrentErrorMessage().equals("")) {
              setCurrentErrorMessage(lineText);
            } else if (m_currentErrorMessageIncomplete) {
              // Example: lines ORA-39083 A, ORA-X B and ORA-Y C store A, append B because A marked
              // the text incomplete, and skip C unless B also started with ORA-39083.
              appendCurrentErrorMessage(lineText);
            }
          }
          // clear line
          if (line.length() != 0) {
            line = new StringBuffer(1024);
          }
        } else {
          // append to line
          line.append(ch);
        }
      }
    } finally {
      if (in != null) {
        in.close();
      }
    }
    return status;
  }

  /**
   * Success is assumed unless the error stream shows one of the Windows or Unix texts for a denied
   * target or a missing source.
   */
  public int waitOnCpyOutput(Process process) throws IOException {
    int status = CPY_STATUS_SUCCESS;
    StringBuffer line = new StringBuffer(1024);
    InputStreamReader in = new InputStreamReader(process.getErrorStream());
    try {
      for (char ch = (char)-1; ((ch = (char)in.read()) != (char)-1); ) {
        if (ch == '\r' || ch == '\n') {
          // identify error messages
          String lineText = line.toString();
          log(lineText);
          if (lineText.indexOf("Access is denied.") != -1 || lineText.indexOf("Permission denied") != -1) {
            status = CPY_STATUS_FAIL_OPENTGTFILE;
            break;
          } else if (lineText.indexOf("The system cannot find the file specified.") != -1 || lineText.indexOf("cp: cannot access") != -1) {
            status = CPY_STATUS_FAIL_SRCNOTFOUND;
            break;
          }
          // clear line
          if (line.length() != 0) {
            line = new StringBuffer(1024);
          }
        } else {
          // append to line
          line.append(ch);
        }
      }
    } finally {
      if (in != null) {
        in.close();
      }
    }
    return status;
  }

  /**
   * Success is assumed unless the error stream shows a denied-access or file-not-found text in its
   * Windows or Unix form.
   */
  public int waitOnDelOutput(Process process) throws IOException {
    int status = DEL_STATUS_SUCCESS;
    StringBuffer line = new StringBuffer(1024);
    InputStreamReader in = new InputStreamReader(process.getErrorStream());
    try {
      for (char ch = (char)-1; ((ch = (char)in.read()) != (char)-1); ) {
        if (ch == '\r' || ch == '\n') {
          // identify error messages
          String lineText = line.toString();
          log(lineText);
          if (lineText.indexOf("Access is denied.") != -1 || lineText.indexOf("Permission denied") != -1) {
            status = DEL_STATUS_ACCESS_DENIED;
            break;
          } else if (lineText.indexOf("Could Not Find") != -1 || lineText.indexOf("No such file or directory") != -1) {
            status = DEL_STATUS_FILE_NOTFOUND;
            break;
          }
          // clear line
          if (line.length() != 0) {
            line = new StringBuffer(1024);
          }
        } else {
          // append to line
          line.append(ch);
        }
      }
    } finally {
      if (in != null) {
        in.close();
      }
    }
    return status;
  }

  /**
   * Unlike the other scanners this reads standard output; the status stays FAIL unless a Finished
   * backup at line appears before a file identification error.
   */
  public int waitOnRmanOutput(Process process) throws IOException {
    int status = RMAN_STATUS_FAIL;
    StringBuffer line = new StringBuffer(1024);
    InputStreamReader in = new InputStreamReader(process.getInputStream());
    try {
      for (char ch = (char)-1; ((ch = (char)in.read()) != (char)-1); ) {
        if (ch == '\r' || ch == '\n') {
          // identify error messages
          String lineText = line.toString();
          log(lineText);
          if (lineText.indexOf("Finished backup at") != -1) {
            status = RMAN_STATUS_SUCCESS;
            break;
          } else if (lineText.indexOf("error identifying file") != -1) {
            status = RMAN_STATUS_FAIL_INVALIDFILE;
            break;
          }
          // clear line
          if (line.length() != 0) {
            line = new StringBuffer(1024);
          }
        } else {
          // append to line
          line.append(ch);
        }
      }
    } finally {
      if (in != null) {
        in.close();
      }
    }
    return status;
  }

  /**
   * Runs one statement of any kind on a fresh Statement that is closed afterwards; errors
   * propagate to the caller.
   */
  public void execute(Connection conn, String stmtStr) throws SQLException {
    Statement stmt = conn.createStatement();
    try {
      stmt.execute(stmtStr);
    } finally {
      if (stmt != null) {
        stmt.close();
      }
    }
  }

  /**
   * Only LONGOP_ALTER_TABLESPACE has a prepare method and a case in run; for any other stored
   * value run does nothing and getException stays null.
   */
  public static final int LONGOP_NONE = 0;
  public static final int LONGOP_ALTER_TABLESPACE = 1;
  public static final int LONGOP_DROP_TABLESPACE = 2;
  public static final int LONGOP_DROP_USER = 3;
  public static final int LONGOP_EXECUTE = 4;
  public static final int LONGOP_WAIT_ON_CPY = 5;
  public static final int LONGOP_WAIT_ON_DEL = 6;
  public static final int LONGOP_WAIT_ON_EXP = 7;
  public static final int LONGOP_WAIT_ON_FTP = 8;
  public static final int LONGOP_WAIT_ON_IMP = 9;
  public static final int LONGOP_WAIT_ON_RMAN = 10;
  /**
   * Arguments staged by prepareLongOp_alterTablespace; they stay in place after run, so running
   * again repeats the same operation until the next prepare.
   */
  private int m_operation = LONGOP_NONE;
  private Connection m_conn;
  private String[] m_tablespaces;
  private String m_what;

  /**
   * Only stores the arguments; the work happens when run is called, e.g. through new
   * Thread(helper).start(), after which getException tells whether it failed.
   */
  public void prepareLongOp_alterTablespace(Connection conn, String[] tablespaces, String what) {
    m_operation = LONGOP_ALTER_TABLESPACE;
    m_conn = conn;
    m_tablespaces = tablespaces;
    m_what = what;
  }

  /**
   * Clears the previous exception first so getException reflects only this run; an exception from
   * alterTablespace is kept instead of ending the thread.
   */
  public void run() {
    m_exception = null;
    try {
      switch (m_operation) {
      case LONGOP_ALTER_TABLESPACE:
        alterTablespace(m_conn, m_tablespaces, m_what);
        break;
      }
    } catch (Exception ex) {
      m_exception = ex;
    }
  }
  
  /**
   * Null after run means the staged operation succeeded or there was none to run.
   */
  private Exception m_exception = null;
  public Exception getException() {
    return m_exception;
  }

  // ==========================================================================
  // execImport
  // ==========================================================================

  /**
   *
   * @param imp The parameter file content of Import
   * @param oracle10gOrLater Indicates whether the target repository is equal to or above 10g
   * @param srcDBLinkName the name of the db link in the target repository
   * @param tgtWorkDir the directory of target repository where MLTEXPLOIT script, par files and 
   *        log files are located
   * @param fileSep the file separator of the operating system of the target repository. For example,
   *        forward slash (/) in Unix and back slash (\) in Windows.
   * @param impScriptName the file name of MLTEXPLOIT import script
   * @param impParName the file name of MLTEXPLOIT import parameter file. The content of the 
   *        parfile is passed in with the imp parameter.
   * @param tgtOSType the OS type of the target repository
   */
  public int execImport(String imp, 
                        boolean oracle10gOrLater, 
                        String srcDBLinkName, 
                        String tgtWorkDir, 
                        String fileSep, 
                        String impScriptName, 
                        String impParName, 
                        String tgtOSType, 
                        String oracleHome, 
                        String shellCmd, 
                        String tgtUsername, 
                        String tgtPassword, 
                        String tgtConnString) throws Exception {
    // 1. return if no impParFile content is provided
    if (imp.startsWith("NO_PARAM")) {
      // Content starting with NO_PARAM means nothing to import; no file is written and no process
      // started.
      return IMP_STATUS_NOOP;
    }
    // 2. for 10g, add the network_link parameter into parFile
    if (oracle10gOrLater) {
      // The link parameter is appended straight after the existing content, so imp must already
      // end with a line break for network_link to stand on its own line.
      imp = new StringBuffer().append(imp).append("network_link=").append(srcDBLinkName).toString();
    }
    // 3. generate the imp script file
    String impScriptFullPath = new StringBuffer().append(tgtWorkDir).append(fileSep).append(impScriptName).toString();
    String impParFullPath = new StringBuffer().append(tgtWorkDir).append(fileSep).append(impParName).toString();
    // Writes the script into tgtWorkDir on the file system of this JVM, replacing any earlier
    // file. Unix example with home /oh, fileSep /, work dir /w and parameter file imp.par: a ':'
    // line, ORACLE_HOME=/oh export ORACLE_HOME, then /oh/bin/impdp parfile=/w/imp.par; on Windows
    // the first line is set ORACLE_HOME=/oh instead.
    BufferedWriter impScriptWtr = new BufferedWriter(new FileWriter(impScriptFullPath));
    try {
      String impCmd;
      if (tgtOSType.equalsIgnoreCase("Windows")) {
        impScriptWtr.write(new StringBuffer().append("set ORACLE_HOME=").append(oracleHome).append("\n").toString());
      } else {
        impScriptWtr.write(":\n");
        impScriptWtr.write(new StringBuffer().append("ORACLE_HOME=").append(oracleHome).append(" export ORACLE_HOME\n").toString());
      }
      impCmd = oracle10gOrLater ? "impdp" : "imp";
      // impdp is used for 10g or later and imp otherwise; the command line has no trailing
      // newline.
      impScriptWtr.write(new StringBuffer().append(oracleHome).append(fileSep).append("bin").append(fileSep).append(impCmd).append(" parfile=").append(impParFullPath).toString());
    } finally {
      if (impScriptWtr != null) {
        impScriptWtr.close();
      }
    }
    // 4. write import par file
    BufferedWriter impParWtr = new BufferedWriter(new FileWriter(impParFullPath));
    try {
      // support a default mechanism
      if (imp.indexOf("<DEFAULT>") != -1) {
        imp = replaceAllSubstring(imp, "<DEFAULT>", tgtWorkDir);
      }
      impParWtr.write(imp);
    } finally {
      if (impParWtr != null) {
        impParWtr.close();
      }
    }
    // 5. configure process to start import script
    Runtime rt = Runtime.getRuntime();
    // shellCmd is joined to the script path with no separator, so it must carry its own trailing
    // space when one is needed.
    Process impProc = rt.exec(new StringBuffer().append(shellCmd).append(impScriptFullPath).toString());
    // 6. post target username and password as input parameters to import script file
    //    using standard input
    try {
      // For 10g or later a user other than sys (any case) logs in normally; sys, or any user on
      // earlier releases, gets as sysdba appended. The login goes in as user/password@connString
      // on standard input, which passOnInput then closes.
      if (oracle10gOrLater && !tgtUsername.equalsIgnoreCase("sys")) {
        passOnInput(impProc, new StringBuffer().append(tgtUsername).append("/").append(tgtPassword).append("@").append(tgtConnString).toString());
      } else {
        passOnInput(impProc, new StringBuffer().append(tgtUsername).append("/").append(tgtPassword).append("@").append(tgtConnString).append(" as sysdba").toString());
      }
      // The import status comes from scanning the error stream, so it is known before the finally
      // block tears the process down.
      return waitOnImpOutput(impProc);
    } finally {
      try {
        // Runs whether the scan returned or threw: standard output is closed, ignoring errors, and
        // the process is destroyed.
        impProc.getInputStream().close();
      } catch (IOException ioe) {
      }
      impProc.destroy();
    }
  }
  /**
   * Sends the message to up to three targets: the context as message 7001 with failures ignored,
   * the buffer with a trailing newline, and the log file.
   */
  public void log(String msg) {
    if (m_context != null) {
      try {
        m_context.reportMessage(7001, "TMLogMsg", new Object[] { msg });
      } catch (InfrastructureException ie) {}
    }
    if (m_logBuffer != null) {
      m_logBuffer.append(new StringBuffer().append(msg).append("\n").toString());
    }
    if (m_logPW != null) {
      m_logPW.println(msg);
    }
  }
  /**
   * Closes the file, hands the buffered text to the context as OdbLogFile, or an empty string when
   * there is no buffer, then clears all three targets so later log calls go nowhere until
   * initiateContext runs again.
   */
  public void close() {
    if (m_logPW != null) {
      try {
        m_logPW.close();
      } catch (Exception e) {
      }
    }
    if (m_context != null) {
      try {
        m_context.reportFile("OdbLogFile", m_logBuffer == null ? "" : m_logBuffer.toString(), 23001);
      } catch (InfrastructureException ie) {
      }
    }
    m_context = null;
    m_logBuffer = null;
    m_logPW = null;
  }

  /**
   * Writes a one-line script of rmCmd, a space and filePath to delScriptFullPath, replacing any
   * earlier file, runs it through shellCmd as execImport does, and maps its error stream with
   * waitOnDelOutput. The process is destroyed once the status is known or reading fails.
   */
  public int removeTgtFile(String shellCmd, String rmCmd, String filePath, String delScriptFullPath) throws IOException {
    // remove target file
    BufferedWriter delScriptWtr = new BufferedWriter(new FileWriter(delScriptFullPath));
    try {
      delScriptWtr.write(new StringBuffer().append(rmCmd).append(" ").append(filePath).toString());
    } finally {
      if (delScriptWtr != null) {
        delScriptWtr.close();
      }
    }
    Runtime rt = Runtime.getRuntime();
    Process delProc = rt.exec(new StringBuffer().append(shellCmd).append(delScriptFullPath).toString());
    try {
      int delStatus = waitOnDelOutput(delProc);
      return delStatus;
    } finally {
      if (delProc != null) {
        delProc.destroy();
      }
    }
  }

  /**
   * A null tablespaces array restores nothing and returns success. originalStatuses is expected to
   * come from retrieveTablespaceStatuses and match tablespaces index by index.
   */
  public int restoreTablespaceStatus(Connection conn, String[] tablespaces, String[] originalStatuses) {
    boolean failed = false;
    for (int i = 0; (tablespaces != null && i < tablespaces.length); i++) {
      // a failure is recorded, but the remaining tablespaces are still restored
      try {
        // Each tablespace is altered on its own so one failure does not stop the others; a stored
        // READ WRITE is applied only to a tablespace now READ ONLY, and READ ONLY only to one now
        // ONLINE.
        this.alterTablespace(conn, new String[] { tablespaces[i] }, originalStatuses[i]);
      } catch (Exception e) {
        failed = true;
      }
    }
    if (failed) {
      return RESTORE_TBS_FAIL;
    } else {
      return RESTORE_TBS_SUCC;
    }
  }
}
