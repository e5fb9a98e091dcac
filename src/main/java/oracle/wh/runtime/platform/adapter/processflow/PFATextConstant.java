/*
 * A constant of the text type, holding its value as given.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public class PFATextConstant extends PFADataConstant
{
  public PFATextConstant(PFADeploymentContext context)
  {
    super(context);
  }

  public void setValue(String value)
  {
    m_value = value;
  }
}
