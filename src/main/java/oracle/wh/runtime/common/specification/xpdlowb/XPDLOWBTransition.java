/*
 * Wraps a Transition element: Id, Name, From and To come back as attribute text, while
 * Description, ExtendedAttributes and Condition are wrapped children. From and To are plain
 * strings, and nothing here checks that they name existing elements, so callers resolve them
 * themselves.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The Transition element of a script. */
public class XPDLOWBTransition extends XPDLOWBElement
{
  public XPDLOWBTransition(XMLElement element)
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

  public String getFrom()
  {
    return attribute("From");
  }

  public String getTo()
  {
    return attribute("To");
  }

  public XPDLOWBValue getDescription()
  {
    return child("Description", XPDLOWBValue::new);
  }

  public XPDLOWBExtendedAttributes getExtendedAttributes()
  {
    return child("ExtendedAttributes", XPDLOWBExtendedAttributes::new);
  }

  public XPDLOWBCondition getCondition()
  {
    return child("Condition", XPDLOWBCondition::new);
  }
}
