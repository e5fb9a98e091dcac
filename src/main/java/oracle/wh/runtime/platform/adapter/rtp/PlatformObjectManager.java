/*
 * The objects the runtime platform keeps itself rather than in a target schema (loader control
 * files, ABAP programs, ...): each is a row of wb_rt_platform_objects in the runtime repository,
 * keyed by object uoid and type, holding the deployed text.
 */
package oracle.wh.runtime.platform.adapter.rtp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PlatformObjectManager {
  /**
   * Records the object's text, replacing what an earlier deployment of it recorded.
   */
  public static void deployObject(Connection conn, String uoid, String typeName, String text)
      throws SQLException {
    dropObject(conn, uoid, typeName);
    PreparedStatement stmt = conn.prepareStatement(
        "insert into wb_rt_platform_objects (object_uoid, object_type_name, object_text, deployed_on) " +
        "values (?, ?, ?, sysdate)");
    try {
      stmt.setString(1, uoid);
      stmt.setString(2, typeName);
      stmt.setString(3, text);
      stmt.executeUpdate();
    } finally {
      stmt.close();
    }
  }

  /**
   * Removes the object; an object that was never deployed is no error.
   */
  public static void dropObject(Connection conn, String uoid, String typeName) throws SQLException {
    PreparedStatement stmt = conn.prepareStatement(
        "delete from wb_rt_platform_objects where object_uoid = ? and object_type_name = ?");
    try {
      stmt.setString(1, uoid);
      stmt.setString(2, typeName);
      stmt.executeUpdate();
    } finally {
      stmt.close();
    }
  }

  /**
   * 10001 (valid) when the object is deployed, 10003 (not deployed) otherwise.
   */
  public static int getObjectStatus(Connection conn, String uoid, String typeName) throws SQLException {
    PreparedStatement stmt = conn.prepareStatement(
        "select count(*) from wb_rt_platform_objects where object_uoid = ? and object_type_name = ?");
    try {
      stmt.setString(1, uoid);
      stmt.setString(2, typeName);
      ResultSet rset = stmt.executeQuery();
      rset.next();
      int count = rset.getInt(1);
      rset.close();
      return (count > 0) ? 10001 : 10003;
    } finally {
      stmt.close();
    }
  }
}
