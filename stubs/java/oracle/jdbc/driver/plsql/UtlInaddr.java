/*
 * Stand-in for the database's UTL_INADDR package (registered in plsql-packages.properties): name
 * lookups on the database's machine, which is this one.
 */
package oracle.jdbc.driver.plsql;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;

public final class UtlInaddr
{
  private UtlInaddr()
  {
  }

  public static String get_host_name(String ip) throws SQLException
  {
    try {
      return InetAddress.getByName(ip).getHostName();
    } catch (UnknownHostException except) {
      throw new SQLException("ORA-29257: host " + ip + " unknown", "72000", 29257, except);
    }
  }
}
