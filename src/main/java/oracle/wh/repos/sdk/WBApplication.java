/*
 * A module of the design repository; its objects are its child components.
 */
package oracle.wh.repos.sdk;

public class WBApplication extends WBContextImpl
{
  protected WBApplication(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public WBContext[] getChildComponents()
  {
    return getChildren();
  }
}
