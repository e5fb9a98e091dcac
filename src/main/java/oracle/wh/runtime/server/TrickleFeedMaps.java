/*
 * The runtime repository's trickle-feed map package (wb_rt_tf_map_operations), run inside the
 * database through the call spec of the repository install script: a trickle-feed map runs in an
 * apply process, which start_map sets EXECUTING with the map and stop_map sets STOPPED; get_status
 * tells which it is.
 */
package oracle.wh.runtime.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TrickleFeedMaps
{
  /**
   * EXECUTING or STOPPED; an apply process no map was started in is STOPPED.
   */
  public static String get_status(String applyName) throws SQLException
  {
    PreparedStatement stmt = connection().prepareStatement(
      "select status from wb_rt_tf_apply_processes where apply_name = ?");
    try
    {
      stmt.setString(1, applyName);
      ResultSet rs = stmt.executeQuery();
      return rs.next() ? rs.getString(1) : "STOPPED";
    }
    finally
    {
      stmt.close();
    }
  }

  /**
   * Starts the map in the apply process: 1, or 0 when the process already executes a map.
   */
  public static int start_map(String applyName, String mapName) throws SQLException
  {
    if ("EXECUTING".equals(get_status(applyName)))
      return 0;
    if (update("update wb_rt_tf_apply_processes set map_name = ?, status = 'EXECUTING' where apply_name = ?",
               mapName, applyName) == 0)
      update("insert into wb_rt_tf_apply_processes (map_name, apply_name, status) values (?, ?, 'EXECUTING')",
             mapName, applyName);
    return 1;
  }

  /**
   * Stops the apply process: 1, or 0 when it was not executing.
   */
  public static int stop_map(String applyName) throws SQLException
  {
    return update("update wb_rt_tf_apply_processes set status = 'STOPPED' where apply_name = ? " +
                  "and status = 'EXECUTING'", applyName);
  }

  private static Connection connection() throws SQLException
  {
    return DriverManager.getConnection("jdbc:default:connection:");
  }

  /**
   * Runs the statement and commits it, so that the session watching the apply process sees it.
   */
  private static int update(String sql, String... values) throws SQLException
  {
    Connection conn = connection();
    PreparedStatement stmt = conn.prepareStatement(sql);
    try
    {
      for (int i = 0; i < values.length; i++)
        stmt.setString(i + 1, values[i]);
      int rows = stmt.executeUpdate();
      conn.commit();
      return rows;
    }
    finally
    {
      stmt.close();
    }
  }
}
