/*
 * Entity row set for CMR association accessors. It remembers the source row it was created for
 * and, whenever its query collection is initialized, stores that row in the view object's finder
 * user data, where CmrAccessorViewImpl reads it.
 */
package oracle.jbo.server.ejb.facade;

import oracle.jbo.Row;
import oracle.jbo.server.AssociationDefImpl;
import oracle.jbo.server.EntityRowSetImpl;
import oracle.jbo.server.QueryCollection;
import oracle.jbo.server.RowFilter;
import oracle.jbo.server.ViewObjectImpl;

public class CmrAccessorEntRowSet extends EntityRowSetImpl {
    
    private Row mMasterRow;
    
    protected CmrAccessorEntRowSet(ViewObjectImpl voImpl, AssociationDefImpl accessorDef, 
                                Object[] boundValues, Row masterRow) {
        super(voImpl, accessorDef, boundValues);
        mMasterRow = masterRow;
    } 
    
    protected boolean initQueryCollection(boolean findMode, RowFilter rowFilter) {
        boolean res =  super.initQueryCollection(findMode, rowFilter);
        CmrAccessorViewImpl finderVO = (CmrAccessorViewImpl)getViewObject();
        QueryCollection qc = getQueryCollection();
        VOForCmrAccessorUserData userData = (VOForCmrAccessorUserData)finderVO.getFinderUserData(qc);
        // When no user data exists yet, the code calls setFinderUserData with null and reads the
        // data back, expecting an instance to have been created.
        if (userData == null) {
            finderVO.setFinderUserData(qc, null);
            userData = (VOForCmrAccessorUserData)finderVO.getFinderUserData(qc);
        }
        userData.setMasterRow(mMasterRow);
        return res;                                    
    }
}
