/*
 * Wraps one ExtendedAttribute element, which carries a name and a value.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The ExtendedAttribute element of a script. */
public class XPDLOWBExtendedAttribute extends XPDLOWBElement
{
  public XPDLOWBExtendedAttribute(XMLElement element)
  {
    super(element);
  }

  public String getName()
  {
    return attribute("Name");
  }

  /**
   * The Value attribute when present, otherwise the trimmed text; null if that text is empty.
   */
  public String getValue()
  {
    return value();
  }
}
