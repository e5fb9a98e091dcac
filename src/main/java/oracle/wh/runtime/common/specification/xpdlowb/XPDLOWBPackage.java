/*
 * Parses a script's text into a DOM tree with DOMParser and wraps its root element, so all later
 * reading goes through the inherited attribute and child helpers. Each getter either returns the
 * Package's Id or Name attribute as text, or wraps one named child section in its own element
 * class for further navigation.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import java.io.IOException;
import java.io.Reader;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;

import org.xml.sax.SAXException;

/**
 * The Package element of a script, read from the script's text. The parser does not validate, so
 * the validate flag changes nothing.
 */
public class XPDLOWBPackage extends XPDLOWBElement
{
  public XPDLOWBPackage(Reader reader, boolean validate)
    throws SAXException, IOException
  {
    // The tree is built by a static helper because a super call must be the constructor's first
    // statement; a malformed document throws SAXException before any object exists.
    super(parse(reader));
  }

  private static XMLElement parse(Reader reader)
    throws SAXException, IOException
  {
    DOMParser _parser = new DOMParser();
    _parser.parse(reader);
    // The root element is cast to XMLElement, the type the superclass constructor takes.
    return (XMLElement)_parser.getDocument().getDocumentElement();
  }

  public String getId()
  {
    return attribute("Id");
  }

  public String getName()
  {
    return attribute("Name");
  }

  public XPDLOWBHeader getPackageHeader()
  {
    return child("PackageHeader", XPDLOWBHeader::new);
  }

  public XPDLOWBExtendedAttributes getExtendedAttributes()
  {
    return child("ExtendedAttributes", XPDLOWBExtendedAttributes::new);
  }

  public XPDLOWBTypeDeclarations getTypeDeclarations()
  {
    return child("TypeDeclarations", XPDLOWBTypeDeclarations::new);
  }

  public XPDLOWBDataFields getDataFields()
  {
    return child("DataFields", XPDLOWBDataFields::new);
  }

  public XPDLOWBApplications getApplications()
  {
    return child("Applications", XPDLOWBApplications::new);
  }

  public XPDLOWBWorkflowProcesses getWorkflowProcesses()
  {
    return child("WorkflowProcesses", XPDLOWBWorkflowProcesses::new);
  }
}
