/*
 * Wraps a TransitionRestrictions element and lists its TransitionRestriction children; the raw
 * Iterator yields Objects, so callers cast each item to XPDLOWBTransitionRestriction.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import java.util.Iterator;

import oracle.xml.parser.v2.XMLElement;

/** The TransitionRestrictions element of a script. */
public class XPDLOWBTransitionRestrictions extends XPDLOWBElement
{
  public XPDLOWBTransitionRestrictions(XMLElement element)
  {
    super(element);
  }

  public Iterator getTransitionRestrictionList()
  {
    return children("TransitionRestriction", XPDLOWBTransitionRestriction::new);
  }
}
