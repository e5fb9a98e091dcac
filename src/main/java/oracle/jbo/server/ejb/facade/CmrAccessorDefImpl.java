/*
 * Supplies the association accessor for CMR relationships. It reads the CMR accessor method name
 * from the association's XML. When the framework asks for an accessor view object or row set, it
 * returns CmrAccessorViewImpl objects and CMR row set classes that carry that name. Association
 * accessors get a view definition based on the other end's entity, built once, registered under
 * the view object name plus a suffix and found by name afterwards. View link accessors reuse the
 * given view definition and swap its component class only while the view object is created.
 */
package oracle.jbo.server.ejb.facade;

import oracle.jbo.NoDefException;
import oracle.jbo.Row;
import oracle.jbo.mom.xml.DefElementImpl;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.AssociationDefImpl;
import oracle.jbo.server.EntityAssociation;
import oracle.jbo.server.EntityDefImpl;
import oracle.jbo.server.EntityRowSetImpl;
import oracle.jbo.server.RowDef;
import oracle.jbo.server.ViewDefImpl;
import oracle.jbo.server.ViewLinkDefImpl;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.server.ViewRowSetImpl;

/**
 * CmrAccessorDefImpl is the association definition used for the CMR
 * (container-managed relationship) accessors of entity beans.
 */
public class CmrAccessorDefImpl extends AssociationDefImpl {

    /**
     * Cached CmrAccessorViewImpl class, loaded by name the first time either accessor view object
     * factory needs it and reused after that.
     */
    static
    Class cmrAccessorViewImplClass;
    
    static 
    Class classForName(String clsName) {
        // Turns a ClassNotFoundException into a NoClassDefFoundError with the same message, so
        // callers need not handle a checked exception.
        try {
            return Class.forName(clsName);
        }
        catch (ClassNotFoundException ex) {
            throw (java.lang.NoClassDefFoundError)new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }
    
    /**
     * Name of the CMR accessor method on the EJB local object, read from the CmrAccessor XML
     * attribute; it stays null until initFromXML runs, and every accessor view object created
     * afterwards receives it.
     */
    private String mCmrAccessorName;
    /**
     * Appended to the accessor view object name to name its generated view definition, so a voName
     * of Emps gives Emps_CmrAccVO.
     */
    static final String CMR_VO_SUFFIX="_CmrAccVO";
 
    /**
     * Overridden from AssociationDefImpl. Creates the accessor view object for
     * this CMR association, defining and registering its view definition
     * (based on the other association end's entity) when it doesn't exist yet.
     */
    protected ViewObjectImpl createAssociationAccessorVO(ApplicationModuleImpl am, String voName, EntityAssociation ea) {
        ViewDefImpl viewDef = null;
        String cmrAccessorVOFullName = voName + CMR_VO_SUFFIX;
        try {
            // A definition registered by an earlier call is reused; a new one is built only when
            // the lookup throws NoDefException.
            viewDef = (ViewDefImpl)ViewDefImpl.findDefObject(cmrAccessorVOFullName);
        }
        catch (NoDefException nodef) {
            // The accessor returns rows of the other association end, so the view definition is
            // based on the entity that owns that end.
            EntityDefImpl ownerEntity = (EntityDefImpl)getOtherAssociationEnd().getOwner();
            viewDef = new ViewDefImpl(cmrAccessorVOFullName);
            viewDef.setComponentClass(cmrAccessorViewImplClass == null? (cmrAccessorViewImplClass=classForName("oracle.jbo.server.ejb.facade.CmrAccessorViewImpl")) : cmrAccessorViewImplClass);
            // The definition has one entity usage that exposes all of the entity's attributes;
            // resolving and registering it lets later calls with the same voName find it instead
            // of building it again.
            viewDef.addEntityUsage(ownerEntity.getName(), ownerEntity.getFullName(), false );
            viewDef.addAllEntityAttributes(ownerEntity.getName());
            viewDef.resolveDefObject();
            viewDef.registerDefObject();
        }
        // The cast holds because the definition's component class is CmrAccessorViewImpl; the
        // accessor name is copied into the view object, which uses it to find the method to
        // invoke.
        CmrAccessorViewImpl cmrVO = (CmrAccessorViewImpl) am.createViewObject(voName, viewDef.getFullName());
        cmrVO.setCmrAccessorName(mCmrAccessorName);
        
        return cmrVO;
    }
    
    /**
     * Overridden from AssociationDefImpl to support CMR-based associations.
     */
    protected EntityRowSetImpl createAssociationAccessorRS(ViewObjectImpl associationVO, 
                                                           Row attrValuesSource, 
                                                           Object[] varValues) {
        // Parameter values are derived from the source row by getParamValues, and the source row
        // is also passed so the row set can store it as the master row in the finder user data.
        return new CmrAccessorEntRowSet(associationVO, this, 
                                        getParamValues(attrValuesSource,varValues), 
                                        attrValuesSource);
    }
    
    protected void initFromXML(DefElementImpl xmlElem, RowDef parent, int assoc_num) {
        super.initFromXML(xmlElem, parent, assoc_num);
        mCmrAccessorName = xmlElem.readString("CmrAccessor");        
    }

    /**
     * Delegates to the base implementation only when a view link definition
     * is given; returns null otherwise.
     */
    public String getAssociationClause(ViewLinkDefImpl vl, boolean flatten) {
        if (vl != null)
            return super.getAssociationClause(vl, flatten);
        else
            return null;
    }
    
    /**
     * Overridden for CMR associations. Creates the accessor view object with
     * CmrAccessorViewImpl as its component class, restoring the view
     * definition's original component class afterwards.
     */    
    protected ViewObjectImpl createViewLinkAccessorVO(ApplicationModuleImpl am, String voName, 
                                                      ViewDefImpl viewDef, ViewLinkDefImpl vld) {
        // The view definition is shared, so its component class is saved here and put back after
        // creation; only this view object gets CmrAccessorViewImpl as its class.
        Class savedComponentClass = viewDef.getComponentClass();
        viewDef.setComponentClass(cmrAccessorViewImplClass == null? (cmrAccessorViewImplClass=classForName("oracle.jbo.server.ejb.facade.CmrAccessorViewImpl")) : cmrAccessorViewImplClass);
        CmrAccessorViewImpl cmrVOImpl;
        try {
            cmrVOImpl = (CmrAccessorViewImpl)am.createViewObject(voName, viewDef.getFullName());
        }
        finally {
            viewDef.setComponentClass(savedComponentClass);
        }
        cmrVOImpl.setCmrAccessorName(mCmrAccessorName);
        return cmrVOImpl;
    }
    
    /**
     * Creates a row set whose master row is the given row; the row set later hands that row to the
     * view object's finder user data.
     */
    protected ViewRowSetImpl createViewLinkAccessorRS(ViewObjectImpl cmrVO, 
                                                      Row row, Object[] args) {
        // Size-unlimited row set
        CmrAccessorViewRowSet rs = new CmrAccessorViewRowSet(cmrVO, row, false);
        rs.setRangeSize(-1);
        return rs;
    }
    
    /**
     * Package-private so CmrAccessorViewImpl can recover the name from a view link's accessor when
     * none was set on the view object.
     */
    String getCmrAccessorName() {
    	return mCmrAccessorName;
    }
    
    protected String getAssociationVOName(ViewDefImpl owningDef) {
        return super.getAssociationVOName(owningDef);
    }
}
