/*
 * A level (type DRILL_LEVEL) of a drill path; its DRILL_ITEM objects are the items shown at it.
 */
package oracle.wh.repos.sdk;

import oracle.wh.repos.sdk.dimensional.WBLevel;

public class WBDrillLevel extends WBContextImpl implements WBDerivedSCO
{
  protected WBDrillLevel(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public void setRelatedLevel(WBLevel level)
  {
    setReference("RELATED_LEVEL", level);
  }
}
