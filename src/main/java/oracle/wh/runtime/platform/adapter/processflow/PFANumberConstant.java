/*
 * A constant of the number type, holding its value as given.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public class PFANumberConstant extends PFADataConstant
{
  public PFANumberConstant(PFADeploymentContext context)
  {
    super(context);
  }

  public void setValue(String value)
  {
    m_value = value;
  }
}
