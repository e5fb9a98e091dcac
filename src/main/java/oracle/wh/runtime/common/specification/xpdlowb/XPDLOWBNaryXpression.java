/*
 * Wraps a NaryXpression element: an Operator attribute with DataFieldRef and Literal operands.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import java.util.Iterator;

import oracle.xml.parser.v2.XMLElement;

/** The NaryXpression element of a script. */
public class XPDLOWBNaryXpression extends XPDLOWBElement
{
  public XPDLOWBNaryXpression(XMLElement element)
  {
    super(element);
  }

  public String getOperator()
  {
    return attribute("Operator");
  }

  /**
   * Field references and literals come back as two separate lists, so the order in which they
   * alternate in the XML is not kept.
   */
  public Iterator getDataFieldRefList()
  {
    return children("DataFieldRef", XPDLOWBDataFieldRef::new);
  }

  public Iterator getLiteralList()
  {
    return children("Literal", XPDLOWBLiteral::new);
  }
}
