/*
 * The data type of a truth value: keyed "BOOLEAN", stored as native "VARCHAR2". Lookups that find no
 * constant create boolean constants from the lookup text.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public class PFABooleanType extends PFABasicType
{
	public PFABooleanType(PFADeploymentContext context)
	{
		super(context, "VARCHAR2");

		try {
			setKey("BOOLEAN");
			setDefaultValue(getFactory().getBooleanConstant(context));
		}
		catch (PFADeploymentException ignored) {
		}
	}

	/**
	 * Dynamically create a constant *only* as necessary.
	 */
	public PFAElement getFromScope(Class ofClass, String key, boolean tryParent)
		throws PFADeploymentException
	{
		PFAElement _ret = super.getFromScope(ofClass, key, tryParent);

		if (_ret == null)
		{
			PFABooleanConstant _constant = getFactory().getBooleanConstant(getDeploymentContext());
			addChild(_constant);
			_constant.setDataType(this);
			if (key != null)
				_constant.setValue(key);
			_ret = _constant;
		}
		return _ret;
	}
}
