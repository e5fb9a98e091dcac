/*
 * A constant of the boolean type, holding its value as given.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public class PFABooleanConstant extends PFADataConstant
{
  public PFABooleanConstant(PFADeploymentContext context)
  {
    super(context);
  }

  public void setValue(String value)
  {
    m_value = value;
  }
}
