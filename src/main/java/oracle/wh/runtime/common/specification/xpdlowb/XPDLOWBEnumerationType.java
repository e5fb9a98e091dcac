/*
 * Wraps an EnumerationType element and hands out each EnumerationValue child as an
 * XPDLOWBEnumerationValue.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import java.util.Iterator;

import oracle.xml.parser.v2.XMLElement;

/** The EnumerationType element of a script. */
public class XPDLOWBEnumerationType extends XPDLOWBElement
{
  public XPDLOWBEnumerationType(XMLElement element)
  {
    super(element);
  }

  /**
   * Returns an empty iterator when no value is listed.
   */
  public Iterator getEnumerationValueList()
  {
    return children("EnumerationValue", XPDLOWBEnumerationValue::new);
  }
}
