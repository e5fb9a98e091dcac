/*
 * A data type: the type's name on the deployment target and the constant its values default to.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public abstract class PFADataType extends PFAType
{
  private String m_nativeType;

  private PFADataStore m_defaultValue = null;

  public PFADataType(PFADeploymentContext context, String nativeType)
  {
    super(context);
    m_nativeType = nativeType;
  }

  public String getNativeType()
  {
    return m_nativeType;
  }

  public PFADataStore getDefaultValue()
  {
    return m_defaultValue;
  }

  public void setDefaultValue(PFADataStore defaultValue)
  {
    m_defaultValue = defaultValue;
  }
}
