/*
 * A constant of the expression type, holding its value as given.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public class PFAExpressionConstant extends PFADataConstant
{
  public PFAExpressionConstant(PFADeploymentContext context)
  {
    super(context);
  }

  public void setValue(String value)
  {
    m_value = value;
  }
}
