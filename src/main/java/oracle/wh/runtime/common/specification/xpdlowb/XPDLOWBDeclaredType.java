/*
 * Wraps a DeclaredType element; getId returns its Id attribute, or null when the attribute is
 * absent.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The DeclaredType element of a script. */
public class XPDLOWBDeclaredType extends XPDLOWBElement
{
  public XPDLOWBDeclaredType(XMLElement element)
  {
    super(element);
  }

  public String getId()
  {
    return attribute("Id");
  }
}
