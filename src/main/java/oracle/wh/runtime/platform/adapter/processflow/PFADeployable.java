/*
 * A node that a deployment request can name: it keeps the object definition and scripts that
 * define it and the run status of those scripts. PFANode implements these for every node by
 * handing them to its package; the package and the process keep their own.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import oracle.wh.runtime.platform.adapter.ObjectDefinition;
import oracle.wh.runtime.platform.adapter.Script;

public interface PFADeployable
{
  public ObjectDefinition getDefiningObject();

  public void setDefiningObject(ObjectDefinition definingObject);

  public void addDefiningScript(Script script);

  public int getScriptRunStatus();

  public void setScriptRunStatus(int statusCode);
}
