/*
 * Wraps one ActualParameter element; its value is the Value attribute, or else the element's
 * trimmed text.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The ActualParameter element of a script. */
public class XPDLOWBActualParameter extends XPDLOWBElement
{
  public XPDLOWBActualParameter(XMLElement element)
  {
    super(element);
  }

  /**
   * Null when both are missing or blank.
   */
  public String getValue()
  {
    return value();
  }
}
