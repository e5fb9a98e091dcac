/*
 * Builds one process-flow activity node from a linked XPDL activity item and prepares it for
 * deployment. linkItem reads the item's name, icon, cost, position, performer, join/split
 * restrictions and implementation, then resolves an activity type through setActivityKey and
 * clones the type's attribute templates as children. Later deployment phases handled in runPhase
 * number the outgoing transitions and lay the node out. Other methods then adjust the child
 * PFAActivityAttribute set by category, mode or key, refresh it from scoped parameters, or move
 * the EXIT_CODE attribute into the default result. Class objects for the child kinds are loaded
 * lazily by name and cached in static fields.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import java.util.Iterator;

import oracle.wh.runtime.common.specification.Item;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBActivity;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBExtendedAttribute;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBExtendedAttributes;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBImplementation;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBJoin;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBLoop;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBNo;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBRoute;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBSplit;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBSubFlow;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBTool;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBTransitionRef;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBTransitionRefs;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBTransitionRestriction;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBTransitionRestrictions;
import oracle.wh.runtime.platform.adapter.InfrastructureException;

/**
 * This class specifies the behavior of an Activity in a process flow
 * model.
 */
public class PFAActivity extends PFANode
    implements PFADeployable, PFAInterface, PFATask
{
    /**
     * Bag arrays are static, so they are built once by the first activity that asks and then
     * shared by every instance.
     */
    private static Class[] m_sourceBags = null;
    private static Class[] m_targetBags = null;
    private static Class[] m_childBags = null;

    /**
     * Null until setActivityKey finds a matching type in scope; linkItem throws if it is still
     * null at the end.
     */
    private PFAActivityType m_activityType      = null;
    private PFADataStore    m_defaultResult     = null;
    private PFAPoint        m_iconGeometry      = null;
    /**
     * Reset to null by clone, so a copy never carries the original's instance id.
     */
    private Integer         m_instanceId        = null;
    private String          m_iconName          = null;
    private String          m_activityKey       = null;
    /**
     * Starts at zero and is replaced by the simulation cost in linkItem when the item has one.
     */
    private Double          m_cost              = new Double(0);
    private String          m_taskName          = null;
    private String          m_performer         = null;
    private PFAActivityAttribute m_performerAttribute = null;
    /**
     * Codes set by linkItem: 0 none, 1 AND join, 2 XOR join.
     */
    private int             m_joinType          = 0;
    /**
     * Codes set by linkItem: 0 none, 3 AND split, 4 XOR split.
     */
    private int             m_splitType         = 0;
    /**
     * Set only by layout and cleared by clone.
     */
    private boolean         m_layedOut          = false;

    /**
     * Each of these Class fields is filled on first use by loadClass and then reused by every
     * later call.
     */
    static Class activityAttributeClass;
    static Class transitionClass;
    static Class activityTypeAttributeClass;
    static Class parameterClass;
    static Class workflowProcessClass;
    static Class applicationClass;

    //-------------------------------------------------------
    // Constructor(s)
    //-------------------------------------------------------

    public PFAActivity(PFADeploymentContext context)
    {
        super(context);

        // Gives every new activity a default point; linkItem may later replace it, even with null.
        setIconGeometry(getFactory().getPoint(
            getDeploymentContext()));
    }


    /*--------------------------------------------------------
     * PUBLIC interface
     *--------------------------------------------------------*/
    public void initializeFrom(PFAActivity source)
    {
        // load the superclass information
        super.initializeFrom(source);

        // Copies every property except the instance id and layout flag. The activity type, default
        // result and performer attribute are shared by reference.
        m_activityType  = source.m_activityType;

        m_defaultResult = source.m_defaultResult;

        // make a copy of the icon geometry
        m_iconGeometry  = (source.m_iconGeometry != null ? (PFAPoint)source.m_iconGeometry.clone() : null);

        m_iconName      = source.m_iconName;

        m_activityKey   = source.m_activityKey;

        m_cost          = source.m_cost;

        m_taskName      = source.m_taskName;

        m_joinType      = source.m_joinType;

        m_splitType     = source.m_splitType;

        m_performer     = source.m_performer;

        m_performerAttribute     = source.m_performerAttribute;

    }

    public Object clone()
    {
        // Only the icon geometry is copied deeply here; other references come from the superclass
        // clone.
        PFAActivity _activity = (PFAActivity)super.clone();

        if (m_iconGeometry != null)
          _activity.m_iconGeometry = (PFAPoint)m_iconGeometry.clone();
        // Instance id and layout state belong to one deployed instance, so the copy starts without
        // them.
        _activity.m_instanceId   = null;
        _activity.m_layedOut     = false;

        return _activity;

    }

    public void linkItem(Item item)
        throws PFADeploymentException
    {
        super.linkItem(item);

        PFAConditionExpression _condExpression = null;

        if (item != null)
        {
            XPDLOWBActivity _linkedActivity =
                (XPDLOWBActivity)item;

            // The item's id becomes the key, and it is also the display-name fallback when the
            // name is null or empty.
            setKey(_linkedActivity.getId());

            setDisplayName(_linkedActivity.getName());
            if (getDisplayName() == null ||
                    getDisplayName().length() == 0) {
                setDisplayName(_linkedActivity.getId());
            }

            if (_linkedActivity.getDescription() != null) {
                setDescription(_linkedActivity.getDescription().getValue());
            }

            if (_linkedActivity.getIcon() != null) {
                setIconName(_linkedActivity.getIcon().getValue());
            }

            // The cost text is parsed with Double.parseDouble, so text that is not a number throws
            // NumberFormatException out of linkItem.
            if (_linkedActivity.getSimulationInformation() != null &&
                    _linkedActivity.getSimulationInformation().getCost() != null)
                setCost(Double.parseDouble(_linkedActivity.getSimulationInformation().getCost().getValue()));

            // Stays null unless an OWB:Position attribute is present. If several are present, the
            // last one wins.
            PFAPoint _point = null;

            XPDLOWBExtendedAttributes _extAttributes =
                _linkedActivity.getExtendedAttributes();

            if (_extAttributes != null )
            {
                // Read position, icon name and performer from the extended attributes
                Iterator _extAttributeIter =
                    _extAttributes.getExtendedAttributeList();
                XPDLOWBExtendedAttribute _extAttribute = null;
                String _eaName = null;

                // The three names are tested independently. A repeated OWB:IconName or
                // OWB:Performer overwrites the earlier value, and null values are ignored.
                while (_extAttributeIter.hasNext())
                {
                    _extAttribute = (XPDLOWBExtendedAttribute) _extAttributeIter.next();
                    _eaName = _extAttribute.getName();

                    if (_eaName != null &&
                            (_eaName.equals("OWB:Position") )) {
                        _point = getFactory().getPoint(
                            getDeploymentContext());
                        _point.linkItem(_extAttribute);
                    }
                    if (_eaName != null &&
                            (_eaName.equals("OWB:IconName"))) {
                        String _iconNameValue = _extAttribute.getValue();
                        if (_iconNameValue != null) {
                          setIconName(_iconNameValue);
                        }
                    }
                    if (_eaName != null &&
                            (_eaName.equals("OWB:Performer"))) {
                        String _performer = _extAttribute.getValue();
                        if (_performer != null) {
                          setPerformer(_performer);
                        }
                    }
                }

            }

            // Overwrites the constructor's default point, possibly with null; layout creates a
            // fresh point later when it is missing.
            setIconGeometry(_point);

           // a Route element makes this a route activity
           XPDLOWBRoute _route = _linkedActivity.getRoute();
           if (_route != null) {
               // The route key resolved here is always replaced by setRestrictionType below, which
               // sets a key on every branch.
               setActivityKey("ROUTE","FUNCTION");
           }

           // Zero means no restriction. If several restrictions carry a join or split, the last
           // one read wins.
           int _joinRestriction = 0;
           int _splitRestriction = 0;

           XPDLOWBTransitionRestrictions _transitionRestrictions =
               _linkedActivity.getTransitionRestrictions();

            if (_transitionRestrictions != null)
            {
                Iterator _transitionRestrictionIter =
                    _transitionRestrictions.getTransitionRestrictionList();
                XPDLOWBTransitionRestriction _transitionRestriction = null;

                while (_transitionRestrictionIter.hasNext())
                {
                    _transitionRestriction = (XPDLOWBTransitionRestriction)_transitionRestrictionIter.next();
                    if (_transitionRestriction != null) {
                        XPDLOWBJoin _join = _transitionRestriction.getJoin();
                        if (_join != null) {
                            String _joinType = _join.getType();
                            // The type string is compared without a null check, so a Join or Split
                            // element must carry a type.
                            if (_joinType.equals("AND")) {
                                _joinRestriction = 1;
                            } else if (_joinType.equals("XOR")) {
                                _joinRestriction = 2;
                            }
                        }
                        XPDLOWBSplit _split = _transitionRestriction.getSplit();
                        if (_split != null) {
                            String _splitType = _split.getType();
                            if (_splitType.equals("AND")) {
                                _splitRestriction = 3;
                            } else if (_splitType.equals("XOR")) {
                                _splitRestriction = 4;
                            }
                        }
                    }
                }
            }
            // Join codes take priority over split codes when the key is chosen. For example, join
            // 2 with split 3 gives key "OR", not "FORK".
            setRestrictionType(_joinRestriction,_splitRestriction);

            XPDLOWBImplementation _implementation = _linkedActivity.getImplementation();

            // The implementation decides the final key in this priority order: No gives BLOCK,
            // Tool gives the tool id, SubFlow gives a process, and Loop gives WHILE_LOOP. A Tool
            // with an empty id keeps the key from the restrictions.
            if (_implementation != null)
            {
                XPDLOWBNo _no = _implementation.getNo();
                if (_no != null) {
                    setActivityKey("BLOCK","FUNCTION");
                } else {
                  XPDLOWBTool _tool = _implementation.getTool();
                  if (_tool != null) {
                      String _toolId = _tool.getId();
                      if (_toolId != null && _toolId.length() > 0) {
                          setActivityKey(_toolId,"FUNCTION");
                      }
                  } else {
                     XPDLOWBSubFlow _subFlow = _implementation.getSubFlow();
                     if (_subFlow != null)
                     {
                         String _subFlowId = _subFlow.getId();
                         if (_subFlowId != null && _subFlowId.length() > 0) {
                           setActivityKey(_subFlowId,"PROCESS");
                           // When no application is found for the sub-flow process, the key falls
                           // back to "A" plus this node's UOID, looked up as an ordinary function.
                           if (getActivityType() == null) {
                               setActivityKey("A" + getUOID(), "FUNCTION");
                           }
                         }

                     } else {
                        XPDLOWBLoop _loop = _implementation.getLoop();
                        if (_loop != null) {
                            String _loopKind = _loop.getKind();
                            // Only WHILE loops are accepted. A loop of any other kind, or with no
                            // kind at all, aborts deployment with an exception.
                            if (_loopKind != null && _loopKind.equals("WHILE")) {
                                setActivityKey("WHILE_LOOP","FUNCTION");
                                // build the loop condition expression
                                _condExpression = getFactory().getConditionExpression(getDeploymentContext());
                                // The condition is kept in a local variable until the type's
                                // attribute templates have been copied below, because the
                                // CFG:CONDITION attribute may come from those templates.
                                _condExpression.linkItem(_loop.getCondition());
                            } else {
                                Object[] params = {_loopKind};
                                throw new PFADeploymentException("UnsupportedLoopTypeRPE2173",params);
                            }
                        }
                     }
                  }
                }
            }
        }

        // The activity type must have been resolved from the activity key.
        //
        if (getActivityType() != null)
        {
            // Runs after all the keys above, so the attributes cloned are those of the final
            // resolved type.
            copyActivityTypeAttributes(getActivityType());

            if (_condExpression != null) {
                // Reuses a CFG:CONDITION attribute that the type template supplied. Only if none
                // exists is a new STRING attribute created, added as a child and linked to no
                // item.
                PFAActivityAttribute _attrValue =
                    (PFAActivityAttribute)getChild(
                        (activityAttributeClass == null ? (activityAttributeClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAActivityAttribute")) : activityAttributeClass),
                        "CFG:CONDITION");
                if (_attrValue == null) {
                    _attrValue = getFactory().
                        getActivityAttribute(getDeploymentContext());
                    addChild(_attrValue);
                    _attrValue.setKey("CFG:CONDITION");
                    PFADataType _dataType =
                        (_attrValue.resolveDataType("STRING"));
                    _attrValue.setDataType(_dataType);
                    _attrValue.linkItem(null);
                }
                // The PL/SQL form of the loop condition is wrapped in double quotes, and inner
                // double quotes are escaped, so it resolves as a single string value.
                _attrValue.setDataSource(_attrValue.resolveDataValue("\"" +
                    PFADeploymentContext.escapeDQuote(_condExpression.getExpressionAsPLSQL()) + "\""));
            }
        }
        else {
               // Reached when no type was found for the last key tried, or when the linked item
               // was null.
               Object[] params = {getFinalKey()};
                throw new PFADeploymentException("FailedtoLookupProcessActivityRPE2033",params);
        }
    }

    public void processAttributes()
      throws PFADeploymentException, InfrastructureException
    {
        PFAActivityAttribute _actAttribute = null;
        // Only notification routes are examined. Their CFG:PERFORMER attribute, when it holds a
        // constant, overrides the performer read from extended attributes; a non-constant data
        // source leaves it unchanged. The key match ignores case.
        if (getRouteType().equals("NOTIFICATION")) {
            Iterator _actAttributes =
              getChildElements((activityAttributeClass == null ? (activityAttributeClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAActivityAttribute")) : activityAttributeClass));
            while (_actAttributes.hasNext())
            {
                _actAttribute = (PFAActivityAttribute) _actAttributes.next();
                if (_actAttribute != null)
                {
                    PFADataSource _datasource = _actAttribute.getDataSource();
                    if (_actAttribute.getKey().equalsIgnoreCase("CFG:PERFORMER") &&
                        _datasource instanceof PFADataConstant) {
                                setPerformer(((PFADataConstant)_datasource).getDataValue());
                    }
                }
            }
        }
    }

    public void parseTransitionRefs()
        throws PFADeploymentException
    {
        // Assumes the parent is a PFAWorkflowProcess that holds the transitions by id.
        PFAWorkflowProcess _process = (PFAWorkflowProcess)getParent();
        XPDLOWBActivity _linkedActivity = (XPDLOWBActivity)getLinkedItem();
        PFATransition _transition = null;
        if (_linkedActivity != null) {
            XPDLOWBTransitionRestrictions _transitionRestrictions =
                _linkedActivity.getTransitionRestrictions();

            int _index = 0;
            if (_transitionRestrictions != null)
            {
                Iterator _transitionRestrictionIter =
                    _transitionRestrictions.getTransitionRestrictionList();
                XPDLOWBTransitionRestriction _transitionRestriction = null;

                while (_transitionRestrictionIter.hasNext())
                {
                    _transitionRestriction = (XPDLOWBTransitionRestriction)_transitionRestrictionIter.next();
                    if (_transitionRestriction != null) {
                        XPDLOWBSplit _split = _transitionRestriction.getSplit();
                        if (_split != null) {
                           XPDLOWBTransitionRefs _transitionRefs =
                             _split.getTransitionRefs();
                           if (_transitionRefs != null)
                           {
                               Iterator _transitionRefIter =
                                 _transitionRefs.getTransitionRefList();
                               XPDLOWBTransitionRef _transitionRef = null;

                               // Numbering restarts at zero for each split, so index values are
                               // positions within one split's reference list.
                               _index = 0;
                               while (_transitionRefIter.hasNext())
                               {
                                   _transitionRef = (XPDLOWBTransitionRef)_transitionRefIter.next();
                                   if (_transitionRef != null)
                                   {
                                       String _transitionRefId = _transitionRef.getId();
                                       if (_transitionRefId != null) {
                                         _transition = (PFATransition)
                                           _process.getChild((transitionClass == null ? (transitionClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFATransition")) : transitionClass), _transitionRefId);
                                         // A reference to a transition the process does not
                                         // contain aborts deployment with an exception.
                                         if (_transition == null) {

                                            Object[] params = {_transitionRefId};
                                            throw new PFADeploymentException("TransitionRefMissingRPE2177",params);
                                         } else {
                                            _transition.setIndex(new Integer(_index));
                                         }
                                       }
                                   }
                                   // Counts null references and null ids too. For refs [t1, null,
                                   // t2], t1 gets index 0 and t2 gets index 2.
                                   _index++;
                               }
                           }
                        }
                    }
                }
            }
        }
   }

   /**
    * Turns each PFAActivityTypeAttribute template of the type into a new PFAActivityAttribute
    * child. Calling it twice adds a second set of children.
    */
   public void copyActivityTypeAttributes(PFAActivityType activityType)
     throws PFADeploymentException
   {
        // build a list of the children "template to be cloned"
        Iterator _children =
          activityType.getChildElements((activityTypeAttributeClass == null ? (activityTypeAttributeClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAActivityTypeAttribute")) : activityTypeAttributeClass));

        // loop through and clone each copy
        while (_children.hasNext()) {
            PFAActivityTypeAttribute _activityTypeAttribute = (PFAActivityTypeAttribute)_children.next();

            // create the attribute instance to clone to
            PFAActivityAttribute _attrValue =
                getFactory().getActivityAttribute(getDeploymentContext());

            // The copy is initialized before it is added as a child, so it joins the tree already
            // populated.
            _attrValue.initializeFrom(_activityTypeAttribute);
            // add the attribute as a child
            addChild(_attrValue);
        }

        // pass this activity's cost on to the activity type
        activityType.setCost(getCost());

   }

    public void refreshActivityAttributeDefaults(PFANode node)
      throws PFADeploymentException
    {
      // A null category refreshes attributes of every category.
      refreshActivityAttributeDefaults(node,null);
    }

    /**
     * Matches each child attribute by key to a PFAParameter found in the given node's scope. The
     * parameter's data source, category and deployment-required flag are copied onto the
     * attribute.
     */
    public void refreshActivityAttributeDefaults(PFANode node, Integer category)
      throws PFADeploymentException
    {
        PFAElement _foundObject = null;
        PFADataSource _datasource = null;
        PFAParameter _foundParameter = null;

        // list this activity's attributes
        Iterator _children =
        getChildElements((activityAttributeClass == null ? (activityAttributeClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAActivityAttribute")) : activityAttributeClass));

        // refresh each attribute from the matching parameter
        while (_children.hasNext()) {
            PFAActivityAttribute _activityAttribute = (PFAActivityAttribute)_children.next();

            if (_activityAttribute != null)
            {
                // look up the parameter with the same key in the node's scope
                _foundObject =
                  node.getFromScope((parameterClass == null ? (parameterClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAParameter")) : parameterClass),
                                      _activityAttribute.getKey(),false);
                if (_foundObject != null)
                {
                    _foundParameter = (PFAParameter) _foundObject;
                    // With a category given, only parameters of that same non-null category are
                    // applied. Attributes with no matching parameter keep their current values.
                    if (category == null || (category != null &&
                       _foundParameter.getCategory() != null &&
                       category.equals(_foundParameter.getCategory()))) {
                      _datasource = _foundParameter.getDataSource();

                      // The data source is cast to PFADataStore, so a parameter whose source is
                      // another kind of PFADataSource throws ClassCastException.
                      if (_datasource != null)
                          _activityAttribute.setDataSource((PFADataStore)_datasource);
                      else _activityAttribute.setDataSource(null);

                      _activityAttribute.setCategory(_foundParameter.getCategory());
                      _activityAttribute.setDeploymentRequired(_foundParameter.getSetDeploymentRequired());
                    }
                }
            }
        }
    }

    public void transferExitCodeToReturn()
      throws PFADeploymentException, InfrastructureException
    {
        Iterator _activityAttributes =
          getChildElements((activityAttributeClass == null ? (activityAttributeClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAActivityAttribute")) : activityAttributeClass));
        while (_activityAttributes.hasNext())
        {
            PFAActivityAttribute _activityAttribute = (PFAActivityAttribute) _activityAttributes.next();
            if (_activityAttribute != null) {
                String _key = _activityAttribute.getKey();
                // Only the first EXIT_CODE attribute is handled, and the break ends the scan right
                // after it is pruned.
                if(_key != null && _key.equals("EXIT_CODE")) {
                    // copy the datasource to return result
                    if (!getFunctionType().equals("PRE_NOTIFICATION"))
                      setDefaultResult(_activityAttribute.getDataSource());
                    // remove this attribute
                    _activityAttribute.prune();
                    break;
                }
            }
        }
    }

    public void setAttributesDeploymentRequiredByCategory(Boolean deploymentRequired,
                                                   Integer category,
                                                   Integer mode)
      throws PFADeploymentException
    {
      // With no key, every attribute matching the category and mode is updated.
      setAttributesDeploymentRequiredByCategory(deploymentRequired,category,mode,null);
    }

    /**
     * Sets the deployment-required flag on child attributes selected by category, mode and,
     * optionally, key.
     */
    public void setAttributesDeploymentRequiredByCategory(Boolean deploymentRequired,
                                                   Integer category,
                                                   Integer mode,
                                                   String key)
      throws PFADeploymentException
    {
        Iterator _activityAttributes =
          getChildElements((activityAttributeClass == null ? (activityAttributeClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAActivityAttribute")) : activityAttributeClass));
        while (_activityAttributes.hasNext())
        {
            PFAActivityAttribute _activityAttribute = (PFAActivityAttribute) _activityAttributes.next();
            // Category matching treats null as a value of its own: a null category selects only
            // uncategorized attributes, and a non-null category selects attributes with an equal
            // category.
            if (_activityAttribute != null &&
                    (((category == null && _activityAttribute.getCategory() == null) ||
                       (category != null && _activityAttribute.getCategory() != null &&
                        _activityAttribute.getCategory().equals(category))))) {
                 // A null mode matches any attribute, and Mode_IN also matches attributes whose
                 // mode is unset.
                 if (mode == null ||
                       (mode == PFAParameter.Mode_IN && _activityAttribute.getMode() == null) ||
                       ((mode != null && _activityAttribute.getMode() != null &&
                       _activityAttribute.getMode().equals(mode))))
                 {
                        // Key comparison ignores case; a null key skips this filter.
                        if (key == null || (key != null && _activityAttribute.getKey() != null
                             && key.equalsIgnoreCase(_activityAttribute.getKey()))) {
                            _activityAttribute.setDeploymentRequired(deploymentRequired);
                        }
                 }
            }
        }
    }

    /**
     * Prunes child attributes whose category matches the argument; a null argument removes only
     * the uncategorized attributes.
     */
    public void pruneAttributesByCategory(Integer category)
      throws PFADeploymentException, InfrastructureException
    {
        Iterator _activityAttributes =
          getChildElements((activityAttributeClass == null ? (activityAttributeClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAActivityAttribute")) : activityAttributeClass));
        while (_activityAttributes.hasNext())
        {
            PFAActivityAttribute _activityAttribute = (PFAActivityAttribute) _activityAttributes.next();
            if (_activityAttribute != null)
            {
              Integer _activityAttributeCategory = _activityAttribute.getCategory();
                if (_activityAttributeCategory == null) {
                    if ( category == null )
                      _activityAttribute.prune(true);
                } else if ( category != null && _activityAttributeCategory.equals(category) ) {
                    _activityAttribute.prune(true);
                }
            }
        }
    }


    /**
     * Superclass phases run first, then this node's own work for each phase number in the given
     * order.
     */
    public void runPhase(int[] phases, Object data)
        throws PFADeploymentException, InfrastructureException
    {
        super.runPhase(phases, data);

        // scan for phases specific to this activity
        //
        for (int i=0; i < phases.length; i++)
        {
            switch(phases[i])
            {

               // Phase 9 numbers the split transitions and then lays the node out; phase 4 only
               // lays it out. Other phase numbers do nothing here.
               case 9: {
                   parseTransitionRefs();
               }
               // falls through to layout
               case 4:
                 layout();
                 break;
            }
        }
    }

    //---------------------------------------------------------------------------
    // PUBLIC property accessors / mutators
    //---------------------------------------------------------------------------
    public void setActivityType(PFAActivityType activity)
    {
        // Also syncs the activity key to the type's key. When the type has no icon name, this
        // activity's icon name is pushed onto the type. A null type leaves the key as set by the
        // caller.
        m_activityType = activity;
        if (activity != null) {
            if (activity.getIconName() == null)
              activity.setIconName(getIconName());
            m_activityKey = activity.getKey();
        }
    }

    public PFAActivityType getActivityType() {
        return m_activityType;
    }



    public void setIconGeometry(PFAPoint iconGeometry) {
        m_iconGeometry = iconGeometry;
    }

    public PFAPoint getIconGeometry() {
        return m_iconGeometry;
    }

    public Integer getInstanceId() {
        return m_instanceId;
    }

    public void setInstanceId(Integer instanceId) {
        m_instanceId = instanceId;
    }

    public String getIconName()
    {
        return m_iconName;
    }

    /**
     * Stores the name trimmed, so " ICON " and "ICON" are kept as the same value.
     */
    public void setIconName(String iconName)
    {
        if (iconName != null)
          m_iconName = iconName.trim();
        else
          m_iconName = null;
    }

    public int getJoinType()
    {
        return m_joinType;
    }

    public int getSplitType()
    {
        return m_splitType;
    }

    /**
     * Stores both codes and picks a key from them: join 1 gives AND, join 2 gives OR, split 3 with
     * no join gives FORK, and anything else gives ROUTE.
     */
    public void setRestrictionType(int joinRestriction, int splitRestriction)
        throws PFADeploymentException
    {
        m_joinType = joinRestriction;
        m_splitType = splitRestriction;

        if (joinRestriction == 1) {
            setActivityKey("AND","FUNCTION");
        } else if (joinRestriction == 2) {
            setActivityKey("OR","FUNCTION");
        } else if (splitRestriction == 3) {
            // an AND split without a join becomes a fork
            setActivityKey("FORK","FUNCTION");
        } else {
            setActivityKey("ROUTE","FUNCTION");
        }
    }

    /**
     * Normalizes the key, resolves it to an activity type in the parent's scope and installs that
     * type, returning it or null. Requires a parent node.
     */
    public PFAActivityType setActivityKey(String key, String routeType)
      throws PFADeploymentException
    {
        PFANode            _parent             = null;
        // The key is trimmed and upper-cased before lookup, so " load " is looked up as "LOAD".
        m_activityKey = (key != null ? key.trim().toUpperCase() : null);
        _parent                = (PFANode)getParent();
        PFAElement             _foundObject        = null;
        // A PROCESS route first finds the workflow process named by the key, then an application
        // named by the process TLA, an underscore and the key. For TLA "ABC" and key "LOAD" the
        // lookup name is "ABC_LOAD". If the process is missing, the result is null.
        if (routeType != null && routeType.equalsIgnoreCase("PROCESS")) {
          _foundObject =
              _parent.getFromScope((workflowProcessClass == null ? (workflowProcessClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcess")) : workflowProcessClass),
                                getActivityKey(),
                                true);
          if (_foundObject != null) {
            PFAWorkflowProcess _process = (PFAWorkflowProcess)_foundObject;
            _foundObject =
              _parent.getFromScope((applicationClass == null ? (applicationClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAApplication")) : applicationClass),
                                (new StringBuffer()).append(_process.getTLA()).
                                  append("_").
                                  append(getActivityKey()).
                                  toString(),
                                true);
          }
        } else {
            _foundObject =
            _parent.getFromScope((applicationClass == null ? (applicationClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAApplication")) : applicationClass),
                                getActivityKey(),
                                true);
       }
       // A failed lookup installs null here, which linkItem then treats as unresolved.
       setActivityType((PFAActivityType)_foundObject);
       return   getActivityType();
    }

    public String getActivityKey()
    {
        return m_activityKey;
    }

    /**
     * Reports "UNKNOWN" instead of null while no type is resolved; getFunctionType below follows
     * the same rule.
     */
    public String getRouteType()
      {
        PFAActivityType _type = getActivityType();
        if (_type != null) {
          return _type.getRouteType();
        } else return "UNKNOWN";
      }

    public String getFunctionType()
      {
        PFAActivityType _type = getActivityType();
        if (_type != null) {
          return _type.getFunctionType();
        } else return "UNKNOWN";
      }

      /**
       * Unlike the route and function getters, this one needs a resolved activity type and has no
       * fallback.
       */
      public PFADataType getDataType()
    {
        return getActivityType().getDataType();
    }

    public PFADataStore getDefaultResult()
    {
        return m_defaultResult;
    }

    public void setDefaultResult(PFADataStore result)
    {
        m_defaultResult = result;
    }

    public Double getCost()
    {
      return m_cost;
    }

    /**
     * Stores the given object as is, so null is allowed here but not through the primitive
     * overload.
     */
    public void setCost(Double setting)
    {
      m_cost = setting;
    }


    public void setCost(double setting)
    {
      m_cost = new Double(setting);
    }

    public void setTaskName(String taskName)
    {
        m_taskName = taskName;
    }

    public String getTaskName()
    {
        return m_taskName;
    }

    public void setPerformer(String performer)
    {
        m_performer = performer;
    }

    public String getPerformer()
    {
        return m_performer;
    }

    public void setPerformerAttribute(PFAActivityAttribute performerAttribute)
    {
        m_performerAttribute = performerAttribute;
    }

    public PFAActivityAttribute getPerformerAttribute()
    {
        return m_performerAttribute;
    }

    /**
     * Guarantees a geometry after layout, covering linkItem having set it to null when no position
     * was given.
     */
    public void layout()
    {
        // if we don't have an icon geometry, then create one.
        //
        if (getIconGeometry() == null)
          setIconGeometry(getFactory().getPoint(
            getDeploymentContext()));

        m_layedOut = true;
    }

    /**
     * Joins this class's attribute bag with the superclass's child bags on first use, then returns
     * the cached static array.
     */
    public Class[] getChildBags()
    {
        if (m_childBags != null)
          return m_childBags;

        Class[] _bags = new Class[] {
            (activityAttributeClass == null ? (activityAttributeClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAActivityAttribute")) : activityAttributeClass)
        };

        Class[] _superList = super.getChildBags();

        if (_superList != null) {
            m_childBags = PFANode.joinClassBags(_bags, _superList);
        } else m_childBags = _bags;

        return m_childBags;
    }

    /**
     * Source and target bags hold transitions and are extended with the superclass's child bags,
     * each cached statically on first use.
     */
    public Class[] getSourceBags()
    {
        if (m_sourceBags != null)
          return m_sourceBags;

        Class[] _bags = new Class[] {
            (transitionClass == null ? (transitionClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFATransition")) : transitionClass)
        };

        Class[] _superList = super.getChildBags();

        if (_superList != null) {
            m_sourceBags = PFANode.joinClassBags(_bags, _superList);
        } else m_sourceBags = _bags;

        return m_sourceBags;
    }

    public Class[] getTargetBags()
    {
        if (m_targetBags != null)
          return m_targetBags;

        Class[] _bags = new Class[] {
            (transitionClass == null ? (transitionClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFATransition")) : transitionClass)
        };

        Class[] _superList = super.getChildBags();

        if (_superList != null) {
            m_targetBags = PFANode.joinClassBags(_bags, _superList);
        } else m_targetBags = _bags;

        return m_targetBags;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so the lazy Class fields never stay null
     * after a failed load; the error propagates instead.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
