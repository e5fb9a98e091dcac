/*
 * The runtime repository's target schema package and the functions a schema answers the
 * deployment adapters with, run inside the database through the call specs of the repository
 * install script. wb_rt_is_platform_repository tells whether the calling schema is a runtime
 * repository itself; wb_rt_platform_repository names the runtime platform that owns it.
 * wb_rt_target_schema_objs.create_objs, called from a target schema's session, makes that schema
 * a location of the platform named: it records the platform in the schema
 * (wb_rt_platform_owner) and gives the schema both functions.
 */
package oracle.wh.runtime.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TargetSchemaObjects
{
  public static void create_objs(String platform) throws SQLException
  {
    Connection conn = DriverManager.getConnection("jdbc:default:connection:");
    Statement stmt = conn.createStatement();
    try
    {
      if (!hasTable(conn, "WB_RT_PLATFORM_OWNER"))
        stmt.execute("create table wb_rt_platform_owner (platform_name varchar2(255))");
      stmt.executeUpdate("delete from wb_rt_platform_owner");
      PreparedStatement insert = conn.prepareStatement("insert into wb_rt_platform_owner (platform_name) values (?)");
      try
      {
        insert.setString(1, platform);
        insert.executeUpdate();
      }
      finally
      {
        insert.close();
      }
      stmt.execute("create or replace function wb_rt_is_platform_repository return number as language java name " +
                   "'oracle.wh.runtime.server.TargetSchemaObjects.is_platform_repository() return int'");
      stmt.execute("create or replace function wb_rt_platform_repository return varchar2 as language java name " +
                   "'oracle.wh.runtime.server.TargetSchemaObjects.platform_repository() return java.lang.String'");
    }
    finally
    {
      stmt.close();
    }
  }

  /**
   * 1 when the calling schema holds a runtime repository (its deployment audit), else 0.
   */
  public static int is_platform_repository() throws SQLException
  {
    return hasTable(DriverManager.getConnection("jdbc:default:connection:"), "WB_RT_AUDIT_DEPLOYMENTS") ? 1 : 0;
  }

  /**
   * A repository's own schema is its platform; a target schema names the platform create_objs
   * recorded.
   */
  public static String platform_repository() throws SQLException
  {
    Connection conn = DriverManager.getConnection("jdbc:default:connection:");
    String sql = (is_platform_repository() != 0) ? "select user from dual" : "select platform_name from wb_rt_platform_owner";
    Statement stmt = conn.createStatement();
    try
    {
      ResultSet rs = stmt.executeQuery(sql);
      return rs.next() ? rs.getString(1) : null;
    }
    finally
    {
      stmt.close();
    }
  }

  private static boolean hasTable(Connection conn, String name) throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement("select count(*) from user_tables where table_name = ?");
    try
    {
      stmt.setString(1, name);
      ResultSet rs = stmt.executeQuery();
      rs.next();
      return rs.getInt(1) > 0;
    }
    finally
    {
      stmt.close();
    }
  }
}
