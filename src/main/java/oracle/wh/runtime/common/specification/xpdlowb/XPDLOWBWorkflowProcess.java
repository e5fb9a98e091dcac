/*
 * Wraps one WorkflowProcess element. Id and Name come back as attribute text; the header, extended
 * attributes, formal parameters, data fields, activities and transitions are each wrapped in their
 * own class. The ProcessHeader child is wrapped in XPDLOWBHeader, the same class the package uses
 * for its PackageHeader.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The WorkflowProcess element of a script. */
public class XPDLOWBWorkflowProcess extends XPDLOWBElement
{
  public XPDLOWBWorkflowProcess(XMLElement element)
  {
    super(element);
  }

  public String getId()
  {
    return attribute("Id");
  }

  public String getName()
  {
    return attribute("Name");
  }

  public XPDLOWBHeader getProcessHeader()
  {
    return child("ProcessHeader", XPDLOWBHeader::new);
  }

  public XPDLOWBExtendedAttributes getExtendedAttributes()
  {
    return child("ExtendedAttributes", XPDLOWBExtendedAttributes::new);
  }

  public XPDLOWBFormalParameters getFormalParameters()
  {
    return child("FormalParameters", XPDLOWBFormalParameters::new);
  }

  public XPDLOWBDataFields getDataFields()
  {
    return child("DataFields", XPDLOWBDataFields::new);
  }

  public XPDLOWBActivities getActivities()
  {
    return child("Activities", XPDLOWBActivities::new);
  }

  public XPDLOWBTransitions getTransitions()
  {
    return child("Transitions", XPDLOWBTransitions::new);
  }
}
