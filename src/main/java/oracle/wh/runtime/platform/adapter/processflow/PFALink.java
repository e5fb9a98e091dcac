/*
 * A link between two nodes: it has one source and one target.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public abstract class PFALink extends PFANode
{
  public PFALink(PFADeploymentContext context)
  {
    super(context, false, false);
  }
}
