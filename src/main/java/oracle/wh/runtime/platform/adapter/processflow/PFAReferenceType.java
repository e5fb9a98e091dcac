/*
 * The data type of a reference to an object of the deployment target, whose value is the object's name: keyed "REFERENCE", stored as native "VARCHAR2". Lookups that find no
 * constant create text constants from the lookup text.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public class PFAReferenceType extends PFABasicType
{
	public PFAReferenceType(PFADeploymentContext context)
	{
		super(context, "VARCHAR2");

		try {
			setKey("REFERENCE");
			setDefaultValue(getFactory().getTextConstant(context));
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
			PFATextConstant _constant = getFactory().getTextConstant(getDeploymentContext());
			addChild(_constant);
			_constant.setDataType(this);
			if (key != null)
				_constant.setValue(key);
			_ret = _constant;
		}
		return _ret;
	}
}
