/*
 * Stand-in for the SQLJ runtime's sqlj.runtime.profile.RTResultSet: a query's result as iterators
 * receive it.
 */
package sqlj.runtime.profile;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RTResultSet
{
  ResultSet getJDBCResultSet() throws SQLException;

  boolean next() throws SQLException;

  int findColumn(String name) throws SQLException;

  void close() throws SQLException;
}
