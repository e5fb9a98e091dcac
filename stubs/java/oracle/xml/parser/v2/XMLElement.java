/*
 * Stand-in for the XML element class of the database vendor's XML developer kit
 * (oracle.xml.parser.v2.XMLElement): a Xerces DOM element with getText.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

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

  /**
   * The element children of this element (not of its descendants) with the given tag name.
   */
  public NodeList getChildrenByTagName(String name)
  {
    final ArrayList<Node> found = new ArrayList<Node>();
    for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeType() == Node.ELEMENT_NODE
          && (name.equals(child.getNodeName()) || name.equals(child.getLocalName())))
        found.add(child);
    }
    return new NodeList()
    {
      public Node item(int index)
      {
        return index >= 0 && index < found.size() ? found.get(index) : null;
      }

      public int getLength()
      {
        return found.size();
      }
    };
  }
}
