/*
 * An integer data type stored as native "NUMBER" under the key "INTEGER". Its default value is a
 * number constant, and lookups that find no constant create integer constants from the lookup
 * text.
 */
package oracle.wh.runtime.platform.adapter.processflow;

/**
 * An integer, number-like data type.
 */

public class PFAIntegerType extends PFABasicType
{
	/**
	 * Create me.
	 */
	public PFAIntegerType(PFADeploymentContext context)
	{
		super(context, "NUMBER");
		
		// Failures from setting the key or default value are ignored.
		try {
			// set my key.
			setKey("INTEGER");
			
			// default value is a number constant.
			setDefaultValue(getFactory().getNumberConstant(context));
		}
		catch (PFADeploymentException ignored) {
		}
		
		return;
	}

	/**
	 * Dynamically create a constant *only* as necessary.
	 */
	public PFAElement getFromScope(
			Class ofClass, 
			String key, 
			boolean tryParent) 
	throws PFADeploymentException
	{
		// get the element from the scope.
		PFAElement _ret = super.getFromScope(ofClass, key, tryParent);
		
		// if we never found one, then we now need to invent one.
		if (_ret == null)
		{
			// An unmatched key such as "7" yields a new integer constant, added under this type,
			// with value "7"; a null key leaves the value unset.
			PFAIntegerConstant _constant = getFactory().getIntegerConstant(getDeploymentContext());
			addChild(_constant);
			_constant.setDataType(this);
			if (key != null)
				_constant.setValue(key);
			
			// return that constant.
			_ret = _constant;
		}
		
		// all done.
		return _ret;
	}

}
