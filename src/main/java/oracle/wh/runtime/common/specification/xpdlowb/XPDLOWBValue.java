package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The Description, Icon, Length, InitialValue or Cost element of a script. */
public class XPDLOWBValue extends XPDLOWBElement
{
  public XPDLOWBValue(XMLElement element)
  {
    super(element);
  }

  public String getValue()
  {
    return value();
  }
}
