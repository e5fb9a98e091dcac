/*
 * An item (type DRILL_ITEM) shown at a drill level: a folder item.
 */
package oracle.wh.repos.sdk;

public class WBDrillItem extends WBContextImpl implements WBDerivedSCO
{
  protected WBDrillItem(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public void setWBQueryItem(WBQueryItem item)
  {
    setReference("ITEM", item);
  }
}
