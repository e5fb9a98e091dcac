/*
 * Wraps one Application element: its Id and Name attributes, its description and extended
 * attributes, and its formal parameters.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The Application element of a script. */
public class XPDLOWBApplication extends XPDLOWBElement
{
  public XPDLOWBApplication(XMLElement element)
  {
    super(element);
  }

  /**
   * Null when no Id attribute is present; the same holds for Name.
   */
  public String getId()
  {
    return attribute("Id");
  }

  public String getName()
  {
    return attribute("Name");
  }

  public XPDLOWBValue getDescription()
  {
    return child("Description", XPDLOWBValue::new);
  }

  public XPDLOWBExtendedAttributes getExtendedAttributes()
  {
    return child("ExtendedAttributes", XPDLOWBExtendedAttributes::new);
  }

  /**
   * Null when the application has no FormalParameters child.
   */
  public XPDLOWBFormalParameters getFormalParameters()
  {
    return child("FormalParameters", XPDLOWBFormalParameters::new);
  }
}
