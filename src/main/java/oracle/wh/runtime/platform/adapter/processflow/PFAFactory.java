/*
 * Centralizes creation of every process flow model object, so a subclass can substitute its own
 * classes by overriding one method. getElement builds any element class reflectively through a
 * constructor taking the deployment context, while the typed methods call constructors directly
 * and return a new object on every call. Elements reach the factory through their deployment
 * context, so data types and data stores use it to make constants and data links.
 * getDeploymentContext is left to subclasses to map a platform deployment context to the process
 * flow one.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import java.lang.reflect.Constructor;

import oracle.wh.runtime.platform.adapter.DeploymentContext;

/**
 * This class exists so that there is one place that does all the object
 * constructor calling, and it is easy to override object creation.
 * <p/>
 * It has a generic creation method, and a method for each object that we
 * want to create.
 */

public abstract class PFAFactory
{
	//=========================================================================
	// Methods
	//=========================================================================
	
	/**
	 * Create an object of the given element class by calling its constructor
	 * that takes a deployment context.
	 * 
	 * @param context always the deployment context that the object goes into.
	 * @param ofClass the kind of object to create
	 * 
	 * @return always an object
	 */
	public PFAElement getElement(PFADeploymentContext context, Class ofClass)
	throws PFADeploymentException
	{
		PFAElement _retObject = null;
		
		try
		{
			// The class needs a public constructor taking exactly one PFADeploymentContext, since
			// getConstructor finds only public constructors with that exact parameter list.
			Class[] _paramsTypes = { PFADeploymentContext.class };
			Object[] _params = { context };
			
			Constructor _constructor = ofClass.getConstructor(_paramsTypes);
			// The context is passed as the single argument, and a null context is passed through
			// unchanged.
			Object _object = _constructor.newInstance(_params);
			// The cast fails when ofClass does not produce a PFAElement, and that failure is
			// reported like any other.
			_retObject = (PFAElement) _object;
		}
		catch (Exception e)
		{
			// Every failure is wrapped: no such constructor, an abstract class, an exception
			// inside the constructor, a failed cast, or a null ofClass. The message parameter is
			// the class name, or null when no class was given.
			Object[] params = { (ofClass != null) ? ofClass.getName() : null };
			throw new PFADeploymentException(
					"FailedtoConstructObjectRPE2170", params, e);
		}
		
		// This is never null on return, since every failure path throws.
		return _retObject;		
	}
	
	/**
	 * Get the deployment context for the given deployment context.
	 */
	public abstract PFADeploymentContext getDeploymentContext(DeploymentContext context);
	
	/**
	 * Get a new package.
	 */
	public PFAPackage getPackage(PFADeploymentContext context)
	{
		// Each typed method builds a fresh object with new and keeps no reference, so repeated
		// calls never share instances. Overriding one substitutes a subclass everywhere that type
		// is created through this factory.
		return new PFAPackage(context);
	}
	
	/**
	 * Get a new enumeration type.
	 */
	public PFAEnumerationType getEnumerationType(PFADeploymentContext context)
	{
		// The enumeration type's one-argument constructor itself asks this factory for an
		// enumeration, so overriding getEnumeration also runs when this type is built.
		return new PFAEnumerationType(context);
	}
	
	/**
	 * Get a new enumeration constant.
	 */
	public PFAEnumeration getEnumeration(PFADeploymentContext context)
	{
		return new PFAEnumeration(context);
	}
	
	/**
	 * Get a new attribute.
	 */
	public PFAAttribute getAttribute(PFADeploymentContext context)
	{
		return new PFAAttribute(context);
	}

	/**
	 * Get a new application.
	 * @param context the deployment context to create into
	 */
	public PFAApplication getApplication(PFADeploymentContext context)
	{
		return new PFAApplication(context);
	}

	/**
	 * Get a new application attribute.
	 * @param context the deployment context to create into
	 */
	public PFAApplicationAttribute getApplicationAttribute(PFADeploymentContext context)
	{
		return new PFAApplicationAttribute(context);
	}

	/**
	 * Get a new notification message.
	 * @param context the deployment context to create into
	 */
	public PFANotificationMessage getNotificationMessage(PFADeploymentContext context)
	{
		return new PFANotificationMessage(context);
	}

	/**
	 * Get a new notification message attribute.
	 * @param context the deployment context to create into
	 */
	public PFANotificationMessageAttribute getNotificationMessageAttribute(PFADeploymentContext context)
	{
		return new PFANotificationMessageAttribute(context);
	}

	/**
	 * Get a new process.
	 * @param context the deployment context to create into
	 */
	public PFAWorkflowProcess getWorkflowProcess(PFADeploymentContext context)
	{
		return new PFAWorkflowProcess(context);
	}

	/**
	 * Get a new process attribute.
	 * @param context the deployment context to create into
	 */
	public PFAWorkflowProcessAttribute getWorkflowProcessAttribute(PFADeploymentContext context)
	{
		return new PFAWorkflowProcessAttribute(context);
	}

	/**
	 * Get a new activity.
	 * @param context the deployment context to create into
	 */
	public PFAActivity getActivity(PFADeploymentContext context)
	{
		return new PFAActivity(context);
	}
	
	/**
	 * Get a new transition.
	 * @param context the deployment context to create into
	 */
	public PFATransition getTransition(PFADeploymentContext context)
	{
		return new PFATransition(context);
	}

	/**
	 * Get a new activity attribute.
	 */
	public PFAActivityAttribute getActivityAttribute(PFADeploymentContext context)
	{
		return new PFAActivityAttribute(context);
	}
	/**
	 * Get a new text data type.
	 * @param context the deployment context to create into
	 */
	public PFATextType getTextType(PFADeploymentContext context)
	{
		return new PFATextType(context);
	}
	
	/**
	 * Get a new reference data type.
	 * @param context the deployment context to create into
	 */
	public PFAReferenceType getReferenceType(PFADeploymentContext context)
	{
		return new PFAReferenceType(context);
	}
	
	/**
	 * Get a new number data type.
	 * @param context the deployment context to create into
	 */
	public PFANumberType getNumberType(PFADeploymentContext context)
	{
		return new PFANumberType(context);
	}

	/**
	 * Get a new integer data type.
	 * @param context the deployment context to create into
	 */
	public PFAIntegerType getIntegerType(PFADeploymentContext context)
	{
		return new PFAIntegerType(context);
	}

	/**
	 * Get a new float data type.
	 * @param context the deployment context to create into
	 */
	public PFAFloatType getFloatType(PFADeploymentContext context)
	{
		return new PFAFloatType(context);
	}

	/**
	 * Get a new boolean data type.
	 * 
	 * @param context the deployment context to create into
	 */
	public PFABooleanType getBooleanType(PFADeploymentContext context)
	{
		return new PFABooleanType(context);
	}
	
	/**
	 * Get a new calendar data type.
	 * 
	 * @param context the deployment context to create into
	 */
	public PFACalendarType getCalendarType(PFADeploymentContext context)
	{
		return new PFACalendarType(context);
	}

	/**
	 * Get a new expression data type.
	 * 
	 * @param context the deployment context to create into
	 */
	public PFAExpressionType getExpressionType(PFADeploymentContext context)
	{
		// The expression type's constructor calls getExpressionConstant on the factory reached
		// through its context to set its default value.
		return new PFAExpressionType(context);
	}

	/**
	 * Create a data link.
	 * 
	 * @param context the deployment context to create into
	 */
	public PFADataLink getDataLink(PFADeploymentContext context)
	{
		// PFADataStore.setDataSource obtains every new source link here, so overriding this
		// changes the link class used for all data sources.
		return new PFADataLink(context);
	}
	
	/**
	 * Create a new text constant.
	 * 
	 * @param context the deployment context to create into
	 */
	public PFATextConstant getTextConstant(PFADeploymentContext context)
	{
		return new PFATextConstant(context);
	}
	
	/**
	 * Create a new number constant.
	 * 
	 * @param context the deployment context to create into
	 */
	public PFANumberConstant getNumberConstant(PFADeploymentContext context)
	{
		// The float and integer types use this for their default values, while their scope lookups
		// create constants through getFloatConstant and getIntegerConstant.
		return new PFANumberConstant(context);
	}
	

	/**
	 * Create a new integer constant.
	 * 
	 * @param context the deployment context to create into
	 */
	public PFAIntegerConstant getIntegerConstant(PFADeploymentContext context)
	{
		return new PFAIntegerConstant(context);
	}
	

	/**
	 * Create a new float constant.
	 * 
	 * @param context the deployment context to create into
	 */
	public PFAFloatConstant getFloatConstant(PFADeploymentContext context)
	{
		return new PFAFloatConstant(context);
	}
	

	/**
	 * Create a new boolean constant.
	 * 
	 * @param context the deployment context to create into
	 */
	public PFABooleanConstant getBooleanConstant(PFADeploymentContext context)
	{
		return new PFABooleanConstant(context);
	}

	/**
	 * Create a new expression constant.
	 * 
	 * @param context the deployment context to create into
	 */
	public PFAExpressionConstant getExpressionConstant(PFADeploymentContext context)
	{
		// This is called both for the expression type's default value and whenever a lookup in
		// that type finds no matching constant.
		return new PFAExpressionConstant(context);
	}
	
	/**
	 * Create a new condition expression -- a transition condition expression.
	 * 
	 * @param context the deployment context to create into
	 */
	public PFAConditionExpression getConditionExpression(PFADeploymentContext context)
	{
		return new PFAConditionExpression(context);
	}

	/**
	 * Create a new calendar constant.
	 * 
	 * @param context the deployment context to create into
	 */
	public PFACalendarConstant getCalendarConstant(PFADeploymentContext context)
	{
		return new PFACalendarConstant(context);
	}

	/**
	 * Create a drag and drop helper; there is none by default.
	 *
	 * @param context the deployment context to create into
	 */
	public PFADropHelper getDropHelper(PFADeploymentContext context)
	{
		// Null is the default; a subclass supplies a helper by overriding this.
		return null;
	}
 
	/**
	 * Create a new transition path object.
	 * 
	 * @param context the deployment context to create into
	 */
	public PFATransitionPath getTransitionPath(PFADeploymentContext context)
	{
		return new PFATransitionPath(context);
	}

	/**
	 * Create a new point.
	 * 
	 * @param context the deployment context to create into
	 */
	public PFAPoint getPoint(PFADeploymentContext context)
	{
		return new PFAPoint(context);
	}
}
