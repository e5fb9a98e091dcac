/*
 * A folder (type ITEM_FOLDER) of a business definition module: its ITEM objects, the joins from it,
 * and the design object (and level, dimension role) it stands for.
 */
package oracle.wh.repos.sdk;

import oracle.wh.repos.sdk.dimensional.WBDimensionRole;
import oracle.wh.repos.sdk.dimensional.WBLevel;

public class WBQueryObject extends WBContextImpl implements WBDerivedFCO
{
  protected WBQueryObject(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public WBContext getApplication()
  {
    return getParent();
  }

  public WBQueryItem[] getWBQueryItems()
  {
    return (WBQueryItem[]) childrenOf(WBQueryItem.class, new WBQueryItem[0]);
  }

  public void setHidden(boolean hidden)
  {
    setProperty("HIDDEN", String.valueOf(hidden));
  }

  public void setObjectType(String objectType)
  {
    setProperty("OBJECT_TYPE", objectType);
  }

  public void setRelatedDesignFCO(WBDerivationSourceFCO fco)
  {
    setReference("RELATED_OBJECT", fco);
  }

  public WBDimensionRole getRelatedDimensionRole()
  {
    return (WBDimensionRole) getReference("RELATED_DIMENSION_ROLE");
  }

  public void setRelatedDimensionRole(WBDimensionRole role)
  {
    setReference("RELATED_DIMENSION_ROLE", role);
  }

  public void setRelatedLevel(WBLevel level)
  {
    setReference("RELATED_LEVEL", level);
  }
}
