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
    return (XMLDocument)m_parser.getDocument();
  }
}
