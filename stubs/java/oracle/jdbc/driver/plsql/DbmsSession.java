/*
 * Stand-in for the database's DBMS_SESSION package (registered in plsql-packages.properties).
 */
package oracle.jdbc.driver.plsql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public final class DbmsSession
{
  private DbmsSession()
  {
  }

  /** The stand-in keeps no package state between calls, so resetting it has nothing to do. */
  public static void modify_package_state(int action_flags)
  {
  }

  /** SET ROLE with the role text given, in the calling session. */
  public static void set_role(Connection conn, String role_cmd) throws SQLException
  {
    Statement stmt = conn.createStatement();
    try {
      stmt.execute("set role " + role_cmd);
    } finally {
      stmt.close();
    }
  }
}
