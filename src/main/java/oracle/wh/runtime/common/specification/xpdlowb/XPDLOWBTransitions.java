/*
 * Wraps a Transitions element and lists its Transition children; the raw Iterator yields Objects,
 * so callers cast each item to XPDLOWBTransition.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import java.util.Iterator;

import oracle.xml.parser.v2.XMLElement;

/** The Transitions element of a script. */
public class XPDLOWBTransitions extends XPDLOWBElement
{
  public XPDLOWBTransitions(XMLElement element)
  {
    super(element);
  }

  public Iterator getTransitionList()
  {
    return children("Transition", XPDLOWBTransition::new);
  }
}
