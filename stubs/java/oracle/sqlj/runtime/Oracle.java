/*
 * Stand-in for the SQLJ runtime's oracle.sqlj.runtime.Oracle: wraps a JDBC connection in a SQLJ
 * connection context.
 */
package oracle.sqlj.runtime;

import java.sql.Connection;
import java.sql.SQLException;

import sqlj.runtime.ref.DefaultContext;

public class Oracle
{
  public static DefaultContext getConnection(Connection connection) throws SQLException
  {
    return connection == null ? null : new DefaultContext(connection);
  }
}
