/*
 * Wraps a DataFields element and hands out each DataField child as an XPDLOWBDataField.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import java.util.Iterator;

import oracle.xml.parser.v2.XMLElement;

/** The DataFields element of a script. */
public class XPDLOWBDataFields extends XPDLOWBElement
{
  public XPDLOWBDataFields(XMLElement element)
  {
    super(element);
  }

  /**
   * Returns an empty iterator when the element holds no DataField.
   */
  public Iterator getDataFieldList()
  {
    return children("DataField", XPDLOWBDataField::new);
  }
}
