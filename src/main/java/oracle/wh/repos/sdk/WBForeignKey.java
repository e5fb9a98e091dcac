/*
 * A foreign key of a table.
 */
package oracle.wh.repos.sdk;

public class WBForeignKey extends WBContextImpl implements WBDerivationSourceSCO
{
  protected WBForeignKey(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  /**
   * Casts the owner, so the key must be created inside a WBEntity; any other owner throws
   * ClassCastException.
   */
  public WBEntity getOwningEntity()
  {
    return (WBEntity) getParent();
  }
}
