/*
 * Part of the Oracle database stand-in (stands in for the statements of Oracle's JDBC driver): a
 * Statement, PreparedStatement and CallableStatement proxy (oracle.jdbc.OracleCallableStatement)
 * over H2. Plain SQL goes to H2 with its Oracle bind markers rewritten; statements H2 cannot run
 * (users, roles, grants, ALTER SESSION, call specs, PL/SQL blocks) are run by SqlTranslator and
 * PlsqlRunner. DDL sent through executeQuery gives an empty result set, as Oracle's driver does.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;

import org.h2.tools.SimpleResultSet;

final class StandinStatement implements InvocationHandler
{
  private static final int EXECUTE = 0;
  private static final int QUERY = 1;
  private static final int UPDATE = 2;

  private final StandinConnection m_conn;
  private final String m_sql;
  private final int m_kind;
  /** The engine's statement: prepared for plain SQL, a plain Statement otherwise. */
  private Statement m_engine;
  private final Map<Integer, Object> m_binds = new HashMap<Integer, Object>();
  private final Set<Integer> m_outs = new HashSet<Integer>();
  private Map<Integer, Object> m_outValues = new HashMap<Integer, Object>();
  private ResultSet m_result;
  private int m_updateCount = -1;
  private boolean m_wasNull = false;
  private boolean m_closed = false;
  private Object m_proxy;

  private StandinStatement(StandinConnection conn, String sql) throws SQLException
  {
    m_conn = conn;
    m_sql = sql;
    m_kind = sql == null ? SqlTranslator.SQL : SqlTranslator.kind(sql);
    try {
      if (sql != null && m_kind == SqlTranslator.SQL) {
        m_engine = conn.engine().prepareStatement(SqlTranslator.toEngine(sql, conn));
      } else {
        m_engine = conn.engine().createStatement();
      }
    } catch (SQLException except) {
      throw OracleErrors.translate(except);
    }
  }

  static OracleCallableStatement create(StandinConnection conn, String sql) throws SQLException
  {
    StandinStatement handler = new StandinStatement(conn, sql);
    handler.m_proxy = Proxy.newProxyInstance(OracleCallableStatement.class.getClassLoader(),
                                             new Class[] { OracleCallableStatement.class }, handler);
    return (OracleCallableStatement)handler.m_proxy;
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
  {
    String name = method.getName();
    int argc = args == null ? 0 : args.length;
    boolean indexed = argc > 0 && args[0] instanceof Integer;
    if (name.startsWith("set") && indexed && argc >= 2 && !name.equals("setFetchSize")
        && !name.equals("setMaxRows") && !name.equals("setQueryTimeout") && !name.equals("setFetchDirection")
        && !name.equals("setMaxFieldSize")) {
      m_binds.put((Integer)args[0], name.equals("setNull") ? null : args[1]);
      if (m_kind == SqlTranslator.SQL && m_engine instanceof PreparedStatement) {
        return delegate(method, args);
      }
      return null;
    } else if (name.equals("registerOutParameter")) {
      // Only the index is kept. The SQL type is ignored, and an out parameter registered by name
      // is dropped, where Oracle's driver records both.
      if (indexed) {
        m_outs.add((Integer)args[0]);
      }
      return null;
    } else if (name.equals("clearParameters")) {
      m_binds.clear();
      m_outs.clear();
      return m_engine instanceof PreparedStatement ? delegate(method, args) : null;
    } else if (name.equals("execute") || name.equals("executeQuery") || name.equals("executeUpdate")
               || name.equals("executeLargeUpdate")) {
      int mode = name.equals("execute") ? EXECUTE : name.equals("executeQuery") ? QUERY : UPDATE;
      Object result = run(argc == 0 ? m_sql : (String)args[0], mode, argc == 0);
      return name.equals("executeLargeUpdate") ? Long.valueOf(((Integer)result).longValue()) : result;
    } else if (name.equals("addBatch") && argc == 1) {
      String sql = (String)args[0];
      if (SqlTranslator.kind(sql) != SqlTranslator.SQL) {
        throw new SQLFeatureNotSupportedException("only plain SQL can be batched: " + sql);
      }
      m_engine.addBatch(SqlTranslator.toEngine(sql, m_conn));
      return null;
    } else if (name.equals("getResultSet")) {
      return m_result;
    } else if (name.equals("getUpdateCount")) {
      return Integer.valueOf(m_result != null ? -1 : m_updateCount);
    } else if (name.equals("getMoreResults")) {
      // Drops the current result and always answers false without closing the result set, unlike
      // JDBC, where getMoreResults closes the current result set before moving on.
      m_result = null;
      m_updateCount = -1;
      return Boolean.FALSE;
    } else if (name.startsWith("get") && indexed && argc == 1 && m_kind != SqlTranslator.SQL
               && m_kind != SqlTranslator.LINKED) {
      Object value = m_outValues.get(args[0]);
      m_wasNull = value == null;
      return PlsqlRunner.convert(value, method.getReturnType(), m_conn);
    } else if (name.equals("wasNull")) {
      return Boolean.valueOf(m_wasNull);
    } else if (name.equals("getConnection")) {
      return m_conn.proxy();
    } else if (name.equals("close")) {
      m_closed = true;
      m_engine.close();
      return null;
    } else if (name.equals("isClosed")) {
      return Boolean.valueOf(m_closed);
    } else if (name.equals("unwrap")) {
      return proxy;
    } else if (name.equals("isWrapperFor")) {
      return Boolean.valueOf(((Class<?>)args[0]).isInstance(proxy));
    } else if (name.equals("equals")) {
      return Boolean.valueOf(proxy == args[0]);
    } else if (name.equals("hashCode")) {
      return Integer.valueOf(System.identityHashCode(proxy));
    } else if (name.equals("toString")) {
      return "OracleStatement[" + m_sql + "]";
    }
    // Methods that the engine's statement type does not declare, such as Oracle's own extensions
    // of the statement interfaces, raise SQLFeatureNotSupportedException here, though Oracle's
    // driver serves them.
    if (!method.getDeclaringClass().isInstance(m_engine)) {
      throw new SQLFeatureNotSupportedException(name + " is not supported by the database stand-in");
    }
    return delegate(method, args);
  }

  private Object delegate(Method method, Object[] args) throws Throwable
  {
    try {
      Object result = method.invoke(m_engine, args);
      return result instanceof ResultSet ? wrap((ResultSet)result, m_proxy) : result;
    } catch (InvocationTargetException except) {
      Throwable cause = except.getCause();
      throw cause instanceof SQLException ? OracleErrors.translate((SQLException)cause) : cause;
    }
  }

  /** The server home this class last set. */
  private static String s_home;

  private Object run(String sql, int mode, boolean prepared) throws SQLException
  {
    StandinConnection session = m_conn.session();
    StandinConnection previous = OracleDriver.s_current.get();
    OracleDriver.s_current.set(session);
    // What the server's Java runtime tells its stored procedures: its version, and its home (the
    // stand-in's folder unless the process names another).
    String home = System.getProperty("oracle.aurora.rdbms.oracle_home");
    if (home == null || home.equals(s_home)) {
      s_home = OracleDriver.folder().getAbsolutePath();
      System.setProperty("oracle.aurora.rdbms.oracle_home", s_home);
    }
    // A fixed version whatever engine runs underneath, where a real server reports its own
    // release.
    System.setProperty("oracle.server.version", "10.2.0.1.0");
    try {
      int kind = prepared ? m_kind : SqlTranslator.kind(sql);
      m_result = null;
      m_updateCount = -1;
      if (kind == SqlTranslator.PLSQL) {
        m_outValues = PlsqlRunner.run(session, sql, m_binds, m_outs);
        m_updateCount = 1;
      } else if (kind == SqlTranslator.LINKED) {
        PreparedStatement remote = session.link(SqlTranslator.linkOf(SqlLexer.tokenize(sql)))
                                          .prepareStatement(SqlTranslator.withoutLinks(sql));
        for (Map.Entry<Integer, Object> bind : m_binds.entrySet()) {
          remote.setObject(bind.getKey().intValue(), bind.getValue());
        }
        if (remote.execute()) {
          m_result = remote.getResultSet();
        } else {
          m_updateCount = remote.getUpdateCount();
          remote.close();
        }
      } else if (kind != SqlTranslator.SQL) {
        SqlTranslator.runStatement(session, kind, sql);
        m_updateCount = 0;
      } else {
        for (String preparation : SqlTranslator.preparations(sql)) {
          SqlTranslator.execute(session, preparation);
        }
        boolean hasResult;
        if (prepared) {
          hasResult = ((PreparedStatement)m_engine).execute();
        } else {
          hasResult = m_engine.execute(SqlTranslator.toEngine(sql, session));
        }
        if (hasResult) {
          m_result = wrap(m_engine.getResultSet(), m_proxy);
        } else {
          m_updateCount = m_engine.getUpdateCount();
          SqlTranslator.recordSegment(session, sql);
        }
      }
      if (mode == QUERY) {
        if (m_result == null) {
          m_result = wrap(new SimpleResultSet(), m_proxy);
        }
        return m_result;
      } else if (mode == UPDATE) {
        return Integer.valueOf(Math.max(m_updateCount, 0));
      }
      return Boolean.valueOf(m_result != null);
    } catch (SQLException except) {
      throw OracleErrors.translate(except);
    } finally {
      OracleDriver.s_current.set(previous);
    }
  }

  /** A result set that hands out oracle.sql.CLOB values and Oracle's error codes. */
  static OracleResultSet wrap(final ResultSet result, final Object statement)
  {
    InvocationHandler handler = new InvocationHandler() {
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
      {
        String name = method.getName();
        if (name.equals("getStatement")) {
          return statement;
        } else if (name.equals("unwrap")) {
          return proxy;
        } else if (name.equals("isWrapperFor")) {
          return Boolean.valueOf(((Class<?>)args[0]).isInstance(proxy));
        } else if (name.equals("equals")) {
          return Boolean.valueOf(proxy == args[0]);
        } else if (name.equals("hashCode")) {
          return Integer.valueOf(System.identityHashCode(proxy));
        }
        try {
          if (name.equals("getString")) {
            // Numbers read as text the way Oracle writes them: 100, not 1E+2 or 100.00
            Object value = args[0] instanceof Integer ? result.getObject(((Integer)args[0]).intValue())
                : result.getObject((String)args[0]);
            if (value instanceof java.math.BigDecimal) {
              return PlsqlRunner.convert(value, String.class, null);
            }
          }
          return PlsqlRunner.convert(method.invoke(result, args), Object.class, null);
        } catch (InvocationTargetException except) {
          Throwable cause = except.getCause();
          throw cause instanceof SQLException ? OracleErrors.translate((SQLException)cause) : cause;
        }
      }
    };
    return (OracleResultSet)Proxy.newProxyInstance(OracleResultSet.class.getClassLoader(),
                                                   new Class[] { OracleResultSet.class }, handler);
  }
}
