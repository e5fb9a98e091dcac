/*
 * Wraps a PlainType element and returns its Type attribute as text through the inherited attribute
 * lookup.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The PlainType element of a script. */
public class XPDLOWBPlainType extends XPDLOWBElement
{
  public XPDLOWBPlainType(XMLElement element)
  {
    super(element);
  }

  public String getType()
  {
    return attribute("Type");
  }
}
