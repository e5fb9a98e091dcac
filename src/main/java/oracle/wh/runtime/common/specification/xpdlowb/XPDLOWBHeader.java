package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The PackageHeader or ProcessHeader element of a script. */
public class XPDLOWBHeader extends XPDLOWBElement
{
  public XPDLOWBHeader(XMLElement element)
  {
    super(element);
  }

  public XPDLOWBValue getDescription()
  {
    return child("Description", XPDLOWBValue::new);
  }
}
