/*
 * Represents one value of an enumeration type, filled in from a portal enumeration value item when
 * it is linked.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import oracle.wh.runtime.common.specification.Item;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBEnumerationValue;

/**
 * An enumeration is an internal data store object / data type.
 */
public class PFAEnumeration extends PFADataStore
	implements PFADeployable
{
	/**
	 * Create me.
	 */
	public PFAEnumeration(PFADeploymentContext context)
	{
		super(context);
		
		return;
	}
	
	/**
	 * Link me to the portal version of "me".
	 */
	public void linkItem(Item _item) throws PFADeploymentException
	{
		// The base call keeps only the first item, but the fields below are read from whatever
		// item is passed. A non-null item must be an XPDLOWBEnumerationValue, and the data type is
		// taken from the parent, so the value should already be a child of its type.
		super.linkItem(_item);
					
		// fill me with internal data.
		if (_item != null)
		{
			// get the enumeration value.
			XPDLOWBEnumerationValue _eValue = (XPDLOWBEnumerationValue) _item;
			
			// setup all the basics.
			String _name = _eValue.getName();			
			setKey(_name);
			
			if (_name != null)
			{
				// The display name is the context's conversion of the name and is left unset when
				// the name is null.
				String _displayName = getDeploymentContext().convertToDisplayName(_name);
				setDisplayName(_displayName);
			}

			// parent is the enumeration type.
			setDataType((PFADataType) getParent());
		} 		
		
		// all done.
		return;
	}
}
