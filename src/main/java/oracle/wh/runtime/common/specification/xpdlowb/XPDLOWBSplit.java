/*
 * Wraps a Split element: the Type attribute comes back as raw text, and the TransitionRefs child
 * is wrapped so its TransitionRef entries can be iterated.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The Split element of a script. */
public class XPDLOWBSplit extends XPDLOWBElement
{
  public XPDLOWBSplit(XMLElement element)
  {
    super(element);
  }

  public String getType()
  {
    return attribute("Type");
  }

  public XPDLOWBTransitionRefs getTransitionRefs()
  {
    return child("TransitionRefs", XPDLOWBTransitionRefs::new);
  }
}
