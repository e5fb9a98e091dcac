/*
 * A constant of the calendar type, holding its value as given.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public class PFACalendarConstant extends PFADataConstant
{
  public PFACalendarConstant(PFADeploymentContext context)
  {
    super(context);
  }

  public void setValue(String value)
  {
    m_value = value;
  }
}
