/*
 * Where the design repository's services are registered by the client that is connected to it.
 */
package oracle.wh.repos.sdk;

public class WBAPIRegistry
{
  private static WBSecurityControl s_securityControl;

  public static void setSecurityControl(WBSecurityControl control)
  {
    s_securityControl = control;
  }

  /**
   * The security service of the connected repository; fails when no client has registered one.
   */
  public static WBSecurityControl getSecurityControl() throws CMPException
  {
    if (s_securityControl == null)
      throw new CMPException("Not connected to a design repository.");
    return s_securityControl;
  }
}
