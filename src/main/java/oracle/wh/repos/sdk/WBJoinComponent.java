/*
 * A condition (type JOIN_COMPONENT) of a join: an item of the joining folder compared with an item
 * of the joined one.
 */
package oracle.wh.repos.sdk;

public class WBJoinComponent extends WBContextImpl implements WBDerivedSCO
{
  protected WBJoinComponent(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public void setSequence(int sequence)
  {
    setProperty("SEQUENCE", String.valueOf(sequence));
  }

  public void setLocalWBQueryItem(WBQueryItem item)
  {
    setReference("LOCAL_ITEM", item);
  }

  public void setOperator(String operator)
  {
    setProperty("OPERATOR", operator);
  }

  public WBQueryItem getRemoteWBQueryItem()
  {
    return (WBQueryItem) getReference("REMOTE_ITEM");
  }

  public void setRemoteWBQueryItem(WBQueryItem item)
  {
    setReference("REMOTE_ITEM", item);
  }
}
