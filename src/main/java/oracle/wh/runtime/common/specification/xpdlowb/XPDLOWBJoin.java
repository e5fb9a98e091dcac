package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The Join element of a script. */
public class XPDLOWBJoin extends XPDLOWBElement
{
  public XPDLOWBJoin(XMLElement element)
  {
    super(element);
  }

  public String getType()
  {
    return attribute("Type");
  }
}
