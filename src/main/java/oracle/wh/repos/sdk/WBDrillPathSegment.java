/*
 * A step (type DRILL_SEGMENT) of a drill path from a parent drill level to its child.
 */
package oracle.wh.repos.sdk;

public class WBDrillPathSegment extends WBContextImpl implements WBDerivedSCO
{
  protected WBDrillPathSegment(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public void setParentWBDrillLevel(WBDrillLevel level)
  {
    setReference("PARENT_LEVEL", level);
  }

  public void setChildWBDrillLevel(WBDrillLevel level)
  {
    setReference("CHILD_LEVEL", level);
  }
}
