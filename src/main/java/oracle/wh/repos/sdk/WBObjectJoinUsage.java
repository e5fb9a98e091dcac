/*
 * A folder's use (type JOIN_USAGE) of a join between other folders.
 */
package oracle.wh.repos.sdk;

public class WBObjectJoinUsage extends WBContextImpl implements WBDerivedSCO
{
  protected WBObjectJoinUsage(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public void setJoin(WBJoin join)
  {
    setReference("JOIN", join);
  }
}
