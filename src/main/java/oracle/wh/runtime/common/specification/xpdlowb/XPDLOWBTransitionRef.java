/*
 * Wraps a TransitionRef element and returns its Id attribute as text for callers to match.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The TransitionRef element of a script. */
public class XPDLOWBTransitionRef extends XPDLOWBElement
{
  public XPDLOWBTransitionRef(XMLElement element)
  {
    super(element);
  }

  public String getId()
  {
    return attribute("Id");
  }
}
