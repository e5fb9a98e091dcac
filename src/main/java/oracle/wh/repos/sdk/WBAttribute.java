/*
 * A column of a table (type COLUMN), with its DATA_TYPE and LENGTH properties.
 */
package oracle.wh.repos.sdk;

public class WBAttribute extends WBContextImpl implements WBDerivationSourceSCO
{
  protected WBAttribute(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public WBEntity getOwningEntity()
  {
    return (WBEntity) getParent();
  }
}
