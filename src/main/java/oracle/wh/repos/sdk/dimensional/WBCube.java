/*
 * A cube of an Oracle module: its MEASURE and DIMENSION_REFERENCE objects, bound to the table its
 * BOUND_TABLE property names.
 */
package oracle.wh.repos.sdk.dimensional;

import oracle.wh.repos.sdk.WBAttribute;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBContextImpl;
import oracle.wh.repos.sdk.WBType;

import oracle.wh.repos.sdk.WBDerivationSourceFCO;
import oracle.wh.repos.sdk.WBEntity;

public class WBCube extends WBContextImpl implements WBDerivationSourceFCO
{
  protected WBCube(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public WBEntity getBindingEntity()
  {
    WBContext table = lookup("BOUND_TABLE", getParent());
    return (table instanceof WBEntity) ? (WBEntity) table : null;
  }

  public WBCubeMeasure[] getCubeMeasures()
  {
    return (WBCubeMeasure[]) childrenOf(WBCubeMeasure.class, new WBCubeMeasure[0]);
  }

  public WBCubeDimReference[] getCubeDimReferences()
  {
    return (WBCubeDimReference[]) childrenOf(WBCubeDimReference.class, new WBCubeDimReference[0]);
  }

  /**
   * The column of the bound table that a part's BOUND_COLUMN property names.
   */
  WBAttribute boundColumn(WBContextImpl part)
  {
    WBContext column = part.getProperty("BOUND_COLUMN") == null ? null
                       : getBindingEntity() == null ? null
                       : getBindingEntity().findChild(part.getProperty("BOUND_COLUMN").trim());
    return (column instanceof WBAttribute) ? (WBAttribute) column : null;
  }
}
