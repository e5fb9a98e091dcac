/*
 * Wraps a Loop element: its Kind attribute and its Condition child.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The Loop element of a script. */
public class XPDLOWBLoop extends XPDLOWBElement
{
  public XPDLOWBLoop(XMLElement element)
  {
    super(element);
  }

  public String getKind()
  {
    return attribute("Kind");
  }

  /**
   * Null when the loop has no Condition child.
   */
  public XPDLOWBCondition getCondition()
  {
    return child("Condition", XPDLOWBCondition::new);
  }
}
