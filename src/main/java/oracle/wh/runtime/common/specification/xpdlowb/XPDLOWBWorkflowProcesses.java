/*
 * Wraps a WorkflowProcesses element and lists its WorkflowProcess children; the raw Iterator
 * yields Objects, so callers cast each item to XPDLOWBWorkflowProcess.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import java.util.Iterator;

import oracle.xml.parser.v2.XMLElement;

/** The WorkflowProcesses element of a script. */
public class XPDLOWBWorkflowProcesses extends XPDLOWBElement
{
  public XPDLOWBWorkflowProcesses(XMLElement element)
  {
    super(element);
  }

  public Iterator getWorkflowProcessList()
  {
    return children("WorkflowProcess", XPDLOWBWorkflowProcess::new);
  }
}
