/*
 * Represents a top-level XPDL package node in a process-flow deployment, taking its key, display
 * name and description from a linked XPDL package item. It holds per-package state that child
 * nodes draw on: three independent sequence counters for processes, applications and messages, a
 * list of defining scripts, a script text, a seed flag and a script run status. getFinalStatus
 * combines the deployed flag, exists(), the deployment context's action and the script run status
 * into a single result code. Scoped lookups search enumeration-type children first and then the
 * inherited child bags, and commit and rollback are handed to the deployment context.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import java.util.Iterator;
import java.util.Vector;

import oracle.wh.runtime.common.specification.Item;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBPackage;
import oracle.wh.runtime.platform.adapter.ObjectDefinition;
import oracle.wh.runtime.platform.adapter.Script;

/*
 NAME
 PFAPackage.java

 DESCRIPTION
 This class PFAPackage represents an XPDL package.
 */
public class PFAPackage extends PFANode implements PFADeployable
{
    /**
     * Static, so it is shared by every PFAPackage instance; getChildBags fills it on the first
     * call and returns the same array after that.
     */
    static private Class[]    m_childBags = null;
    private ObjectDefinition  m_definingObject = null;
    /**
     * Created in the constructor and copied in clone, so it is never null on a constructed
     * instance and add, remove and iterate can use it without a null check.
     */
    private Vector            m_definingScripts = null;
    private String            m_script = null;
    private boolean           m_seed = false;
    /**
     * Each counter holds the last number handed out, not the next one; all three start at 0 and
     * change independently.
     */
    private int               m_lastProcessSeq = 0;
    private int               m_lastApplicationSeq = 0;
    private int               m_lastMessageSeq = 0;
    /**
     * Starts at 15005 and changes only through setScriptRunStatus; getFinalStatus compares it
     * against 15002.
     */
    private int               m_scriptRunStatus = 15005;

    public PFAPackage (PFADeploymentContext context)
    {
        super(context);

        m_definingScripts = new Vector();
    }

    public Object clone()
    {
        // super.clone() copies field references, so without the next step the clone and the
        // original would share one Vector of scripts.
        PFAPackage _package = (PFAPackage) super.clone();

        if (null != m_definingScripts)
        {
            // Vector.clone is shallow, so the clone gets its own list while the Script objects in
            // it stay shared; adding or removing on one package does not touch the other.
            _package.m_definingScripts =  (Vector) m_definingScripts.clone();
        }

        return _package;
    }
    
    /** See <code>PFAElement.linkItem(Item).</code>
     * @param item The XPDL package item.
     * @throw PFADeploymentException If link fails. */
    public void linkItem (Item item) throws PFADeploymentException
    {
        // The parent class decides whether the link takes effect; the fields below are copied only
        // if getLinkedItem() now returns this same item.
        super.linkItem(item);
        if (null != item)
        {
            if (getLinkedItem() == item)
            {
                XPDLOWBPackage _linkedPackage = (XPDLOWBPackage) item;

                //
                // Set the key of the package to the id value attribute
                // of the linked package.  The id of the package is 
                // being used to hold the unique key for the package.
                //
                setKey(_linkedPackage.getId());
                //
                // Set the user visible name for the package.  All
                // nodes have display names, use the XPDL name attribute
                // for this value.
                //
                setDisplayName(_linkedPackage.getName());
                // 
                // If the display name is null or zero length
                // then use the ID value field to initialize the name
                //
                if ((null == getDisplayName()) ||
                    (0 == getDisplayName().length()))
                {
                    // Example: a package whose name is null or "" and whose id is "P1" gets the
                    // display name "P1", so a display name is set whenever the id is non-empty.
                    setDisplayName(_linkedPackage.getId());
                }
                //
                // All elements have a human consumable description.
                // Use the description defined on the header element
                // of the package.
                //
                if ((null != _linkedPackage.getPackageHeader()) &&
                    (null != _linkedPackage.getPackageHeader().getDescription()))
                {
                    // Only the header description's value is copied; with no header or no
                    // description the current description stays as it was.
                    setDescription(_linkedPackage.getPackageHeader().
                                   getDescription().
                                   getValue());
                }
            }
        }
    }

    /** Get the final deployment status of this element.
     * @return The status code; -1 if the package was not deployed. */
    public int getFinalStatus ()
    {
        // These defaults are overwritten by the try block, and any exception there returns 10004
        // first, so they never reach the checks below. Example: a deployed package that exists,
        // with action 6001 and script status 15002, returns 10001; the same package with action
        // 6002 returns 10002.
        boolean _itExists = true;
        int     _deployAction = 6001;
        int     _scriptStatus = 15003;
        PFADeploymentContext _depContext = null;

        // If this package did not deploy at all, return the appopriate status
        //
        if (false == isDeployed())
            return (-1);

        // If any of these calls fail, return the appropriate status
        //
        try
        {
            // exists() is called only after isDeployed() is true, so a package that never deployed
            // returns -1 without reaching the repository check.
            _depContext = getDeploymentContext();
            _itExists = exists();
            _deployAction = _depContext.getAction();
            _scriptStatus = getScriptRunStatus();
        }
        catch (Exception e)
        {
            // Any failure while gathering the context, existence, action or script status gives
            // this one code, whatever the cause.
            return (10004);
        }

        // If the package does not exist, then the deployment failed.
        //
        if (false == _itExists)
            return (10003);
        //
        // If the deploy action was not a delete and any script errors occured
        // during deployment, then report a syntax exception.
        //
        if ((_deployAction != 6002) &&
            (_scriptStatus == 15002))
            return (10001);
        //
        // Else everything was fine, so the package did deploy ok.
        //
        return (10002);
    }


    /**
     * Get the child node bag for this node.
     * @return A Class array containing the list of called classes.
     */
    public Class[] getChildBags()
    {
        // The result is this class's five child types followed by whatever joinClassBags makes of
        // the parent class's bag list, and it is built only once.
        Class list [];
        Class superList [];

        // If the class list is not empty, then just return it
        // A class heirarchy is defined that is used to describe
        // the possible parent relationships that this node class
        // can participate in.
        // 
        if (null != m_childBags)
        {
            // The array is cached and handed back directly, so a caller that writes into it
            // changes the bag list seen by every package.
            return m_childBags;
        }

        //
        // The list values we support.
        // This would be an array of Class that corresponds with the children
        // that PFAPackages can have.
        //
        list =  new Class[]
         {
           (applicationClass == null ? (applicationClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAApplication")) : applicationClass),
           (workflowProcessClass == null ? (workflowProcessClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcess")) : workflowProcessClass),
           (dataStoreClass == null ? (dataStoreClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFADataStore")) : dataStoreClass),
           (typeClass == null ? (typeClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAType")) : typeClass),
           (messageTypeClass == null ? (messageTypeClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAMessageType")) : messageTypeClass)
         };

        // Get the super classes list
        //
        superList = super.getChildBags();
        // When the parent class has no bags of its own, this class's list is used alone.
        if (null != superList)
        {
            m_childBags = joinClassBags(list, superList);
        }
        else
        {
            m_childBags = list;
        }

        return m_childBags;
    }

    /**
     * Each of these static fields is filled by loadClass the first time it is read as null and
     * reused after that; they are shared with every other reader in this package.
     */
    static Class applicationClass;
    static Class workflowProcessClass;
    static Class dataStoreClass;
    static Class typeClass;
    static Class messageTypeClass;
    
    /** Get the closest parent package.
     * @return package parent. */
    public PFAPackage getPackage ()
    {
        // A package is its own closest package, so a search that climbs parents for a package
        // stops here.
        return (this);
    }

    /** commit the package */
    public void commit ()
    throws PFADeploymentException
    {
        // Commit and rollback act on the deployment context, so they cover whatever that context
        // has pending, not only this package's work.
        getDeploymentContext().commit();
    }
    
    /** rollback the package */
    public void rollback ()
    throws PFADeploymentException
    {
        getDeploymentContext().rollback();
    }

    /** Set the deployment status of the script execution for this node.
     * @param statusCode The new status code. */
    public void setScriptRunStatus (int statusCode)
    {
        // getFinalStatus reads this value, so it must be set before the final status is asked for.
        m_scriptRunStatus = statusCode;
    }

    /** Get the deployment status of the script execution for this node. 
     * @return The current status code. */
    public int getScriptRunStatus ()
    {
        return (m_scriptRunStatus);
    }

    /** Add a new defining script to the collection.
     * @param The script to add to the collection.
     * @return void */
    public void addDefiningScript (Script newScript)
    {
        // Duplicates and null are accepted; the same script added twice appears twice in
        // iteration.
        m_definingScripts.addElement(newScript);
        return;
    }
    
    /** Remove an existing defining script from the collection.
     * @param The script to remove from the collection.
     * @return void */
    public void removeDefiningScript (Script newScript)
    {
        // Vector.removeElement drops only the first element equal to the argument and does nothing
        // if none matches.
        m_definingScripts.removeElement(newScript);
        return;
    }
    
    /** Get the collection of defining scripts.
     * @return Iterator over the collection of defining scripts. */
    public Iterator getDefiningScripts()
    {
        // The iterator runs over the live Vector, not a copy: adding or removing scripts on the
        // package during iteration makes the fail-fast iterator throw
        // ConcurrentModificationException, while removing through the iterator changes the
        // package's list.
        return (m_definingScripts.listIterator());
    }

    /** Set the defining object that contains the source of this package.
     * @param A null value is meaningless.
     * @return void. */
    public void setDefiningObject (ObjectDefinition newObject)
    {
        // Stored as given; getDefiningObject returns null until this is called.
        m_definingObject = newObject;

        return;
    }

    /** Get the defining object that contains the source of this package.
     * @return Null means it does not exist. */
    public ObjectDefinition getDefiningObject ()
    {
        return (m_definingObject);
    }

    /** Get the last sequence number used for processes within this package.
     * @return int The last (largest) value used.  Zero the first time called. */
    public int getLastProcessSequence ()
    {
        return (m_lastProcessSeq);
    }

    /** Get the next sequence number that can be used for processes within this package.
     * @return int The last (largest) value used + 1.  One the first time called. */
    public int getNextProcessSequence ()
    {
        // Pre-increment stores the new value and returns it. Example: after setProcessSequence(7),
        // the next call returns 8 and getLastProcessSequence then returns 8. At Integer.MAX_VALUE
        // the int wraps to a negative number.
        return (++m_lastProcessSeq);
    }

    /** Set the sequence number for processes in this package.
     * @param The last (largest) value assigned. */
    public void setProcessSequence (int setting)
    {
        // The argument is treated as the last value already used, so the following
        // getNextProcessSequence returns setting + 1.
        m_lastProcessSeq = setting;
    }

    /** Initialize the process sequence value.
     * @return int The last sequence set. */
    public int initProcessSequence ()
    {
        // Resets the counter so the next getNextProcessSequence returns 1; the return value is
        // always 0.
        m_lastProcessSeq = 0;
        return (0);
    }

    /** Get the last sequence number used for applications within this package.
     * @return int The last (largest) value used.  Zero the first time called. */
    public int getLastApplicationSequence ()
    {
        return (m_lastApplicationSeq);
    }

    /** Get the next sequence number that can be used for applications within this package.
     * @return int The last (largest) value used + 1.  One the first time called. */
    public int getNextApplicationSequence ()
    {
        // Works like the process counter but on its own field. Example: after
        // initApplicationSequence(), two calls return 1 and then 2.
        return (++m_lastApplicationSeq);
    }

    /** Set the sequence number for applications in this package.
     * @param The last (largest) value assigned. */
    public void setApplicationSequence (int setting)
    {
        m_lastApplicationSeq = setting;
    }

    /** Initialize the Application sequence value.
     * @return int The last sequence set. */
    public int initApplicationSequence ()
    {
        m_lastApplicationSeq = 0;
        return (0);
    }

    /** Get the last sequence number used for messages within this package.
     * @return int The last (largest) value used.  Zero the first time called. */
    public int getLastMessageSequence ()
    {
        return (m_lastMessageSeq);
    }

    /** Get the next sequence number that can be used for messages within this package.
     * @return int The last (largest) value used + 1.  One the first time called. */
    public int getNextMessageSequence ()
    {
        // Same scheme again: the first call after construction or initMessageSequence returns 1.
        return (++m_lastMessageSeq);
    }

    /** Set the sequence number for messages in this package.
     * @param The last (largest) value assigned. */
    public void setMessageSequence (int setting)
    {
        m_lastMessageSeq = setting;
    }

    /** Initialize the Message sequence value.
     * @return int The last sequence set. */
    public int initMessageSequence ()
    {
        m_lastMessageSeq = 0;
        return (0);
    }

    /** 
     * This is true if the package was marked as a seed package.
     * @return boolean the value of the seed flag.
     */
    public boolean isSeed()
    {
        return (m_seed);
    }

    /** Set a new value for the seed flag.
     * @param setting The new value.
     * @return void */
    public void setSeed(boolean setting)
    {
        m_seed = setting;
    }

    /**
     * Return the script set for this package.
     * @return null means that no script has been set
     */
    public String getScript()
    {
        return (m_script);
    }

    /**
     * Set the script to use with the given package.
     * @param s A null value means that there is no script.
     * @return void
     */
    public void setScript(String s)
    {
        // Stored as given; null means no script and is what getScript returns until this is
        // called.
        m_script = s;
        return;
    }

    /** 
     * Search this elements enumeration children for one with a value equal
     * to a given object. 
     * @param ofClass  The class type to use to perform the key search.
     * @param index A null value returns null.
     * @param tryParent Not used; the parent is never checked.
     * @return PFAElement reference to the element matching key within this parents
     *                    children.
     */
    public PFAElement getFromScope(Class ofClass, Integer index, boolean tryParent) throws PFADeploymentException
    {
        // The tryParent argument is never read in this overload; false is passed to every search,
        // so an Integer lookup never leaves this package.
        PFAElement ret = null;
        
        // Check enumerations
        Iterator _enumTypeChildren = getChildElements(enumerationTypeClass == null ? (enumerationTypeClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAEnumerationType")) : enumerationTypeClass);
        // Enumeration-type children are searched in iteration order, and the first match wins
        // before any other child bag is looked at.
        while (ret == null && _enumTypeChildren.hasNext())
        {
            PFAEnumerationType _enumType = (PFAEnumerationType) _enumTypeChildren.next();
            // Each enumeration type is searched with false, so its search stays within that
            // enumeration type.
            ret = _enumType.getFromScope(ofClass, index, false);
            if (ret != null)
                return(ret);
        }

        // Now try rest of bags - never go to parent since Package is top scope
        ret = super.getFromScope(ofClass, index, false);

        // Null here means neither the enumeration types nor the inherited child bags held a match.
        return(ret);
    }
    
    /** 
     * Search this elements enumeration children for one with a value equal
     * to a given object. 
     * @param ofClass  The class type to use to perform the key search.
     * @param key A null value returns null.
     * @param tryParent If true check parent, otherwise do not check parent
     * @return PFAElement reference to the element matching key within this parents
     *                    children.
     */
    public PFAElement getFromScope(Class ofClass, String key, boolean tryParent) throws PFADeploymentException
    {
        // Same search order as the Integer overload, but here the caller's tryParent flag is
        // passed on to the inherited search.
        PFAElement ret = null;
        
        // Check enumerations
        Iterator _enumTypeChildren = getChildElements(enumerationTypeClass == null ? (enumerationTypeClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAEnumerationType")) : enumerationTypeClass);
        while (ret == null && _enumTypeChildren.hasNext())
        {
            PFAEnumerationType _enumType = (PFAEnumerationType) _enumTypeChildren.next();
            // A match in an enumeration type hides any element with the same key in the other
            // child bags.
            ret = _enumType.getFromScope(ofClass, key, false);
            if (ret != null)
                return(ret);
        }

        // Now try rest of bags
        ret = super.getFromScope(ofClass, key, tryParent);

        // Whether the parent was searched depends on the tryParent value handed to
        // super.getFromScope.
        return(ret);
    }
    
    /**
     * Filled lazily by the two getFromScope overloads, like the static class fields near
     * getChildBags.
     */
    static Class enumerationTypeClass;

    /** Check if this object exists in the repository of this package.
     * @return true If the object was found. */
    public boolean exists() throws PFADeploymentException
    {
        // Always returns false in this class; getFinalStatus uses it to choose 10003.
        return(false);
    }

    /** Load a class by its fully qualified name.
     * @param className The class name.
     * @return The loaded class. */
    static Class loadClass(String className)
    {
        try
        {
            // Uses the caller's class loader through Class.forName; the class is initialised on
            // first load.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // The checked ClassNotFoundException becomes an Error carrying the same message, so
            // callers such as getChildBags need no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
