/*
 * A reference (type ITEM_REFERENCE) of an item's expression to another item: &n in the expression
 * text stands for the item of the reference tagged n.
 */
package oracle.wh.repos.sdk;

public class WBQueryExpRef extends WBContextImpl implements WBDerivedSCO
{
  protected WBQueryExpRef(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public void setTag(int tag)
  {
    setProperty("TAG", String.valueOf(tag));
  }

  public void setReferencedObject(WBQueryItem item)
  {
    setReference("REFERENCED_ITEM", item);
  }
}
