/*
 * A constant of the float type, holding its value as given.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public class PFAFloatConstant extends PFADataConstant
{
  public PFAFloatConstant(PFADeploymentContext context)
  {
    super(context);
  }

  public void setValue(String value)
  {
    m_value = value;
  }
}
