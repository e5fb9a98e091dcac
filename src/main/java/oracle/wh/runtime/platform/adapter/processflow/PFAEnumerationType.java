/*
 * Models an enumeration data type whose children are PFAEnumeration constants. The one-argument
 * constructor gives it native type "ENUMERATION" and a null default value. Linking to a portal
 * type declaration fills in the key, display name and description. getChildBags adds the
 * enumeration class to the base class's bag list once and caches the result.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import oracle.wh.runtime.common.specification.Item;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBTypeDeclaration;

/**
 * An enumeration type is an ordered list of constants.
 */
public class PFAEnumerationType extends PFADataType 
	implements PFADeployable
{
	/**
	 * Our child bags.
	 */
	private static Class[] m_childBags = null; 

	/**
	 * Construct me.
	 */
	public PFAEnumerationType(PFADeploymentContext context)
	{
		super(context, "ENUMERATION");
		
	 // create an enumeration through the factory (the result is not kept).
		getFactory().getEnumeration(context);
	 	
		// default value is trivially 'null'.
		setDefaultValue(null);
	}

	/**
	 * Construct me.
	 */
	public PFAEnumerationType(PFADeploymentContext context, String nativeType)
	{
		// This form keeps the default value the base class gives and does not call the factory.
		super(context, nativeType);
	}

	/**
	 * Bind this enumerated type to the portal object.
	 * <p/>
	 * Binds the key, the display name and the description.
	 */
	public void linkItem(Item _item) throws PFADeploymentException
	{
		super.linkItem(_item);
		
		if (_item != null)
		{
			// A non-null item must be an XPDLOWBTypeDeclaration, or the cast throws.
			XPDLOWBTypeDeclaration _typeDeclaration = (XPDLOWBTypeDeclaration) _item;
	
			// initialize the enumerated data type.
			setKey(_typeDeclaration.getId());
			setDisplayName(_typeDeclaration.getName());
			// The id stands in as the display name when the declared name is null or empty.
			if (getDisplayName() == null || getDisplayName().length() == 0)
				setDisplayName(_typeDeclaration.getId());
			
			// The description stays unchanged when the declaration has none.
			if (_typeDeclaration.getDescription() != null)
			{
				String _description = _typeDeclaration.getDescription().getValue();
				
				setDescription(_description);
			}
			
			
			// now for the enumerated values of an Enumeration type.
			_typeDeclaration.getEnumerationType();
		}
		
		// all done.
		return;
	}

	/**
   * Get the list of all bags for all entities held within the scope of this 
   * entity.
   */
  public Class[] getChildBags()
  {
  	// The cache is static, so the list built by the first call on any instance is returned to
  	// every instance afterwards.
  	if (m_childBags != null)
  		return m_childBags;
  	
  	Class[] _bags = new Class[] { PFAEnumeration.class };
  	Class[] _superList = super.getChildBags();
  	
  	if (_superList != null)
  	{
  		// When the base list is non-null, it is combined with PFAEnumeration through
  		// joinClassBags; otherwise the list holds only PFAEnumeration.
  		m_childBags = PFANode.joinClassBags(_bags, _superList);
  	}
  	else
  	{
  		m_childBags = _bags;
  	}

  	// all done.
  	return m_childBags;
  }
}
