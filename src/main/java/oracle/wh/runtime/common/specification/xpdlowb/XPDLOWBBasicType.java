/*
 * Wraps a BasicType element and reads its Type attribute, which is null when the attribute is
 * absent.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The BasicType element of a script. */
public class XPDLOWBBasicType extends XPDLOWBElement
{
  public XPDLOWBBasicType(XMLElement element)
  {
    super(element);
  }

  public String getType()
  {
    return attribute("Type");
  }
}
