package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The FormalParameter element of a script. Index and mode read as empty text when absent. */
public class XPDLOWBFormalParameter extends XPDLOWBElement
{
  public XPDLOWBFormalParameter(XMLElement element)
  {
    super(element);
  }

  public String getId()
  {
    return attribute("Id");
  }

  public XPDLOWBValue getDescription()
  {
    return child("Description", XPDLOWBValue::new);
  }

  public String getIndex()
  {
    return getXMLElement().getAttribute("Index");
  }

  public String getMode()
  {
    return getXMLElement().getAttribute("Mode");
  }

  public XPDLOWBDataType getDataType()
  {
    return child("DataType", XPDLOWBDataType::new);
  }
}
