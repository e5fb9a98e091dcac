/*
 * Wraps one EnumerationValue element; getName returns its Name attribute, or null when the
 * attribute is missing.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The EnumerationValue element of a script. */
public class XPDLOWBEnumerationValue extends XPDLOWBElement
{
  public XPDLOWBEnumerationValue(XMLElement element)
  {
    super(element);
  }

  public String getName()
  {
    return attribute("Name");
  }
}
