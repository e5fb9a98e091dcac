/*
 * Stand-in for the XML element class of the database vendor's XML developer kit
 * (oracle.xml.parser.v2.XMLElement): a Xerces DOM element with getText.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.Node;

public class XMLElement extends ElementNSImpl
{
  protected XMLElement(CoreDocumentImpl owner, String namespaceURI, String qualifiedName)
  {
    super(owner, namespaceURI, qualifiedName);
  }

  protected XMLElement(CoreDocumentImpl owner, String namespaceURI, String qualifiedName, String localName)
  {
    super(owner, namespaceURI, qualifiedName, localName);
  }

  /**
   * The text of the element's own text and CDATA children.
   */
  public String getText()
  {
    StringBuffer text = new StringBuffer();
    for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
        text.append(child.getNodeValue());
    }
    return text.toString();
  }
}
