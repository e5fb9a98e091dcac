/*
 * A parameter of a message type.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public abstract class PFAMessageTypeAttribute extends PFAParameter
{
  public PFAMessageTypeAttribute(PFADeploymentContext context)
  {
    super(context);
  }
}
