/*
 * Wraps one stored comparison plan and adds exemplars, directives and destinations to it in the
 * repository. Every add method follows the same path: it builds a new implementation object and
 * calls initCreating with the client's locale and repository session. It then ties the object to
 * this plan through m_plan's id, persists it, and wraps it in a CM object for the caller.
 * Destinations are stored under a name that joins the plan id, ".-1." and the caller's name, and
 * getDestination rebuilds that same name to reload one. deletePlan leaves this object without a
 * plan.
 */
package oracle.sysman.cmSDK;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.VboValidateException;
import oracle.sysman.vbo.vboz.VbozDestinationImpl;
import oracle.sysman.vbo.vboz.VbozDirectiveImpl;
import oracle.sysman.vbo.vboz.VbozExemplarImpl;
import oracle.sysman.vbo.vboz.VbozPlanImpl;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vxx.VxxTargetCredentials;

/**
 * Facilitates management of Comparison Plans via the Change Management
 * Java API.
 * Contains methods for adding Exemplars, Directives and Destinations to the
 * plan, and for retrieving the Plan's id.
 * 
 */
public class CMPlan
{
	
	/**
	 * The backing plan; its id ties every added child to this plan. It is null after deletePlan.
	 */
	private VbozPlanImpl m_plan = null;
	/**
	 * Supplies the locale and repository session that every new or reloaded child object is
	 * initialized with.
	 */
	private CMClient m_client = null;

	/** Retrieves the identifier of this Comparison Plan
	 * 
	 * @return The identifier of the plan.
	 * @throws VboInsufficientInitException
	 */
	public int getPlanId() throws VboInsufficientInitException
	{
		return m_plan.getPlanId();
	}
	
	/** Retrieves the VbozPlanImpl object that implements this CMPlan.
	 * 
	 * @return The VbozPlanImpl object
	 */
	public VbozPlanImpl getPlanImpl()
	{
		return m_plan;
	}
	
	/** Deletes the plan from the data source and detaches it from
	 * this object.
	 * 
	 * @throws VboDataSourceUpdateException 
	 */
	public void deletePlan() throws VboDataSourceUpdateException
	{
		// m_plan is cleared before the removal runs, so this object stays detached even when
		// removeFromDataSource throws; after that, no method that reads m_plan, including
		// getPlanId, can be used.
		VbozPlanImpl vbozp = m_plan;
		m_plan = null;
		vbozp.removeFromDataSource();
	}
	
	/**
	 * Adds an Exemplar to this Comparison Plan.
	 *  
	 * @param type Object type number
	 * @param schemaName Schema name in which the Exemplar object is located
	 * @param objectName Name of the Exemplar object
	 * @param objImpl Class used to create the Exemplar information
	 * @return The new CMExemplar object
	 * @throws VboInitFailureException
	 * @throws VboInsufficientInitException
	 * @throws VboDataSourceUpdateException
	 */
	public CMExemplar addExemplar(int type, String schemaName, String objectName,
								  VboDBObjectImpl objImpl)
								  throws VboInitFailureException,
								  		 VboInsufficientInitException,
								  		 VboDataSourceUpdateException
	{
		// initCreating runs before the other calls because it gives the new exemplar the client's
		// locale and repository session. The source session is read from objImpl, so objImpl must
		// not be null.
		VbozExemplarImpl vbozExemplar = new VbozExemplarImpl();

		// Create the Exemplar
		vbozExemplar.initCreating(m_client.getLocale(), m_client.getRepositorySession());

    // Set the session associated with the exemplar
    // So that we can get it later using the exemplar.
    vbozExemplar.setSourceSession(objImpl.getSession());
    
    // Initialize things
		vbozExemplar.initFromVbo(m_plan.getPlanId(), type, schemaName, objectName, objImpl);
		
		// Add the Exemplar to the Server
		vbozExemplar.addToDataSource();
		
		return (new CMExemplar(vbozExemplar));
	}
	
	/**
	 * Adds a new Directive to the Comparison Plan.
	 * 
	 * @param type Object type number
	 * @param schemaName Schema in which the Directive object is located
	 * @param objectName Name of the Directive object
	 * @param sourceSess source session
	 * @param dc Collection of differences for the Directive
	 * @return The new CMDirective object
	 * @throws VboInitFailureException
	 * @throws VboInsufficientInitException
	 * @throws VboDataSourceUpdateException
	 */
	public CMDirective addDirective(int type, String schemaName, String objectName,
									VdbAutoCommitSession sourceSess,
									VbzuDiffCollection dc)
									throws VboInitFailureException,
										   VboInsufficientInitException,
										   VboDataSourceUpdateException
	{
		// Unlike addExemplar, the directive is filled in field by field from the arguments rather
		// than through initFromVbo. Its source session comes from the caller instead of from a
		// database object.
		VbozDirectiveImpl vbozDirective = new VbozDirectiveImpl();
		
		vbozDirective.initCreating(m_client.getLocale(), m_client.getRepositorySession());
    vbozDirective.setSourceSession(sourceSess);
		vbozDirective.setPlanId(m_plan.getPlanId());
		vbozDirective.setDbObjTypeId(type);
		vbozDirective.setDbObjName(objectName);
		vbozDirective.setDbObjSchema(schemaName);
		vbozDirective.setDiffCollection(dc);
		vbozDirective.addToDataSource();
		
		return (new CMDirective(vbozDirective));
	}

  /**
   * Adds an Exemplar to this Comparison Plan.
   *  
   * @param type Object type number
   * @param schemaName Schema name in which the Exemplar object is located
   * @param objectName Name of the Exemplar object
   * @param cmDBObj Class used to create the Exemplar information
   * @return The new CMExemplar object
   * @throws VboInitFailureException
   * @throws VboInsufficientInitException
   * @throws VboDataSourceUpdateException
   */
  public CMExemplar addExemplar(int type, String schemaName, String objectName,
                                CMDBObject cmDBObj)
                                throws VboInitFailureException,
                                       VboInsufficientInitException,
                                       VboDataSourceUpdateException
  {
    // Same steps as the VboDBObjectImpl overload, with the implementation unwrapped from cmDBObj
    // through getVboDBObjectImpl for both the source session and initFromVbo.
    VbozExemplarImpl vbozExemplar = new VbozExemplarImpl();
    
    // Create the Exemplar
    vbozExemplar.initCreating(m_client.getLocale(), m_client.getRepositorySession());

    // Set the session associated with the exemplar
    // So that we can get it later using the exemplar.
    vbozExemplar.setSourceSession(cmDBObj.getVboDBObjectImpl().getSession());
    
    // Initialize things
    vbozExemplar.initFromVbo(m_plan.getPlanId(), type, schemaName, objectName, cmDBObj.getVboDBObjectImpl());
    
    // Add the Exemplar to the Server
    vbozExemplar.addToDataSource(); 

    return (new CMExemplar(vbozExemplar));
  }

  /**
   * Creates a new destination for the comparison plan.
   * 
   * @param destName The name of the new destination
   * @param sourceCreds The source credentials
   * @param destCreds The destination credentials
   * @return The CMDestination object created.
   * @throws VboValidateException 
   * @throws VboInitFailureException 
   * @throws VboInsufficientInitException 
   * @throws VboDataSourceUpdateException 
   */

	public CMDestination addDestination(String destName,VxxTargetCredentials sourceCreds,VxxTargetCredentials destCreds)
	   throws VboValidateException, VboInitFailureException, VboInsufficientInitException, VboDataSourceUpdateException 
	{
	  VbozDestinationImpl dest = new VbozDestinationImpl();
	  dest.initCreating(m_client.getLocale(), m_client.getRepositorySession());
	  // The stored name is prefixed with the plan id, so the same destName under different plans
	  // gives different stored names: plan 42 with destName "prod" gives "42.-1.prod".
	  // getDestination must build exactly this form to find it again.
	  dest.setDestinationName(Integer.toString(m_plan.getPlanId()) + ".-1." + destName);
	  dest.setPlanId(m_plan.getPlanId());
	  dest.setSourceCredentials(sourceCreds);
	  dest.setDestinationCredentials(destCreds);
	  // Name, plan id and both credentials are all set before this call, because this is the step
	  // that writes the destination.
	  dest.updateDataSource(true);
	  return(new CMDestination(dest));
	}
  
   /**
    * Retrieves a given destination.

    * @param destName The name of the destination to be retrieved.
    * @return The destination.
    * @throws VboInitFailureException 
    * @throws VboInsufficientInitException 
    */
	public CMDestination getDestination(String destName) throws VboInitFailureException, VboInsufficientInitException
	{
	  // Loads an existing destination rather than creating one; destName is the short name given
	  // to addDestination, not the stored composite name.
	  VbozDestinationImpl dest = new VbozDestinationImpl();
    dest.setPlanId(m_plan.getPlanId());
	  
	  // Rebuilds the name used by addDestination: plan 42 and "prod" give "42.-1.prod". The int is
	  // concatenated straight into the string, which yields the same digits as Integer.toString in
	  // addDestination.
	  dest.initExisting(m_client.getLocale(), m_client.getRepositorySession(),
	                     m_plan.getPlanId() + ".-1." + destName, -1);
	 
	  return(new CMDestination(dest));
	}

	/**
	 * Constructor for CMPlan. Wraps an existing VbozPlanImpl object.
	 * @param plan
	 * @param client
	 */
	CMPlan(VbozPlanImpl plan, CMClient client)
	{
		// The client must be non-null for any add or get method to work, since each one reads its
		// locale and repository session.
		m_plan = plan;
		m_client = client;
	}
}
