/*
 * Stand-in for the SQLJ runtime's sqlj.runtime.ExecutionContext. Translated SQLJ code asks it for
 * its OracleContext, which prepares each statement on the context's JDBC connection, remembers it
 * and runs it (oracleExecuteQuery / oracleExecuteUpdate / oracleExecuteBatchableUpdate), then
 * closes it (oracleClose).
 */
package sqlj.runtime;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;

import sqlj.runtime.ref.DefaultContext;

public class ExecutionContext
{
  private final OracleContext m_oracleContext = new OracleContext();

  public OracleContext getOracleContext()
  {
    return m_oracleContext;
  }

  /** Called by translated code when a context has no execution context. */
  public static OracleContext raiseNullExecCtx() throws SQLException
  {
    throw new SQLException("null execution context", "08003", 17001);
  }

  public static class OracleContext
  {
    private PreparedStatement m_statement = null;

    public OraclePreparedStatement prepareOracleStatement(DefaultContext context, String key, String sql)
      throws SQLException
    {
      m_statement = context.getConnection().prepareStatement(sql);
      return (OraclePreparedStatement)m_statement;
    }

    /** Batching is not kept: the statement runs alone at oracleExecuteBatchableUpdate. */
    public OraclePreparedStatement prepareOracleBatchableStatement(DefaultContext context, String key, String sql)
      throws SQLException
    {
      return prepareOracleStatement(context, key, sql);
    }

    public int oracleExecuteBatchableUpdate() throws SQLException
    {
      try {
        return m_statement.executeUpdate();
      } finally {
        oracleClose();
      }
    }

    public OracleCallableStatement prepareOracleCall(DefaultContext context, String key, String sql)
      throws SQLException
    {
      m_statement = context.getConnection().prepareCall(sql);
      return (OracleCallableStatement)m_statement;
    }

    /** Every statement is prepared afresh, so its OUT parameters are always registered anew. */
    public boolean isNew()
    {
      return true;
    }

    public OracleResultSet oracleExecuteQuery() throws SQLException
    {
      return (OracleResultSet)m_statement.executeQuery();
    }

    public int oracleExecuteUpdate() throws SQLException
    {
      return m_statement.executeUpdate();
    }

    /** Ends a statement whose result set an iterator now owns; the iterator closes both. */
    public void oracleCloseQuery() throws SQLException
    {
      m_statement = null;
    }

    public void oracleClose() throws SQLException
    {
      if (m_statement != null) {
        m_statement.close();
        m_statement = null;
      }
    }

    public void oracleCommit(DefaultContext context) throws SQLException
    {
      context.getConnection().commit();
    }
  }
}
