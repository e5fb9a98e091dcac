/*
 * Wraps a TypeDeclaration element: Id and Name are attribute text, Description is wrapped in the
 * generic value class, and EnumerationType is wrapped in its own class for reading the declared
 * enumeration.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The TypeDeclaration element of a script. */
public class XPDLOWBTypeDeclaration extends XPDLOWBElement
{
  public XPDLOWBTypeDeclaration(XMLElement element)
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

  public XPDLOWBValue getDescription()
  {
    return child("Description", XPDLOWBValue::new);
  }

  public XPDLOWBEnumerationType getEnumerationType()
  {
    return child("EnumerationType", XPDLOWBEnumerationType::new);
  }
}
