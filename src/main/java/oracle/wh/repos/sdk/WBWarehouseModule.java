/*
 * An Oracle module of the design repository: tables, views, dimensions, cubes, ...
 */
package oracle.wh.repos.sdk;

public class WBWarehouseModule extends WBInstalledModule
{
  protected WBWarehouseModule(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }
}
