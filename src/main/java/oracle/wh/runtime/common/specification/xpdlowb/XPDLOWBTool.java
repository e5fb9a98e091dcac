/*
 * Wraps a Tool element, giving its Id attribute as text and its ActualParameters child wrapped in
 * its own class for further reading.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The Tool element of a script. */
public class XPDLOWBTool extends XPDLOWBElement
{
  public XPDLOWBTool(XMLElement element)
  {
    super(element);
  }

  public String getId()
  {
    return attribute("Id");
  }

  public XPDLOWBActualParameters getActualParameters()
  {
    return child("ActualParameters", XPDLOWBActualParameters::new);
  }
}
