/*
 * Opens Oracle database sessions through JDBC, either with the thin driver and a host/port/service
 * descriptor or with the OCI driver and a TNS name. It can reuse those sessions through a static
 * pool, and it also offers helpers that read session context, NLS and instance parameters and that
 * manage roles and grants. open picks a path and asks getPooledConnection for an idle session
 * first. When there is none, it connects, registers the new session and then initializes every
 * session it hands out. close goes through releasePooledConnection, which queues a known session
 * for reuse or closes it. All pool state is static and guarded by the monitor of
 * m_pooledConnections, and the pool settings are read lazily, once, by usePooling.
 */
package oracle.wh.runtime.platform.common;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.driver.OracleDriver;
import oracle.wh.runtime.platform.service.util.PropertiesManager;
import oracle.wh.runtime.platform.service.util.TraceManager;

/**
 * This class contains a set of utility methods for managing database
 * connections and performing database operations such as acquiring
 * the DB name and the NLS parameters.
 */
public final class DatabaseConnectionFactory {

  // connection pooling static variables
  private static class PoolEntry {
    /**
     * Key built by getKey from the open parameters; release uses it to find the idle list that the
     * entry goes back to.
     */
    String key;
    /**
     * Value of USERENV SESSIONID, read when the connection is registered.
     */
    String sessionId;
    /**
     * True while the connection is handed out; release only enqueues an entry that is still
     * allocated, so a second close of the same connection does not queue it twice.
     */
    boolean allocated;
    /**
     * Counts pool hits for this connection; a new connection starts at zero. Release compares it
     * with the re-allocation limit to retire the connection.
     */
    int allocationCount;
    /**
     * Set to null when the entry is dropped from the pool because it is dead or retired.
     */
    Connection connection;
    /**
     * Password given when the connection was opened; reuse requires the same password.
     */
    String password;
  }
  /**
   * Maps each key to a LinkedList of idle entries; released entries are appended and reuse takes
   * from the front, so the oldest idle connection is reused first.
   */
  private static TreeMap m_keyToEntryListMap = new TreeMap();
  /**
   * Maps every tracked Connection, idle or allocated, to its entry; its size is the pool size, and
   * this map is the lock for all pool statics.
   */
  private static HashMap m_pooledConnections = new HashMap();

  /**
   * Hit and request counters feed the hit rate printed by TracePool.
   */
  private static long m_poolHits = 0;
  private static long m_poolRequests = 0;
  /**
   * Only meaningful after usePooling has run its one-time initialization.
   */
  private static boolean m_usePooling = false;
  /**
   * Package name whose init_session procedure initializeConnection calls on every handed-out
   * connection; null means no call.
   */
  private static String m_initSessionPackage = null;
  private static volatile boolean m_inited = false;
  private static boolean m_reportedPooling = false;
  /**
   * Registration treats a negative value as unlimited; zero turns pooling off altogether in
   * usePooling.
   */
  private static long m_maxPoolSize = 50;
  /**
   * Release treats -1 as unlimited; zero turns pooling off in usePooling.
   */
  private static long m_maxReAllocations = 10;

  /**
   * The getters read under the pool lock so that they never see a long value that is only partly
   * written by another thread.
   */
  public static long getPoolHits() {
    long result = -1;
    synchronized (m_pooledConnections) {
      result = m_poolHits;
    }
    return result;
  }

  public static long getPoolSize() {
    long result = -1;
    synchronized (m_pooledConnections) {
      result = m_pooledConnections.size();
    }
    return result;
  }

  public static long getPoolRequests() {
    long result = -1;
    synchronized (m_pooledConnections) {
      result = m_poolRequests;
    }
    return result;
  }

  public static long getMaxPoolSize() {
    long result = -1;
    synchronized (m_pooledConnections) {
      result = m_maxPoolSize;
    }
    return result;
  }

  /**
   * Affects only later registrations; connections already tracked are not evicted when the limit
   * shrinks.
   */
  public static void setMaxPoolSize(long maxPoolSize) {
    synchronized (m_pooledConnections) {
      m_maxPoolSize = maxPoolSize;
    }
  }

  public static long getMaxReAllocations() {
    long result = -1;
    synchronized (m_pooledConnections) {
      result = m_maxReAllocations;
    }
    return result;
  }

  public static void setMaxReAllocations(long maxAllocations) {
    synchronized (m_pooledConnections) {
      m_maxReAllocations = maxAllocations;
    }
  }

  /**
   * Lazily reads the pool settings once, with a check outside and again inside the lock. Each
   * property is read in its own try, so a missing or unparsable value leaves that field at its
   * default instead of aborting the rest.
   */
  private static boolean usePooling() {
    if (!m_inited) {
      synchronized (m_pooledConnections) {
        if (!m_inited) {
          try {
            String maxAlloc =
              PropertiesManager.getProperty(null,
                                            "connection.max_reallocations");
            // The setter locks the same monitor again; Java monitors are reentrant, so this cannot
            // deadlock.
            setMaxReAllocations(Long.parseLong(maxAlloc));
          } catch (Throwable t) {
          }

          try {
            String maxSize =
              PropertiesManager.getProperty(null, "connection.max_pool_size");
            setMaxPoolSize(Long.parseLong(maxSize));
          } catch (Throwable t) {
          }

          try {
            m_initSessionPackage =
                PropertiesManager.getProperty(null, "connection.init_session");
          } catch (Throwable t) {
          }

          try {
            String poolingProp =
              PropertiesManager.getProperty(null, "connection.pooling");
            // With connection.pooling set to "ON" and the defaults 50 and 10, this yields true. A
            // max_pool_size of 0 yields false whatever the pooling property says, and a missing
            // property gives null and therefore false.
            m_usePooling =
                (getMaxPoolSize() != 0) && (getMaxReAllocations() != 0) &&
                (poolingProp != null) &&
                (poolingProp.equalsIgnoreCase("on") ||
                 poolingProp.equalsIgnoreCase("true"));
          } catch (Throwable t) {
          }

          // Set even when properties are missing, so the lookups run at most once per class load.
          m_inited = true;
        }
      }
    }
    return m_usePooling;
  }


  /**
   * Counts a connection as live only if it is open and a one-second ping returns 0. The cast to
   * OracleConnection and any failure of the ping fall into the catch and count as dead.
   */
  private static boolean isLive(Connection connection) {
    try {
      if (connection.isClosed() ||
          ((OracleConnection)connection).pingDatabase(1) != 0) {
        return false;
      } else {
        return true;
      }
    } catch (Throwable t) {
      return false;
    }
  }

  /**
   * Returns an idle pooled connection for the key, or null when none is available, and counts each
   * call as a request. Pool size and allocation limits are not checked here; they are checked at
   * registration and release.
   */
  private static Connection getPooledConnection(String tnsName, String host,
                                                String port, String service,
                                                String schema,
                                                String connectAs) {
    Connection result = null;
    boolean doTrace = false;

    String key = getKey(tnsName, host, port, service, schema, connectAs);

    synchronized (m_pooledConnections) {
      // False only on the very first request, which decides the trace branch below.
      doTrace = (m_poolRequests >= 1);
      ++m_poolRequests;

      LinkedList list = (LinkedList)m_keyToEntryListMap.get(key);
      if (list != null && !list.isEmpty()) {
        try {
          PoolEntry entry = (PoolEntry)list.removeFirst();
          // Dead entries are removed from m_pooledConnections and their connection is nulled. If
          // every queued entry is dead, removeFirst eventually throws NoSuchElementException, the
          // catch swallows it, and null is returned without counting a hit, so the caller opens a
          // new connection.
          while (!isLive(entry.connection)) {
            try {
              PoolEntry pooledEntry =
                (PoolEntry)m_pooledConnections.remove(entry.connection);
              if (pooledEntry != null) {
                pooledEntry.connection = null;
              }
            } catch (Throwable t) {
            }
            entry = (PoolEntry)list.removeFirst();
          }
          entry.allocated = true;
          ++entry.allocationCount;
          result = entry.connection;
          ++m_poolHits;
        } catch (Throwable t) {
        }
      }
    }

    // The first request always goes to TracePool, the second prints the one-time configuration
    // report, and every later request calls TracePool. TracePool takes the pool lock itself.
    if (!m_reportedPooling && doTrace) {
      try {
        if (usePooling()) {
          if (getMaxPoolSize() > 0) {
            TraceManager.trace("Connection Manager - using connection pool of " +
                    getMaxPoolSize() + " connection(s)");
          } else {
            TraceManager.trace("Connection Manager - using unlimited connection pool");
          }
          if (getMaxReAllocations() > 0) {
            TraceManager.trace("Connection Manager - connections reallocated a maximum of " +
                    getMaxReAllocations() + " time(s)");
          } else {
            TraceManager.trace("Connection Manager - connections reallocated an unlimited number of times");
          }
        } else {
          TraceManager.trace("Connection Manager - off");
        }
        m_reportedPooling = true;
      } catch (Throwable t) {
      }
    } else {
      TracePool();
    }

    return result;
  }

  /**
   * Tracks a newly opened connection as allocated in m_pooledConnections only; it joins the idle
   * list the first time it is released. Example: with a maximum of 50 and 50 tracked connections,
   * the connection is not tracked, so close closes it physically.
   */
  private static void registerPooledConnection(String tnsName, String host,
                                               String port, String service,
                                               String schema,
                                               String connectAs,
                                               Connection connection) throws SQLException {
    if (usePooling()) {
      if (getMaxPoolSize() < 0 ||
          (getMaxPoolSize() > 0 && getPoolSize() < m_maxPoolSize)) {
        String key = getKey(tnsName, host, port, service, schema, connectAs);
        // Queries the database before taking the lock, so the round trip does not block other pool
        // users.
        String sessionId = getSessionId(connection);
        synchronized (m_pooledConnections) {
          PoolEntry entry = new PoolEntry();
          entry.key = key;
          entry.allocated = true;
          entry.sessionId = sessionId;
          entry.connection = connection;
          m_pooledConnections.put(connection, entry);
        }
      }
    }
  }

  /**
   * Returns true when the pool knows the connection, whether it was queued or closed here, so
   * close does not close it again. It returns false for an untracked connection.
   */
  private static boolean releasePooledConnection(Connection connection)
    throws SQLException {

    try {
      // Commits first, and ignores failures, so that pending work from one user is not carried
      // into the next holder of the connection.
      connection.commit();
    } catch (Throwable t) {
    }

    boolean pooled = false;
    if (connection != null) {
      synchronized (m_pooledConnections) {
        // Remembered so that the pool is traced only when this release dropped an entry.
        long origPoolSize = getPoolSize();
        PoolEntry entry = (PoolEntry)m_pooledConnections.get(connection);
        if (entry != null) {
          // Example: with a limit of 10, an entry handed out from the pool for the eleventh time
          // has a count of 11, which is above 10, so on release it is closed and dropped. With a
          // limit of -1, only a dead connection is retired.
          if ((getMaxReAllocations() != -1 &&
              entry.allocationCount > getMaxReAllocations()) ||
              !isLive(entry.connection)) {
            try {
              try {
                entry.connection.close();
              } catch (Throwable t) {
              }
              entry.allocated = true;
              PoolEntry pooledEntry =
                (PoolEntry)m_pooledConnections.remove(entry.connection);
              if (pooledEntry != null) {
                pooledEntry.connection = null;
              }
            } catch (Throwable t) {
            }

          } else if (entry.allocated) {
            String key = entry.key;
            LinkedList list = (LinkedList)m_keyToEntryListMap.get(key);
            if (list == null) {
              list = new LinkedList();
              m_keyToEntryListMap.put(key, list);
            }
            list.addLast(entry);
            entry.allocated = false;
          }
          pooled = true;
          if (origPoolSize != getPoolSize()) {
            TracePool();
          }
        }
      }
    }

    return pooled;
  }

  private static String getSessionId(Connection connection) throws
    SQLException {
    return getSysContextParameter(connection, "USERENV", "SESSIONID");
  }

  private static void setPooledPassword(Connection connection, String passwd) {
    synchronized (m_pooledConnections) {
      PoolEntry entry = (PoolEntry)m_pooledConnections.get(connection);
      if (entry != null) {
        entry.password = passwd;
      }
    }
  }

  private static boolean pooledPasswordMatches(Connection connection, String passwd) {
    synchronized (m_pooledConnections) {
      PoolEntry entry = (PoolEntry)m_pooledConnections.get(connection);
      return entry != null &&
        (entry.password == null ? passwd == null : entry.password.equals(passwd));
    }
  }

  private static boolean m_driverRegistered = false;

  private static synchronized void registerOracleDriver() throws SQLException {
    if (!m_driverRegistered) {
      DriverManager.registerDriver(new OracleDriver());
      m_driverRegistered = true;
    }
  }

  /**
   * A null part contributes nothing, but every part always ends with a slash, so parts keep their
   * positions. For example, schema S with a null connectAs and TNS name T gives "S//T////".
   */
  private static void appendKeyPart(StringBuffer buffer, String text) {
    if (text != null) {
      buffer.append(text);
    }
    buffer.append('/');
  }

  /**
   * The password is not part of the key, and connectAs is used as passed, so a null connectAs and
   * a connectAs equal to the schema produce different keys.
   */
  private static String getKey(String tnsName, String host, String port,
                               String service, String schema, String connectAs) {
    StringBuffer buffer = new StringBuffer();

    appendKeyPart(buffer, schema);
    appendKeyPart(buffer, connectAs);
    appendKeyPart(buffer, tnsName);
    appendKeyPart(buffer, service);
    appendKeyPart(buffer, host);
    appendKeyPart(buffer, port);

    return buffer.toString();
  }

  private DatabaseConnectionFactory() {
  }

  /**
   * Close a DB connection.
   * @param connection The DB connection to be closed which was presumably
   * opened by a previous call to {@link #open}
   */
  public static void close(Connection connection) throws SQLException {

    // A connection the pool does not track, or any connection when pooling is off, is closed
    // physically.
    if (!releasePooledConnection(connection)) {
      connection.close();
    }
  }

  /**
   * Establishes a DB connection based on the specified parameters.  If
   * a TNS name is specified, then the DB connection will be established
   * using the TNS name (ie. the HOST, PORT, and SERVICE parameters are
   * ignored); otherwise HOST, PORT and SERVICE are used.
   * <br>
   * After the connection has been obtained, the session is initialized:
   * <br>
   * <pre class="code">
   *   dbms_session.modify_package_state(1)
   *   alter session set current_schema = <schema-name>
   *     (only if the schema is not the connect as user)
   *   dbms_application_info.set_module
   *   <init-session-package>.init_session() (if configured)
   * </pre>
   * @param tnsName
   * @param host
   * @param port
   * @param service
   * @param schema
   * @param connectAs
   * @param passwd
   * @return The Connection object
   * @throws java.sql.SQLException
   */
  public static Connection open(String tnsName, String host, String port,
                                String service, String schema,
                                String connectAs, String passwd)
    throws SQLException {

    // Delegates with the default component name that initializeConnection uses in the session
    // module text.
    return open(tnsName, host, port, service, schema, connectAs, passwd,
                "Component");
  }

  public static Connection open(String tnsName, String host, String port,
                                String service, String schema,
                                String connectAs, String passwd, String component)
    throws SQLException {
    Connection connection = null;
    // A null or empty TNS name selects the host/port/service thin-driver path; otherwise host,
    // port and service are ignored.
    if ((tnsName == null) || tnsName.equals("")) {
      connection =
          openUsingNVP(host, port, service, schema, connectAs, passwd, component);
    } else {
      connection =
          openUsingTNS(tnsName, schema, connectAs, passwd, component);
    }
    return connection;
  }

  /**
   * Establishes a DB connection using the host/port/service parameters.
   */
  public static Connection openUsingNVP(String host, String port,
                                        String service, String schema,
                                        String connectAs, String passwd)
    throws SQLException {
    return openUsingNVP( host, port, service, schema, connectAs, passwd, "Component");
  }

  /**
   * Concatenates the values as given, so a null part appears as the text "null". For example, host
   * h, port p and service s give
   * "(DESCRIPTION=(ADDRESS=(HOST=h)(PROTOCOL=tcp)(PORT=p))(CONNECT_DATA=(SERVICE_NAME=s)))".
   */
  public static String getURL(String host, String port, String service) {
    String url =
      new StringBuffer().append("(DESCRIPTION=(ADDRESS=(HOST=").append(host).append(
          ")").append("(PROTOCOL=tcp)(PORT=").append(port).append("))").
        append("(CONNECT_DATA=(SERVICE_NAME=").append(service).
        append(")))").toString();
    return url;
  }

  /**
   * Opens a new DB connection through the thin driver using the
   * host/port/service parameters, without pooling.
   */
  public static Connection connectUsingNVP(String host, String port,
                                        String service, String schema,
                                        String connectAs, String passwd)
    throws SQLException {

    Connection connection = null;

    // Register Oracle driver
    registerOracleDriver();

    // Use the host/port/service parameters to create a connect descriptor
    // of the form:
    //
    //   (DESCRIPTION=(ADDRESS=(HOST=<host>)(PROTOCOL=tcp)(PORT=<port>))
    //       (CONNECT_DATA=(SERVICE_NAME=<service>)))
    String url = getURL(host, port, service);

    // The user defaults to the schema; when both are null or empty, the two-character text '' is
    // sent as the user, and the password gets the same treatment.
    connectAs = (connectAs == null) ? schema : connectAs;
    if ((connectAs == null) || connectAs.equals("")) {
      connectAs = "''";
    }
    if ((passwd == null) || passwd.equals("")) {
      passwd = "''";
    }
    java.util.Properties thinDriverProps = new Properties();
    try {
      // The relative path is resolved against the process working directory; if the file is absent
      // or unreadable, only the user and password are sent.
      FileInputStream thinDriverPropsStream = new FileInputStream("../admin/ThinDriver.properties");
      try {
        thinDriverProps.load(thinDriverPropsStream);
      } finally {
        thinDriverPropsStream.close();
      }
    } catch (Exception except) {
      // Thin driver properties not loaded
    }
    // Put after loading, so these values override any user or password in the properties file.
    thinDriverProps.put("user", connectAs);
    thinDriverProps.put("password", passwd);

    // Create DB connection using the Oracle JDBC thin driver
    registerOracleDriver();
    // Wall-clock timing of the connect call, reported through the trace.
    long startTime = Calendar.getInstance().getTimeInMillis();
    connection =
        DriverManager.getConnection("jdbc:oracle:thin:@" + url, thinDriverProps);
    long endTime = Calendar.getInstance().getTimeInMillis();
    try {
      TraceManager.trace("Thin driver connection time - " + new Long(endTime - startTime) + " millisecond(s)");
    } catch (Throwable t) {
    }

    // Sets the session time zone to the JVM default zone ID so that database time values match the
    // client.
    setSessionTimeZone(connection);

    return connection;
  }
  /**
   * Establishes a DB connection using the host/port/service parameters,
   * taking it from the pool when possible.
   * <br>
   * After the connection has been obtained, the session is initialized:
   * <br>
   * <pre class="code">
   *   dbms_session.modify_package_state(1)
   *   alter session set current_schema = <schema-name>
   *     (only if the schema is not the connect as user)
   *   dbms_application_info.set_module
   *   <init-session-package>.init_session() (if configured)
   * </pre>
   */
  public static Connection openUsingNVP(String host, String port,
                                        String service, String schema,
                                        String connectAs, String passwd,
                                        String component) throws SQLException {
    // The TNS name is passed as null, so keys for this path never match keys for the TNS path.
    Connection connection = getPooledConnection(null, host, port, service, schema, connectAs);
    if (connection != null && !pooledPasswordMatches(connection, passwd)) {
      close(connection);
      connection = null;
    }

    if (connection == null) {
      connection = connectUsingNVP(host, port, service, schema, connectAs, passwd);
      // If pooling is off or the pool is full, nothing is recorded, and close later closes the
      // connection physically.
      registerPooledConnection(null, host, port, service, schema, connectAs, connection);
      setPooledPassword(connection, passwd);
    }

    // Runs for pooled and new connections alike, so package state is reset and the current schema
    // is applied again on every open.
    connectAs = (connectAs == null) ? schema : connectAs;
    initializeOrClose(connection, schema, connectAs, component);

    return connection;
  }

  /**
   * Establishes a DB connection using the tnsName, connectAs and passwd
   * parameters.
   */
  public static Connection openUsingTNS(String tnsName,
                                        String schema,
                                        String connectAs,
                                        String passwd)
    throws SQLException {
    return openUsingTNS(tnsName, schema, connectAs, passwd, "Component");
  }

  /**
   * Opens a new DB connection through the OCI driver using the tnsName,
   * connectAs and passwd parameters, without pooling.
   */
  public static Connection connectUsingTNS(String tnsName,
                                        String schema,
                                        String connectAs,
                                        String passwd)
    throws SQLException {

    Connection connection = null;

    // Register Oracle driver
    registerOracleDriver();

    connectAs = (connectAs == null) ? schema : connectAs;
    if ((connectAs == null) || connectAs.equals("")) {
      connectAs = "''";
    }
    if ((passwd == null) || passwd.equals("")) {
      passwd = "''";
    }

    // Create DB connection using the Oracle JDBC OCI driver
    long startTime = Calendar.getInstance().getTimeInMillis();
    connection = DriverManager.getConnection("jdbc:oracle:oci:@" +
        tnsName, connectAs, passwd);
    long endTime = Calendar.getInstance().getTimeInMillis();
    try {
      TraceManager.trace("OCI driver connection time - " + new Long(endTime - startTime) + " millisecond(s)");
    } catch (Throwable t) {
    }

    setSessionTimeZone(connection);

    return connection;
  }

  /**
   * Establishes a DB connection using the tnsName, connectAs and passwd
   * parameters, taking it from the pool when possible.
   * <br>
   * After the connection has been obtained, the session is initialized:
   * <br>
   * <pre class="code">
   *   dbms_session.modify_package_state(1)
   *   alter session set current_schema = <schema-name>
   *     (only if the schema is not the connect as user)
   *   dbms_application_info.set_module
   *   <init-session-package>.init_session() (if configured)
   * </pre>
   */
  public static Connection openUsingTNS(String tnsName,
                                        String schema,
                                        String connectAs,
                                        String passwd,
                                        String component)
      throws SQLException {
    // Host, port and service are null in the key, so only schema, connectAs and the TNS name
    // identify the pooled session.
    Connection connection = getPooledConnection(tnsName, null, null, null, schema, connectAs);
    if (connection != null && !pooledPasswordMatches(connection, passwd)) {
      close(connection);
      connection = null;
    }

    if (connection == null) {
      connection = connectUsingTNS(tnsName, schema, connectAs, passwd);
      registerPooledConnection(tnsName, null, null, null, schema, connectAs, connection);
      setPooledPassword(connection, passwd);
    }

    connectAs = (connectAs == null) ? schema : connectAs;
    initializeOrClose(connection, schema, connectAs, component);

    return connection;
  }


  /**
   * Get a Connection using the host, port, service, runtime schema name and user.
   * The connection is not pooled.
   * @param hostName
   * @param portNumber
   * @param databaseService
   * @param schema
   * @param userName
   * @param passwd
   * @return Connection
   * @throws java.sql.SQLException
   */
  public static Connection open(String hostName, String portNumber,
                                String databaseService, String schema,
                                String userName,
                                String passwd)
     throws java.sql.SQLException {

    // Default component name used for the session module information
    String component = "Component";
    // Never pooled, and the password is passed through without the '' defaulting that the pooled
    // paths apply.
    String connectAs = ((userName == null) ? schema : userName);
    Connection connection = null;

    // Register Oracle driver
    registerOracleDriver();

    String dbConnectString = getURL(hostName, portNumber, databaseService);

    // Create DB connection using the Oracle JDBC thin driver
    long startTime = Calendar.getInstance().getTimeInMillis();
    connection = DriverManager.getConnection("jdbc:oracle:thin:@" + dbConnectString, connectAs, passwd);
    long endTime = Calendar.getInstance().getTimeInMillis();
    try {
      TraceManager.trace("Thin driver connection time - " + new Long(endTime - startTime) + " millisecond(s)");
    } catch (Throwable t) {
    }

    connection.setAutoCommit(false);
    // Receives userName rather than connectAs. For example, with userName null and schema S, S
    // does not equal null, so alter session runs even though the session user is S.
    boolean initialized = false;
    try {
      initializeConnection( connection, schema, userName, component);
      initialized = true;
    } finally {
      if (!initialized) {
        try {
          connection.close();
        } catch (Throwable t) {
        }
      }
    }

    // Unlike the pooled paths, this overload sets the time zone after initialization.
    setSessionTimeZone( connection);

    return connection;
  }

  /**
   * Returns null when the view yields no row.
   */
  public static String getGlobalName(Connection conn) throws SQLException {
    String result = null;
    String globalNameStmt = "select global_name from global_name";

    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement(globalNameStmt);
      ResultSet rs = null;
      try {
        rs = stmt.executeQuery();
        if (rs.next()) {
          result = rs.getString(1);
        }
      }
      finally {
        try {
          if (rs != null) {
            rs.close();
          }
        }
        catch (Throwable t) {
        }
      }
    }
    finally {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException e) {
          // Ignore
        }
      }
    }

    return result;
  }

  public static String getCurrentUserName(Connection conn) throws SQLException {
    return getSysContextParameter(conn, "USERENV", "CURRENT_USER");
  }

  public static String getSessionUserName(Connection conn) throws SQLException {
    return getSysContextParameter(conn, "USERENV", "SESSION_USER");
  }

  public static String getSysContextParameter(Connection conn,
      String namespace, String parameter) throws SQLException {
    return getSysContextParameter(conn, namespace, parameter, null);
  }

  /**
   * A non-null length selects the three-argument sys_context form, and all values are passed as
   * bind variables. The method returns null when there is no row.
   */
  public static String getSysContextParameter(Connection conn,
      String namespace, String parameter, java.lang.Integer length) throws java.sql.SQLException {
    String result = null;
    String sysContextStmt1 = "select sys_context( ?, ?) from dual";
    String sysContextStmt2 = "select sys_context( ?, ?, ?) from dual";

    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement((length == null) ? sysContextStmt1 :
                                   sysContextStmt2);
      stmt.setString(1, namespace);
      stmt.setString(2, parameter);
      if (length != null) {
        stmt.setInt(3, length);
      }
      ResultSet rs = null;
      try {
        rs = stmt.executeQuery();
        if (rs.next()) {
          result = rs.getString(1);
        }
      }
      finally {
        try {
          if (rs != null) {
            rs.close();
          }
        }
        catch (Throwable t) {
        }
      }
    } finally {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException e) {
          // Ignore
        }
      }
    }

    return result;
  }

  /**
   * Counts how many of the three role names, built by uppercasing reposName, are granted directly
   * to the current user, and returns true for any match. An SQLException from executing the query
   * is swallowed and gives false, while a failure to prepare propagates.
   */
  public static boolean isRuntimeUser(Connection connection, String reposName)
      throws SQLException {
    boolean result = false;
    String roleList = null;
    String[] runtimeRoles = {"OWB_O_" + reposName.toUpperCase(),
        "OWB_D_" + reposName.toUpperCase(), "OWB_A_" + reposName.toUpperCase()};

    PreparedStatement stmt = connection.prepareStatement(
        "select count(*) from user_role_privs where granted_role in (?, ?, ?)");
    try {
      stmt.setString(1, runtimeRoles[0]);
      stmt.setString(2, runtimeRoles[1]);
      stmt.setString(3, runtimeRoles[2]);
      ResultSet rset = null;
      try {
        rset = stmt.executeQuery();
        if (rset.next()) {
          int count = rset.getInt(1);
          result = (count > 0);
        }
      }
      finally {
        try {
          if (rset != null) {
            rset.close();
          }
        }
        catch (Throwable t) {
        }
      }
    }
    catch (SQLException except) {
    }
    finally {
      stmt.close();
    }
    return result;
  }

  /**
   * Collects default roles plus the listed standard and runtime roles, and reports whether any
   * runtime role is among them. Each role is first tried alone, and the roles that need no
   * password are then enabled together in one final set role.
   */
  public static boolean enableRuntimeRoles(Connection connection,
                                           String reposName) throws
      SQLException {
    boolean result = false;
    String roleList = null;
    String[] runtimeRoles = {"OWB_O_" + reposName.toUpperCase(),
        "OWB_D_" + reposName.toUpperCase(), "OWB_A_" + reposName.toUpperCase()};

    PreparedStatement stmt = connection.prepareStatement(
        "select granted_role from user_role_privs where default_role = 'YES' or granted_role in ('CONNECT', 'RESOURCE', 'DBA', ?, ?, ?)");
    try {
      stmt.setString(1, runtimeRoles[0]);
      stmt.setString(2, runtimeRoles[1]);
      stmt.setString(3, runtimeRoles[2]);
      ResultSet rset = null;
      try {
        rset = stmt.executeQuery();
        while (rset.next()) {
          String role = rset.getString(1);
          if (!result) {
            if (role.equals(runtimeRoles[0]) ||
                role.equals(runtimeRoles[1]) ||
                role.equals(runtimeRoles[2])) {
              result = true;
            }
          }
          // The test itself executes set role for this one role, replacing the enabled set each
          // time; the combined set takes effect only at the setRole call after the loop.
          if (!roleRequiresPassword(connection, role)) {
            if (roleList == null) {
              roleList = quoteName(role);
            }
            else {
              roleList = roleList + ',' + quoteName(role);
            }
          }
        }
      }
      finally {
        try {
          if (rset != null) {
            rset.close();
          }
        }
        catch (Throwable t) {
        }
      }
    }
    finally {
      stmt.close();
    }
    setRole(connection, roleList);

    return result;
  }

  /**
   * The role text is appended verbatim; callers in this class build it from quoteName results.
   */
  public static void setRole(Connection connection, String roleCmd) throws
      SQLException {
    PreparedStatement stmt = connection.prepareStatement("set role " + roleCmd);
    try {
      stmt.execute();
    }
    finally {
      stmt.close();
    }
  }

  public static void grantPrivilege(Connection connection, String privilege,
                                    String schema,
                                    String object, String toUser) throws
      SQLException {
    // Schema, object and grantee pass through checkName, which either returns the name unchanged
    // or throws.
    String stmtText = "grant " + privilege + " on " + checkName(schema) + "." +
        checkName(object) + " to " + checkName(toUser);
    PreparedStatement stmt = connection.prepareStatement(stmtText);
    try {
      stmt.execute();
    }
    finally {
      stmt.close();
    }
  }

  /**
   * Returns true unless setting the role alone succeeds. Only the error code checked below is read
   * as needing a password, and any other error is rethrown.
   */
  private static boolean roleRequiresPassword(Connection connection, String role) throws
      SQLException {
    boolean result = true;
    try {
      setRole(connection, quoteName(role));
      result = false;
    }
    catch (java.sql.SQLException except) {
      if (except.getErrorCode() != 1979) {
        // It was not the role requires password exception, unexpected
        throw except;
      }
    }
    return result;
  }

  /**
   * Wraps the name in double quotes, which makes the name case-sensitive. For example, DBA becomes
   * "DBA". A null name or one that already contains a quote is rejected.
   */
  private static String quoteName(String name) throws SQLException {
    if (name == null || name.indexOf('"') >= 0) {
      throw new SQLException("Invalid identifier: " + name);
    }
    return '"' + name + '"';
  }

  /**
   * Accepts either a quoted name with no inner quote, or an unquoted name that starts with a
   * letter followed only by letters, digits, _, $ or #. For example, A1_$ passes and 1A fails.
   * "a"b" fails because its first inner quote is at index 2, not 4. Null and empty names throw.
   */
  private static String checkName(String name) throws SQLException {
    if (name != null) {
      int len = name.length();
      boolean valid;
      if (len > 1 && name.charAt(0) == '"' && name.charAt(len - 1) == '"') {
        valid = name.indexOf('"', 1) == len - 1;
      } else {
        valid = len > 0 && Character.isLetter(name.charAt(0));
        for (int i = 1; valid && i < len; i++) {
          char c = name.charAt(i);
          valid = Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
        }
      }
      if (valid) {
        return name;
      }
    }
    throw new SQLException("Invalid identifier: " + name);
  }

  /**
   * Returns the DB's NLS character set name.
   * <br>
   * The value is determined by executing the following code against the
   * database using the connection object:
   * <br>
   * <pre class="code">
   *   select VALUE from v$nls_parameters where parameter = ?
   * </pre>
   * <br>
   * @param conn
   * @return DB NLS Character Set name
   * @throws java.sql.SQLException
   */
  public static String getDBCharacterSet(Connection conn) throws SQLException {
    return getNLSParameter(conn, "NLS_CHARACTERSET");
  }

  /**
   * Returns the value of the given DB NLS parameter.
   * <br>
   * The value is determined by executing the following code against the
   * database using the connection object:
   * <br>
   * <pre class="code">
   *   select VALUE from v$nls_parameters where parameter = ?
   * </pre>
   * <br>
   * @param conn
   * @param parameter
   * @return DB NLS parameter value
   * @throws java.sql.SQLException
   */
  public static String getNLSParameter(Connection conn,
      String parameter) throws SQLException {
    // The parameter name is uppercased before binding and the value is trimmed; the method returns
    // null when no row matches.
    String ret = null;
    String linkStmt = "select VALUE from v$nls_parameters where parameter = ?";

    PreparedStatement stmt = null;
    try{
      stmt = conn.prepareStatement(linkStmt);
      stmt.setString(1, parameter.toUpperCase());
      ResultSet rs = null;
      try {
        rs = stmt.executeQuery();
        if(rs.next()){
          ret = rs.getString(1).trim();
        }
      }finally {
        try {
          if (rs != null) {
            rs.close();
          }
        }
        catch (Throwable t) {
        }
      }
    }finally {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException e) {
          // Ignore
        }
      }
    }
    return ret;
  }

  /**
   * True only when global_names is set to TRUE, compared ignoring case; a missing parameter gives
   * false.
   */
  public static boolean getGlobalNames( Connection conn) throws SQLException {
     String parameter = getDBParameter(conn, "global_names");
     return (parameter != null) && (parameter.toUpperCase().equals("TRUE"));
  }

  /**
   * Unlike getNLSParameter, the name is bound as given, without uppercasing.
   */
  public static String getDBParameter(Connection conn,
      String name) throws SQLException{
    String ret = null;
    String linkStmt = "select VALUE from v$parameter where name = ?";

    PreparedStatement stmt = null;
    try{
      stmt = conn.prepareStatement(linkStmt);
      stmt.setString(1, name);
      ResultSet rs = null;
      try {
        rs = stmt.executeQuery();
        if(rs.next()){
          ret = rs.getString(1);
          ret = (ret == null) ? null : ret.trim();
        }
      }finally {
        try {
          if (rs != null) {
            rs.close();
          }
        }
        catch (Throwable t) {
        }
      }
    }finally {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException e) {
          // Ignore
        }
      }
    }
    return ret;
  }

  /**
   * Initializes a session of the pooled paths; when that fails the connection is given back
   * through close and the error goes on to the caller.
   */
  private static void initializeOrClose(Connection connection, String schema, String connectAs,
                                        String component) throws SQLException {
    boolean initialized = false;
    try {
      initializeConnection(connection, schema, connectAs, component);
      initialized = true;
    } finally {
      if (!initialized) {
        try {
          close(connection);
        } catch (Throwable t) {
        }
      }
    }
  }

  private static void initializeConnection(Connection connection, String schema, String connectAs,
                                           String component) throws SQLException {
    // Turning autocommit off is what gives the commit in releasePooledConnection work to finish.
    connection.setAutoCommit(false);

    // Reset the package state of the session.
    final PreparedStatement stmt =
      connection.prepareCall("{call dbms_session.modify_package_state(1)}");
    try {
      stmt.execute();
    } finally {
      stmt.close();
    }

    // Alter the session current schema to the schema if it is not the connect as user.
    if ((schema != null) && !schema.equals(connectAs)) {
      final PreparedStatement stmt1 =
        connection.prepareCall("alter session set current_schema = " + checkName(schema));
      try {
        stmt1.execute();
      } finally {
        stmt1.close();
      }

    }

    // Try and register the module and client information of the session.
    try {
      // The module text names the component, and the client text holds time, thread and user. Any
      // failure here, including both user and schema being null, is swallowed so that the
      // connection is still returned.
      PreparedStatement stmt1 =
        connection.prepareCall("{call dbms_application_info.set_module(?, ?)}");
      try {
        stmt1.setString(1, "OWB Runtime Service - " + component);
        stmt1.setString(2,
                        getSessionInfo() + " " + (connectAs != null &&
                                                  connectAs.length() > 0 ?
                                                  connectAs.toUpperCase() :
                                                  schema.toUpperCase()));

        stmt1.execute();
      } finally {
        stmt1.close();
      }
    } catch (Exception except) {
      // Failure to set the module information is ignored.
    }
    // Call the configured session initialization package, if any.
    if (m_initSessionPackage != null) {
        final PreparedStatement stmt1 =
          connection.prepareCall("{call " + m_initSessionPackage + ".init_session()}");
        try {
          stmt1.execute();
        } finally {
          stmt1.close();
        }
    }
  }

  /**
   * Produces text such as "14:03:07 [1A2B3C] ": the local time, then the current thread's hash in
   * uppercase hex, then a trailing space.
   */
  private static String getSessionInfo() {
    DateFormat format = new SimpleDateFormat("HH:mm:ss");
    return format.format(new Date()) + " [" +
           Integer.toHexString(Thread.currentThread().hashCode()).toUpperCase() +
           "] ";
  }

  private static void setSessionTimeZone(Connection con) throws SQLException {
    // Only Oracle connections support a session time zone; other connection types are left
    // unchanged.
    if (con instanceof oracle.jdbc.OracleConnection) {
      String tz = TimeZone.getDefault().getID();
      ((oracle.jdbc.OracleConnection)con).setSessionTimeZone(tz);
    }
  }

  /**
   * Traces only when pooling is on, and may itself trigger the one-time setting read. The hit rate
   * is rounded up; for example, 3 hits out of 7 requests gives 300/7 ≈ 42.9, which prints as 43%.
   */
  public static void TracePool() {
    synchronized (m_pooledConnections) {
      try {
        if (usePooling()) {
          long hitRate = 0;
          if (getPoolRequests() > 0) {
            hitRate =
                (long)Math.ceil((getPoolHits() * 100.0) / getPoolRequests());
          }
          TraceManager.trace("Pool Size(connections)=" + getPoolSize() +
                             " Pool Requests=" + getPoolRequests() +
                             " Pool Hits=" + getPoolHits() + " Pool Hit Rate(percent)=" +
                             hitRate + '%');
        }
      } catch (Throwable t) {
      }
    }
  }
}
