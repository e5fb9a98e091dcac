/*
 * A measure of a cube, bound to the column of the cube's table that BOUND_COLUMN names.
 */
package oracle.wh.repos.sdk.dimensional;

import oracle.wh.repos.sdk.WBAttribute;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBContextImpl;
import oracle.wh.repos.sdk.WBType;

import oracle.wh.repos.sdk.WBDerivationSourceSCO;

public class WBCubeMeasure extends WBContextImpl implements WBDerivationSourceSCO
{
  protected WBCubeMeasure(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public WBAttribute getBindingAttribute()
  {
    return ((WBCube) getParent()).boundColumn(this);
  }
}
