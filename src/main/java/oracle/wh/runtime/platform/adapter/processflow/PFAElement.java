/*
 * Base of every process flow model object. It holds the deployment context the object was created
 * in, an optional linked portal item and the deployment flags. The deployable and
 * deployment-required flags are three-state: an explicit value on the element wins, otherwise the
 * context is asked, and the boolean accessors fall back to false. The context also supplies the
 * factory and runs engine phases; without a context those calls do nothing or return null. clone
 * and initializeFrom are the copy hooks subclasses extend, and the bag methods return null here
 * for subclasses to override.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import oracle.wh.runtime.common.specification.Item;
import oracle.wh.runtime.platform.adapter.InfrastructureException;

/**
 * Abstract object that has no direct representation in the platform,
 * but is used to scope or otherwise encapsulate the creation framework in the
 * platform -- basically it holds the framework things in the base class like
 * clone() and initializeFrom().
 */
public abstract class PFAElement implements Cloneable
{
	//=========================================================================
	// Instance Variables
	//=========================================================================
	
	/** The context that I was created in. */
	private PFADeploymentContext m_context = null;

	/** The portal object corresponding to me. */
	private Item m_linkedItem = null;
			
	/**
	 * Whether this is actually deployable:
	 * - needs a start/stop of some sort.
	 */
	private Boolean m_deployable = null;
	
	/** True if I'm deployment-required, false otherwise. */
	private Boolean m_deploymentRequired = null;
	
	/**
	 * Whether this has been deployed or not.
	 * - this flag can be changed at runtime.
	 */
	private boolean m_deployed = false;

	//=========================================================================
	// Methods
	//=========================================================================

	/**
	 * Constructor specifies the deployment context that this element is in.
	 */
	public PFAElement(PFADeploymentContext context)
	{
		super();
		
		// The context is never changed after construction, and initializeFrom does not copy it, so
		// an initialized object keeps its own context.
		m_context = context;
		return;
	}
	
	/**
	 * Initialize to the basic state of another object.
	 */
	public void initializeFrom(PFAElement source)
	{
		// copy the linked item.
		m_linkedItem = source.m_linkedItem;
		
		// copy the deployable status.
		m_deployable = source.m_deployable;
		
		// make sure that we copy the deployment requirement, too.
		m_deploymentRequired = source.m_deploymentRequired;
		
		return;
	}
	
	//=========================================================================
	// Accessor methods
	//=========================================================================
	
	/**
	 * Override clone().
	 */
	public Object clone()
	{
		// Object.clone cannot throw here because the class implements Cloneable; the trailing
		// InternalError only gives the method an end if it ever did.
		try
		{
			// Object.clone copies every field, so the copy shares the context and linked item with
			// the original. Only the deployed flag is reset.
			PFAElement _element = (PFAElement) super.clone();
			
			// clear the 'deployed' flag, now that we have something that has not been
			// deployed.
			_element.m_deployed = false;
			
			// all done.
			return _element;
		}
		catch(CloneNotSupportedException e)
		{			
		}
		
		// Uh oh, can't happen!!
		throw new InternalError();
	}

	/**
	 * Return the deployment context that holds this element. 
	 */
	public PFADeploymentContext getDeploymentContext()
	{
		return m_context;
	}
	
	/**
	 * Run a particular engine phase with the given data.
	 */
	public void runPhase(int[] phases, Object data) throws PFADeploymentException, InfrastructureException
	{				
		// With no context, the phase is skipped without any error.
		if (getDeploymentContext() != null)
			getDeploymentContext().runPhase(this, phases, data);
		
	 // all done.
		return;
	}
	
	/**
	 * @return the linked portal item (if there is one).
	 */
	public Item getLinkedItem()
	{
		return m_linkedItem;
	}
	
	/**
	 * Link the given portal object to me.
	 */
	public void linkItem(Item _item) throws PFADeploymentException
	{
		// Only link the item if we haven't already got one
		// Also, if we're setting to null, ignore it
		if (m_linkedItem == null && _item != null)
		{
			// linked item links to object
			m_linkedItem = _item;
		}

		// The first non-null item stays for the life of the element: later calls, and calls with
		// null, leave it unchanged. Only initializeFrom replaces it.
		return;
	}
	
	/**
	 * Whether this has been deployed or not.
	 */
	public boolean isDeployed()
	{
		// The deployed flag is the only state that clone resets and that initializeFrom leaves
		// alone.
		return m_deployed;
	}
	
	/**
	 * Set the as-deployed status of this element.
	 */
	public void setDeployed(boolean _setting)
	{
		m_deployed = _setting;
		
		return;
	}
	
	/**
	 * Whether this is actually deployable:
	 * - needs a start/stop on the package.
	 */
	public boolean isDeployable()
	{
		// Resolution order is an explicit setting, then the context's setting for this element,
		// then false. For example, with no explicit value and the context returning null, the
		// result is false.
		Boolean _deployable = getSetDeployable();
		if (_deployable == null && getDeploymentContext() != null)
			_deployable = getDeploymentContext().getSetDeployable(this);
			
		// has to be *something*...
		if (_deployable == null)
			_deployable = false;
	
		// convert to primitive data type
		return _deployable.booleanValue();			
	}
		
	/**
	 * Get the 'deployable' flag, but check the deployment context for one if the user
	 * doesn't have it yet.
	 */
	public Boolean getDeployable()
	{
		// Unlike isDeployable, this can return null when neither the element nor the context has a
		// value.
		Boolean _deployable = getSetDeployable();
		if (_deployable == null && getDeploymentContext() != null)
			_deployable = getDeploymentContext().getSetDeployable(this);
		
		return _deployable;
	}
	
	/**
	 * Strictly get the 'deployable' flag the user set.  This will be null
	 * if there was no user setting.
	 */
	public Boolean getSetDeployable()
	{
		// Null means there is no explicit setting, which lets getDeployable consult the context.
		return m_deployable;
	}
	
	/**
	 * Set the actual explicit 'deployable' flag.  Doing this explicitly over-rules any other 
	 * in-system configuration.
	 */
	public void setDeployable(boolean _setting)
	{
		// Setting a value here, or a non-null Boolean through the other setter, stops the context
		// from being asked; setDeployable(null) restores the fallback.
		m_deployable = new Boolean(_setting);
		
		return;
	}
	
	/**
	 * Set the actual explicit 'deployable' flag.  Doing this explicitly over-rules any other 
	 * in-system configuration.
	 */
	public void setDeployable(Boolean _setting)
	{
		m_deployable = _setting;
		
		return;
	}

	/**
	 * Whether this needs to be deployed.
	 */
	public boolean isDeploymentRequired()
	{
	 // get the setting.
	 Boolean _deploymentRequired = getDeploymentRequired();

	 // since we have to return a definite non-null value, we return false when there isn't one.
	 if (_deploymentRequired != null)
	 	return _deploymentRequired.booleanValue();
	 
	 // there isn't one, so return a default.
	 return false;
	}

	/**
	 * Get the deployment flag, but check the deployment context for one if the user
	 * has not set one explicitly.
	 */
	public Boolean getDeploymentRequired()
	{
		// Same order as getDeployable: the explicit value first, then the context, otherwise null.
		Boolean _deploymentRequired = getSetDeploymentRequired();
		if (_deploymentRequired == null && getDeploymentContext() != null)
			_deploymentRequired = getDeploymentContext().getDeploymentRequired(this);

		return _deploymentRequired;
	}
		
	/**
	 * Get the actual 'is deployment required' flag.
	 */
	public final Boolean getSetDeploymentRequired()
	{
		// This is final, so subclasses cannot change where the explicit setting is read from,
		// while getDeploymentRequired and getChainDeploymentRequired can still be overridden.
		return m_deploymentRequired;
	}
	
	/**
	 * Get the deployment-required flag for chaining; by default the same as
	 * getDeploymentRequired().
	 */
	protected Boolean getChainDeploymentRequired()
	{
		// Subclasses may override this hook to change the flag used for chaining without affecting
		// getDeploymentRequired.
		return getDeploymentRequired();
	}
	
	/**
	 * Set the actual explicit 'deployment required' flag.  Doing this explicitly over-rules any other 
	 * in-system configuration.
	 */
	public void setDeploymentRequired(boolean _setting)
	{
		m_deploymentRequired = new Boolean(_setting);
		
		return;
	}
	
	/**
	 * Set the actual explicit 'deployment required' flag.  Doing this explicitly over-rules any other 
	 * in-system configuration.
	 */
	public void setDeploymentRequired(Boolean _setting)
	{
		// Passing null clears the explicit value, so the context decides again.
		m_deploymentRequired = _setting;
		
		return;
	}

	/**
	 * Get the factory for this element.
	 */
	public PFAFactory getFactory()
	{
		// Without a context there is no factory, so callers that create objects through it, such
		// as data stores building links, get null.
		if (getDeploymentContext() != null)
			return getDeploymentContext().getFactory();
		
		return null;
	}
	
	/**
	 * Get the list of all bags for all entities held within the scope of this 
	 * entity.
	 */
	public Class[] getChildBags()
	{
		// Null here means there are no child bags. Subclasses return class arrays that may be
		// merged with this list, as PFAEnumerationType does through joinClassBags.
		return null;
	}

	/**
	 * Get the list of all bags for all entities that act as data sources for this 
	 * entity.
	 * <p/>
	 * This may be null.
	 */
	public Class[] getSourceBags()
	{
		return null;
	}

	/**
	 * Get the list of all bags for all entities that act as data targets for this
	 * entity.
	 * <p/>
	 * This may be null.
	 */
	public Class[] getTargetBags()
	{
		return null;
	}
}
