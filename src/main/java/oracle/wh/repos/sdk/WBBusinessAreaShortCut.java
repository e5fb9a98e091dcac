/*
 * A collection's shortcut to an object of the design repository.
 */
package oracle.wh.repos.sdk;

public class WBBusinessAreaShortCut
{
  private final WBContext m_target;

  WBBusinessAreaShortCut(WBContext target)
  {
    m_target = target;
  }

  public WBType getReferencedObjectType()
  {
    return m_target.getType();
  }

  public WBContext getFCOContext()
  {
    return m_target;
  }

  public WBContext getFCOPointingTo()
  {
    return m_target;
  }
}
