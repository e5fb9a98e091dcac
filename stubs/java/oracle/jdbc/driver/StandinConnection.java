/*
 * Part of the Oracle database stand-in (stands in for the sessions of Oracle's JDBC driver): one
 * Oracle session over one H2 connection, handed out as an oracle.jdbc.OracleConnection proxy.
 * Statements it creates translate the Oracle SQL and PL/SQL they are given (StandinStatement).
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import oracle.jdbc.OracleConnection;

final class StandinConnection implements InvocationHandler
{
  private final Connection m_engine;
  private final String m_database;
  private final String m_user;
  /** The session a borrowed one (jdbc:default:connection) belongs to; its borrower does not close it. */
  private final StandinConnection m_owner;
  private String m_schema;
  private String m_timeZone = TimeZone.getDefault().getID();
  private OracleConnection m_proxy;
  private final Map<String, Connection> m_links = new HashMap<String, Connection>();
  private Set<String> m_functionNames = null;
  private int m_functionVersion = -1;
  private long m_functionTime = 0;

  StandinConnection(Connection engine, String database, String user)
  {
    this(engine, database, user, null);
  }

  private StandinConnection(Connection engine, String database, String user, StandinConnection owner)
  {
    m_engine = engine;
    m_database = database;
    m_user = user;
    m_owner = owner;
    m_schema = owner != null ? owner.m_schema : user;
  }

  /** The session an engine connection handed to a SQL function belongs to. */
  static StandinConnection over(Connection engine) throws SQLException
  {
    Statement stmt = engine.createStatement();
    try {
      ResultSet rs = stmt.executeQuery("select user, current_schema, (select value from sys.standin_meta "
                                       + "where name = 'db_name') from dual");
      rs.next();
      StandinConnection session = new StandinConnection(engine, rs.getString(3), rs.getString(1), null);
      session.m_schema = rs.getString(2);
      return session;
    } finally {
      stmt.close();
    }
  }

  /**
   * The names of packages and argument-less functions that SQL may call (SqlTranslator.toEngine),
   * read again when a call spec changed or a second has passed.
   */
  Set<String> functionNames() throws SQLException
  {
    StandinConnection session = session();
    long now = System.currentTimeMillis();
    if (session.m_functionNames == null || session.m_functionVersion != CallSpecs.s_version
        || now - session.m_functionTime > 1000) {
      session.m_functionVersion = CallSpecs.s_version;
      session.m_functionNames = PlsqlRunner.functionNames(session);
      session.m_functionTime = now;
    }
    return session.m_functionNames;
  }

  /**
   * The session a database link opens on its database, with the link's user or, without one, this
   * session's user; kept until this session closes.
   */
  Connection link(String name) throws SQLException
  {
    StandinConnection session = session();
    Connection link = session.m_links.get(name);
    if (link != null && !link.isClosed()) {
      return link;
    }
    PreparedStatement stmt = m_engine.prepareStatement(
      "select username, password, host from sys.standin_db_links where db_link = ? and owner in (user, 'PUBLIC') "
      + "order by case when owner = 'PUBLIC' then 1 else 0 end");
    String user;
    String password;
    String host;
    try {
      stmt.setString(1, name);
      ResultSet rs = stmt.executeQuery();
      if (!rs.next()) {
        throw OracleErrors.error(2019, "connection description for remote database not found");
      }
      user = rs.getString(1);
      password = rs.getString(2);
      host = rs.getString(3);
    } finally {
      stmt.close();
    }
    if (user == null) {
      user = m_user;
      password = SqlTranslator.query(session, "select password from sys.standin_users where username = ?", m_user);
    }
    Properties props = new Properties();
    props.setProperty("user", user);
    props.setProperty("password", password == null ? "" : password);
    String url = host == null ? "jdbc:oracle:thin:@" + m_database
        : host.startsWith("jdbc:") ? host : "jdbc:oracle:thin:@" + host;
    link = new OracleDriver().connect(url, props);
    session.m_links.put(name, link);
    return link;
  }

  OracleConnection proxy()
  {
    if (m_proxy == null) {
      m_proxy = (OracleConnection)Proxy.newProxyInstance(OracleConnection.class.getClassLoader(),
                                                         new Class[] { OracleConnection.class }, this);
    }
    return m_proxy;
  }

  /** The caller's session as seen by Java code it runs; closing it leaves the session open. */
  Connection borrow()
  {
    return new StandinConnection(m_engine, m_database, m_user, session()).proxy();
  }

  /** The session that owns the engine connection. */
  StandinConnection session()
  {
    return m_owner != null ? m_owner : this;
  }

  Connection engine()
  {
    return m_engine;
  }

  String user()
  {
    return m_user;
  }

  String database()
  {
    return m_database;
  }

  String currentSchema()
  {
    return session().m_schema;
  }

  void setCurrentSchema(String schema) throws SQLException
  {
    Statement stmt = m_engine.createStatement();
    try {
      stmt.execute("set schema \"" + schema + "\"");
      stmt.execute("set schema_search_path \"" + schema + "\", SYS");
    } catch (SQLException except) {
      if (except.getErrorCode() == 90079) {
        throw OracleErrors.error(1435, "user does not exist");
      }
      throw OracleErrors.translate(except);
    } finally {
      stmt.close();
    }
    session().m_schema = schema;
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
  {
    String name = method.getName();
    if (name.equals("createStatement")) {
      return StandinStatement.create(this, null);
    } else if (name.equals("prepareStatement") || name.equals("prepareCall")) {
      return StandinStatement.create(this, (String)args[0]);
    } else if (name.equals("nativeSQL")) {
      // This gives the SQL translated for the H2 engine, unlike Oracle's driver, whose nativeSQL
      // gives Oracle SQL with its JDBC escape syntax expanded.
      return SqlTranslator.toEngine((String)args[0], null);
    } else if (name.equals("pingDatabase")) {
      // This stub only checks whether the engine connection is closed and sends nothing to any
      // database, unlike Oracle's driver, whose pingDatabase makes a round trip to the server.
      return Integer.valueOf(m_engine.isClosed() ? -1 : 0);
    } else if (name.equals("setSessionTimeZone")) {
      // This stub only records the zone name on this object and issues nothing to the engine,
      // unlike Oracle's driver, which also changes the database session's time zone with ALTER
      // SESSION.
      m_timeZone = (String)args[0];
      return null;
    } else if (name.equals("getSessionTimeZone")) {
      return m_timeZone;
    } else if (name.equals("close")) {
      if (m_owner == null) {
        try {
          Statement stmt = m_engine.createStatement();
          stmt.execute("delete from sys.standin_session_nls where sid = session_id()");
          stmt.close();
        } catch (SQLException except) {
          // the session is going away anyway
        }
        for (Connection link : m_links.values()) {
          link.close();
        }
        m_engine.close();
      }
      return null;
    } else if (name.equals("unwrap")) {
      return ((Class<?>)args[0]).isInstance(proxy) ? proxy : m_engine.unwrap((Class<?>)args[0]);
    } else if (name.equals("isWrapperFor")) {
      return Boolean.valueOf(((Class<?>)args[0]).isInstance(proxy) || m_engine.isWrapperFor((Class<?>)args[0]));
    } else if (name.equals("equals")) {
      return Boolean.valueOf(proxy == args[0]);
    } else if (name.equals("hashCode")) {
      return Integer.valueOf(System.identityHashCode(proxy));
    } else if (name.equals("toString")) {
      return "OracleConnection[" + m_user + "@" + m_database + "]";
    }
    try {
      return method.invoke(m_engine, args);
    } catch (InvocationTargetException except) {
      Throwable cause = except.getCause();
      throw cause instanceof SQLException ? OracleErrors.translate((SQLException)cause) : cause;
    }
  }
}
