/*
 * Wraps a SimulationInformation element; its only query wraps the Cost child in the generic value
 * class, whose getValue returns the text.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The SimulationInformation element of a script. */
public class XPDLOWBSimulationInformation extends XPDLOWBElement
{
  public XPDLOWBSimulationInformation(XMLElement element)
  {
    super(element);
  }

  public XPDLOWBValue getCost()
  {
    return child("Cost", XPDLOWBValue::new);
  }
}
