package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The Literal element of a script. */
public class XPDLOWBLiteral extends XPDLOWBElement
{
  public XPDLOWBLiteral(XMLElement element)
  {
    super(element);
  }

  public String getValue()
  {
    return value();
  }
}
