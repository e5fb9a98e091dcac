/*
 * The runtime repository's store registration package, run inside the database through the call
 * spec of the repository install script: it records a parameter value of a store (location).
 */
package oracle.wh.runtime.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class StoreRegistration
{
  /**
   * Set the named parameter of the store to the value, adding the parameter when the store has
   * none of that name.
   */
  public static void register_store_parameter(long storeId, String name, String value)
    throws SQLException
  {
    Connection conn = DriverManager.getConnection("jdbc:default:connection:");
    PreparedStatement stmt = conn.prepareStatement(
      "update wb_rt_store_parameters set parameter_value = ? " +
      "where store_id = ? and upper(parameter_name) = upper(?)");
    int count;
    try
    {
      stmt.setString(1, value);
      stmt.setLong(2, storeId);
      stmt.setString(3, name);
      count = stmt.executeUpdate();
    }
    finally
    {
      stmt.close();
    }
    if (count == 0)
    {
      stmt = conn.prepareStatement(
        "insert into wb_rt_store_parameters(store_parameter_id, store_id, parameter_name, parameter_value) " +
        "values(wb_rt_platform_catalog_seq.nextval, ?, ?, ?)");
      try
      {
        stmt.setLong(1, storeId);
        stmt.setString(2, name);
        stmt.setString(3, value);
        stmt.executeUpdate();
      }
      finally
      {
        stmt.close();
      }
    }
  }
}
