package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The No element of a script. */
public class XPDLOWBNo extends XPDLOWBElement
{
  public XPDLOWBNo(XMLElement element)
  {
    super(element);
  }
}
