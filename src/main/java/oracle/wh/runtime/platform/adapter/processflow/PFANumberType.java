/*
 * Represents the NUMBER basic type, keyed "NUMBER", with a factory number constant as its default
 * value. A scope lookup that finds nothing creates a new number constant, typed by this object and
 * added as a child, so lookups here never return null.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public class PFANumberType extends PFABasicType
  implements PFAOracleDataType
{
  public PFANumberType(PFADeploymentContext deploymentContext)
  {
    super(deploymentContext, "NUMBER");
    // A deployment exception from setKey or the factory is swallowed, leaving whatever was set
    // before the failure.
    try
    {
      setKey("NUMBER");

      setDefaultValue(this.getFactory().getNumberConstant(deploymentContext));
    }
    catch (PFADeploymentException ex)
    {
    }
  }

  public PFAElement getFromScope(Class ofClass, String key, boolean tryParent) throws PFADeploymentException
  {
    PFAElement _ret = super.getFromScope(ofClass, key, tryParent);

    // Whatever class was asked for, the fallback is a number constant whose value is the key, e.g.
    // "42". A null key leaves the value unset.
    if (_ret == null)
    {
      PFANumberConstant _constant = this.getFactory().getNumberConstant(getDeploymentContext());

      addChild(_constant);

      _constant.setDataType(this);

      if (key != null) {
        _constant.setValue(key);
      }
      _ret = _constant;
    }

    return _ret;
  }

  public String getOracleDisplayFormat()
  {
    return null;
  }
}
