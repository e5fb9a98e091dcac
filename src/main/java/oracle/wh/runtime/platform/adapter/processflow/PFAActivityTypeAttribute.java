/*
 * A parameter of an activity type (an application's or a process's formal parameter).
 */
package oracle.wh.runtime.platform.adapter.processflow;

public abstract class PFAActivityTypeAttribute extends PFAParameter
{
  public PFAActivityTypeAttribute(PFADeploymentContext context)
  {
    super(context);
  }
}
