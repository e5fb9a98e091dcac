/*
 * Wraps one DataField element: its Id and Name attributes, and its Description, Length, DataType
 * and InitialValue children.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The DataField element of a script. */
public class XPDLOWBDataField extends XPDLOWBElement
{
  public XPDLOWBDataField(XMLElement element)
  {
    super(element);
  }

  public String getId()
  {
    return attribute("Id");
  }

  public String getName()
  {
    return attribute("Name");
  }

  public XPDLOWBValue getDescription()
  {
    return child("Description", XPDLOWBValue::new);
  }

  /**
   * The length comes back as an XPDLOWBValue item, so its text is read through that wrapper rather
   * than here.
   */
  public XPDLOWBValue getLength()
  {
    return child("Length", XPDLOWBValue::new);
  }

  public XPDLOWBDataType getDataType()
  {
    return child("DataType", XPDLOWBDataType::new);
  }

  /**
   * Null when the field has no InitialValue child.
   */
  public XPDLOWBValue getInitialValue()
  {
    return child("InitialValue", XPDLOWBValue::new);
  }
}
