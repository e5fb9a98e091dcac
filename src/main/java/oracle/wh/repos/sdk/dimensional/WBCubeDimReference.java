/*
 * A cube's reference to a dimension (type DIMENSION_REFERENCE): the DIMENSION of the cube's module,
 * its LEVEL and dimension ROLE that the cube's rows refer to, and the BOUND_COLUMN of the cube's
 * table holding the reference.
 */
package oracle.wh.repos.sdk.dimensional;

import oracle.wh.repos.sdk.WBAttribute;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBContextImpl;
import oracle.wh.repos.sdk.WBType;

import oracle.wh.repos.sdk.WBDerivationSourceSCO;

public class WBCubeDimReference extends WBContextImpl implements WBDerivationSourceSCO
{
  protected WBCubeDimReference(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public WBCube getCube()
  {
    return (WBCube) getParent();
  }

  public WBDimension getDimension()
  {
    WBContext dimension = lookup("DIMENSION", getCube().getParent());
    return (dimension instanceof WBDimension) ? (WBDimension) dimension : null;
  }

  public WBLevel getLevel()
  {
    WBContext level = lookup("LEVEL", getDimension());
    return (level instanceof WBLevel) ? (WBLevel) level : null;
  }

  public WBDimensionRole getDimensionRole()
  {
    WBContext role = lookup("ROLE", getDimension());
    return (role instanceof WBDimensionRole) ? (WBDimensionRole) role : null;
  }

  public WBAttribute getBindingAttribute()
  {
    return getCube().boundColumn(this);
  }
}
