/*
 * Finder view object whose rows come from a CMR accessor method on an EJB local object rather than
 * from a query. findFromEJBBean reads the master row that the CMR row sets stored in the finder
 * user data. It recovers the accessor name from a view link if none was set, then calls
 * invokeEJBAccessor, which gets the local object from the master row and invokes the method by
 * reflection. The Method is looked up once, from the class of the first local object, and reused.
 */
package oracle.jbo.server.ejb.facade;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

import oracle.jbo.JboException;
import oracle.jbo.Row;
import oracle.jbo.server.AssociationDefImpl;
import oracle.jbo.server.EntityAssociation;
import oracle.jbo.server.ViewLinkImpl;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.server.ViewRowImpl;
import oracle.jbo.server.ViewRowSetImpl;

public class CmrAccessorViewImpl extends FinderViewImpl {

    private EJBLocalHome mEjbLocalHome;
    
    private String mCmrAccessorName;
    
    /**
     * Resolved on first invocation and never cleared, so changing the accessor name afterwards
     * does not change which method is invoked.
     */
    private Method mCmrAccessorMethod;

    /**
     * Gives access to the EJB Local Home of the Entity Bean underlying the entity this 
     * VO filters. 
     */
    protected EJBLocalHome getEJBLocalHome() {
        return mEjbLocalHome;
    }

    protected void setEJBLocalHome(EJBLocalHome ejbLocalHome) {
        mEjbLocalHome = ejbLocalHome;
    }

    /**
     * Set the CMR accessor method name for this View Object.
     */
    void setCmrAccessorName(String accName) {
        mCmrAccessorName = accName;
    }
    
    /* 
    * Initialize the CMR accessor method that will be used in invokeEJBAccessor.
    */
    void initEJBAccessor(EJBLocalObject eo){
        if (mCmrAccessorMethod == null)
        {
            try {
                // Looks up a public no-argument method with that name; a missing method is
                // rethrown as a JboException.
                mCmrAccessorMethod = eo.getClass().getMethod(mCmrAccessorName);
            }
            catch (NoSuchMethodException ex)
            {
                throw new JboException(ex);
            }
        }
    }
    
    /**
     * Invokes the CMR accessor method on the specified row. If the specified 
     * row is an EntityFacadeImpl, or a view row whose first entity is one, the
     * EJB local object is taken from it and the accessor is invoked on it
     * using reflection. Returns null if there is no EJB local object.
     */
    protected Object invokeEJBAccessor(Row row) {
        EJBLocalObject eo = null;
        
        if (row instanceof EntityFacadeImpl) {
            EntityFacadeImpl _row = (EntityFacadeImpl)row;
            eo = _row.getEJBLocalObject();
        }
        
        else if (row instanceof ViewRowImpl) {
            ViewRowImpl _row = (ViewRowImpl)row;
            // The cast requires the view row's first entity to be an EntityFacadeImpl.
            EntityFacadeImpl entFacade = (EntityFacadeImpl)_row.getEntity(0);
            eo = entFacade.getEJBLocalObject();
        }
        
        // Rows of any other type, and facades without a local object, give null, which
        // findFromEJBBean passes on as a null collection.
        if (eo == null)
            return null;
        
        // lazy initialization
        initEJBAccessor(eo);    

        Object res = null;
        try {
            res = mCmrAccessorMethod.invoke(eo);
        } catch (InvocationTargetException ex) {
            // An exception thrown by the accessor itself is unwrapped, so the JboException carries
            // the bean's own exception; other reflection failures are wrapped as they are.
            throw new JboException(ex.getTargetException());
        } catch (Exception ex) {
            throw new JboException(ex);
        }
        
        return res;
    }
    
    /**
     * Invokes the CMR accessor on the master row held in the finder user data
     * and returns the result as a collection; a single result is wrapped in a
     * one-element list.
     */
    protected Collection findFromEJBBean(Object queryCriteriaKey, 
                                         Object[] bindParamValues, 
                                         int rsCount) {

        // Holds the master row that the CMR row set stored for this query collection.
        VOForCmrAccessorUserData vcau = (VOForCmrAccessorUserData)getFinderUserData(queryCriteriaKey);
        
        // If no accessor name was set, take it from the accessor definition of
        // the view link for which this view object is the destination.
        if (mCmrAccessorName == null) {
            AssociationDefImpl cmrAccDef = null;
            // Scans every view link this view object takes part in; if several have it as
            // destination, the last match decides the accessor.
            for (int i=0; i<mAssocRefs.size(); i++) {
                ViewLinkImpl vl = (ViewLinkImpl)mAssocRefs.get(i);
                if (vl.getDestination() == this) {
                    cmrAccDef = (AssociationDefImpl)vl.getSourceAccessor();
                    // With no source accessor on the link, the code picks from the entity
                    // association's accessor pair: index 1 when this view object is also the
                    // link's source, index 0 otherwise.
                    if (cmrAccDef == null) {
                        EntityAssociation ea = vl.getViewLinkDef().getEntityAssociation();
                        AssociationDefImpl[] accs = ea.getAccessors();
                        // both accessors of the VL should be CmrAccessorDefImpl's
                        if (this == vl.getSource())
                            cmrAccDef =  accs[1];
                        else 
                            cmrAccDef =  accs[0];
                    }
                }
            }
            // The cast requires a CmrAccessorDefImpl; if no link matched, the name stays null and
            // the lookup is tried again on the next call.
            if (cmrAccDef != null) {
                setCmrAccessorName(((CmrAccessorDefImpl)cmrAccDef).getCmrAccessorName());
            }
        }
        
        Object res = invokeEJBAccessor(vcau.getMasterRow());
        
        // Null passes through unchanged, so callers can receive a null collection.
        if (res != null && ! (res instanceof Collection) ) {
            ArrayList list = new ArrayList(1);
            list.add(res);
            res = list;
        }
        return (Collection)res;
    }

    /**
     * Creates the finder user data that carries the master row.
     */
    protected VOForEntityBeanUserData createFinderUserData() {
        // Both CMR row set classes cast the user data to VOForCmrAccessorUserData, so this
        // override must return that type.
        return new VOForCmrAccessorUserData();
    }
    
    
    /**
     * Overridden to provide a CMR RowSet.
     */
    public ViewRowSetImpl getDefaultRowSet() {
        // Checked again under the view object's sync lock, so concurrent callers end up with the
        // same default row set.
        if (mViewRowSet == null) {
            synchronized (getSyncLock()) {
                if (mViewRowSet == null){
                    
                    // No master row is given, so the row set finds one from its master row set
                    // iterators when it first needs it.
                    CmrAccessorViewRowSet cmrRowSet = new CmrAccessorViewRowSet(this, null, true);
                    cmrRowSet.setRangeSize(-1); // unlimited range size
                    mViewRowSet = cmrRowSet;
                }
            }
        }
        return mViewRowSet;  
    }
}
