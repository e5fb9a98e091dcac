/*
 * Builds a deployable process-flow node from a linked XPDL workflow process. linkItem copies the
 * process's id, display name, description and icon name onto the node. Phase 1 of runPhase then
 * calls parseProcess, which turns the process's activities, their actual parameters and its
 * transitions into child nodes made by the factory. Each activity child is linked to its XPDL
 * activity, receives data stores decoded from its extended attributes, and gets one
 * activity-attribute child per actual parameter, keyed by position. Because parseProcess reads
 * getLinkedItem, linkItem must run before phase 1. The node also holds a task name, a defining
 * object and a list of defining scripts.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import java.util.Iterator;
import java.util.Vector;

import oracle.wh.runtime.common.specification.Item;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBActivities;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBActivity;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBActualParameter;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBActualParameters;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBExtendedAttribute;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBExtendedAttributes;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBImplementation;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBSubFlow;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBTool;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBTransition;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBTransitions;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBWorkflowProcess;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.ObjectDefinition;
import oracle.wh.runtime.platform.adapter.Script;

public class PFAWorkflowProcess extends PFAActivityType implements PFADeployable, PFATask
{
    /**
     * Static, so the list built by the first getChildBags call on any instance is cached and
     * returned to every later caller.
     */
    private static Class[] m_childBags = null;

    private ObjectDefinition m_definingObject = null;

    /**
     * Created empty in both constructors, so the add, remove and iterate methods below never meet
     * a null list.
     */
    private Vector m_definingScripts = null;

    private String m_taskName = null;
    
    /**
     * The route type defaults to "PROCESS"; the second constructor lets a caller pass its own.
     */
    public PFAWorkflowProcess(PFADeploymentContext context)
    {
        super(context, "PROCESS");

        m_definingScripts = new Vector();
    }

    public PFAWorkflowProcess(PFADeploymentContext context, String routeType)
    {
        super(context, routeType);

        m_definingScripts = new Vector();
    }

    /**
     * Beyond whatever super copies, this method copies only the task name; the defining object and
     * the script list are left as they are.
     */
    public void initializeFrom(PFAWorkflowProcess source)
    {
        super.initializeFrom(source);
        
        m_taskName = source.m_taskName;
    }

    /**
     * The Vector copy is shallow: both nodes hold the same Script objects, but adding or removing
     * a script on one list does not change the other. The defining object reference is shared, not
     * copied.
     */
    public Object clone()
    {
        PFAWorkflowProcess _workflowProcess = (PFAWorkflowProcess) super.clone();

        if (m_definingScripts != null)
        {
            _workflowProcess.m_definingScripts = (Vector) m_definingScripts.clone();
        }

        return _workflowProcess;
    }

    public void setTaskName(String taskName)
    {
        m_taskName = taskName;
    }

    public String getTaskName()
    {
        return m_taskName;
    }

    public void linkItem(Item item) throws PFADeploymentException
    {
        super.linkItem(item);

        // The identity is copied only when super actually took the item as the linked item. The
        // item must then be an XPDLOWBWorkflowProcess, or the cast throws ClassCastException.
        if ((item != null) && (getLinkedItem() == item))
        {
            XPDLOWBWorkflowProcess _linkedProcess = (XPDLOWBWorkflowProcess) item;

            setKey(_linkedProcess.getId());
            setDisplayName(_linkedProcess.getName());

            // Falls back to the id when the name is null or empty. For example, a process with id
            // "P1" and name "" is shown as "P1".
            if ((getDisplayName() == null) || (getDisplayName().length() == 0))
            {
                setDisplayName(_linkedProcess.getId());
            }

            if ((_linkedProcess.getProcessHeader() != null) &&
                (_linkedProcess.getProcessHeader().getDescription() != null))
            {
                setDescription(_linkedProcess.getProcessHeader().getDescription().getValue());
            }

            XPDLOWBExtendedAttributes _extAttributes = _linkedProcess.getExtendedAttributes();
            
            if (_extAttributes != null)
            {
                Iterator _extAttributeIter = _extAttributes.getExtendedAttributeList();
                
                while (_extAttributeIter.hasNext())
                {
                    XPDLOWBExtendedAttribute _extAttribute = (XPDLOWBExtendedAttribute)_extAttributeIter.next();
                    
                    String _eaName = _extAttribute.getName();
                    
                    // Only the "OWB:IconName" attribute is used. If it appears more than once, the
                    // last non-null value wins, because each match overwrites the icon name.
                    if ((_eaName != null) && (_eaName.equals("OWB:IconName")))
                    {
                       String _iconNameValue = _extAttribute.getValue();
                       
                       if (_iconNameValue != null)
                       {
                           setIconName(_iconNameValue);
                       }
                    }
                }
            }
        }
    }

    public void parseProcess() throws PFADeploymentException
    {
        PFADeploymentContext context = getDeploymentContext();
        XPDLOWBWorkflowProcess _wfProcess = (XPDLOWBWorkflowProcess) getLinkedItem();

        // With nothing linked, parsing does nothing and adds no children.
        if (_wfProcess != null)
        {
            // activities

            XPDLOWBActivities _activities = _wfProcess.getActivities();

            if (_activities != null)
            {
                Iterator _activityIter = _activities.getActivityList();

                while (_activityIter.hasNext())
                {
                    XPDLOWBActivity _activity = (XPDLOWBActivity) _activityIter.next();
                    PFAActivity _activityNode = getFactory().getActivity(context);

                    // The new activity node is added to this node before it is linked to its XPDL
                    // activity.
                    addChild(_activityNode);
                    _activityNode.linkItem(_activity);
                    
                    // look for activity attributes
                    
                    XPDLOWBExtendedAttributes _processAttrValExtAttributes = _activity.getExtendedAttributes();
                    
                    if (_processAttrValExtAttributes != null)
                    {
                        Iterator _extAttributeIter = _processAttrValExtAttributes.getExtendedAttributeList();
                        
                        while(_extAttributeIter.hasNext())
                        {
                            XPDLOWBExtendedAttribute _extAttribute = (XPDLOWBExtendedAttribute)_extAttributeIter.next();
                            
                            // Every extended attribute is handed to decodeDataStores, which
                            // decides for itself whether the attribute names data stores for this
                            // activity.
                            getDeploymentContext().decodeDataStores(_extAttribute, _activityNode);
                        }
                        
                    }
                    
                    XPDLOWBActualParameters _actualParameters = null;

                    XPDLOWBImplementation _implementation = _activity.getImplementation();
                    if (_implementation != null)
                    {
                        XPDLOWBTool _tool = _implementation.getTool();

                        // A tool's parameters take precedence; the subflow is read only when the
                        // implementation has no tool. With neither, the activity gets no attribute
                        // children here.
                        if (_tool != null)
                        {
                            _actualParameters = _tool.getActualParameters();
                        }
                        else
                        {
                            XPDLOWBSubFlow _subFlow = _implementation.getSubFlow();

                            if (_subFlow != null)
                            {
                                _actualParameters = _subFlow.getActualParameters();
                            }
                        }
                    }

                    if (_actualParameters != null)
                    {
                        Iterator _actualParameterIter = _actualParameters.getActualParameterList();
                        int _i = 0;
                        
                        while (_actualParameterIter.hasNext())
                        {
                            // The index is the zero-based position in the parameter list. For
                            // example, the third actual parameter is matched to the attribute
                            // child with index 2.
                            Integer _index = new Integer(_i);
                            XPDLOWBActualParameter _actualParameter = (XPDLOWBActualParameter) _actualParameterIter.next();
                            PFAActivityAttribute _attrValue =
                                (PFAActivityAttribute) _activityNode.getChild(PFAActivityAttribute.class, _index);

                            // An attribute child that already has this index is reused and
                            // relinked; a new one is created only when none exists.
                            if (_attrValue == null)
                            {
                                _attrValue = getFactory().getActivityAttribute(context);
                                _activityNode.addChild(_attrValue);
                                _attrValue.setIndex(_index);
                            }

                            _attrValue.linkItem(_actualParameter);
                            _i++;
                        }
                    }
                }
            }

            // transitions

            XPDLOWBTransitions _transitions = _wfProcess.getTransitions();

            // Transitions are added only after every activity child has been created and linked.
            if (_transitions != null)
            {
                Iterator _transitionIter = _transitions.getTransitionList();

                while (_transitionIter.hasNext())
                {
                    XPDLOWBTransition _transition = (XPDLOWBTransition) _transitionIter.next();
                    PFATransition _transitionNode = getFactory().getTransition(context);

                    addChild(_transitionNode);
                    _transitionNode.linkItem(_transition);
                }
            }
        }
    }

    public void runPhase(int[] phases, Object data)
        throws PFADeploymentException, InfrastructureException
    {
        // Super handles every phase first; this class then reacts only to phase 1. A 1 that
        // appears twice in the array runs parseProcess twice.
        super.runPhase(phases, data);

        for (int i = 0; i < phases.length; i++)
        {
            switch (phases[i])
            {
                case 1:
                    parseProcess();
                    break;
            }
        }
    }

    public Class[] getChildBags()
    {
        if (m_childBags != null)
        {
            return m_childBags;
        }

        // This class's own bags come first. They are joined with the superclass's bags when it has
        // any, and used alone otherwise.
        Class[] _bags = {PFAParameter.class, PFAAttribute.class, PFAActivity.class, PFATransition.class};
        Class[] _superList = super.getChildBags();

        if (_superList != null)
        {
            m_childBags = PFANode.joinClassBags(_bags, _superList);
        }
        else
        {
            m_childBags = _bags;
        }

        return m_childBags;
    }

    public void setDefiningObject(ObjectDefinition defObject)
    {
        m_definingObject = defObject;
    }

    public ObjectDefinition getDefiningObject()
    {
        return m_definingObject;
    }

    public void addDefiningScript(Script script)
    {
        m_definingScripts.addElement(script);
    }

    public void removeDefiningScript(Script script)
    {
        m_definingScripts.removeElement(script);
    }

    public Iterator getDefiningScripts()
    {
        // The iterator runs over the live Vector. Adding or removing a script while iterating
        // makes the iterator throw ConcurrentModificationException.
        return m_definingScripts.listIterator();
    }
}
