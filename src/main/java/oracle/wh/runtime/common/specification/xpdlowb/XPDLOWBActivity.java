/*
 * Gives typed access to one Activity element: its Id and Name attributes as strings, and its
 * optional children wrapped in their element classes. Each child is looked up afresh on every
 * call.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The Activity element of a script. */
public class XPDLOWBActivity extends XPDLOWBElement
{
  public XPDLOWBActivity(XMLElement element)
  {
    super(element);
  }

  /**
   * Null when the element has no Id attribute; the same holds for Name.
   */
  public String getId()
  {
    return attribute("Id");
  }

  public String getName()
  {
    return attribute("Name");
  }

  /**
   * Only the first Description child is wrapped, and the result is null when there is none. Every
   * child getter below works the same way.
   */
  public XPDLOWBValue getDescription()
  {
    return child("Description", XPDLOWBValue::new);
  }

  public XPDLOWBValue getIcon()
  {
    return child("Icon", XPDLOWBValue::new);
  }

  public XPDLOWBSimulationInformation getSimulationInformation()
  {
    return child("SimulationInformation", XPDLOWBSimulationInformation::new);
  }

  public XPDLOWBExtendedAttributes getExtendedAttributes()
  {
    return child("ExtendedAttributes", XPDLOWBExtendedAttributes::new);
  }

  public XPDLOWBRoute getRoute()
  {
    return child("Route", XPDLOWBRoute::new);
  }

  public XPDLOWBTransitionRestrictions getTransitionRestrictions()
  {
    return child("TransitionRestrictions", XPDLOWBTransitionRestrictions::new);
  }

  public XPDLOWBImplementation getImplementation()
  {
    return child("Implementation", XPDLOWBImplementation::new);
  }
}
