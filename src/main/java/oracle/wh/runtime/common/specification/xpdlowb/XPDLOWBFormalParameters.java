/*
 * Wraps a FormalParameters element and hands out each FormalParameter child as an
 * XPDLOWBFormalParameter.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import java.util.Iterator;

import oracle.xml.parser.v2.XMLElement;

/** The FormalParameters element of a script. */
public class XPDLOWBFormalParameters extends XPDLOWBElement
{
  public XPDLOWBFormalParameters(XMLElement element)
  {
    super(element);
  }

  /**
   * Returns an empty iterator when the element declares no parameter.
   */
  public Iterator getFormalParameterList()
  {
    return children("FormalParameter", XPDLOWBFormalParameter::new);
  }
}
