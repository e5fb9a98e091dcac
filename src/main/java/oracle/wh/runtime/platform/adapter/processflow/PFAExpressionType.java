/*
 * Provides the expression data type, which has no native type and the key "EXPRESSION". A lookup
 * that finds no matching constant makes a new expression constant whose value is the lookup text,
 * so every text resolves to some constant.
 */
package oracle.wh.runtime.platform.adapter.processflow;

/**
 * The expression data type; its constants are expression constants.
 */

public class PFAExpressionType extends PFABasicType
{
	/**
	 * Create me.
	 * <p/>
	 * This is actually always created using the given factory.
	 */
	public PFAExpressionType(PFADeploymentContext context)
	{
		// there is no native type for expressions.
		super(context, null);

		// initialize stuff needed.
		try {
			setKey("EXPRESSION");		
			// A PFADeploymentException from setting the key or default value is ignored, leaving
			// the type without them.
			setDefaultValue(getFactory().getExpressionConstant(context));
		}
		catch (PFADeploymentException ignored) {
		}

		return;
	}
	
	/**
	 * Dynamically create a constant *only* as necessary.
	 * <p/>
	 * Here, we need to *invent* a constant using the text as the expression value.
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
			// The new constant is added to this type's children and given this type before its
			// value is set; a null key gives a constant with no value set.
			PFAExpressionConstant _constant = getFactory().getExpressionConstant(getDeploymentContext());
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
