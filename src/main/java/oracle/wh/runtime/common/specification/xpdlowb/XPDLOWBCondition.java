/*
 * Wraps a Condition element: its Type attribute and the Xpression children it holds.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import java.util.Iterator;

import oracle.xml.parser.v2.XMLElement;

/** The Condition element of a script. */
public class XPDLOWBCondition extends XPDLOWBElement
{
  public XPDLOWBCondition(XMLElement element)
  {
    super(element);
  }

  public String getType()
  {
    return attribute("Type");
  }

  /**
   * Wraps each Xpression child as an XPDLOWBXpression; the iterator is empty when there are none.
   */
  public Iterator getXpressionList()
  {
    return children("Xpression", XPDLOWBXpression::new);
  }
}
