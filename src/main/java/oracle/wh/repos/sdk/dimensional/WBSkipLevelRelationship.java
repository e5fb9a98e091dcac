/*
 * A relationship of a hierarchy (type SKIP_LEVEL) from its CHILD_LEVEL straight to a PARENT_LEVEL
 * above the next one, held in the BOUND_COLUMN of the child level's table.
 */
package oracle.wh.repos.sdk.dimensional;

import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBContextImpl;
import oracle.wh.repos.sdk.WBType;

import oracle.wh.repos.sdk.WBDerivationSourceSCO;

public class WBSkipLevelRelationship extends WBContextImpl implements WBDerivationSourceSCO
{
  protected WBSkipLevelRelationship(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public WBLevel getParentLevel()
  {
    WBContext level = lookup("PARENT_LEVEL", getParent().getParent());
    return (level instanceof WBLevel) ? (WBLevel) level : null;
  }

  public WBLevel getChildLevel()
  {
    WBContext level = lookup("CHILD_LEVEL", getParent().getParent());
    return (level instanceof WBLevel) ? (WBLevel) level : null;
  }
}
