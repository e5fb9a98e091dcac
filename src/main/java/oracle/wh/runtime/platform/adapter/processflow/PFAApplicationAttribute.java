/*
 * Activity-type attribute bound to an application's formal parameter or to an extended attribute.
 * A formal parameter supplies key, display name (its id), description, index, mode and data type.
 * An extended attribute supplies a value resolved against the data type and mode already on this
 * attribute. The category is decoded from the key after every link, even when the item is null.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import oracle.wh.runtime.common.specification.Item;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBExtendedAttribute;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBFormalParameter;

public class PFAApplicationAttribute extends PFAActivityTypeAttribute
    implements PFADeployable
{
    public PFAApplicationAttribute(PFADeploymentContext context)
    {
        super(context);
    }
    
    public void linkItem(Item item) throws PFADeploymentException
    {
        super.linkItem(item);
        
        if (item != null)
        {
            PFAApplication _parent = (PFAApplication)getParent();
            try
            {
                XPDLOWBFormalParameter _linkedFormalParameter = (XPDLOWBFormalParameter)item;
                setKey(_linkedFormalParameter.getId());
                setDisplayName(_linkedFormalParameter.getId());
                if (_linkedFormalParameter.getDescription() != null)
                {
                    setDescription(
                        _linkedFormalParameter.getDescription().getValue());
                }
                String _index = _linkedFormalParameter.getIndex();
                // Empty index or mode strings leave the current values. The parameter's getIndex()
                // and getMode() must not return null here. Integer.decode also reads hex and
                // octal, so "0x10" gives 16 and "010" gives 8.
                if (_index.length() > 0)
                {
                    setIndex(Integer.decode(_index));
                }
                String _mode = _linkedFormalParameter.getMode();
                if (_mode.length() > 0)
                {
                    setMode(decodeMode(_mode));
                }
                // The data type is resolved after the mode is set.
                setDataType(resolveDataType(_linkedFormalParameter.getDataType()));
            }
            catch (ClassCastException _cce)
            {
            }
            
            try
            {
                XPDLOWBExtendedAttribute _linkedExtendedAttribute = 
                    (XPDLOWBExtendedAttribute)item;
                setDataSource(resolveDataValue(_linkedExtendedAttribute.getValue(),
                                               getDataType(),
                                               getMode()));
            }
            catch (ClassCastException _cce)
            {
            }
        }
        // Runs whether or not an item was given, using whatever key is currently set.
        decodeCategory(getKey());
    }
}
