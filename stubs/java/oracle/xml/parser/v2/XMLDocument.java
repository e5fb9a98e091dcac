/*
 * Stand-in for the XML document class of the database vendor's XML developer kit
 * (oracle.xml.parser.v2.XMLDocument): a Xerces DOM document that creates XMLElement elements.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLDocument extends DocumentImpl
{
  public XMLDocument()
  {
    super();
  }

  public Element createElement(String tagName) throws DOMException
  {
    return new XMLElement(this, null, tagName);
  }

  public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException
  {
    return new XMLElement(this, namespaceURI, qualifiedName);
  }

  public Element createElementNS(String namespaceURI, String qualifiedName, String localName)
    throws DOMException
  {
    return new XMLElement(this, namespaceURI, qualifiedName, localName);
  }

  /**
   * The document's own child elements of the name (not their descendants).
   */
  public NodeList getChildrenByTagName(String name)
  {
    final java.util.List<Node> found = new java.util.ArrayList<Node>();
    for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name))
        found.add(child);
    }
    return new NodeList()
    {
      public Node item(int index)
      {
        return (index >= 0 && index < found.size()) ? found.get(index) : null;
      }

      public int getLength()
      {
        return found.size();
      }
    };
  }
}
