/*
 * Wraps a TypeDeclarations element and lists its TypeDeclaration children; the raw Iterator yields
 * Objects, so callers cast each item to XPDLOWBTypeDeclaration.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import java.util.Iterator;

import oracle.xml.parser.v2.XMLElement;

/** The TypeDeclarations element of a script. */
public class XPDLOWBTypeDeclarations extends XPDLOWBElement
{
  public XPDLOWBTypeDeclarations(XMLElement element)
  {
    super(element);
  }

  public Iterator getTypeDeclarationList()
  {
    return children("TypeDeclaration", XPDLOWBTypeDeclaration::new);
  }
}
