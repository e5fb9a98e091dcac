/*
 * Builds the final query Source from a foreground ListTemplate, optionally applying a drill step
 * to it. Every setter reads the current FinalTemplateState, changes one field and passes the same
 * object back through setCurrentState. FinalTemplateGenerator turns that state into the result
 * Source. FinalTemplateCumulativeGenerator always answers the void source. With the state the
 * constructor sets up (no drill step, distinct on), the generated result is just the foreground
 * source made distinct.
 */
package oracle.dss.dataSource;

import java.text.MessageFormat;

import oracle.dss.dataSource.common.IllegalArgException;
import oracle.dss.dataSource.common.InvalidMetadataException;
import oracle.dss.dataSource.common.OLAPException;
import oracle.dss.dataSource.common.QueryRuntimeException;
import oracle.dss.dataSource.stepEvaluator.StepEvaluator;
import oracle.dss.selection.SortSpec;
import oracle.dss.selection.step.DrillStep;
import oracle.olapi.data.source.DataProvider;
import oracle.olapi.data.source.Source;
import oracle.olapi.transaction.metadataStateManager.MetadataState;

/**
  * The FinalTemplate generates the final source for the current query
  * state, which is represented in the FinalTemplateState.  When a drill
  * step is set, the drill is applied to the foreground ListTemplate.
  * <P>
  * The FinalTemplate is implemented on top of the DualSourceTemplate.
  */
public class FinalTemplate extends DualSourceTemplate
{
  /**
    * Construct the FinalTemplate with the current metadata, query,
    * foreground ListTemplate and the reference to the data provider.
    */
  public FinalTemplate(Source base, ListTemplate lt, QueryServer query, QueryEvaluator eval, DataProvider dataProvider)
  {
    // The initial state has no drill step, sort spec, discriminator or remove list, with
    // hierDrill, oneStep and needDistinct true and drillUsingCumulative false, so no drill is
    // applied until setDrillStep gives a non-empty step.
    super(new FinalTemplateGenerator(dataProvider),
          new FinalTemplateCumulativeGenerator(dataProvider),
          new FinalTemplateState(base, lt, query, null, null, true, null, true, false, true, eval, null),
          dataProvider);
    // Kept in its own field beside the copy handed to the superclass constructor.
    _dataProvider = dataProvider;
  }

  /**
   * Return current base source.
   */
  public Source getBase()
  {
    // The state is always a FinalTemplateState because the constructor installs one and clone
    // produces another of the same class, so the cast holds.
    FinalTemplateState ftstate=(FinalTemplateState)getCurrentState();
    return ftstate.base;
  }

  /**
    * Return current query.
    */
  public QueryServer getQuery()
  {
    FinalTemplateState ftstate=(FinalTemplateState)getCurrentState();
    return ftstate.query;
  }

  /**
    * Set current sort specification.
    */
  public void setSortSpecification(SortSpec ss)
  {
    FinalTemplateState ftstate=(FinalTemplateState)getCurrentState();
    // A null SortSpec is stored as given and passed on to Driller.drill unchanged.
    ftstate.sortSpec=ss;
    setCurrentState(ftstate);
  }

  /**
    * Set current query foreground ListTemplate.
    */
  public void setListTemplate(ListTemplate lt)
  {
    FinalTemplateState ftstate=(FinalTemplateState)getCurrentState();
    // The generator reads both getSource and getCumulativeSource from this template, and the first
    // multistep's base when the drill dimension has a universe, so it must not be null once
    // generation starts.
    ftstate.lt=lt;
    setCurrentState(ftstate);
  }

  public ListTemplate getListTemplate()
  {
    FinalTemplateState ftstate=(FinalTemplateState)getCurrentState();
    return ftstate.lt;
  }

  public void setDrillStep(DrillStep dstep)
  {
    FinalTemplateState ftstate=(FinalTemplateState)getCurrentState();
    // A null or empty step makes generateSource skip drilling and return the foreground source
    // alone.
    ftstate.dstep=dstep;
    setCurrentState(ftstate);
  }

  public void setDrillUsingCumulative(boolean drillUsingCumulative)
  {
    FinalTemplateState ftstate=(FinalTemplateState)getCurrentState();
    // When true, the cumulative (grand total) source becomes the drill discriminator, unless a
    // remove list replaces it.
    ftstate.drillUsingCumulative=drillUsingCumulative;
    setCurrentState(ftstate);
  }

  public void setNeedDistinct(boolean needDistinct)
  {
    FinalTemplateState ftstate=(FinalTemplateState)getCurrentState();
    // Decides whether both the foreground and cumulative sources are passed through distinct()
    // before use.
    ftstate.needDistinct=needDistinct;
    setCurrentState(ftstate);
  }

    /**
      * Set to true if we will be doing hierarchy drills.
      *
      * @param hierDrill true if we are doing hierarchy drills.
      */
    public void setHierDrill(boolean hierDrill)
    {
      FinalTemplateState ftstate=(FinalTemplateState)getCurrentState();
      // Chooses how the hierarchy Source is looked up: an aliased hierarchy by dimension and
      // hierarchy when true, or a plain lookup by the hierarchy ID when false.
      ftstate.hierDrill=hierDrill;
      setCurrentState(ftstate);
    }

  /**
    * This is a two dimensional array which will specify an array of values
    * that should be removed to avoid double totalling when doing hierarchy
    * drills.  This param is only used for hierarchy drills, and each value
    * should be valid within the hierarchy specified in the DrillStep otherwise
    * runtime errors will occur.
    *
    * removeList[0] == the array of values to remove
    * removeList[1] == the array of level id's associated to the values to remove.
    *
    * @param removeList the array of removable values.
    */
  public void setRemoveList(String[][] removeList)
  {
    FinalTemplateState ftstate=(FinalTemplateState)getCurrentState();
    // The array is stored without copying, so later changes made by the caller to its rows are
    // seen at generation time.
    ftstate.removeList=removeList;
    setCurrentState(ftstate);
  }

  private DataProvider _dataProvider;

  //=======================================================================
  /**
    * FinalTemplateState is the state representation of the FinalTemplate.
    * It also specifies the rules for cloning.
    */
  static protected class FinalTemplateState implements MetadataState
  {
    /**
     * Arguments map one to one onto the public fields, in the order clone passes them back.
     */
    public FinalTemplateState(Source base, ListTemplate lt,
                              QueryServer query,
                              DrillStep dstep,
                              SortSpec sortSpec,
                              boolean hierDrill,
                              Source discriminator,
                              boolean oneStep,
                              boolean drillUsingCumulative,
                              boolean needDistinct,
                              QueryEvaluator eval,
                              String[][] removeList)
    {
      this.base=base;
      this.lt=lt;
      this.query=query;
      this.dstep=dstep;
      this.sortSpec=sortSpec;
      this.hierDrill=hierDrill;
      this.discriminator=discriminator;
      this.oneStep=oneStep;
      this.drillUsingCumulative=drillUsingCumulative;
      this.needDistinct=needDistinct;
      this.eval=eval;
      this.removeList=removeList;
    }

    /** The base data source. */
    public Source base;

    /** The ListTemplate. */
    public ListTemplate lt;

    /** The Query. */
    public QueryServer query;

    /** The DrillStep (can be null). */
    public DrillStep dstep;

    /** The current sort specification. */
    public SortSpec sortSpec;

    /** Bool to indicate if we do a hierarchy drill. */
    public boolean hierDrill;

    /** The discriminator.*/
    public Source discriminator;

    /** Bool to indicate if we do a one way drill. */
    public boolean oneStep;

    /** Bool to indicate if we do drill using cumulative.*/
    public boolean drillUsingCumulative;

    /** Bool to indicate if the sources must be made distinct. */
    public boolean needDistinct = true;

    /** The evaluator handle. */
    public QueryEvaluator eval;

    /** Hierarchy drill removal list */
    public String[][] removeList;

    /**
      * Clone the existing state to a new state, so that we can combine
      * it with the selection clauses without destroying the old state.
      */
    public Object clone()
    {
      // A shallow copy: the Sources, templates, evaluator and remove list array are shared with
      // the original, and only the field references are new.
      return new FinalTemplateState(base, lt, query, dstep, sortSpec, hierDrill, discriminator, oneStep, drillUsingCumulative,
                                    needDistinct, eval, removeList);
    }
  }

  //=======================================================================
  /**
    * FinalTemplateGenerator is responsible for generating the source handles
    * which will eventually be dispatched.
    */
  protected static class FinalTemplateGenerator extends BaseTemplateGenerator
  {
    /** Constructor using data provider. */
    public FinalTemplateGenerator(DataProvider dataProvider)
    {
      super(dataProvider);
    }

    public Source generateSource(MetadataState state)
    {
      // The state must be a FinalTemplateState, and its lt must be set, since its sources are read
      // at once.
      FinalTemplateState fstate=(FinalTemplateState)state;
      ListTemplate lt=fstate.lt;

      Source result=null;
      Source tmpGrandTotal=null;
      Source foregroundSource,grandTotals;
      foregroundSource = lt.getSource();
      grandTotals = lt.getCumulativeSource();
      // needDistinct is applied before any drill, so Driller.drill and the no-drill path both
      // receive the distinct sources.
      if (((FinalTemplateState)state).needDistinct)
      {
        foregroundSource = foregroundSource.distinct();
        grandTotals = grandTotals.distinct();
      }
      boolean usingMulti=true;

      // Drilling runs only for a non-null, non-empty step; otherwise control falls to the else
      // branch at the end.
      if(fstate.dstep!=null && !fstate.dstep.isEmpty())
      {
        try
        {
          Source fullHier=null;
          Source uvSource = null;
          // When the query has a universe for the drill dimension, the base of the first multistep
          // is used as the universe source, and it takes priority over the full hierarchy when
          // remove values are applied.
          if(fstate.query.hasUniverse(fstate.dstep.getDimension()))
          {
            uvSource=lt.getMultiStep(0).getBase();
          }
          try
          {
            if(fstate.hierDrill)
            {
              fullHier=
                  fstate.eval.getSourceManager().getAliasedHierarchy(fstate.dstep.getDimension(),fstate.dstep.getHierarchy());
            }
            else
            {
              fullHier=
                  fstate.eval.getSourceManager().getSourceByID(fstate.dstep.getHierarchy());
            }
          }
          catch(Exception ex)
          {
            // Any failure in looking up the hierarchy is reported as a metadata error built on
            // InvalidHierarchyException, with the hierarchy ID put into the localized message.
            throw new MetadataRuntimeException(fstate.query,
                MessageFormat.format(fstate.query.getResourceString("Invalid hierarchy specified"),new String[] { fstate.dstep.getHierarchy() }),
                Class.forName("oracle.dss.dataSource.common.InvalidHierarchyException"),
                fstate.dstep.getHierarchy(), fstate.dstep,null,null,ex);
          }

          Source disc=null;
          if(fstate.drillUsingCumulative)
          {
            disc=grandTotals;
          }

          // Row 0 of removeList holds the values and row 1 their level IDs; either row is read
          // only if the array is long enough.
          String[] removeVals = null;
          if(fstate.removeList!=null && fstate.removeList.length>0)
            removeVals=fstate.removeList[0];

          String[] nojavadoc = null;
          if(fstate.removeList!=null && fstate.removeList.length>1)
            nojavadoc = fstate.removeList[1];

          if(removeVals!=null)
          {
            // An empty value row clears the discriminator, even when drillUsingCumulative set it
            // to the grand totals.
            if(removeVals.length==0)
            {
              disc=null;
            }
            else
            {
              if(!fstate.eval.isLocalMode() )                {
                // Outside local mode every value needs a level ID, so the two rows must be the
                // same length. For example, values {"A","B"} with level IDs {"L1"} throw here,
                // while {"L1","L2"} passes on to the unique value mapping.
                if(nojavadoc==null || nojavadoc.length!=removeVals.length)
                {
                  throw new LocalStepRuntimeException(fstate.eval.getQuery(),
                                                      MessageFormat.format(fstate.eval.getQuery().getQueryManager().getResourceString("A Selection step could not be processed because it may be missing level information."),
                                                          new String[] {Class.forName("oracle.dss.selection.step.DrillStep").getName(),fstate.dstep.getDimension() }),null);
                }
                // map the values and their level ids to unique values
                try
                {
                  removeVals =
                      fstate.eval.getSourceManager().getUniqueValues(fstate.dstep.getDimension(),
                                                                     fstate.dstep.getHierarchy(),
                                                                     nojavadoc, removeVals);
                }
                catch (OLAPException ex)
                {
                  throw new QueryRuntimeException(ex.getMessage(), ex);
                }
              }
              // The discriminator becomes the universe source, or the full hierarchy when there is
              // none, minus the remove values turned into a list Source. This replaces any
              // cumulative discriminator chosen above.
              disc=(uvSource!=null?(Source)uvSource:(Source)fullHier).removeValues(getDataProvider().createListSource(removeVals));
            }
          }
          // The ancestors and parent relation sources are built from the same full hierarchy the
          // drill uses, so all three describe one hierarchy.
          Source ancestorsRelationSrc =
              StepEvaluator.StepEvaluatorState.getAncestorsRelationSource(fstate.dstep.getDimension(),
                                                                          fstate.dstep.getHierarchy(), fstate.query, fstate.eval, fullHier,
                                                                          fstate.dstep);
          Source parentRelationSrc =
              StepEvaluator.StepEvaluatorState.getParentRelationSource(fstate.dstep, fstate.query, fstate.eval, fullHier);
          result =Driller.drill(fstate.dstep,
                                fstate.hierDrill,
                                foregroundSource,
                                disc,
                                tmpGrandTotal,
                                usingMulti,
                                fullHier,
                                uvSource, parentRelationSrc,
                                ancestorsRelationSrc, getDataProvider(),
                                fstate.base,
                                fstate.query,
                                fstate.eval,
                                fstate.sortSpec);
          // usingMulti is set to true at the start of the method, so the drilled result is
          // returned here as is.
          if(usingMulti)
            return result;

          result=result.join(tmpGrandTotal);
          return result;
        }
        catch(IllegalArgException ex)
        {
          // An illegal argument from the drill is reported as an invalid dimension, with the
          // step's dimension put into the message.
          Class exceptionClass;
          try
          {
            exceptionClass = Class.forName("oracle.dss.dataSource.common.InvalidDimensionException");
          }
          catch(ClassNotFoundException cnfe)
          {
            // rethrow lets the ClassNotFoundException escape unwrapped although the method
            // declares no checked exceptions.
            throw FinalTemplateGenerator.<RuntimeException>rethrow(cnfe);
          }
          throw new MetadataRuntimeException(fstate.query,
              MessageFormat.format(fstate.query.getQueryManager().getResourceString("Invalid dimension specified"),new String[] { fstate.dstep.getDimension() }),
              exceptionClass,
              fstate.dstep.getDimension(),fstate.dstep,null,null,ex);
        }
        catch(InvalidMetadataException ex)
        {
          // The original exception class is kept, and its first object, when present, is passed as
          // the offending item.
          throw new MetadataRuntimeException(fstate.query,ex.getMessage(),ex.getClass(),
                                             (ex.getObjects()!=null&&ex.getObjects().length!=0?ex.getObjects()[0]:null),fstate.dstep,null,null,ex);
        }
        catch(Exception ex)
        {
          throw new QueryRuntimeException(ex.getMessage(),ex);
        }
      }
      else
      {
        // The no-drill path also returns the foreground source directly, since usingMulti is true.
        if(usingMulti)
          return foregroundSource;
        return foregroundSource.extract().join(tmpGrandTotal);
      }
    }

    /** Rethrows the given throwable without wrapping it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
      // The unchecked cast to the type parameter, with T inferred as RuntimeException at the call
      // site, lets a checked throwable pass through code that does not declare it; the return type
      // only lets callers write throw rethrow(...).
      throw (T) thrown;
    }
  }

  //=======================================================================
  /**
    * FinalTemplateCumulativeGenerator generates the cumulative source,
    * which is always the void source.
    */
  protected final static class FinalTemplateCumulativeGenerator
    extends BaseTemplateGenerator
  {
    /** Constructor using data provider. */
    public FinalTemplateCumulativeGenerator(DataProvider dataProvider)
    {
      super(dataProvider);
    }

    public Source generateSource(MetadataState state)
    {
      FinalTemplateState fstate=(FinalTemplateState)state;

      // The state is cast but not used; the cumulative source is the data provider's void source
      // whatever the state holds.
      return getDataProvider().getVoidSource();
    }
  }
}
