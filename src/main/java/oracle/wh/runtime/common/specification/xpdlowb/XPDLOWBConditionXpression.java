/*
 * Wraps a ConditionXpression element, whose content is read through its NaryXpression child.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The ConditionXpression element of a script. */
public class XPDLOWBConditionXpression extends XPDLOWBElement
{
  public XPDLOWBConditionXpression(XMLElement element)
  {
    super(element);
  }

  /**
   * Null when there is no NaryXpression child.
   */
  public XPDLOWBNaryXpression getNaryXpression()
  {
    return child("NaryXpression", XPDLOWBNaryXpression::new);
  }
}
