/*
 * Stand-in for Oracle's JDBC connection interface (oracle.jdbc.OracleConnection): the connections
 * handed out by the database stand-in's oracle.jdbc.driver.OracleDriver implement it.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface OracleConnection extends Connection
{
  /** Returns 0 when the session answers within the timeout (seconds). */
  int pingDatabase(int timeOut) throws SQLException;

  void setSessionTimeZone(String regionName) throws SQLException;

  String getSessionTimeZone();
}
