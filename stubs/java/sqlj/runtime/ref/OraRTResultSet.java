/*
 * Stand-in for the SQLJ runtime's sqlj.runtime.ref.OraRTResultSet: a JDBC result set and the
 * statement that produced it; closing it closes both.
 */
package sqlj.runtime.ref;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import sqlj.runtime.profile.RTResultSet;

public class OraRTResultSet implements RTResultSet
{
  private final ResultSet m_resultSet;
  private final Statement m_statement;

  public OraRTResultSet(ResultSet resultSet, Statement statement, String key, Object profileData)
  {
    m_resultSet = resultSet;
    m_statement = statement;
  }

  public ResultSet getJDBCResultSet()
  {
    return m_resultSet;
  }

  public boolean next() throws SQLException
  {
    return m_resultSet.next();
  }

  public int findColumn(String name) throws SQLException
  {
    return m_resultSet.findColumn(name);
  }

  public void close() throws SQLException
  {
    try {
      m_resultSet.close();
    } finally {
      if (m_statement != null) {
        m_statement.close();
      }
    }
  }
}
