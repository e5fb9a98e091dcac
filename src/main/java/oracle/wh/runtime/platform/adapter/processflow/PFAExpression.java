/*
 * An expression held by a node, such as a transition's condition.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public abstract class PFAExpression extends PFAObject
{
  public PFAExpression(PFADeploymentContext context)
  {
    super(context);
  }
}
