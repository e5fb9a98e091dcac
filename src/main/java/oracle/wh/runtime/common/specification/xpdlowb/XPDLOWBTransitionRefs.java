/*
 * Wraps a TransitionRefs element and lists its TransitionRef children; the raw Iterator yields
 * Objects, so callers cast each item to XPDLOWBTransitionRef.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import java.util.Iterator;

import oracle.xml.parser.v2.XMLElement;

/** The TransitionRefs element of a script. */
public class XPDLOWBTransitionRefs extends XPDLOWBElement
{
  public XPDLOWBTransitionRefs(XMLElement element)
  {
    super(element);
  }

  public Iterator getTransitionRefList()
  {
    return children("TransitionRef", XPDLOWBTransitionRef::new);
  }
}
