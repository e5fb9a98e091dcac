/*
 * Wraps a script's Activities element and hands out its Activity children as XPDLOWBActivity
 * items.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import java.util.Iterator;

import oracle.xml.parser.v2.XMLElement;

/** The Activities element of a script. */
public class XPDLOWBActivities extends XPDLOWBElement
{
  public XPDLOWBActivities(XMLElement element)
  {
    super(element);
  }

  /**
   * Returns an empty iterator when there is no Activity child.
   */
  public Iterator getActivityList()
  {
    return children("Activity", XPDLOWBActivity::new);
  }
}
