/*
 * Provides the shared behaviour of a process-flow parameter, a data store that adds a mode (IN,
 * OUT or INOUT) and a data-field flag. A mode can come from decodeMode's exact names or, while a
 * data type is being resolved, from a mode name that the deployment context looks up for that type
 * name. setDataSource applies one rule before passing on to the parent class: a parameter that is
 * not a data field, is not IN, and is not inside a notification message cannot take a constant or
 * enumeration as its source. copyFrom and initializeFrom copy attributes from another parameter,
 * through setters and through fields respectively.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public abstract class PFAParameter extends PFADataStore
{
    /**
     * getMode returns one of these Integer objects when the mode was set through decodeMode or the
     * constructor, so equals(Mode_IN) and similar checks compare by value.
     */
    public static final Integer Mode_IN    = new Integer(1);
    public static final Integer Mode_OUT   = new Integer(2);
    public static final Integer Mode_INOUT = new Integer(3);

    /**
     * Set to Mode_IN by the constructor; setMode(Integer) accepts null, in which case
     * setDataSource's getMode().equals call would throw a NullPointerException.
     */
    private Integer m_mode = null;
    private boolean m_dataField = false;
    
    /** Construct the Parameter and set the default completion mode. 
     * @param context The deployment context to use for this instance. */
    public PFAParameter (PFADeploymentContext context)
    {
        super(context);

        // Every new parameter starts as IN, so setDataSource accepts constants until the mode is
        // changed.
        setMode(Mode_IN);
        return;
    }
    
    /** initialize the PFAParameter
     * @param source The parameter to copy from. */
    public void initializeFrom (PFAParameter source)
    {
        super.initializeFrom(source);
        
        // Fields are copied directly, so no setter checks run; the Integer mode object is shared,
        // which is harmless because Integer is immutable.
        m_mode       = source.m_mode;
        m_dataField  = source.m_dataField;
    }
    
    /** Return integer code for mode.
     * @param mode The name of the mode for the parameter.
     * @return integer - The mode code for this parameter.
     * @exception PFADeploymentException If the mode is not supported. */
    protected Integer decodeMode(String mode)
    throws PFADeploymentException
    {
        // Matching is exact and case-sensitive: "in" or " IN" fall through to the exception, and a
        // null mode throws a NullPointerException here.
        if (mode.equals("IN"))
            return(Mode_IN);
        if (mode.equals("OUT"))
            return(Mode_OUT);
        if (mode.equals("INOUT"))
            return(Mode_INOUT);
        
        Object params[] =
        {
            getKey(),
            mode
        };
        // The message parameters are the parameter's key and the mode text that did not match.
        throw new PFADeploymentException("UnsupportedParameterModelRPE2015", params);
    }
    
    /* Resolve the simple string name for the data type with a well known
     * int value form of the build in types/classes.
     * @param xpdlDataType  The datatype name to resolve
     * @return PFADataType The type that matches the given string representation
     *                       of the Datatype.
     * @throw PFADeploymentException If the name is not a known value. */
    public PFADataType resolveDataType (String xpdlDataType)
        throws PFADeploymentException
    {
        PFADataType _ret = null;
        String    lookedUpDataType = null;
        if (xpdlDataType == null)
        {
            // Raised before any lookup, so a missing type name leaves the mode unchanged.
            throw new PFADeploymentException("FailedToDeployMissingDatatypeRPE2013");
        }
        // The lookup result, if any, is a mode name that overrides the current mode before the
        // type itself is resolved.
        lookedUpDataType = getDeploymentContext().lookupEAMode(xpdlDataType);
        if (lookedUpDataType != null)
        {
            // decodeMode throws for an unknown mode name, and in that case the parent's
            // resolveDataType is never reached.
            setMode(decodeMode(lookedUpDataType));
        }
        // The original type name, not the looked-up mode name, is what the parent class resolves.
        _ret = super.resolveDataType(xpdlDataType);
        return(_ret);
    }

    /** Set the mode for this parameter.
     * @param mode This is the new value to set.
     * @return void */
    public void setMode(Integer mode)
    {
        m_mode = mode;
    }
    
    /** Set the mode for this parameter.
     * @param mode This is the new value to set.
     * @return void */
    public void setMode(int mode)
    {
        // Wraps the int in a new Integer; Integer.equals compares values, so setMode(1) still
        // passes the Mode_IN check in setDataSource.
        m_mode = new Integer(mode);
    }
    
    /** Get the mode for this parameter.
     * @return Integer The current mode set for this parameter. */
    public Integer getMode()
    {
        return(m_mode);
    }
    
    /** Copy attribute from source parameter into this parameter.
     * @param source This contains the data to copy.
     * @return void */
    public void copyFrom (PFAParameter source)
    throws PFADeploymentException
    {
        // The order matters: the mode is copied before the data source, so setDataSource checks
        // the source against the copied mode rather than the old one.
        setKey(source.getKey());
        setDisplayName(source.getDisplayName());
        setMode(source.getMode());
        // The data-field flag is not copied here, so the constant check in setDataSource uses this
        // parameter's own flag.
        setDataType(source.getDataType());
        setDataSource(source.getDataSource());
        setIndex(source.getIndex());
        setCategory(source.getCategory());
        setDeployable(source.getSetDeployable());
        setDeploymentRequired(source.getSetDeploymentRequired());
    }
    
    /** Is this Parameter a data field as opposed to an input or output parameter
     * @return boolean - The data field flag. */
    public boolean getDataField()
    {
        return (m_dataField);
    }
    
    /** Set the dataField flag
     * @param setting - data field flag value */
    public void setDataField(boolean setting)
    {
        m_dataField = setting;
    }
    
    /** Set the data source, rejecting constant sources for output parameters.
     * @param source The new data source.
     * @exception PFADeploymentException If a non-input parameter is bound to a constant. */
    public void setDataSource (PFADataStore source)
    throws PFADeploymentException
    {
        // A null source skips every check and goes straight to the parent class.
        if (source != null)
        {
            // If the source is only a constant (i.e. constants, key mappings)
            // then the only way that this is acceptable is if this is a data
            // field parameter, an input parameter, or a parameter of a
            // notification message.
            if ((!this.getDataField()) && 
                (!this.getMode().equals(Mode_IN)) &&
                ((getParent() == null) || !(getParent() instanceof PFANotificationMessage)))
            {
                // Casts are used as type tests: a successful cast reaches the throw, and a
                // ClassCastException means the source is not that type.
                try
                {
                    // The PFADeploymentException thrown below is not a ClassCastException, so it
                    // escapes both catch blocks and reaches the caller.
                    PFADataConstant _constantType = (PFADataConstant)source;

                    Object params[] =
                    {
                        getKey()
                    };

                    //
                    // Can not output to a constant value.
                    //
                    throw new PFADeploymentException("CannotOutputToConstantRPE2051", params);
                }
                catch(ClassCastException e)
                {
                    try
                    {
                        // Only reached when the source is not a PFADataConstant; an enumeration
                        // source is rejected the same way, and any other type falls through to the
                        // parent.
                        PFAEnumeration _lookupType = (PFAEnumeration)source;

                        Object params[] =
                        {
                            getKey()
                        };
                        //
                        // Can not output to a constant value.
                        //
                        throw new PFADeploymentException("CannotOutputToConstantRPE2051", params);
                    }
                    catch(ClassCastException ignore)
                    {
                    }
                }
            }
        }
        
        // Reached for null sources, for accepted parameters, and for sources that are neither
        // constants nor enumerations.
        super.setDataSource(source);
    }
}
