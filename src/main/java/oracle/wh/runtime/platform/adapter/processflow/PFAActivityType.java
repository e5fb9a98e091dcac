/*
 * Abstract activity type that holds an icon name, route and function types, a cost, and links to a
 * pre- and a post-activity type. Most of its work walks the child activity-type attributes and
 * filters them. The filters are by category, mode and key to set the deployment-required flag, by
 * category to prune, and by key to copy defaults from parameters in a node's scope. The exit-code
 * attribute's data type can also be moved onto the activity itself. The class objects for these
 * lookups and the combined child-bag list are built once and kept in static fields shared by all
 * instances.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import java.util.Iterator;

import oracle.wh.runtime.platform.adapter.InfrastructureException;

    public abstract class PFAActivityType extends PFADataSource 
    implements PFAInterface
{
  /**
   * Built on the first getChildBags call and then returned unchanged to every later caller.
   */
  private static Class[] m_childBags = null;

  private PFAActivityType m_preActivityType = null;
  private PFAActivityType m_postActivityType = null;

  private String m_iconName = null;

  /**
   * "UNKNOWN" marks a route or function type that initializeFrom may still fill in from a source.
   */
  private String m_routeType = "UNKNOWN";
  private String m_functionType = "UNKNOWN";

  /**
   * Starts at zero; setCost only ever raises it.
   */
  private Double m_cost = new Double(0);

    /** Creates a new instance of PFAActivityType */
    public PFAActivityType(PFADeploymentContext context)
  {
    super(context);
  }

    public PFAActivityType(PFADeploymentContext context, String routeType)
  {
    super(context);
    setRouteType(routeType);
  }
  
  public void initializeFrom(PFAActivityType source)
  {
    // Icon name and cost are always copied. Route and function types are copied only while this
    // object still holds "UNKNOWN", so a route type given to the constructor is kept.
    super.initializeFrom(source);
    m_iconName = source.m_iconName;
    m_cost = source.m_cost;
    if (m_routeType == "UNKNOWN")
    m_routeType = source.m_routeType;
    if (m_functionType == "UNKNOWN")
    m_functionType = source.m_functionType;
  }
  
  public Object clone()
  {
    // The copy's pre- and post-activity links are cleared, so it starts unlinked.
    PFAActivityType _activityType = (PFAActivityType)super.clone();
    _activityType.m_preActivityType = null;
    _activityType.m_postActivityType = null;
    return _activityType;
  }
  
    public void setAttributesDeploymentRequiredByCategory(Boolean deploymentRequired,
                                                        Integer category,
                                                        Integer mode)
        throws PFADeploymentException
  {
    // A null key turns the key filter off.
    setAttributesDeploymentRequiredByCategory(deploymentRequired, category, mode, null);
  }
  
    public void setAttributesDeploymentRequiredByCategory(Boolean deploymentRequired, 
                                                        Integer category,
                                                        Integer mode,
                                                        String key)
        throws PFADeploymentException
  {
    // The attribute class is loaded by name on first use and kept in the static field for later
    // calls.
    Iterator _activityTypeAttributes = 
        getChildElements(activityTypeAttributeClass != null ? activityTypeAttributeClass : (activityTypeAttributeClass = classForName("oracle.wh.runtime.platform.adapter.processflow.PFAActivityTypeAttribute")));
    
    while (_activityTypeAttributes.hasNext())
    {
      PFAActivityTypeAttribute _activityTypeAttribute = 
          (PFAActivityTypeAttribute)_activityTypeAttributes.next();
      if (_activityTypeAttribute != null)
      {
        // category, mode and key must all match; a null filter matches anything
        // (for category: only attributes without a category)
        if (((category == null && _activityTypeAttribute.getCategory() == null) || 
              (category != null && _activityTypeAttribute.getCategory() != null && _activityTypeAttribute.getCategory().equals(category)))
            &&
            (mode == null || (mode == PFAParameter.Mode_IN && _activityTypeAttribute.getMode() == null) ||
              (mode != null && _activityTypeAttribute.getMode() != null && _activityTypeAttribute.getMode().equals(mode)))
            &&
            (key == null || (key != null && _activityTypeAttribute.getKey() != null && key.equalsIgnoreCase(_activityTypeAttribute.getKey()))))
        {  
          // For example, category null, mode PFAParameter.Mode_IN and key null flags every
          // uncategorised attribute whose mode equals Mode_IN or is unset.
          _activityTypeAttribute.setDeploymentRequired(deploymentRequired);
        }
      }
    }
  }

    public void refreshActivityAttributeDefaults(PFANode node) 
        throws PFADeploymentException
  {
    // With no category, the data source is copied for every attribute that finds a matching
    // parameter.
    refreshActivityAttributeDefaults(node, null);
  }

    public void refreshActivityAttributeDefaults(PFANode node, Integer category) 
        throws PFADeploymentException
  {
    Iterator _children = 
        getChildElements(activityTypeAttributeClass != null ? activityTypeAttributeClass : (activityTypeAttributeClass = classForName("oracle.wh.runtime.platform.adapter.processflow.PFAActivityTypeAttribute")));
    
    while (_children.hasNext())
    {
      PFAActivityTypeAttribute _activityTypeAttribute = 
          (PFAActivityTypeAttribute)_children.next();
      if (_activityTypeAttribute != null)
      {
        // Each attribute's key is looked up as a parameter in this node's own scope only
        // (tryParent false); attributes with no match keep their current values.
        PFAElement _foundObject = 
            node.getFromScope(parameterClass != null ? parameterClass : (parameterClass = classForName("oracle.wh.runtime.platform.adapter.processflow.PFAParameter")), _activityTypeAttribute.getKey(), false);
        if (_foundObject != null)
        {
          PFAParameter _foundParameter = (PFAParameter)_foundObject;
          // The category filter gates only the data source copy, not the category and flag copies
          // below.
          if (category == null || (category != null && 
                                 _foundParameter.getCategory() != null && 
                                 category.equals(_foundParameter.getCategory())))
          {
            PFADataSource _datasource = _foundParameter.getDataSource();
            if (_datasource != null)
            {
              // The cast requires the parameter's data source to be a PFADataStore.
              _activityTypeAttribute.setDataSource((PFADataStore)_datasource);
            }
            else
            {
              // A parameter with no data source clears any data source the attribute held before.
              _activityTypeAttribute.setDataSource(null);
            }
          }
          // Category and deployment-required flag are copied from every found parameter, even when
          // the category filter skipped the data source.
          _activityTypeAttribute.setCategory(_foundParameter.getCategory());
          _activityTypeAttribute.setDeploymentRequired(_foundParameter.getSetDeploymentRequired());
        }
      }
    }
  }
  
  public String getIconName()
  {
    return m_iconName;
  }
  
  public void setIconName(String iconName)
  {
    // The stored name never carries leading or trailing whitespace.
    if (iconName != null)
    {
      m_iconName = iconName.trim();
    }
    else
    {
      m_iconName = null;
    }
  }

  public void setRouteType(String setting)
  {
    m_routeType = setting;
  }
  
  public String getRouteType()
  {    
    return m_routeType;
  }
  
  public void setFunctionType(String setting)
  {
    m_functionType = setting;
  }
  
  public String getFunctionType()
  {    
    return m_functionType;
  }
  
  public Double getCost()
  {
    return m_cost;
  }
  
  public void setCost(Double setting)
  {
    // Keeps the largest cost seen: from 0, setCost(5) stores 5, and a later setCost(3) leaves it
    // at 5.
    if (setting.doubleValue() > getCost().doubleValue())
    {
      m_cost = setting;
    }
  }
  
  public void setPreActivityType(PFAActivityType activityType) 
  {
    m_preActivityType = activityType;
  }
  
  public PFAActivityType getPreActivityType() 
  {    
    return m_preActivityType;
  }
  
  public void setPostActivityType(PFAActivityType activityType)
  {
    m_postActivityType = activityType;
  }
  
  public PFAActivityType getPostActivityType() 
  {    
    return m_postActivityType;
  }
  
  public void setCost(double setting)
  {
    // Boxed and sent through the same raise-only rule.
    setCost(new Double(setting));
  }
  
  public void transferExitCodeToReturn()
        throws PFADeploymentException, InfrastructureException
  {
    Iterator _activityTypeAttributes = 
        getChildElements(activityTypeAttributeClass != null ? activityTypeAttributeClass : (activityTypeAttributeClass = classForName("oracle.wh.runtime.platform.adapter.processflow.PFAActivityTypeAttribute")));
    
    while (_activityTypeAttributes.hasNext())
    {
      PFAActivityTypeAttribute _activityTypeAttribute = 
          (PFAActivityTypeAttribute)_activityTypeAttributes.next();
      if (_activityTypeAttribute != null)
      {
        String _key = _activityTypeAttribute.getKey();
        // Only the first attribute keyed "EXIT_CODE" is handled. Its data type becomes this
        // activity's data type unless the function type is "PRE_NOTIFICATION". The attribute is
        // then pruned either way.
        if (_key != null && _key.equals("EXIT_CODE"))
        {        
          if (getFunctionType().equals("PRE_NOTIFICATION") == false)
          setDataType(_activityTypeAttribute.getDataType());
          _activityTypeAttribute.prune();
          // Stops at the first match, so any later "EXIT_CODE" attribute is left in place.
          break;
        }
      }
    }
  }
  
    public void pruneAttributesByCategory(Integer category) 
        throws PFADeploymentException, InfrastructureException
  {
    Iterator _activityTypeAttributes = 
        getChildElements(activityTypeAttributeClass != null ? activityTypeAttributeClass : (activityTypeAttributeClass = classForName("oracle.wh.runtime.platform.adapter.processflow.PFAActivityTypeAttribute")));
    
    while (_activityTypeAttributes.hasNext())
    {
      PFAActivityTypeAttribute _activityTypeAttribute = 
          (PFAActivityTypeAttribute)_activityTypeAttributes.next();
      if (_activityTypeAttribute != null)
      {
        Integer _activityTypeAttributeCategory = _activityTypeAttribute.getCategory();
        // An uncategorised attribute is pruned only when the argument is null. A categorised one
        // is pruned only when it equals a non-null argument. For example, category 3 prunes
        // attributes of category 3 and leaves uncategorised ones.
        if (_activityTypeAttributeCategory == null)
        {
          if (category == null)
          _activityTypeAttribute.prune(true);
        }
        else if (category != null)
        {
          if (_activityTypeAttributeCategory.equals(category))
          _activityTypeAttribute.prune(true);
        }
      }
    }
  }
  
    public Class[] getChildBags()
  {
    if (m_childBags != null)
    return m_childBags;
    
    // The activity-type-attribute bag is joined with the superclass bags; if the superclass
    // reports none, this bag alone is used.
    Class[] _bags = new Class[] 
    {
      activityTypeAttributeClass != null ? activityTypeAttributeClass : (activityTypeAttributeClass = classForName("oracle.wh.runtime.platform.adapter.processflow.PFAActivityTypeAttribute"))
    };
    
    Class[] _superList = super.getChildBags();
    if (_superList != null)
    m_childBags = PFANode.joinClassBags(_bags, _superList);
    else
    m_childBags = _bags;
    
    return m_childBags;
  } 
  
  /**
   * Both are loaded lazily through classForName and shared by all instances.
   */
  static Class activityTypeAttributeClass;
  static Class parameterClass;  

  /**
   * A missing class becomes NoClassDefFoundError, an unchecked Error, so callers need not declare
   * a checked exception.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
