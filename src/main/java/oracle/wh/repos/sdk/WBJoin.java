/*
 * A join (type JOIN) from a folder to another folder; its JOIN_COMPONENT objects are its conditions.
 */
package oracle.wh.repos.sdk;

public class WBJoin extends WBContextImpl implements WBDerivedSCO
{
  protected WBJoin(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public WBQueryObject getReferencedWBQueryObject()
  {
    return (WBQueryObject) getReference("REFERENCED_FOLDER");
  }

  public void setReferencedWBQueryObject(WBQueryObject folder)
  {
    setReference("REFERENCED_FOLDER", folder);
  }

  public WBContext getReferencedQueryObjectContext()
  {
    return getReferencedWBQueryObject();
  }
}
