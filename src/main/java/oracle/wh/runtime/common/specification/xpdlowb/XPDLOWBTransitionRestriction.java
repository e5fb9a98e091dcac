/*
 * Wraps a TransitionRestriction element whose Join and Split children are each wrapped on request;
 * each getter looks up its own child independently of the other.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The TransitionRestriction element of a script. */
public class XPDLOWBTransitionRestriction extends XPDLOWBElement
{
  public XPDLOWBTransitionRestriction(XMLElement element)
  {
    super(element);
  }

  public XPDLOWBJoin getJoin()
  {
    return child("Join", XPDLOWBJoin::new);
  }

  public XPDLOWBSplit getSplit()
  {
    return child("Split", XPDLOWBSplit::new);
  }
}
