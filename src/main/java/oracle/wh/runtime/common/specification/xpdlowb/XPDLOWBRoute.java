package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The Route element of a script. */
public class XPDLOWBRoute extends XPDLOWBElement
{
  public XPDLOWBRoute(XMLElement element)
  {
    super(element);
  }
}
