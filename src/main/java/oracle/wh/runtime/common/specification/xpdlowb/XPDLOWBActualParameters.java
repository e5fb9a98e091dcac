/*
 * Wraps an ActualParameters element and hands out each ActualParameter child as an
 * XPDLOWBActualParameter.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import java.util.Iterator;

import oracle.xml.parser.v2.XMLElement;

/** The ActualParameters element of a script. */
public class XPDLOWBActualParameters extends XPDLOWBElement
{
  public XPDLOWBActualParameters(XMLElement element)
  {
    super(element);
  }

  /**
   * Builds the whole list before returning; the iterator is empty when no child matches.
   */
  public Iterator getActualParameterList()
  {
    return children("ActualParameter", XPDLOWBActualParameter::new);
  }
}
