/*
 * The runtime repository's task variable package (wb_rt_task_variable), run inside the database
 * through the call spec of the repository install script: the blocks that run a mapping declare
 * each of its parameters with the value of the task's parameter, found by its audit parameter id.
 */
package oracle.wh.runtime.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskVariable
{
  /**
   * The input value of the audit parameter, or null when it has none.
   */
  public static String get_value(long auditParameterId) throws SQLException
  {
    Connection conn = DriverManager.getConnection("jdbc:default:connection:");
    PreparedStatement stmt = conn.prepareStatement(
      "select input_value from wb_rt_audit_parameters where audit_parameter_id = ?");
    try
    {
      stmt.setLong(1, auditParameterId);
      ResultSet rs = stmt.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    }
    finally
    {
      stmt.close();
    }
  }
}
