/*
 * A parameter of a notification message.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public class PFANotificationMessageAttribute extends PFAMessageTypeAttribute
{
  public PFANotificationMessageAttribute(PFADeploymentContext context)
  {
    super(context);
  }
}
