/*
 * A dimension of an Oracle module: its LEVEL, HIERARCHY and DIMENSION_ROLE objects.
 */
package oracle.wh.repos.sdk.dimensional;

import java.util.ArrayList;
import java.util.List;

import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBContextImpl;
import oracle.wh.repos.sdk.WBType;

import oracle.wh.repos.sdk.WBDerivationSourceFCO;

public class WBDimension extends WBContextImpl implements WBDerivationSourceFCO
{
  protected WBDimension(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public WBLevel[] getLevels()
  {
    return (WBLevel[]) childrenOf(WBLevel.class, new WBLevel[0]);
  }

  public WBHierarchy[] getHierarchies()
  {
    return (WBHierarchy[]) childrenOf(WBHierarchy.class, new WBHierarchy[0]);
  }

  public WBDimensionRole[] getDimensionRoles()
  {
    return (WBDimensionRole[]) childrenOf(WBDimensionRole.class, new WBDimensionRole[0]);
  }

  /**
   * The references to this dimension of the cubes in its module.
   */
  public WBCubeDimReference[] getCubeDimReferences()
  {
    List refs = new ArrayList();
    WBContext[] objects = getParent().getChildren();
    for (int i = 0; i < objects.length; i++)
      if (objects[i] instanceof WBCube)
      {
        WBCubeDimReference[] cubeRefs = ((WBCube) objects[i]).getCubeDimReferences();
        for (int j = 0; j < cubeRefs.length; j++)
          if (cubeRefs[j].getDimension() == this)
            refs.add(cubeRefs[j]);
      }
    return (WBCubeDimReference[]) refs.toArray(new WBCubeDimReference[0]);
  }

  /**
   * Whether OLAP users see the dimension (property OLAP_USER_VISIBLE, true unless set).
   */
  public boolean isOLAPUserVisible()
  {
    return getBooleanProperty("OLAP_USER_VISIBLE", true);
  }
}
