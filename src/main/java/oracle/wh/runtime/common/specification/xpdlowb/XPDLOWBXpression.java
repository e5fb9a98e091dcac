package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The Xpression element of a script. */
public class XPDLOWBXpression extends XPDLOWBElement
{
  public XPDLOWBXpression(XMLElement element)
  {
    super(element);
  }
}
