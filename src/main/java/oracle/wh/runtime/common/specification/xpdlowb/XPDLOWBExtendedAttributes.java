/*
 * Wraps an ExtendedAttributes element and hands out each ExtendedAttribute child as an
 * XPDLOWBExtendedAttribute.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import java.util.Iterator;

import oracle.xml.parser.v2.XMLElement;

/** The ExtendedAttributes element of a script. */
public class XPDLOWBExtendedAttributes extends XPDLOWBElement
{
  public XPDLOWBExtendedAttributes(XMLElement element)
  {
    super(element);
  }

  /**
   * Builds a new list on each call; the iterator is empty when there are none.
   */
  public Iterator getExtendedAttributeList()
  {
    return children("ExtendedAttribute", XPDLOWBExtendedAttribute::new);
  }
}
