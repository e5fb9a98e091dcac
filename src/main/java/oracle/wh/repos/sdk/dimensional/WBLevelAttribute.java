/*
 * An attribute of a level (type LEVEL_ATTRIBUTE), bound to the column of the level's table that
 * BOUND_COLUMN names. SURROGATE_ID and NATURAL_ID (true or false) mark the level's keys, OLAP_TYPE
 * the type of the dimension attribute it implements (SHORT_DESCRIPTION, ...).
 */
package oracle.wh.repos.sdk.dimensional;

import oracle.wh.repos.sdk.WBAttribute;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBContextImpl;
import oracle.wh.repos.sdk.WBType;

import oracle.wh.repos.sdk.WBDerivationSourceSCO;

public class WBLevelAttribute extends WBContextImpl implements WBDerivationSourceSCO
{
  protected WBLevelAttribute(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public WBAttribute getBindingAttribute()
  {
    return ((WBLevel) getParent()).column(getProperty("BOUND_COLUMN"));
  }

  public WBDimensionAttribute getDimensionAttribute()
  {
    return new WBDimensionAttribute(getProperty("OLAP_TYPE"));
  }

  public boolean isNaturalID()
  {
    return getBooleanProperty("NATURAL_ID", false);
  }

  public boolean isSurrogateID()
  {
    return getBooleanProperty("SURROGATE_ID", false);
  }
}
