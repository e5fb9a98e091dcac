/*
 * Stand-in for the XML parser of the database vendor's XML developer kit (oracle.xml.parser.v2.DOMParser),
 * over the Apache Xerces DOM parser. The documents it builds are XMLDocument instances whose
 * elements are XMLElement instances.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParser
{
  private final org.apache.xerces.parsers.DOMParser m_parser = new org.apache.xerces.parsers.DOMParser();

  private boolean m_preserveWhitespace = true;

  public DOMParser()
  {
    try
    {
      m_parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
      m_parser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
                           XMLDocument.class.getName());
    }
    catch (SAXException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public void parse(InputStream in) throws SAXException, IOException
  {
    m_parser.parse(new InputSource(in));
  }

  public void parse(Reader in) throws SAXException, IOException
  {
    m_parser.parse(new InputSource(in));
  }

  public XMLDocument getDocument()
  {
    XMLDocument doc = (XMLDocument)m_parser.getDocument();
    if (doc != null && !m_preserveWhitespace)
      dropWhitespace(doc);
    return doc;
  }

  /**
   * Without whitespace, the text nodes made of whitespace alone are dropped from the document.
   */
  public void setPreserveWhitespace(boolean preserve)
  {
    m_preserveWhitespace = preserve;
  }

  private static void dropWhitespace(org.w3c.dom.Node node)
  {
    for (org.w3c.dom.Node child = node.getFirstChild(); child != null;)
    {
      org.w3c.dom.Node next = child.getNextSibling();
      if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
        node.removeChild(child);
      else
        dropWhitespace(child);
      child = next;
    }
  }
}
