/*
 * Wraps an Applications element and hands out each Application child as an XPDLOWBApplication.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import java.util.Iterator;

import oracle.xml.parser.v2.XMLElement;

/** The Applications element of a script. */
public class XPDLOWBApplications extends XPDLOWBElement
{
  public XPDLOWBApplications(XMLElement element)
  {
    super(element);
  }

  /**
   * Returns an empty iterator when there are none.
   */
  public Iterator getApplicationList()
  {
    return children("Application", XPDLOWBApplication::new);
  }
}
