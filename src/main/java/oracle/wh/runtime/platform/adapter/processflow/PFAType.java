/*
 * Base of the types a package or the deployment context holds: data types and the types of
 * activities and messages are looked up among these by key.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public abstract class PFAType extends PFANode
{
  public PFAType(PFADeploymentContext context)
  {
    super(context);
  }
}
