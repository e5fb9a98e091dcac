/*
 * View row set for CMR accessor view objects. It tracks a master row and stores it in the finder
 * user data of its query collection whenever that collection is initialized. The master row is
 * either given at creation or found again from the first master row set on each lookup. When the
 * base class gives no parameters and no master rows are passed, the master row's key values serve
 * as parameters.
 */
package oracle.jbo.server.ejb.facade;

import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.RowSetIterator;
import oracle.jbo.server.QueryCollection;
import oracle.jbo.server.RowFilter;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.server.ViewRowSetImpl;
import oracle.jbo.server.ViewRowSetIteratorImpl;

public class CmrAccessorViewRowSet extends ViewRowSetImpl {
    
    private Row mMasterRow;
    private boolean mMasterRowGiven;
    
    protected CmrAccessorViewRowSet(ViewObjectImpl voImpl, Row mRow, boolean seedDef) {
        super(voImpl, voImpl.getName(), null);
        // keep track of the master row.
        mMasterRow = mRow;
        mMasterRowGiven = mRow != null;
    }
    
    protected boolean initQueryCollection(boolean findMode, RowFilter rowFilter) {
        // Find mode is always passed to the base class as false, whatever the caller asked for.
        boolean res = super.initQueryCollection(false, rowFilter);
        CmrAccessorViewImpl finderVO = (CmrAccessorViewImpl)getViewObject();
        QueryCollection qc = getQueryCollection();
        VOForCmrAccessorUserData userData = (VOForCmrAccessorUserData)finderVO.getFinderUserData(qc);
        // When no user data exists yet, the code calls setFinderUserData with null and reads the
        // data back, expecting an instance to have been created.
        if (userData == null) {
            finderVO.setFinderUserData(qc, null);
            userData = (VOForCmrAccessorUserData)finderVO.getFinderUserData(qc);
        }
        
        // Uses getMasterRow rather than the field, so a row set created without a master row
        // resolves one here.
        userData.setMasterRow(getMasterRow());
        return res;
    }
    
    /**
     * Returns the master row either from the one passed when the row set
     * is created or, if none was passed at creation, from the current
     * row of the first master row set; if that has no current row, the master
     * row set is executed if needed and its first row is used.
     */
    Row getMasterRow() {
        if (!mMasterRowGiven) {
            RowSetIterator[] masters = getMasterRowSetIterators();
            if (masters.length > 0) {
                ViewRowSetImpl masterRS = null;
                // The first master may be an iterator, a row set or a view object, and each case
                // is reduced to a row set.
                if (masters[0] instanceof ViewRowSetIteratorImpl) {
                    masterRS = ((ViewRowSetIteratorImpl)masters[0]).getRowSetImpl();
                }
                else if (masters[0] instanceof ViewRowSetImpl) {
                    masterRS = (ViewRowSetImpl)masters[0];
                }
                else if (masters[0] instanceof ViewObjectImpl) {
                    masterRS = (ViewRowSetImpl)((ViewObjectImpl)masters[0]).getDefaultRowSet();
                }
                // The master's current row is preferred; if there is none, an unexecuted master is
                // executed and its first row is taken, which is null for an empty master. A found
                // row is cached until the next lookup, which rechecks the master's current row.
                mMasterRow = masterRS.getCurrentRow();
                if (mMasterRow == null) {
                    if (!masterRS.isExecuted())
                        masterRS.execute(false, false);
                    mMasterRow = masterRS.first();
                }
            }
        }
        return mMasterRow;
    }

    /**
     * if rowSet parameters aren't set, use the master row's key as parameters.
     */        
    public Object[] getParameters(boolean locked, Row[] masterRows) {
        Object[] params = super.getParameters(locked,masterRows);
        // Reads only the field, so key values are used only after a master row was passed in or
        // cached by getMasterRow; a master row with key (10) gives the parameters {10}.
        if (params == null && (masterRows == null || masterRows.length == 0) && mMasterRow != null) {
            Key key = mMasterRow.getKey();
            return key != null ? key.getKeyValues() : null;
        }
        return params;
    }
}
