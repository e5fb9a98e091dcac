/*
 * Holds the metadata for one parameter: its internal name, display text, Java type, default value,
 * UI flags and an optional list of allowed values. Instances are mutable beans filled through
 * setters. IODerivationRules builds them from the rule-set XML and writes them back out. Equality
 * and hashing use only the name, so two descriptors with the same name are interchangeable in
 * collections.
 */
package oracle.wh.iobuilder.derivation;

/**
 * Information about an Rule parameter. Used to populate param forms etc.
 */
public class IODerivationParam {
    /**
     * The Parameter Name used internally by the Rule
     */
    private String name;
    
    /**
     * The name to display on a GUI
     */
    private String displayName;
    
    /**
     * The data type of the parameter, as a Class
     */
    private Class type;

    /**
     * The default value for the parameter
     */
    private Object defaultValue;

    /**
     * A description of the parameter, typically displayed on a dialog
     */
     private String description;

    /**
     * Tool Tip text that may be displayed when the cursor is placed over the parameter
     */
     private String toolTip;

    /**
     * Indicates whether the parameter is mandatory, a value must be supplied before rule can
     * be execiuted
     */
     private boolean mandatory;

    /**
     * Indicates whether this parameter should be displayed on a GUI.
     */
     private boolean display;

    /**
     * Indicates whether this parameter should be regarded as advanced.
     */
     private boolean advanced;
     
    /**
     * A list of literal values that can be used. If present then params may need to be dislayed 
     * in a combo box rather than a free text edit field. 
     */
     private IODLOV LOV;
    
    /**
     * Creates a new instance of IODerivationParam
     */
    public IODerivationParam(String name) {
        // Only the name is set here. All other fields keep Java defaults (null references, false
        // flags) until their setters run, so getType, getDefaultValue and getLOV may return null.
        setName(name);
    }
    
    /**
     * Returns a String representing the Parameter Name used internally by the Rule.
     * @return The parameter name string.
     */
    public String getName() {
        return name;
    }

    /**
     * equals and hashCode depend on the name, so renaming an instance already stored as a hash key
     * leaves it filed under its old hash.
     */
    public void setName(String newName) {
        name = newName;
    }
    
    /**
     * Returns a String representing the Parameter Name to use on a GUI.
     * @return The name to display.
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String newDisplayName) {
        displayName = newDisplayName;
    }

    /**
     * Returns the data type of the parameter.
     * @return The parameter data type.
     */
    public Class getType() {
        return type;
    }
    
    /**
     * Nothing ties the type to the default value or the list values; callers keep them consistent.
     * IODerivationRules sets the type before converting either value.
     */
    public void setType(Class newType) {
        type = newType;
    }
    
    /**
     * Returns the default value of the parameter.
     * @return The parameter default value.
     */
    public Object getDefaultValue() {
        return defaultValue;
    }
    
    /**
     * Accepts any object, including null. IODerivationRules.saveLocXML omits the Default_Value
     * attribute when the value is null.
     */
    public void setDefaultValue(Object newDefaultValue) {
        defaultValue = newDefaultValue;
    }

    /**
     * Returns a description of the parameter.
     * @return The parameter description.
     */
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String newDescription) {
        description = newDescription;
    }
    
    /**
     * Returns Tool Tip text for the parameter.
     * @return The parameter Tool Tip text.
     */
    public String getToolTip() {
        return toolTip;
    }
    
    public void setToolTip(String newToolTip) {
        toolTip = newToolTip;
    }
    
    /**
     * Indicates whether the parameter is mandatory.
     * @return True if the parameter is mandatory, false otherise.
     */
    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean newMandatory) {
        mandatory = newMandatory;
    }

    /**
     * Indicates whether the parameter should be displayed (on a GUI).
     * @return True if the parameter should be displayed, false otherise.
     */
    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean newDisplay) {
        display = newDisplay;
    }

    /**
     * Indicates whether the parameter should be regarded as an advanced settings parameter.
     * @return True if the parameter should is an advanced settings parameter 
     * false otherise.
     */
    public boolean isAdvanced() {
        return advanced;
    }

    public void setAdvanced(boolean newAdvanced) {
        advanced = newAdvanced;
    }

    /**
     * Returns the list of literal values (if any) that can be used.
     * @return The list of values that can be used.
     */
    public IODLOV getLOV() {
        return LOV;
    }
    
    /**
     * A null or empty list leaves the parameter as free text. saveLocXML then writes the parameter
     * as a self-closing element with no LOV children.
     */
    public void setLOV(IODLOV newLOV) {
        this.LOV = newLOV;
    }

    /**
     * Returns a hash for the object, based on the name String 
     * @return The integer hashcode.
     */
    public int hashCode() {
        // Delegates to the name's hash, so a parameter built with a null name throws
        // NullPointerException here.
        return getName().hashCode();
    }
    
    /**
     * @param obj The object to compare
     * @return true if obj is a IODerivationParam with the same 'name', 
     *         false otherwise.
     */
    public boolean equals(Object obj) {
        // Returns false for null or for any other type. Display name, type and default play no
        // part, so two parameters named x with defaults 1 and 2 are equal. A null name on this
        // object throws NullPointerException.
        if (obj instanceof IODerivationParam) 
            return this.getName().equals(((IODerivationParam) obj).getName());
        return false;
    }
}
