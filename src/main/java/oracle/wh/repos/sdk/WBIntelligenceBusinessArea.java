/*
 * A business area (type BUSINESS_AREA): the folders of a business definition module that are
 * offered together. Its OBJECTS property lists their paths.
 */
package oracle.wh.repos.sdk;

import java.util.ArrayList;
import java.util.List;

import oracle.wh.repos.sdk.exceptions.WBNameSpaceException;

public class WBIntelligenceBusinessArea extends WBContextImpl implements WBDerivedFCO
{
  protected WBIntelligenceBusinessArea(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  private final List m_objects = new ArrayList();

  /**
   * Adds a folder or drill path of the module; an object added already is not added twice.
   */
  public synchronized void addObjectToBusinessArea(WBContext object) throws WBNameSpaceException
  {
    if (m_objects.contains(object))
      return;
    m_objects.add(object);
    StringBuffer paths = new StringBuffer();
    for (int i = 0; i < m_objects.size(); i++)
      paths.append(i == 0 ? "" : ",").append(((WBContext) m_objects.get(i)).getPath());
    setProperty("OBJECTS", paths.toString());
  }
}
