/*
 * Stand-in for the database's DBMS_SESSION package (registered in plsql-packages.properties).
 * The stand-in keeps no package state between calls, so resetting it has nothing to do.
 */
package oracle.jdbc.driver.plsql;

public final class DbmsSession
{
  private DbmsSession()
  {
  }

  public static void modify_package_state(int action_flags)
  {
  }
}
