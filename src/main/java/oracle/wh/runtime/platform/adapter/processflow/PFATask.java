/*
 * A node that runs a named task of the warehouse (the OWB:TaskName extended attribute).
 */
package oracle.wh.runtime.platform.adapter.processflow;

public interface PFATask
{
  public void setTaskName(String taskName);
}
