/*
 * A floating point data type stored as native "NUMBER" under the key "FLOAT". Its default value is
 * a number constant, while lookups that find no constant create float constants holding the lookup
 * text.
 */
package oracle.wh.runtime.platform.adapter.processflow;

/**
 * A floating point, number-like data type.
 */

public class PFAFloatType extends PFABasicType
	implements PFAOracleDataType
{
	/**
	 * Create me.
	 */
	public PFAFloatType(PFADeploymentContext context)
	{
		super(context, "NUMBER");
		
		// A PFADeploymentException here is ignored, leaving the key or default value unset.
		try {
			// set my key.
			setKey("FLOAT");		
			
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
			// The new constant joins this type's children and takes this type before its value is
			// set; a null key leaves the value unset.
			PFAFloatConstant _constant = getFactory().getFloatConstant(getDeploymentContext());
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
	
	/**
	 * No display format for floats.
	 */
	public String getOracleDisplayFormat()
	{
		// Null tells callers there is no display format.
		return null;
	}
}
