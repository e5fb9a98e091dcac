/*
 * Provides the built-in text data type, keyed "STRING" and carrying "VARCHAR2" to its parent
 * class, whose default value is a new text constant. Its key lookup never returns null: when the
 * inherited search finds nothing, it creates a text constant, attaches it as a child typed as this
 * type, and returns it.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public class PFATextType extends PFABasicType implements PFAOracleDataType
{
    public PFATextType (PFADeploymentContext context)
    {
        // The parent class receives "VARCHAR2" before the key and default value are set below.
        super(context,"VARCHAR2");

        // A PFADeploymentException from setKey or the factory is dropped, so the type can be built
        // without its key or default value.
        try
        {
            //
            // Use the well known key
            //
            setKey("STRING");
            //
            // Default value is a new text constant
            //
            setDefaultValue(getFactory().getTextConstant(context));
        }
        catch (PFADeploymentException e)
        {
        }

        return;
    }
    
    /** Searches for an Object within these Elements children that matches the
     * object defined by the type and value.  If one does not exist then 
     * a new text constant is created.
     * 
     * @param type  The class to assume for the answer
     * @param key   The value to use to find the value
     * @param tryParent If true check parent, otherwise do not check parent
     * @return PFAElement  The element found and or created.
     * @exception PFADeploymentException */
    public PFAElement getFromScope(Class type, String key, boolean tryParent)
        throws PFADeploymentException
    {
        PFATextConstant _constant;
        // The inherited search runs first, so a matching existing child is returned and no new
        // constant is made.
        PFAElement _ret = super.getFromScope(type, key, tryParent);

        if (_ret == null)
        {
            // Create a new one to return to the caller
            _constant = getFactory().getTextConstant(getDeploymentContext());
            // The new constant is added as a child before its type and value are set, so it
            // becomes part of this type's children even when key is null.
            addChild(_constant);
            _constant.setDataType(this);
            if (key != null)
            {
                // A null key leaves the constant with whatever value the factory gave it, but the
                // constant is still returned.
                _constant.setValue(key);
            }

            _ret = _constant;
        }

        return(_ret);
    }

    /**
     * Get the Oracle display format for this type.
     * @return null, no display format is defined for text values.
     */
    public String getOracleDisplayFormat()
    {
        // Always null for text, unlike types that define a display format.
        return(null);
    }
}
