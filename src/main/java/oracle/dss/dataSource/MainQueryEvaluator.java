/*
 * Evaluates the main query and keeps a set of total evaluators in step with it. Each operation
 * (swap, pivot, swapEdges, addSelection, cleanUp, rollback, setAlwaysRebuild) runs on the main
 * evaluator first and then on the totals. Most of them reach the totals only when totals are
 * enabled on the query and any exist. After a cube is created or updated, _doTotals refreshes the
 * total evaluators and hands their cursors to the main cursor. The cursor class chosen in
 * getNewCubeCursor must match that step, because _doTotals casts it to MainWithTotalCubeCursor
 * under the same condition.
 */
package oracle.dss.dataSource;

import java.util.BitSet;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import oracle.dss.dataSource.common.CloneException;
import oracle.dss.dataSource.common.CubeCursor;
import oracle.dss.dataSource.common.CursorInterfaceImpl;
import oracle.dss.dataSource.common.InvalidMetadataException;
import oracle.dss.dataSource.common.MainCubeCursor;
import oracle.dss.dataSource.common.MainWithTotalCubeCursor;
import oracle.dss.dataSource.common.MapSupport;
import oracle.dss.dataSource.common.OLAPTransactionException;
import oracle.dss.dataSource.common.QueryException;
import oracle.dss.dataSource.common.QueryState;
import oracle.dss.metadataManager.common.MetadataManagerException;
import oracle.dss.selection.OlapQDR;
import oracle.dss.selection.OlapQDRMember;
import oracle.dss.selection.Selection;
import oracle.dss.selection.SelectionException;
import oracle.dss.selection.step.DrillStep;
import oracle.dss.selection.step.InvalidStepArgException;
import oracle.dss.selection.step.Step;

/**
  * The QueryEvaluator is the entity responsible for
  * evaluating an entire query, as constructed by the
  * selection clauses and the multistep.
  * <P>
  * The MainQueryEvaluator also manages the total
  * evaluators that handle the calculation of totals.
  */

public class MainQueryEvaluator extends QueryEvaluator
{

  public MainQueryEvaluator(QueryServer query,
                               QueryState queryState,
                               int   queryDims[],
                               MapSupport support)
  {
    super(query, queryState, queryDims, support, "Main");

    // The total evaluators are created once per main evaluator, and the other methods assume this
    // field is set.
    m_totalEvaluators =  new TotalEvaluators(query);
  }

  // for repairing QDR isLevel flag in QDRMember which is loaded from dtd, it's missing.
  public boolean repairMissingLevelInfo() throws QueryException
  {
    // Each overload builds a new UniqueMigrator bound to this evaluator, so no migrator state
    // carries over from one call to the next.
    UniqueMigrator fixer = new UniqueMigrator(this);

    return fixer.repairMissingLevelInfo();
  }

  public Selection repairMissingLevelInfo(Selection selection) throws QueryException
  {
    UniqueMigrator fixer = new UniqueMigrator(this);

    return fixer.repairMissingLevelInfo(selection);
  }

  public Step repairMissingLevelInfo(Step stepOut) throws QueryException
  {
    UniqueMigrator fixer = new UniqueMigrator(this);

    return fixer.repairMissingLevelInfo(stepOut);
  }

  public void cleanUp(boolean saveState) throws OLAPTransactionException
  {
    super.cleanUp(saveState);
    // The main evaluator is cleaned first, then every total evaluator, whether or not totals are
    // enabled.
    m_totalEvaluators.cleanUp();
  }

 /**
  * Get a CubeCursor configured to this query.
  * <P>
  * @return The cube cursor.
  */
  public CubeCursor getNewCubeCursor() throws QueryException
  {
    CubeCursor cursor = null;
    // This must test the same condition as _doTotals, which casts the cursor to
    // MainWithTotalCubeCursor whenever totals are enabled and present.
    if (m_query.m_totalsEnabled && m_totalEvaluators.anyTotals())   
      cursor = new MainWithTotalCubeCursor(isEvaluateCursor(),
                                           m_query.getCurrentPage(),
                                           getPropertySupport().getCurrentQDRPage(),
                                           m_query.getQueryManager());
    else
      cursor = new MainCubeCursor(isEvaluateCursor(),
                                  m_query.getCurrentPage(),
                                  getPropertySupport().getCurrentQDRPage(),
                                  m_query.getQueryManager());
    // Unique value mode is turned on only outside local mode, and only for cursors whose interface
    // is a CursorInterfaceImpl.
    if (cursor.getCursorInterface() instanceof CursorInterfaceImpl)
      ((CursorInterfaceImpl)cursor.getCursorInterface()).setUniqueValueMode(!isLocalMode(), m_sourceManager.getNewMetadataProvider());
    return cursor;
  }

  private boolean anySuppression()
  {
    // Any non-zero entry counts as suppression; for example {0,0,2} returns true, while a null or
    // all-zero array returns false.
    int[] st = getSuppressionState();
    if ( st != null )
    {
      for ( int i=0; i<st.length; i++ )
      {
        if ( st[i] != 0 )
          return true;
      }
      return false;
    }
    else
      return false;
  }

  // True if any selection has an asymmetric drill whose parent QDRs
  // contain a measure member of type 0.
  private boolean hasAsymMeasureDrillDown() throws InvalidMetadataException
  {
    // Null selections, drills, parent QDR lists, QDRs and members are skipped, and the first
    // matching measure member ends the search.
    Iterator selections = getSelections().iterator();
    while ( selections.hasNext() )
    {
      Selection selection = (Selection)selections.next();
      DrillStep drill = selection != null ? selection.getDrillStep() : null;
      if ( drill != null  && drill.hasAsymmetricDrill() )
      {
        Vector qdrs = drill.getParentQDRs();
        if ( qdrs != null )
        {
          for ( Enumeration enu = qdrs.elements(); enu.hasMoreElements(); )
          {
            OlapQDR qdr = (OlapQDR)enu.nextElement();
            if ( qdr != null )
            {
              for ( Enumeration dimEnu = qdr.getDimensions(); dimEnu.hasMoreElements(); )
              {
                String dim = (String)dimEnu.nextElement();
                OlapQDRMember member = (OlapQDRMember)qdr.getDimMember(dim);
                if ( member != null && member.getType() == 0 && getQuery().isMeasure(dim) )
                  return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
    * Create the cube and its cursor, then update the totals.
    *
    * @param requestMask The request mask.
    * @param args The request arguments.
    */
  public int createCubeAndCursor(BitSet requestMask, Object args) throws MetadataManagerException, QueryException,SelectionException, InvalidStepArgException
  {
    int cellCount=super.createCubeAndCursor(requestMask, args);

    // A new cube never waits for the totals and passes no selections, multistep or mask to them.
    _doTotals(false, null, null, null);
    return cellCount;
  }

  /**
    * Update the multidimensional cube to include data from the curently
    * specified multistep(s).
    */
  public int updateCube(Selection[] selections, Object multi, BitSet requestMask, Object args) throws SelectionException,MetadataManagerException,InvalidStepArgException, QueryException
  {
    int cellCount=super.updateCube(selections, multi, requestMask, args);
    // Totals are refreshed unless the main update returned -2 or less, and bit 13 of the request
    // mask decides whether to wait for them.
    if(cellCount>-2)
    {
      _doTotals(requestMask.get(13), selections, multi, requestMask);
    }
    return cellCount;
  }

  /**
    * Passes the requests up to the Main swapper, then passes the
    * same edge values to any total evaluators.
    *
    * @param newEdge The destination edge number.
    * @param newTupleInEdge The destination key tuple in the edge.
    * @param outEdge The source edge.
    * @param outTupleInEdge The source key tuple in the edge.
    */
  public void swap(int newEdge,int newTupleInEdge,
                   int outEdge,int outTupleInEdge) throws QueryException
  {
    // First things first ...
    super.swap(newEdge, newTupleInEdge, outEdge, outTupleInEdge);

    // The main swap always happens; the totals follow only when enabled and present.
    if (m_query.m_totalsEnabled && m_totalEvaluators.anyTotals())
      m_totalEvaluators.swap(newEdge, newTupleInEdge, outEdge, outTupleInEdge);
  }

  /**
    * Mark the bad edges in the totals evaluators.
    *
    * @param badEdges Array of bad edges.
    */
  public void markBadEdges(int badEdges[])
  {
    // Only the total evaluators are marked; the main evaluator's edges are not touched by this
    // method.
    if (m_query.m_totalsEnabled && m_totalEvaluators.anyTotals())
      m_totalEvaluators.markBadEdges(badEdges);
  }

  /**
    * Swap two edges in the main and then make sure we do the same
    * for all of the total queries.
    *
    * @param edge1 The first edge to be swapped.
    * @param edge2 The second edge to be swapped.
    */
  public boolean swapEdges(int edge1,int edge2) throws QueryException
  {
    boolean status = super.swapEdges(edge1, edge2);
    // The main swap is kept even when a total evaluator fails; the failure only turns the returned
    // status false.
    if (m_query.m_totalsEnabled && m_totalEvaluators.anyTotals() && !m_totalEvaluators.swapEdges(edge1,edge2))
      status = false;
    return status;
  }

  /**
   * Pivot in the main and then in the totals evaluators.
   * 
   */
  public boolean pivot(int edge, int key, int key1, int maxKeyInEdge, boolean setDirtyFlag) throws QueryException
  {
    boolean status = super.pivot(edge, key, key1, maxKeyInEdge, setDirtyFlag);
    // As with swapEdges, the main pivot stands and a failed totals pivot only makes the result
    // false.
    if (m_query.m_totalsEnabled && m_totalEvaluators.anyTotals() && !m_totalEvaluators.pivot(edge, key, key1, maxKeyInEdge, setDirtyFlag))
      status = false;
    return status;
  }

  /**
    * Add a selection to the selection manager, then pass the same selection
    * down into the totals query evaluator(s).
    *
    * @param sel The Selection to be added.
    * @param internal True if we should be insert a shallow copy.
    * @param QueryName The String names passed on with the selection.
    * @param init Initialize the selection after adding.
    */
  public boolean addSelection(Selection sel, boolean internal, String[] QueryName, boolean init) throws MetadataManagerException, QueryException
  {
    boolean result=super.addSelection(sel, internal, QueryName, init);
    // The totals get the same selection and flags, but only the main evaluator's result is
    // returned.
    if (m_query.m_totalsEnabled && m_totalEvaluators.anyTotals())
      m_totalEvaluators.addSelection(sel, internal, QueryName, init);
    return result;
  }

  /*
   * _doTotals updates the totals cube cursors, but only when totals
   * are present in the query.
   */
  private void _doTotals(boolean doWait, Selection[] basesel, Object m, BitSet params) throws InvalidStepArgException, SelectionException, QueryException,MetadataManagerException
  {
    if(m_query.m_totalsEnabled && m_totalEvaluators.anyTotals())
    {
      // When TotalQueryEvaluator.ALLOW_UPDATES is false, the totals are never waited on, whatever
      // the caller asked for.
      if(!TotalQueryEvaluator.ALLOW_UPDATES)
        doWait=false;

      // The totals are updated before their cursors are fetched, so the main cursor receives
      // cursors that match the current query.
      m_totalEvaluators.update(doWait);

      ((MainWithTotalCubeCursor)getCubeCursor()).
          setTotalCursors(m_totalEvaluators.getTotalCubeCursors(isSelfCalcTotal(), doWait, basesel, m, params));
    }
  }

  /*
   * Decides whether the totals are calculated by the cube cursor
   * rather than by the engine.
   */
  private boolean isSelfCalcTotal() throws InvalidMetadataException
  {
    // The cube cursor calculates totals itself when an asymmetric drill has a measure member of
    // type 0 in its parent QDRs, when any suppression or tuples are present, or when the query
    // asks for it; otherwise the engine does.
    if(hasAsymMeasureDrillDown())
      return true;
    if(anySuppression() || anyTuples()|| m_query.isSelfCalcTotals())
      return true;
    return false;
  }

  /**
   * override it to roll back totals evaluators' transactionManager
   */
  public boolean rollbackTransaction() throws OLAPTransactionException
  {
    boolean isRolledBack = false;
    // The main transaction is rolled back only when its manager says it should, but the total
    // evaluators are rolled back in every case, and the return value reflects only the main
    // rollback.
    if (m_transactionManager.shouldRollback())
    {
      m_transactionManager.rollback();
      isRolledBack = true;
    }
    if(m_totalEvaluators!=null)
      m_totalEvaluators.rollbackTransaction();
    return isRolledBack;
  }

  public void setAlwaysRebuild(boolean alwaysRebuild)
  {
    super.setAlwaysRebuild(alwaysRebuild);
    // The same flag is passed to every total evaluator so the main and total cubes are rebuilt
    // under the same rule.
    if(m_totalEvaluators!=null)
      m_totalEvaluators.setAlwaysRebuild(alwaysRebuild);
  }

  /**
    * @return The reference count, including the totals evaluators.
    */
  protected int getCMReference()
  {
    // The main evaluator's count and the sum over all total evaluators are added together.
    return getTotalCMReference() + super.getCMReference();
  }


  protected int getTotalCMReference()
  {
    int count = 0;
    for (Enumeration enu = m_totalEvaluators.elements(); enu.hasMoreElements();)
    {
      TotalQueryEvaluator qeval = (TotalQueryEvaluator)enu.nextElement();
      // Null entries in the total evaluators are skipped and add nothing to the count.
      if (qeval != null)
        count += qeval.getCMReference();
    }
    return count;
  }

  protected TotalEvaluators m_totalEvaluators;

  public boolean getCloseInvalid()
  {
    // The query counts as close-invalid if either the main evaluator or any part of the totals
    // reports it.
    return super.getCloseInvalid() || m_totalEvaluators.getCloseInvalid();
  }

  protected void saveValidation(BitSet requestMask) throws CloneException
  {
    // The query state is stored in the validator unless bit 5 of the request mask is set.
    if ( !requestMask.get(5) )
      m_query.m_validator.storeState(m_query._getQueryState());
  }

}
