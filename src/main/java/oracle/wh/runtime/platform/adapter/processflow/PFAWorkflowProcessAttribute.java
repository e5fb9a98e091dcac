/*
 * Fills an attribute node from whichever XPDL item it is linked to, whether a formal parameter, a
 * data field or an extended attribute. It tries a cast to each kind in turn, and a
 * ClassCastException simply skips a kind that does not match. In every case, decodeCategory
 * finally runs on the node's key.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import oracle.wh.runtime.common.specification.Item;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBDataField;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBExtendedAttribute;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBFormalParameter;

public class PFAWorkflowProcessAttribute extends PFAActivityTypeAttribute implements PFADeployable
{
    public PFAWorkflowProcessAttribute(PFADeploymentContext context)
    {
        super(context);
    }

    /**
     * The three blocks run in order, so if an item matched more than one kind, a later block would
     * overwrite the key, name, mode and data source set by an earlier one.
     */
    public void linkItem(Item item)
        throws PFADeploymentException
    {
        super.linkItem(item);

        if (item != null)
        {
            // try linking to a formal parameter

            try
            {
                XPDLOWBFormalParameter _linkedFormalParameter = (XPDLOWBFormalParameter) item;

                setKey(_linkedFormalParameter.getId());
                setDisplayName(_linkedFormalParameter.getId());

                if (_linkedFormalParameter.getDescription() != null)
                {
                    setDescription(_linkedFormalParameter.getDescription().getValue());
                }

                String _index = _linkedFormalParameter.getIndex();

                // Index and mode are set only for non-empty strings. Integer.decode accepts "0x"
                // and "#" hex prefixes and treats a leading zero as octal, so an index of "010"
                // becomes 8.
                if (_index.length() > 0)
                {
                    setIndex(Integer.decode(_index));
                }

                String _mode = _linkedFormalParameter.getMode();

                if (_mode.length() > 0)
                {
                    setMode(decodeMode(_mode));
                }

                setDataType(resolveDataType(_linkedFormalParameter.getDataType()));
            }
            catch (ClassCastException e)
            {
                // not a compatible class
            }

            // try linking to a data field

            try
            {
                XPDLOWBDataField _linkedDataField = (XPDLOWBDataField) item;

                setKey(_linkedDataField.getId());

                setDisplayName(_linkedDataField.getName());
                // A data field is always flagged as a data field and given mode IN. Its display
                // name falls back to the id when the name is null or empty.
                setDataField(true);

                if ((getDisplayName() == null) || (getDisplayName().length() == 0))
                {
                    setDisplayName(_linkedDataField.getId());
                }

                if (_linkedDataField.getDescription() != null)
                {
                    setDescription(_linkedDataField.getDescription().getValue());
                }

                if (_linkedDataField.getLength() != null)
                {
                    setLength(Integer.decode(_linkedDataField.getLength().getValue()));
                }

                setMode(Mode_IN);

                setDataType(resolveDataType(_linkedDataField.getDataType()));

                if (_linkedDataField.getInitialValue() != null)
                {
                    // The initial value is resolved after setMode, so getMode here always returns
                    // Mode_IN.
                    setDataSource(resolveDataValue(_linkedDataField.getInitialValue().getValue(), getMode()));
                }
            }
            catch (ClassCastException e)
            {
                // not a compatible class
            }
            
            // try linking to an extended attribute

            try
            {
                 XPDLOWBExtendedAttribute _linkedExtendedAttribute = (XPDLOWBExtendedAttribute) item;
                 
                 // The value is resolved with whatever mode the node already has, since this block
                 // sets no mode. The key is also left unchanged.
                 setDataSource(resolveDataValue(_linkedExtendedAttribute.getValue(), getMode()));
                 setImmutable(true);
            }
            catch (ClassCastException e)
            {
                // not a compatible class   
            }
        }

        // This runs even when item is null, using whatever key the node already holds.
        decodeCategory(getKey());
    }
}
