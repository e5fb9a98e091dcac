/*
 * Data store bound to a data-field or extended-attribute item. A data field supplies key, display
 * name (falling back to its id), description, length and data type. It also supplies an initial
 * value, when present, that is resolved into the data source. An extended attribute supplies only
 * a data source value. The category is always decoded from the key afterwards.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import oracle.wh.runtime.common.specification.Item;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBDataField;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBExtendedAttribute;

public class PFAAttribute extends PFADataStore
{
    public PFAAttribute(PFADeploymentContext context)
    {
        super(context);
    }
    
    public void linkItem(Item item) throws PFADeploymentException
    {
        super.linkItem(item);
    
        if (item != null)
        {
            try
            {
                XPDLOWBDataField _linkedDataField = (XPDLOWBDataField)item;
                setKey(_linkedDataField.getId());
                setDisplayName(_linkedDataField.getName());
                if (getDisplayName() == null || getDisplayName().length() == 0)
                {
                    setDisplayName(_linkedDataField.getId());
                }
                if (_linkedDataField.getDescription() != null)
                {
                    setDescription(
                        _linkedDataField.getDescription().getValue());
                }
                if (_linkedDataField.getLength() != null)
                {
                    // Integer.decode accepts hex, so "0x10" gives 16. A non-numeric length throws
                    // NumberFormatException, which the ClassCastException handler does not catch.
                    setLength(Integer.decode(_linkedDataField.getLength().getValue()));  
                }
                // The data type is set before the initial value is resolved.
                setDataType(resolveDataType(_linkedDataField.getDataType()));
                if (_linkedDataField.getInitialValue() != null)
                {                    
                    setDataSource(resolveDataValue(_linkedDataField.getInitialValue().
                                                   getValue()));
                }
            }
            catch (ClassCastException _cce)
            {
            }
            
            try
            {
                XPDLOWBExtendedAttribute _linkedExtendedAttribute = 
                    (XPDLOWBExtendedAttribute)item;
                // Resolved with the single-argument form, without data type or mode.
                setDataSource(resolveDataValue(_linkedExtendedAttribute.getValue()));
            }
            catch (ClassCastException _cce)
            {
            }
            
        }
        // Runs even when the item is null, using the key already set.
        decodeCategory(getKey());
    }  
}
