/*
 * Models a process-flow transition as an association between one source activity and one target
 * activity, with an optional condition expression and a transition path of bend points used for
 * drawing. linkItem builds it from an XPDL transition item: it stores trimmed, upper-cased from/to
 * keys, resolves them to activities through the parent node's scope, then replaces the geometry
 * with any path found in the extended attributes and attaches the condition. The from/to setters
 * keep the path's end points in step with the activities' icon positions. split places a new
 * activity at the path midpoint and hands the downstream part to a new sibling transition.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import java.util.Iterator;

import oracle.wh.runtime.common.specification.Item;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBCondition;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBExtendedAttribute;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBExtendedAttributes;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBTransition;

public class PFATransition extends PFAAssociation
{
    // a condition specified with this transition
    private PFAConditionExpression m_condition;

    /**
     * Bend points of the drawn line; the constructor gives it a fresh empty path, and linkItem
     * replaces it wholesale when it finds a transition path attribute.
     */
    private PFATransitionPath m_Geometry;

    /**
     * Shared by every instance and filled lazily on the first getSourceBags or getTargetBags call,
     * so later calls on any instance reuse that first computed array.
     */
    private static Class[] m_sourceBags = null;
    private static Class[] m_targetBags = null;

    /**
     * Activity keys as read from the XPDL item, stored trimmed and upper-cased by the setters so
     * that surrounding blanks and letter case do not affect the scope lookup.
     */
    private String m_fromKey;
    private String m_toKey;

    public PFATransition(PFADeploymentContext context)
    {
        super(context);
        m_condition = null;
        m_Geometry = null;
        m_fromKey = null;
        m_toKey = null;
        
        // create an empty transition path for this transition
        m_Geometry = getFactory().getTransitionPath(getDeploymentContext());
    }

    /**
     * Copies only the two initial keys on top of the superclass state; the condition and geometry
     * stay as this instance already has them.
     */
    public void initializeFrom(PFATransition source)
    {
        super.initializeFrom(source);
        m_toKey = source.m_toKey;
        m_fromKey = source.m_fromKey;
    }
    
    /**
     * Deep-copies the condition and the path so that edits to the clone's points or condition
     * never reach this transition.
     */
    public Object clone()
    {
        PFATransition _transition = (PFATransition)super.clone();
        if(m_condition != null)
        {
        // clone the condition expression
            _transition.m_condition = (PFAConditionExpression)m_condition.clone();
        }
        if(m_Geometry != null)
        {
        // clone the path
            _transition.m_Geometry = (PFATransitionPath)m_Geometry.clone();
        }
        return _transition;
    }

    /**
     * Passing null detaches the current target and, if the path was anchored on both activities
     * beforehand, drops its last point; a non-null activity is added as target and, when the path
     * then starts and ends on the two activities' icon positions, its icon position is passed to
     * setLastPoint.
     */
    public void setToActivity(PFAActivity activity)
    {
        // Taken before removeTarget because afterwards no target may remain, and
        // hasEnclosingPoints would then report false.
        boolean _hasEnclosingPoints = hasEnclosingPoints();

        if(activity == null)
        {
            PFAActivity _prevActivity = getToActivity();
            if(_prevActivity != null)
            {
                removeTarget(_prevActivity);
            }
            if(_hasEnclosingPoints)
            {
                m_Geometry.removePointAt(m_Geometry.size() - 1);
            }
        }
        else
        {
            addTarget(activity);
            if(hasEnclosingPoints())
            {
                m_Geometry.setLastPoint(activity.getIconGeometry());
            }
        }
    }

    /**
     * Returns the first target of the association, or null when none is set; any further targets
     * are ignored.
     */
    public PFAActivity getToActivity()
    {
        PFAActivity _ret = null;
        Iterator _targets = getAllTargets();
        if(_targets.hasNext())
        {
            _ret = (PFAActivity)_targets.next();
        }

        return _ret;
    }

    /**
     * Mirror of setToActivity for the source end, working on the path's first point instead of its
     * last.
     */
    public void setFromActivity(PFAActivity activity)
    {
        boolean _hasEnclosingPoints = hasEnclosingPoints();
        if(activity == null)
        {
            PFAActivity _prevActivity = getFromActivity();
            if(_prevActivity != null)
            {
                removeSource(_prevActivity);
            }
            if(_hasEnclosingPoints)
            {
                m_Geometry.removePointAt(0);
            }
        }
        else
        {
            addSource(activity);
            if(hasEnclosingPoints())
            {
                m_Geometry.setFirstPoint(activity.getIconGeometry());
            }
        }
    }

    public PFAActivity getFromActivity()
    {
        PFAActivity _ret = null;
        Iterator _sources = getAllSources();
        if(_sources.hasNext())
        {
            _ret = (PFAActivity)_sources.next();
        }

        return _ret;
    }

    public void setGeometry(PFATransitionPath iconGeometry)
    {
        m_Geometry = iconGeometry;
    }

    public PFATransitionPath getGeometry()
    {
        return m_Geometry;
    }

    public String getInitialToKey()
    {
        return m_toKey;
    }

    public void setInitialToKey(String key)
    {
        if(key != null)
        {
            m_toKey = key.trim().toUpperCase();
        }
        else
        {
            m_toKey = null;
        }
    }

    public String getInitialFromKey()
    {
        return m_fromKey;
    }

    public void setInitialFromKey(String key)
    {
        if(key != null)
        {
            m_fromKey = key.trim().toUpperCase();
        }
        else
        {
            m_fromKey = null;
        }
    }

    public PFAConditionExpression getCondition()
    {
        return m_condition;
    }

    public void setCondition(PFAConditionExpression condition)
    {
        m_condition = condition;
    }

    /**
     * Reports 1 when no condition is attached; otherwise the expression's own type, which linkItem
     * sets to 4 for an OTHERWISE condition.
     */
    public int getConditionType()
    {
        PFAConditionExpression _condition = getCondition();
        if(_condition == null)
        {
            return 1;
        }
        else
        {
            return _condition.getConditionType();
        }
    }

    /**
     * Both activities must be set, because each one's icon geometry is read without a null check;
     * the two end positions come from each icon geometry combined with the given coordinates and
     * are measured through the path by PFATransitionPath.getLength.
     */
    public int getLength(int transSrcX, int transSrcY, int transTgtX, int transTgtY)
    {
        PFAPoint _from         = getFactory().getPoint(getDeploymentContext());
        _from.setLocation(getFromActivity().getIconGeometry(),
                          transSrcX, transSrcY);

        PFAPoint _to           = getFactory().getPoint(getDeploymentContext());
        _to.setLocation(getToActivity().getIconGeometry(),
                        transTgtX, transTgtY);

        int _length = getGeometry().getLength(_from, _to);

        return _length;
    }

    /**
    * Provides the length of this transition by calculating the distance from the from point to
    * the to point.
    */
    public int getLength(PFAPoint from, PFAPoint to)
    {
        int _length = getGeometry().getLength(from, to);

        return _length;
    }

    /**
     * Measures from the source icon position through the stored path points to the target icon
     * position; requires both activities to be set.
     */
    public int getLength()
    {
        PFAPoint _from = getFromActivity().getIconGeometry();
        PFAPoint _to   = getToActivity().getIconGeometry();
        int _length = getGeometry().getLength(_from, _to);

        return _length;
    }
    /**
     * Delegates to the path using the two activities' icon positions; with insertPoint true, a
     * midpoint computed between two vertices is also added to the path.
     */
    public PFAPoint getMidPoint(boolean insertPoint)
    {
        PFAActivity _fromActivity = getFromActivity();
        PFAActivity _toActivity = getToActivity();
        PFAPoint _midPoint = m_Geometry.getMidPoint(
            _fromActivity.getIconGeometry(),
            _toActivity.getIconGeometry(),
            insertPoint);

        return _midPoint;
    }

    public PFAPoint insertMidPoint()
    {
        return getMidPoint(true);
    }

    public PFAPoint getMidPoint()
    {
        return getMidPoint(false);
    }

    /**
     * Reroutes through the given activity: it is placed at the path midpoint, a new transition
     * from it to the old target is created and added to the parent, and this transition is
     * retargeted to it.
     */
    public PFATransition split(PFAActivity activity)
        throws PFADeploymentException
    {
        PFAActivity _fromActivity = getFromActivity();
        PFAActivity _toActivity = getToActivity();
        // Passing true makes a newly computed midpoint part of the path, so m_Geometry.split below
        // can locate it with indexOfPoint instead of treating it as absent.
        PFAPoint _midPoint = m_Geometry.getMidPoint(
            _fromActivity.getIconGeometry(),
            _toActivity.getIconGeometry(),
           true);
        // Taken before the path is split, since the split changes the first and last points that
        // hasEnclosingPoints compares.
        boolean _hasEnclosingPoint = hasEnclosingPoints();

        PFATransition _transition = getFactory().getTransition(getDeploymentContext());
        _transition.setGeometry(m_Geometry.split(_midPoint, _hasEnclosingPoint));

        activity.setIconGeometry(_midPoint);

        // connect this activity to the intermediate transition
        _transition.setFromActivity(activity);
        // _toActivity was captured before this transition is retargeted, so the new transition
        // still reaches the original target.
        _transition.setToActivity(_toActivity);

        // set the to activity of the original transition to be the new activity
        setToActivity(activity);

        // The parent must be a PFANode; the new transition becomes its child and is then given a
        // key unique among the parent's children of the same class.
        PFANode _parent = (PFANode)getParent();

        // add this new transition to the parent
        _parent.addChild(_transition);

        // ensure this transition has a unique key
        String _key = _parent.getUniqueChildKey(_transition.getClass(),
            _transition.getKey(), _transition);
        _transition.setKey(_key);


        return _transition;
    }

    /**
     * True only when both activities are set, the path is non-empty, and its first and last points
     * equal (by equals, not identity) the source and target icon positions.
     */
    public boolean hasEnclosingPoints()
    {
        boolean _hasEnclosingPoint = false;
        PFAActivity _fromActivity = getFromActivity();
        PFAActivity _toActivity = getToActivity();
        if((_fromActivity != null) && (_toActivity != null))
        {
            PFAPoint _firstPoint = null;
            PFAPoint _lastPoint = null;
            if(m_Geometry.size() > 0)
            {
                _firstPoint = m_Geometry.firstPoint();
                _lastPoint = m_Geometry.lastPoint();
            }
            if( (_firstPoint != null) && (_lastPoint != null) &&
                _firstPoint.equals(_fromActivity.getIconGeometry())  &&
                _lastPoint.equals(_toActivity.getIconGeometry()) )
            {
                _hasEnclosingPoint = true;
            }
        }

        return _hasEnclosingPoint;
    }

     /**
      * The item must be an XPDLOWBTransition. Steps run in order: key and display name (falling
      * back to the id when the name is null or empty), description, endpoint resolution, path,
      * then condition. An unresolved from or to key throws PFADeploymentException with that key as
      * its parameter.
      */
     public void linkItem(Item item)
         throws PFADeploymentException
     {
         super.linkItem(item);
         if(item != null)
         {
            XPDLOWBTransition _linkedTransition = (XPDLOWBTransition)item;

            // set the key based on the item id
            setKey(_linkedTransition.getId());
            
            setDisplayName(_linkedTransition.getName());

            if((getDisplayName() == null) || (getDisplayName().length() == 0))
            {
                setDisplayName(_linkedTransition.getId());
            }

            if(_linkedTransition.getDescription() != null)
                setDescription(_linkedTransition.getDescription().getValue());

            // find the from and to activities based on the idref
            setInitialFromKey(_linkedTransition.getFrom());
            setInitialToKey(_linkedTransition.getTo());

            if(getInitialFromKey() != null)
            {
                PFANode _parent = (PFANode)getParent();
                // Looked up with the normalized key; the source is attached before the target, so
                // setToActivity sees both ends when it checks the path.
                PFAElement _foundFromActivity = _parent.getFromScope(PFAActivity.class,
                    getInitialFromKey(), true);
                if(_foundFromActivity == null)
                {
                    Object [] params = {getInitialFromKey()};
                    throw new PFADeploymentException("FailedtoFindTransitionSourceRPE2036",  params);
                }
                else
                {
                    setFromActivity((PFAActivity)_foundFromActivity);
                }
            }

            if(getInitialToKey() != null)
            {
                PFANode _parent = (PFANode)getParent();
                PFAElement _foundToActivity = _parent.getFromScope(PFAActivity.class,
                    getInitialToKey(), true);
                if(_foundToActivity == null)
                {
                    Object [] params = {getInitialToKey()};
                    throw new PFADeploymentException("FailedtoFindTransitionTargetRPE2037", params);
                }
                else
                {
                    setToActivity((PFAActivity)_foundToActivity);
                }
            }

            // now get the extended attributes and find the Transition Path object
            XPDLOWBExtendedAttributes _extAttributes =
                _linkedTransition.getExtendedAttributes();
            if(_extAttributes != null)
            {
                Iterator _extAttributeIter =
                    _extAttributes.getExtendedAttributeList();
                // Each OWB:TransitionPath attribute builds a new path and replaces the geometry,
                // so when several are present the last one wins.
                while(_extAttributeIter.hasNext())
                {
                    XPDLOWBExtendedAttribute _extAttribute =
                        (XPDLOWBExtendedAttribute)_extAttributeIter.next();
                    String _eaName = _extAttribute.getName();
                    if( (_eaName != null) &&
                        (_eaName.equals("OWB:TransitionPath")))
                    {
                        // construct the PFA for this path and link
                        PFATransitionPath _path = getFactory().getTransitionPath(getDeploymentContext());
                        _path.linkItem(_extAttribute);
                        setGeometry(_path);
                    }
                }
            }

            // get the condition
            XPDLOWBCondition _condition = _linkedTransition.getCondition();
            if(_condition != null)
            {
                PFAConditionExpression _expression =
                    getFactory().getConditionExpression(getDeploymentContext());

                // An OTHERWISE type, in any letter case, sets the expression type to 4 before the
                // expression is linked to the condition item.
                String _conditionType = _condition.getType();
                if( (_conditionType != null)
                   && (_conditionType.equalsIgnoreCase("OTHERWISE")) )
                {
                    _expression.setConditionType(4);
                }
                _expression.linkItem(_condition);
                setCondition(_expression);
            }
         }
     }

     /**
      * Detaches only the first source and the first target; the path and condition are left as
      * they are.
      */
     public void unlink()
     {
         Iterator _sources = getAllSources();
         if(_sources.hasNext())
         {
            PFAActivity _sourceLink = (PFAActivity)_sources.next();
            if(_sourceLink != null)
                removeSource(_sourceLink);
         }

         Iterator _targets = getAllTargets();
         if(_targets.hasNext())
         {
            PFAActivity _targetLink = (PFAActivity)_targets.next();
            if(_targetLink != null)
                removeTarget(_targetLink);
         }
     }

     /**
      * The bag list is PFAActivity joined with the superclass child bags; it is computed once and
      * kept in the static field for all instances.
      */
     public Class[] getSourceBags()
     {
         if(m_sourceBags != null)
         {
             // already done this calculation
             return m_sourceBags;
         }
         else
         {
            Class[] _bags = {PFAActivity.class};

            Class[] _superList = super.getChildBags();
            if(_superList != null)
            {
                m_sourceBags = PFANode.joinClassBags(_bags, _superList);
            }
            else
            {
                m_sourceBags = _bags;
            }

            return m_sourceBags;
        }
     }

     /**
      * Built the same way as the source bags, also from super.getChildBags, but cached in its own
      * static field.
      */
     public Class[] getTargetBags()
     {
         if(m_targetBags != null)
         {
             // already done this calculation
             return m_targetBags;
         }
         else
         {
            Class[] _bags = {PFAActivity.class};

            Class[] _superList = super.getChildBags();
            if(_superList != null)
            {
                m_targetBags = PFANode.joinClassBags(_bags, _superList);
            }
            else
            {
                m_targetBags = _bags;
            }
            return m_targetBags;
        }
     }
}
