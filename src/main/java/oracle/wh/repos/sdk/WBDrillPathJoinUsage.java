/*
 * A drill path segment's use (type DRILL_JOIN_USAGE) of the join between its levels' folders.
 */
package oracle.wh.repos.sdk;

public class WBDrillPathJoinUsage extends WBContextImpl implements WBDerivedSCO
{
  protected WBDrillPathJoinUsage(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public void setJoin(WBJoin join)
  {
    setReference("JOIN", join);
  }
}
