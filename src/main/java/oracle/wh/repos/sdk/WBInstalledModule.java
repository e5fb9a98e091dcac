/*
 * A module installed in a location (a CMPInstalledModule): its objects are deployed together.
 */
package oracle.wh.repos.sdk;

public class WBInstalledModule extends WBApplication
{
  protected WBInstalledModule(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }
}
