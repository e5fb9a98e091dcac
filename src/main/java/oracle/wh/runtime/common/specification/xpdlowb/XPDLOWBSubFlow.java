/*
 * Wraps a SubFlow element, giving its Id attribute as text and its ActualParameters child wrapped
 * in its own class for further reading.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The SubFlow element of a script. */
public class XPDLOWBSubFlow extends XPDLOWBElement
{
  public XPDLOWBSubFlow(XMLElement element)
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
