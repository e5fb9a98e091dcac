/*
 * Wraps an Implementation element, which may hold a No, Tool, SubFlow or Loop child.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The Implementation element of a script. */
public class XPDLOWBImplementation extends XPDLOWBElement
{
  public XPDLOWBImplementation(XMLElement element)
  {
    super(element);
  }

  /**
   * Each getter wraps the first child with its tag or returns null, so testing them for null shows
   * which form the implementation takes.
   */
  public XPDLOWBNo getNo()
  {
    return child("No", XPDLOWBNo::new);
  }

  public XPDLOWBTool getTool()
  {
    return child("Tool", XPDLOWBTool::new);
  }

  public XPDLOWBSubFlow getSubFlow()
  {
    return child("SubFlow", XPDLOWBSubFlow::new);
  }

  public XPDLOWBLoop getLoop()
  {
    return child("Loop", XPDLOWBLoop::new);
  }
}
