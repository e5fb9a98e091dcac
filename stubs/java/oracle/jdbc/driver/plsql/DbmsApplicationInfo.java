/*
 * Stand-in for the database's DBMS_APPLICATION_INFO package (registered in
 * plsql-packages.properties). The stand-in has no session monitor that would show the module a
 * session names, so setting it changes nothing.
 */
package oracle.jdbc.driver.plsql;

public final class DbmsApplicationInfo
{
  private DbmsApplicationInfo()
  {
  }

  public static void set_module(String module_name, String action_name)
  {
  }
}
