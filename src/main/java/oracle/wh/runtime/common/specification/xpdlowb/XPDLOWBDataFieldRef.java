/*
 * Wraps a DataFieldRef element and reads its Name attribute.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The DataFieldRef element of a script. */
public class XPDLOWBDataFieldRef extends XPDLOWBElement
{
  public XPDLOWBDataFieldRef(XMLElement element)
  {
    super(element);
  }

  /**
   * Null when the Name attribute is absent.
   */
  public String getName()
  {
    return attribute("Name");
  }
}
