/*
 * Shows the members chosen for the current dimension in a dimension list and lets the user reorder
 * them, either with two move buttons or by dragging, and remove them by double-clicking. Every
 * reorder reads each selected row's value and levelName from the query access and builds a
 * MemberStep from them. A button move or a drag on a multi-step selection wraps that step in a
 * MemberSortStep with a position code and an optional reference member, appends it to the
 * selection's SortSpec and writes the selection back to the query. A drag on a selection made of
 * one MemberStep rewrites that step's member list directly instead. While the panel is inactive,
 * selection and property changes only set the dirty flag; while active they rebuild the list
 * model.
 */
package oracle.dss.queryBuilder;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import oracle.dss.datautil.DataUtils;
import oracle.dss.datautil.QueryBuilderUtils;
import oracle.dss.datautil.SelectionChangedEvent;
import oracle.dss.datautil.gui.Utils;
import oracle.dss.selection.Selection;
import oracle.dss.selection.SortSpec;
import oracle.dss.selection.sortStep.MemberSortStep;
import oracle.dss.selection.step.InvalidStepArgException;
import oracle.dss.selection.step.MemberStep;
import oracle.dss.selection.step.Step;
import oracle.dss.util.DataAccess;
import oracle.dss.util.ErrorHandler;
import oracle.dss.util.RangeCollection;
import oracle.dss.util.dimensionList.DimListDataItem;
import oracle.dss.util.dimensionList.DimListDataModel;
import oracle.dss.util.dimensionList.DimensionList;
import oracle.dss.util.dimensionList.DimensionListAdapter;
import oracle.dss.util.dimensionList.DimensionListEvent;

public class PreviewPanel extends DimensionListShuttlePanel
{
    public static final boolean DEBUG = false;

    /**
     * Set to true only around the setSelection call in moveUp and moveDown. While it is true, the
     * list listener skips its button logic, so list events fired during the query update cannot
     * change which buttons are enabled.
     */
    private boolean          m_blnMoving         = false;
    /**
     * Only a drag that rewrites a single-MemberStep selection sets this to true, and nothing in
     * this class resets it to false.
     */
    private boolean          m_blnManuallySorted = false;



	//------------------------------------------------
    // Constructors
    //------------------------------------------------

    /**
    * Constructor that sets its entity and its parent.
    * @param queryBuilder The QueryBuilder of which this is the panel.
    * @param entity The entity (for example, columns) this panel represents.
    */
    public PreviewPanel( QueryBuilder queryBuilder, String entity )
    {
        super( queryBuilder, entity, false );

        // The selection is cached only when the superclass constructor left a current dimension.
        // Otherwise m_currentSelection keeps whatever value it already has.
        if ( m_currentDimension != null )
            m_currentSelection = m_queryBuilder.getSelectedQueryAccess().getQueryAccess().getSelection( m_currentDimension );

        Utils.setBorders( this );

        // ACCESSIBILITY
        // set accessible name
        if ( m_dimListPanel != null )
        {
            // The accessible name is set only when both the list panel and its list exist.
            DimensionList dimList = m_dimListPanel.getDimensionList();

            if ( dimList != null )
                dimList.getAccessibleContext().setAccessibleName( QueryBuilder.getIntlString( "selectedMembers" ) );
        }
    }

    public PreviewPanel( QueryBuilder queryBuilder, DimensionPanel dimensionPanel )
    {
        // This constructor takes its dimension from the given DimensionPanel. It does none of the
        // selection caching, border setup or accessible naming that the entity constructor does.
        super( queryBuilder, dimensionPanel, false );
    }

	//------------------------------------------------
    // Methods
    //------------------------------------------------

    // javadoc inherited
    public String getTitle()
    {
        return QueryBuilder.getIntlString("titleMembers");
    }

    // javadoc inherited
    public void makeDimensionList()
    {
        // The lines below use m_dimListPanel without a null check, so the superclass call must
        // already have created it.
        super.makeDimensionList();

        m_dimListPanel.setToolbarVisible( false );

        // This listener enables or disables the move buttons as the list selection changes, and
        // writes the new order back to the query when a drag ends.
        m_dimListPanel.addDimensionListListener( new PreviewDimensionListListener( this ) );

        DimensionList dimensionList = m_dimListPanel.getDimensionList();
        // Double-clicking a row in the list removes items through this listener.
        dimensionList.addMouseListener( new RemoveMouseListener( this,
                                                                 dimensionList ) );
    }

    public boolean isManuallySorted()
    {
        // Once a drag has rewritten a single-MemberStep selection, this returns true for the rest
        // of the panel's life.
        return m_blnManuallySorted;
    }

    // a preview is only available for symmetric selections
    private boolean isPreviewAvailable()
    {
        // Returns false without touching the components when no dimension is current. A null
        // selection for the dimension counts as available and also leaves the components as they
        // are.
        if ( m_currentDimension == null )
            return false;

        Selection  sel = m_queryBuilder.getSelectedQueryAccess().getQueryAccess().getSelection( m_currentDimension );

        if ( sel != null )
        {
            // An asymmetric selection hides the list behind the not-available label before
            // returning false.
            if ( sel.isAsymmetric() )
            {
                _setAvailable( false );
                return false;
            }
            else
            {
                _setAvailable( true );
            }
        }

        return true;
    }

    // shows the components, or hides them behind a "not available" label
    private void _setAvailable( boolean blnAvailable )
    {
        if ( blnAvailable )
        {
            // The unavailable branch inserts its label at position 0, so only a JLabel there is
            // removed; every other child is kept and made visible again.
            if ( getComponent( 0 ) instanceof JLabel )
                remove( 0 );
            setComponentsVisible( true );
        }
        else
        {
            // Components are hidden before the label is added, so the new label is the only
            // visible child.
            setComponentsVisible( false );

            JLabel lbl = new JLabel( QueryBuilder.getIntlString( "previewNotAvailable" ) );
            lbl.setHorizontalAlignment( SwingConstants.CENTER );
            // Inserting at index 0 puts the label where the available branch looks for it.
            add( lbl, 0 );
        }
    }

    private void setComponentsVisible( boolean blnVisible )
    {
        // This affects every direct child, including a label at position 0 if one is present.
        int count = getComponentCount();
        for ( int i = 0; i < count; i++ )
            getComponent( i ).setVisible( blnVisible );
    }

    // javadoc inherited
    public void onActive()
    {
        // do not call super.onActive()!
    }

    // javadoc inherited
    public void selectionChanged(SelectionChangedEvent event)
    {
        // The superclass handles the event first. This panel then either rebuilds its list model
        // now or marks itself dirty for later.
        super.selectionChanged( event );

        // if it is active, update it; otherwise, set its dirty bit
        if( !m_blnIsActive ) {
            m_blnDirty = true;
        } else {
            updateDimensionListModel();
        }
    }

    // javadoc inherited
    public void setCurrentDimension( String strDimName )
    {
        // A null dimension name is ignored completely, so the superclass keeps its current
        // dimension.
        if ( strDimName != null )
        {
            super.setCurrentDimension( strDimName );

            if ( m_queryBuilder.getSelectedQueryAccess() != null )
            {
                Selection sel = m_queryBuilder.getSelectedQueryAccess().getQueryAccess().getSelection( strDimName );
                // The cached selection is replaced only when a selection is already cached and the
                // query's selection for the new dimension is non-null and not equal to it. A null
                // cache stays null here.
                if ( m_currentSelection != null  )
                {
                    if ( sel != null && !m_currentSelection.equals( sel ) )
                    {
                        // Update Selection, Selection has changed. 
                        m_currentSelection = sel;
                    }
                }
            }
        }
    }

    public void processPropertyChange( PropertyChangeEvent evt )
    {
        // The superclass sees every event, including a null one. Only this panel's refresh is
        // skipped when the event is null.
        super.processPropertyChange( evt );

        if ( evt == null )
            return;

        // if it is active, update it; otherwise, set its dirty bit
        if( !m_blnIsActive ) {
            m_blnDirty = true;
        } else {
            updateDimensionListModel();
        }
    }

    /**
     * Moves the selected rows up one position by adding a sort step to the dimension's selection.
     * The code reads indices[0], so at least one row must be selected; the listener enables this
     * button only in that case.
     */
    protected void moveUp()
    {
        //get the selected indices
        int[] indices = m_dimListPanel.getDimensionList().getSelectedIndices();

        Vector members = new Vector();
        Vector levels  = new Vector();
        for ( int i = 0; i < indices.length; i++ )
        {
            // Metadata is fetched by row index. A row whose metadata cannot be turned into strings
            // adds null to both vectors, so the member and level vectors stay parallel.
            Object[] oMember = m_queryBuilder.getSelectedQueryAccess().getMetadataValue( m_currentDimension, indices[i], new String[] { "value", "levelName" } );
            String[] strValues = DataUtils._makeString( oMember );

            if ( strValues != null )
            {
                members.addElement( strValues[0] );
                levels.addElement( strValues[1] );
            }
            else
            {
                members.addElement( null );
                levels.addElement( null );
            }
        }

        // Create a member step from members and levels
        MemberStep memberStep = new MemberStep ( m_currentDimension, members );
        // Levels are set as a vector parallel to the members, one entry per selected row, in
        // selection order.
        memberStep.setLevels( levels );
        memberStep.setHierarchy( m_strHierarchy );

        MemberSortStep memberSortStep = null;

        //find the member in front of the selection that's not selected
        int refMemberIndex = indices[0] - 1;

        try {
            // Example: with rows 3 and 4 selected, the reference row is 2, and the step uses
            // position code 2 anchored on row 2's member. With only row 1 selected, the reference
            // row is 0, so code 0 with no reference member is used.
            if ( refMemberIndex == 0 ) {
                //shuttle the selection ahead of the first member
                memberSortStep = new MemberSortStep( m_currentDimension,
                                                     memberStep,
                                                     0,
                                                     null );
            } else {
                //shuttle the selection ahead of the member in front of the selection
                Object[] oRefMemberObj  = m_queryBuilder.getSelectedQueryAccess().getMetadataValue( m_currentDimension, refMemberIndex, new String[] { "value", "levelName" } );
                String strRefMember   = null;
                String strRefMemberLev= null;
                if ( oRefMemberObj != null )
                {
                    strRefMember = DataUtils._makeString( oRefMemberObj[0] );
                    strRefMemberLev = DataUtils._makeString( oRefMemberObj[1] );
                }

                memberSortStep = new MemberSortStep( m_currentDimension,
                                                     memberStep,
                                                     2,
                                                     strRefMember );
                // The reference member's level travels with its value. Both stay null when that
                // row's metadata is null.
                memberSortStep.setRefMemberLevel( strRefMemberLev );
            }
            memberSortStep.setAction( 1 );
        } catch ( InvalidStepArgException e ) {
            // A failure to build the step goes to the query builder's error handler instead of
            // propagating to the caller.
            m_queryBuilder.getErrorHandler().error( e, this.getClass().getName(), "moveUp" );
        }

        //get the selection, get or create the sort specs, add the step, save the selection, and set
        Selection selection = m_queryBuilder.getSelectedQueryAccess().getQueryAccess().getSelection( m_currentDimension );
        if ( selection != null ) {
            // A selection with no SortSpec gets a new one. The new step is appended after any sort
            // steps already in the spec.
            SortSpec sortSpecs = selection.getSortSpec();
            if ( sortSpecs == null ) {
                sortSpecs = new SortSpec();
                selection.setSortSpec( sortSpecs );
            }
            sortSpecs.addMemberSortStep( memberSortStep );
            selection.setSortSpec( sortSpecs );


            //set the new selection on the querydef
            m_blnMoving = true;
            m_queryBuilder.getSelectedQueryAccess().getQueryAccess().setSelection( selection );
            m_blnMoving = false;

            //reselect the member (the indexes aren't changing, and this doesn't get updated
            // properly
            selectMembers( memberStep );
        }
    }

    /**
     * Mirrors moveUp, using the row after the last selected row as the reference. It reads the
     * last element of indices, so at least one row must be selected.
     */
    protected void moveDown()
    {
        //get the selected indices
        int[] indices = m_dimListPanel.getDimensionList().getSelectedIndices();
        // The row count is used to tell when the row after the selection is the final row.
        int count = m_dimListPanel.getDimensionList().getCount();

        Vector members = new Vector();
        Vector levels  = new Vector();
        for ( int i = 0; i < indices.length; i++ )
        {
            Object[] oMember = m_queryBuilder.getSelectedQueryAccess().getMetadataValue( m_currentDimension, indices[i], new String[] { "value", "levelName" } );
            String[] strValues = DataUtils._makeString( oMember );

            if ( strValues != null )
            {
                members.addElement( strValues[0] );
                levels.addElement( strValues[1] );
            }
            else
            {
                members.addElement( null );
                levels.addElement( null );
            }
        }

        // Create a member step from members and levels
        MemberStep memberStep = new MemberStep ( m_currentDimension, members );
        memberStep.setLevels( levels );
        memberStep.setHierarchy( m_strHierarchy );

        MemberSortStep memberSortStep = null;

        //find the member after the selection that's not selected
        int refMemberIndex = indices[ indices.length-1 ] + 1;

        try {
            // Example with 10 rows: selecting row 7 makes row 8 the reference; since 8 is not
            // count - 1, code 3 anchored on row 8's member is used. Selecting row 8 makes row 9
            // the reference, which equals count - 1, so code 1 with no reference member is used.
            if ( refMemberIndex == count - 1 ) {
                //shuttle the selection past the last member
                memberSortStep = new MemberSortStep( m_currentDimension,
                                                     memberStep,
                                                     1,
                                                     null );
            } else {
                //shuttle the selection past the member after  the selection
                Object[] oRefMemberObj  = m_queryBuilder.getSelectedQueryAccess().getMetadataValue( m_currentDimension, refMemberIndex, new String[] { "value", "levelName" } );
                String strRefMember   = null;
                String strRefMemberLev= null;
                if ( oRefMemberObj != null )
                {
                    strRefMember = DataUtils._makeString( oRefMemberObj[0] );
                    strRefMemberLev = DataUtils._makeString( oRefMemberObj[1] );
                }

                memberSortStep = new MemberSortStep( m_currentDimension,
                                                     memberStep,
                                                     3,
                                                     strRefMember );
                memberSortStep.setRefMemberLevel( strRefMemberLev );
            }
            memberSortStep.setAction( 1 );
        } catch ( InvalidStepArgException e ) {
            m_queryBuilder.getErrorHandler().error( e, this.getClass().getName(), "moveDown" );
        }

        //get the selection, get or create the sort specs, add the step, save the selection, and set
        Selection selection = m_queryBuilder.getSelectedQueryAccess().getQueryAccess().getSelection( m_currentDimension );
        if ( selection != null ) {
            SortSpec sortSpecs = selection.getSortSpec();
            if ( sortSpecs == null ) {
                sortSpecs = new SortSpec();
                selection.setSortSpec( sortSpecs );
            }
            sortSpecs.addMemberSortStep( memberSortStep );
            selection.setSortSpec( sortSpecs );


            //set the new selection on the querydef
            m_blnMoving = true;
            m_queryBuilder.getSelectedQueryAccess().getQueryAccess().setSelection( selection );
            m_blnMoving = false;

            //reselect the member (the indexes aren't changing, and this doesn't get updated
            // properly
            selectMembers( memberStep );
        }
    }

    private void selectMembers( int startingIndex, int count )
    {
        // Example: (2, 3) selects rows 2, 3 and 4. A count of 0 selects no rows.
        int[] indices = new int[count];
        for ( int i = 0; i < count; i++ )
            indices[i] = startingIndex + i;

        m_dimListPanel.getDimensionList().setSelectedIndices( indices );
    }

    private void selectMembers( MemberStep memberStep )
    {
        // The one-element zero array serves as the tuple argument to findMember before it is
        // replaced by the list of rows to select.
        int[] indices = new int[] {0};
        String strFirstMember = memberStep.getFirstMember();

        try {
            DataAccess dataAccess = ( (QueryBuilderDimensionModel)m_dimListPanel.getDimensionList().getModel() ).getDataAccess();
            // findMember locates the row whose value matches the step's first member. The code
            // then selects memberCount rows from there, so it assumes the moved members sit next
            // to each other. Example: 3 members with the first found at row 5 selects rows 5, 6
            // and 7.
            int memberIndexStart  = dataAccess.findMember( 0, indices, 0, strFirstMember, "value", 1 );
            int length   = memberStep.getMemberCount();
            indices      = new int[ length ];
            for ( int i = 0; i < length; i++ )
                indices[i] = memberIndexStart + i;
            //try to reselect them
            m_dimListPanel.getDimensionList().setSelectedIndices( indices );

        } catch ( Exception e ) {
            // Any failure here goes to the error handler, including a list model that is not a
            // QueryBuilderDimensionModel.
            m_queryBuilder.getErrorHandler().error( e, this.getClass().getName(), "selectMembers" );
        }
    }

    /**
     * If the panel belongs to a DimensionPanel that has a steps panel, the step goes to that steps
     * panel; otherwise the superclass inserts it.
     */
    protected void insertStep( Step step )
    {
        //if we don't have a tabbed panel, insert the prompt requesting step here
        if ( m_dimensionPanel  == null || m_dimensionPanel.getStepsPanel() == null )
            super.insertStep( step );
        else
            m_dimensionPanel.getStepsPanel().insertStep( step );
    }

    static private class PreviewDimensionListListener extends DimensionListAdapter
    {
        final PreviewPanel previewPanel;

        PreviewDimensionListListener( PreviewPanel previewPanel )
        {
            this.previewPanel = previewPanel;
        }

        // javadoc inherited
        public void dimensionSelected( DimensionListEvent e )
        {
            //disable arrows if there is no range collection or more than one contiguous range
            if(!previewPanel.m_blnMoving) {
                // This work is skipped while moveUp or moveDown is writing the selection back to
                // the query.
                RangeCollection coll =
                        previewPanel.m_dimListPanel.getSelectionModel().getRangeCollection();

                boolean blnSingleRange;
                // The flag ends up false exactly when a range collection exists and has at most
                // one range. Both buttons need it to be false, so a missing collection or a
                // selection split into separate ranges disables both.
                if ( coll != null && coll.size() <= 1 ) {
                    blnSingleRange = false;
                } else {
                    blnSingleRange = true;
                }

                //disable arrows if selection is at an end
                int[] indices = previewPanel.m_dimListPanel.getDimensionList().getSelectedIndices();
                int count = previewPanel.m_dimListPanel.getDimensionList().getCount();

                //skip if there is no moveButtonPanel
                if ( previewPanel.m_moveButtonPanel != null) {
                        // UP also needs the first selected row to be other than row 0.
                        // DOWN needs the last selected row to be other than the final row.
                        // Example: with 10 rows and rows 0 and 1 selected, only DOWN is
                        // enabled.
                        previewPanel.m_moveButtonPanel.setEnabled(MoveButtonPanel.UP,
                                                         !blnSingleRange &&
                                                         indices.length != 0 &&
                                                         indices[0] != 0);

                        previewPanel.m_moveButtonPanel.setEnabled(MoveButtonPanel.DOWN,
                                                         !blnSingleRange &&
                                                         indices.length != 0 &&
                                                         indices[indices.length-1] != count - 1);
                }
            }
        }

        /**
         * Collects the value and levelName of every member in every layer of every edge into two
         * parallel vectors: index 0 holds values and index 1 holds levels.
         */
        private Vector[] getMembers( DataAccess dataAccess, ErrorHandler ech )
        {
            Vector vTemp[] = new Vector[2];
            vTemp[0] = new Vector();
            vTemp[1] = new Vector();

            try {
                // Iterate over edges
                for ( int iEdge = 0; iEdge < dataAccess.getEdgeCount(); iEdge++ )
                {
                    int iLayerCount = dataAccess.getLayerCount(iEdge);

                    // Iterate over layers
                    for (int iLayer = 0; iLayer < iLayerCount; iLayer++ )
                    {
                        // A new int array is all zeros, so each layer is read with the zero tuple
                        // of its outer layers.
                        int[] iLayerTuple = new int[iLayer];                                // Initialize to zero
                        int iSiblingCount = dataAccess.getMemberSiblingCount( iEdge, iLayerTuple, iLayer );

                        //get members for each layer
                        for ( int sibling = 0; sibling < iSiblingCount; sibling++ )
                        {
                            vTemp[0].addElement( dataAccess.getMemberMetadata( iEdge, iLayerTuple, iLayer, sibling, "value" ) );
                            vTemp[1].addElement( dataAccess.getMemberMetadata( iEdge, iLayerTuple, iLayer, sibling, "levelName" ) );
                        }

                    }
                }
            } catch (Exception e) {
                // On failure the vectors are returned as filled so far, which may mean empty.
                QueryBuilderUtils.processError( ech, e, this.getClass(), "getMembers" );
            }

            return vTemp;
        }

        // javadoc inherited
        public void dimensionDragEnd( DimensionListEvent e )
        {
            //case 1 - Asymmetric - has members (only one memberstep), don't have sort step
            //case 2 - Symmetric - does not have members (n steps), has sort steps

            Selection sel = previewPanel.m_queryBuilder.getSelectedQueryAccess().getQueryAccess().getSelection( previewPanel.m_currentDimension );

            // With no selection for the dimension, a drag changes nothing. A selection made of one
            // MemberStep has its member list rewritten directly; any other selection gets a new
            // sort step appended.
            if ( sel != null )
            {
                if ( sel.getStepCount() == 1 && sel.getStep( 0 ) instanceof MemberStep )
                {
                    MemberStep step = (MemberStep)sel.getStep( 0 );

                //get index of selected values
                int[] index = previewPanel.m_dimListPanel.getDimensionList().getSelectedIndices();
                if ( index != null ) {
                    // Members are rebuilt from the list's own data access, and their order is
                    // edited in place. The drop position is the event's end index.
                    Vector vectorTemp[] = getMembers( ( (QueryBuilderDimensionModel)previewPanel.m_dimListPanel.getDimensionList().getModel() ).getDataAccess(), previewPanel.m_queryBuilder.getErrorHandler() );
                    int startIndex      = (int) e.getEndIndex();
                    int index2          = 0;                        //use to do index corrections
                    // The drag counts as upward when the drop row lies above the first selected
                    // row.
                    boolean blnUp       = startIndex < index[0];

                    //loop backwards;
                    for ( int i = index.length - 1; i>= 0; i-- ) {
                        Object value;
                            Object level;
                        // Selected rows are processed from last to first. Example moving up: for A
                        // B C D E with rows 2 and 3 selected and a drop at 0, D is inserted at 0
                        // and removed from 4. Then C, now at 2 + 1, is inserted at 0 and removed
                        // from 4, giving C D A B E.
                        if ( blnUp ) {      //moving up
                            value = vectorTemp[0].elementAt( index[i]+index2);
                                level = vectorTemp[1].elementAt( index[i] + index2 );
                            } else {            //moving down
                            value = vectorTemp[0].elementAt( index[i] );
                                level = vectorTemp[1].elementAt( index[i] );
                            }

                            vectorTemp[0].insertElementAt( value, startIndex ); //insert at new location
                            vectorTemp[1].insertElementAt( level, startIndex );

                            if ( blnUp ) {      //if moving up
                                vectorTemp[0].removeElementAt( index[i]+1+index2 ); //remove from old location
                                vectorTemp[1].removeElementAt( index[i]+1+index2 );
                            // Each insertion above the remaining selected rows pushes them down by
                            // one, so index2 counts the insertions made so far.
                            index2++;           //increase index2 because items are moving above selected items
                            } else {
                                // Example moving down: for A B C D E with rows 0 and 1 selected
                                // and a drop at 4, B is inserted at 4 and removed from 1, and the
                                // drop point becomes 3. Then A is inserted at 3 and removed from
                                // 0, giving C D A B E.
                                vectorTemp[0].removeElementAt( index[i] ); //remove from old location
                                vectorTemp[1].removeElementAt( index[i] );
                                // Removing a row above the drop point moves the drop point up by
                                // one.
                                startIndex--; //decrease startIndex becase items are below it
                            }
                        }

                    //manually sorted is true
                    previewPanel.m_blnManuallySorted = true;

                    //set to Non Hier
                    step.setNonHier( true );
                    // The reordered vectors replace the step's members and levels wholesale. Just
                    // before this, the step is marked non-hierarchical.
                    step.setMembers( vectorTemp[0] );
                        step.setLevels( vectorTemp[1] );

                    //set this step back into the query
                    previewPanel.m_queryBuilder.getSelectedQueryAccess().getQueryAccess().setSelection( sel );
                }
                } else {


                // Any selection other than a single MemberStep is reordered through its SortSpec,
                // which is created if missing.
                SortSpec sortSpec = sel.getSortSpec();
                if (sortSpec == null){
                    sortSpec = new SortSpec();
                    sel.setSortSpec(sortSpec);
                }

                try{

                    long startIndex = e.getStartIndex();
                    long endIndex = e.getEndIndex();

                    //get member at startIndex
                    //Change for multi-select of members
                    Vector v = new Vector();
                    Vector l = new Vector();

                    int[] idxs = previewPanel.m_dimListPanel.getDimensionList().getSelectedIndices();
                    // Selected rows take priority. Only when no row is selected does the drag's
                    // start row alone become the member to move.
                    if(idxs != null && idxs.length != 0)
                    {
                        String strStuff[] = null;
                        Object[] o;
                        for(int i =0; i < idxs.length; i++)
                        {
                            o = previewPanel.m_queryBuilder.getSelectedQueryAccess().getMetadataValue( previewPanel.m_currentDimension,
                                                                                idxs[i],
                                                                                new String[] { "value", "levelName" } );
                            strStuff = DataUtils._makeString(o);
                            if ( strStuff != null )
                            {
                                v.addElement( strStuff[0] );
                                l.addElement( strStuff[1] );
                            }
                            else
                            {
                                v.addElement( null );
                                l.addElement( null );
                            }
                        }
                    }
                    else
                    {
                        Object[] o = previewPanel.m_queryBuilder.getSelectedQueryAccess().getMetadataValue( previewPanel.m_currentDimension,
                                                                                (int)startIndex,
                                                                                new String[] { "value", "levelName" } );
                        String strStuff[] = DataUtils._makeString(o);

                        if ( strStuff != null )
                        {
                            v.addElement( strStuff[0] );
                            l.addElement( strStuff[1] );
                        }
                        else
                        {
                            v.addElement( null );
                            l.addElement( null );
                        }
                    }

                    //Create MemberSortStep
                    MemberStep memberStep = new MemberStep(previewPanel.m_currentDimension, v);
                    memberStep.setLevels( l );
                    memberStep.setHierarchy( previewPanel.m_strHierarchy );

                    MemberSortStep sortStep = null;

                    //dropped on first item
                    if(endIndex == 0){
                        // A drop on row 0 uses code 0, and a drop at an end index equal to the
                        // model size uses code 1. Any other positive end index uses code 2
                        // anchored on that row's member. Example: with 5 rows, end index 5 gives
                        // code 1 and end index 3 gives code 2 on row 3's member.
                        sortStep = new MemberSortStep(previewPanel.m_currentDimension,
                                                      memberStep,
                                                      0,
                                                      null);
                    }
                    //dropped on last item
                    else if(endIndex == previewPanel.m_dimListPanel.getDimensionList().getModel().getSize()){
                        sortStep = new MemberSortStep(previewPanel.m_currentDimension,
                                                      memberStep,
                                                      1,
                                                      null);
                    }
                    //dropped on some other item
                    else if(endIndex > 0){
                        //get target item
                        String strRefMember = null;
                        String strRefMemberLev = null;
                        Object[] o = previewPanel.m_queryBuilder.getSelectedQueryAccess().getMetadataValue( previewPanel.m_currentDimension,
                                                                                (int)endIndex,
                                                                                new String[] { "value", "levelName" } );
                        if (o != null)
                        {
                            strRefMember = DataUtils._makeString(o[0]);
                            strRefMemberLev = DataUtils._makeString(o[1]);
                        }

                        sortStep = new MemberSortStep(previewPanel.m_currentDimension,
                                                      memberStep,
                                                      2,
                                                      strRefMember);

                        sortStep.setRefMemberLevel( strRefMemberLev );
                    }
                    // If the end index is negative, no step is chosen, so nothing is added and the
                    // query is not updated; the members are still reselected.
                    if( sortStep != null ) {
                        sortStep.setAction(1);

                        sortSpec.addMemberSortStep(sortStep);
                        sel.setSortSpec(sortSpec);

                        //set the selection on the query
                        previewPanel.m_queryBuilder.getSelectedQueryAccess().getQueryAccess().setSelection( sel );
                    }
                    //reselect values
                    previewPanel.selectMembers( memberStep );
                } catch ( Exception ex ) {
                    // Failures anywhere in this branch, including metadata lookups and
                    // reselection, go to the query builder's error handler.
                    previewPanel.m_queryBuilder.getErrorHandler().error( ex, this.getClass().getName(), "dimensionDragEnd" );
                }
            }

            }
        }
    }

    /**
     * Removes items from the preview when a list row is double-clicked.
     */
    static private class RemoveMouseListener extends MouseAdapter
    {
        final PreviewPanel previewPanel;

        private DimensionList m_dimensionList;

        public RemoveMouseListener( PreviewPanel previewPanel, DimensionList dimensionList)
        {
            this.previewPanel = previewPanel;
            m_dimensionList = dimensionList;
        }

        //listener to allow deletion on mouse double click
        public void mouseClicked( MouseEvent e)
        {
            int clickCount = e.getClickCount();
            Point p = e.getPoint();
            // The row is found from the click point, so clicks are ignored when the list has no
            // model or that row has no data item.
            int index = m_dimensionList.locationToIndex( p );
            DimListDataModel model = (DimListDataModel) m_dimensionList.getModel();
            if((model == null) || ((DimListDataItem) model.elementAt( index ) == null) ) {
                return;
            }
            // Only a double click triggers removal, which goes through the panel's
            // removeSelectedItems.
            if((clickCount == 2) && (clickCount == 2)) {
                    previewPanel.removeSelectedItems();
            }
        }
    }
}
