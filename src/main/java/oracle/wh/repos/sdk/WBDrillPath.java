/*
 * A drill path (type DRILL_PATH) made from a hierarchy: its DRILL_LEVEL objects and the
 * DRILL_SEGMENT objects from each level to the next.
 */
package oracle.wh.repos.sdk;

import oracle.wh.repos.sdk.dimensional.WBDimension;
import oracle.wh.repos.sdk.dimensional.WBDimensionRole;
import oracle.wh.repos.sdk.dimensional.WBHierarchy;

public class WBDrillPath extends WBContextImpl implements WBDerivedFCO
{
  protected WBDrillPath(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public void setRelatedDimension(WBDimension dimension)
  {
    setReference("RELATED_DIMENSION", dimension);
  }

  public void setRelatedDimensionRole(WBDimensionRole role)
  {
    setReference("RELATED_DIMENSION_ROLE", role);
  }

  public void setRelatedHierarchy(WBHierarchy hierarchy)
  {
    setReference("RELATED_HIERARCHY", hierarchy);
  }
}
