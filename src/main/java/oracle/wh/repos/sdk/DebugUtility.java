/*
 * Debug output of the repository interface: printed to standard error only while the system
 * property oracle.wh.debug is true.
 */
package oracle.wh.repos.sdk;

public class DebugUtility
{
  private static boolean isOn()
  {
    return Boolean.getBoolean("oracle.wh.debug");
  }

  public static void debug(String message)
  {
    if (isOn())
      System.err.println(message);
  }

  public static void debug(Throwable t)
  {
    if (isOn())
      t.printStackTrace();
  }
}
