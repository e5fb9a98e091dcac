/*
 * Stand-in for the SQLJ runtime's iterator base sqlj.runtime.ref.ResultSetIterImpl: moves over an
 * RTResultSet and finds its columns by name.
 */
package sqlj.runtime.ref;

import java.sql.ResultSet;
import java.sql.SQLException;

import sqlj.runtime.profile.RTResultSet;

public class ResultSetIterImpl
{
  private final RTResultSet m_resultSet;
  private boolean m_closed = false;

  public ResultSetIterImpl(RTResultSet resultSet) throws SQLException
  {
    m_resultSet = resultSet;
  }

  public int findColumn(String name) throws SQLException
  {
    return m_resultSet.findColumn(name);
  }

  public boolean next() throws SQLException
  {
    return m_resultSet.next();
  }

  public ResultSet getResultSet() throws SQLException
  {
    return m_resultSet.getJDBCResultSet();
  }

  public boolean isClosed()
  {
    return m_closed;
  }

  public void close() throws SQLException
  {
    if (!m_closed) {
      m_closed = true;
      m_resultSet.close();
    }
  }
}
