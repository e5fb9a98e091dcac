/*
 * A constant of the integer type, holding its value as given.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public class PFAIntegerConstant extends PFADataConstant
{
  public PFAIntegerConstant(PFADeploymentContext context)
  {
    super(context);
  }

  public void setValue(String value)
  {
    m_value = value;
  }
}
