/*
 * Shows the steps of the current dimension's Selection as list rows, lets the user edit one step
 * in place through a StepsPanelEditor cell editor, remove steps or single members, and reorder
 * steps. Changes are made on the Selection, written back with setSelection, and shown again by
 * updateDimensionListModel, which clears the list selection and calls loadSteps to refill a
 * QueryBuilderMultiSourceDimensionModel. The step that sits first is given action 0, and its own
 * action is kept in m_cachedAction until another step takes first place. The editor and list
 * listener are set up on first activation, and while inactive, change events only mark the panel
 * dirty.
 */
package oracle.dss.queryBuilder;

import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.util.Vector;

import javax.swing.JScrollBar;

import oracle.dss.datautil.SelectionChangedEvent;
import oracle.dss.datautil.gui.Utils;
import oracle.dss.metadataManager.common.MDHierarchy;
import oracle.dss.metadataManager.common.MDLevel;
import oracle.dss.metadataManager.common.MetadataManagerException;
import oracle.dss.queryBuilder.stepView.StepView;
import oracle.dss.selection.Selection;
import oracle.dss.selection.step.ConditionStep;
import oracle.dss.selection.step.InvalidStepArgException;
import oracle.dss.selection.step.MemberStep;
import oracle.dss.selection.step.Step;
import oracle.dss.util.Utility;
import oracle.dss.util.dimensionList.DimensionListAdapter;
import oracle.dss.util.dimensionList.DimensionListEvent;

/**
 * Class StepsPanel is a JPanel which provides access to a DimensionListPanel.
 * The DimensionListPanel provides a list view of a selection and the ability
 * to edit the steps of a selection.
 *
 */
public class StepsPanel extends DimensionListShuttlePanel
{
  /**
   * Created in initDimensionListProperties on first activation, so it is null before then;
   * stopEditing and resizeMainPnlToFitVisible check for that.
   */
  protected StepsPanelEditor m_stepsPanelEditor;
  /**
   * Passed to setCellHeightPadValue as the extra height for each list cell.
   */
  public static final int HEIGHT_PADDING = 3;
  private String m_strCurrentHierarchy;
  private Vector m_vCurrentLevels;
  /**
   * Guards initDimensionListProperties so the editor and listener are created and added only once.
   */
  private boolean m_blnInitedDimListProperties;
  /**
   * Created on the first loadSteps call with a current dimension and installed as the list's
   * model; reused afterwards.
   */
  protected QueryBuilderMultiSourceDimensionModel m_model;
  /**
   * Action the current first step had before it was set to 0, restored when that step leaves first
   * place; starts at getDefaultAction() + 1 and is reset to that by removeAllItems.
   */
  private int m_cachedAction;
  /**
   * True only while moveStep reloads the list, so the dimensionSelected handler neither changes
   * the move buttons nor restarts editing mid-move.
   */
  private boolean m_blnMoving;
  /**
   * Last step of the current selection as last seen; selectionChanged compares against it, and
   * insertStep copies levels from it.
   */
  private Step m_lastStep;
  /**
   * Clone of the selection last loaded; loadSteps does nothing more when the current selection
   * equals it.
   */
  private Selection m_oldSelection;
  /**
   * Given to the editor and model only when they are created, so setMode after that does not reach
   * them.
   */
  private int m_intMode = 3;

  public void setMode(int intMode)
  {
    m_intMode = intMode;
  }

  public StepsPanel(QueryBuilder queryBuilder, String currentDimension)
  {
    super(queryBuilder, currentDimension, false);
    initPanel();
  }

  public StepsPanel(QueryBuilder queryBuilder, DimensionPanel dimensionPanel)
  {
      super(queryBuilder, dimensionPanel, false);
      initPanel();
  }

  /**
   * Makes the editor width follow the visible area on horizontal scrolling and resizing, and
   * records the dimension's last step for selectionChanged.
   */
  private void initPanel()
  {
    m_dimListPanel.getScrollPane().getHorizontalScrollBar().addAdjustmentListener(new java.awt.event.AdjustmentListener()
    {
      public void adjustmentValueChanged(AdjustmentEvent e)
      {
        resizeMainPnlToFitVisible();
      }
    });
    m_dimListPanel.getScrollPane().addComponentListener(new StepsPanelComponentListener(this));
    m_dimListPanel.getScrollPane().setShowTooltip(false);
    m_dimListPanel.getDimensionList().setManualSortGuiEnabled(false);
    // Same starting value removeAllItems restores.
    m_cachedAction = m_queryBuilder.getDefaultAction() +1;

    Selection selection =
      m_queryBuilder.getSelectedQueryAccess().getQueryAccess().getSelection(m_currentDimension);
    // Leaves m_lastStep null when there is no selection or it has no steps.
    if (selection != null && selection.getStepCount() > 0)
    {
        m_lastStep = selection.getStep(selection.getStepCount()-1);
    }
  }

  /**
   * Static listener holding an explicit panel reference; any resize of the scroll pane re-fits the
   * editor width.
   */
  private static class StepsPanelComponentListener extends ComponentAdapter
  {
    final StepsPanel stepsPanel;

    StepsPanelComponentListener(StepsPanel theStepsPanel)
    {
      stepsPanel = theStepsPanel;
    }

    public void componentResized(ComponentEvent componentEvent)
    {
      stepsPanel.resizeMainPnlToFitVisible();
    }
  }

  /**
   * Matches by identity (==), not equals, and returns -1 when the step is no longer in the
   * selection, for example after an earlier item in the same removal batch already removed it.
   */
  private int getMemberStepIndex(Selection selection, MemberStep stepToRemoveFrom)
  {
    for (int index = 0; index < selection.getStepCount(); index++)
    {
      Step step = selection.getStep(index);
      if (step instanceof MemberStep)
      {
        if ((MemberStep) step == stepToRemoveFrom)
        {
            return index;
        }
      }
    }
    return -1;
  }

  /**
   * A row with index 0 stands for a whole step and removes it; a member row (index > 0) removes
   * just that member, and the step too once it has no members. E.g. a MemberStep with members A
   * and B: removing B's row leaves the step with A; removing A's row afterwards empties it and
   * drops the step. Non-member steps are removed by object. Null or empty input returns at once
   * without touching the selection.
   */
  private void removeItems(Object[] itemsToRemove)
  {
    if (itemsToRemove == null || itemsToRemove.length <= 0)
    {
        return;
    }
    // Works on the model's Selection, which loadSteps set to the current dimension's selection.
    Selection selection = ((QueryBuilderMultiSourceDimensionModel) m_dimListPanel.getDimensionList().getModel()).getSelection();
    Step firstStep = selection.getStepCount() > 0 ? selection.getStep(0) : null;

    for (int removalIndex = 0; removalIndex < itemsToRemove.length; removalIndex++)
    {
      Object objectToRemove = itemsToRemove[removalIndex];
      if (objectToRemove instanceof StepDataItem)
      {
        StepDataItem dataItem = (StepDataItem)objectToRemove;
        Step stepToRemoveFrom = dataItem.getStep();

        if (stepToRemoveFrom instanceof MemberStep)
        {
          int stepIndexToRemoveFrom = getMemberStepIndex(selection, (MemberStep) stepToRemoveFrom);
          if (stepIndexToRemoveFrom == -1)
          {
              // Skipped because its step was already removed earlier in this loop.
              continue;
          }
          if ( dataItem.getIndex() == 0)
          {
            selection.removeStep(stepIndexToRemoveFrom);
          }
          else if ( dataItem.getIndex() > 0)
          {
            MemberStep currentMemberStep = (MemberStep) selection.getStep(stepIndexToRemoveFrom);
            if (currentMemberStep != null)
            {
              currentMemberStep.removeMember(dataItem.getValue());
              if ( currentMemberStep.getMemberCount() == 0)
              {
                selection.removeStep(stepIndexToRemoveFrom);
              }
            }
          }

        }
        else
        {
          selection.removeStep(stepToRemoveFrom);
        }
      }
    }

    // A step that has taken first place by the removal has its action cached and set to 0, keeping
    // the first-step rule after a removal.
    if (selection.getStepCount() > 0 && selection.getStep(0) != firstStep)
    {
        try
        {
            m_cachedAction = selection.getStep(0).getAction();
            selection.getStep(0).setAction(0);
        }
        catch (InvalidStepArgException e)
        {
      m_queryBuilder.getErrorHandler().error(e, this.getClass().getName(), "removeItems");
        }
    }

    // Writing the selection back before reloading makes the list show the result.
    m_queryBuilder.getSelectedQueryAccess().getQueryAccess().setSelection(selection);
    updateDimensionListModel();
  }

  /**
   * A ConditionStep whose levels the user has not set gets them from the last step when that is an
   * enabled ConditionStep with modified levels (cloned so the two don't share one Vector);
   * otherwise from the hierarchy's last level, e.g. levels [L0, L1, L2] give a Vector holding L2's
   * unique ID, or null if the hierarchy has no levels. It is then marked level-modified so this is
   * not done again.
   */
  protected void insertStep(Step step)
  {
    if (step instanceof ConditionStep)
    {
      ConditionStep condition = (ConditionStep) step;
      if (!condition.isLevelModified())
      {
        boolean stepFilled = false;
        if (m_lastStep !=  null && m_lastStep.isEnabled()&& m_lastStep instanceof ConditionStep)
        {
          if (((ConditionStep)m_lastStep).isLevelModified())
          {
            Vector levels = ((ConditionStep)m_lastStep).getLevels();
            if (levels == null)
            {
                condition.setLevels(levels);
            }
            else
            {
                condition.setLevels((Vector)levels.clone());
            }
            stepFilled = true;
          }
        }

        if (!stepFilled)
        {
          try
          {
            MDHierarchy hier = m_queryBuilder.getMetadataManager().getHierarchyByUniqueID(step.getHierarchy());
            if (hier != null)
            {
              MDLevel[] levels = hier.getLevels();
              if (levels != null && levels.length > 0)
              {
                  String levelID = levels[levels.length-1].getUniqueID();
                  Vector levelState = new Vector();
                  levelState.addElement(levelID);
                  condition.setLevels(levelState);
              }
              else
              {
                condition.setLevels(null);
              }
            }
          }
          catch (MetadataManagerException e)
          {
            m_queryBuilder.getErrorHandler().error
        (e, this.getClass().getName(), "addControlsToDlg");
          }
        }
      }
      condition.setLevelModified(true);
    }

    // A step going into an empty selection will be first, so its action is cached and replaced by
    // 0 before the superclass inserts it.
    if (m_queryBuilder.getSelectedQueryAccess().getQueryAccess().getSelection(m_currentDimension).getStepCount() == 0)
    {
        try
        {
            m_cachedAction = step.getAction();
            step.setAction(0);
        }
        catch (InvalidStepArgException e)
        {
      m_queryBuilder.getErrorHandler().error(e, this.getClass().getName(), "insertStep");
        }
    }
    super.insertStep(step);
  }

  /**
   * Refreshes m_lastStep for the new dimension, null when its selection has no steps; unlike
   * initPanel it does not check the selection for null.
   */
  public void setCurrentDimension(String currentDimension)
  {
    super.setCurrentDimension(currentDimension);

    Selection selection = m_queryBuilder.getSelectedQueryAccess().getQueryAccess().getSelection(currentDimension);
    if (selection.getStepCount() > 0)
	{
        m_lastStep = selection.getStep(selection.getStepCount()-1);
	}
    else
	{
        m_lastStep = null;
	}
  }

  public void removeSelectedItems()
  {
    Object[] selectedItems = getSelectedItems();
    removeItems(selectedItems);
  }

  /**
   * Reloads the list, resets the cached first-step action to its start value and closes the
   * editor.
   */
  public void removeAllItems()
  {
    super.removeAllItems();
    updateDimensionListModel();
    m_cachedAction = m_queryBuilder.getDefaultAction() + 1;
    stopEditing();
  }

  /**
   * Maps list row indices to model elements; returns null for a null or empty array, which
   * removeItems and getAllItems treat as nothing.
   */
  private Object[] getItems(int[] indices)
  {
    Object[] itemsToRemove = null;
    if (indices != null && indices.length > 0)
    {
      itemsToRemove = new Object[indices.length];
      for (int selectionIndex = 0; selectionIndex < indices.length; selectionIndex++)
      {
        itemsToRemove[selectionIndex] = m_dimListPanel.getDimensionList().getModel().getElementAt(indices[selectionIndex]);
      }
    }
    return itemsToRemove;
  }

  public Object[] getSelectedItems()
  {
    int selectedIndices[] = m_dimListPanel.getDimensionList().getSelectedIndices();
    return getItems(selectedIndices);
  }

  /**
   * Returns one entry per step by keeping only StepDataItems with index 0; member rows and other
   * row types are dropped. An empty list gives null.
   */
  public Object[] getAllItems()
  {
    int indices[] = new int[m_dimListPanel.getDimensionList().getModel().getSize()];
    for (int i=0; i < indices.length; i++)
    {
        indices[i] = i;
    }
    Object[] allTheItems = getItems(indices);
    if (allTheItems != null)
    {
      Vector vector = new Vector();
      for (int i=0; i<allTheItems.length; i++)
      {
        Object object = allTheItems[i];
        if (object instanceof StepDataItem)
        {
          StepDataItem stepDataItem = (StepDataItem) object;
          if (stepDataItem.getIndex()==0)
          {
              vector.addElement(object);
          }
        }
      }
      return Utility.copyVectorToArray(vector);
    }
    return allTheItems;
  }

  private boolean isStepMoveValid(int direction)
  {
    int selectedIndex = getSelectedStepIndex();
    Selection selection = m_queryBuilder.getSelectedQueryAccess().getQueryAccess().getSelection(m_currentDimension);
    int stepCount = selection.getStepCount();
    if (direction == MoveButtonPanel.DOWN)
    {
      return (selectedIndex != -1) ? (selectedIndex == stepCount - 1)? false : true : false;
    }
    else if (direction == MoveButtonPanel.UP)
    {
      return (selectedIndex != -1)? (selectedIndex != 0): false;
    }
    else {
      return true;
    }
  }

  /**
   * Both selecting events restart editing on the newly selected row; dimensionSelected also
   * updates the up and down buttons.
   */
  private static class MyDimensionListAdapter extends DimensionListAdapter
  {
    final StepsPanel stepsPanel;

    MyDimensionListAdapter(StepsPanel theStepsPanel)
    {
      stepsPanel = theStepsPanel;
    }

    public void dimensionSelecting(DimensionListEvent event)
    {
      startEditingNewSelection();
    }

    public void dimensionSelected(DimensionListEvent event)
    {
      //don't do this during a move of the step
      if (!stepsPanel.m_blnMoving)
      {
        if (stepsPanel.m_moveButtonPanel != null)
        {
          stepsPanel.m_moveButtonPanel.setEnabled(MoveButtonPanel.UP, stepsPanel.isStepMoveValid(MoveButtonPanel.UP));
          stepsPanel.m_moveButtonPanel.setEnabled(MoveButtonPanel.DOWN, stepsPanel.isStepMoveValid(MoveButtonPanel.DOWN));
        }

        startEditingNewSelection();
      }
    }

    /**
     * Closes the current editor, then opens it on the selected row only if that row is a step's
     * index-0 row; member rows and rows with no data access holder leave the editor closed.
     */
    private void startEditingNewSelection()
    {
        stepsPanel.stopEditing();
        int selectedIndex = stepsPanel.m_dimListPanel.getDimensionList().getSelectedIndex();
        if (selectedIndex >= 0)
        {
            QueryBuilderMultiSourceDimensionModel model = (QueryBuilderMultiSourceDimensionModel)stepsPanel.m_dimListPanel.getDimensionList().getModel();
            model.setDimensionList(stepsPanel.m_dimListPanel.getDimensionList());
            if (model.getDataAccessHolder(selectedIndex) == null )
            {
              return;
            }
            int startingIndex = model.getDataAccessHolder(selectedIndex).getStepIndex();
            Object obj = model.getElementAt(selectedIndex);
      if (obj instanceof StepDataItem)
      {
        StepDataItem dataItem = (StepDataItem)obj;
        if (dataItem.getIndex() == 0)
        {
          // Not reopened while the editor is already showing the same step index, so reselecting
          // that step keeps its edit state.
          if ((!stepsPanel.m_stepsPanelEditor.isVisible())|| stepsPanel.m_stepsPanelEditor.getIndex() != startingIndex )
          {
            stepsPanel.m_stepsPanelEditor.acceptEdit();
            stepsPanel.m_stepsPanelEditor.setStep(dataItem.getStep());
            stepsPanel.m_stepsPanelEditor.setIndex(model.getDataAccessHolder(selectedIndex).getStepIndex());
            // Stays true while the editor is open; stopEditing sets it back to false.
            stepsPanel.m_processImmediate = true;
            stepsPanel.m_dimListPanel.getDimensionList().doEdit(selectedIndex);
            stepsPanel.resizeMainPnlToFitVisible();
          }
        }
      }
        }
      }
    }

  /**
   * Builds the editor with the current mode, sets the tab position from the panel font, makes the
   * list editable with padded cells, and adds the selection listener.
   */
  protected void initDimensionListProperties()
  {
    if (!m_blnInitedDimListProperties)
    {
      m_stepsPanelEditor = new StepsPanelEditor(m_queryBuilder);
      m_stepsPanelEditor.setMode(m_intMode);
      m_dimListPanel.getDimensionList().setTabPosition(StepView.getTabPosition(getFont()));
      m_dimListPanel.getDimensionList().setCellEditor(m_stepsPanelEditor);
      m_dimListPanel.getDimensionList().setEditable(true);
      m_dimListPanel.getDimensionList().setCellHeightPadValue(HEIGHT_PADDING);
      m_dimListPanel.addDimensionListListener(new MyDimensionListAdapter(this));
      m_blnInitedDimListProperties = true;
    }
  }


  protected void stopEditing()
  {
    if (m_stepsPanelEditor != null)
    {
        m_stepsPanelEditor.stopEdit();
    }
    super.m_processImmediate = false;
  }

  /**
   * Clearing the selection also closes the editor before the steps are reloaded.
   */
  protected void updateDimensionListModel()
  {
    clearSelection();
    loadSteps();
  }

  public javax.swing.ImageIcon getImageIcon()
  {
    return null;
  }

  public String getTitle()
  {
    return QueryBuilder.getIntlString("titleSteps");
  }

  private void updateHierarchy(Selection selection)
  {

  }

  /**
   * Shows the wait cursor while loading. The list is refilled only when the selection differs from
   * the clone taken last time, and the property listener is moved from the old selection to the
   * new one so changes are not heard twice.
   */
  protected void loadSteps()
  {
    if (m_currentDimension != null)
    {
        Utils.setParentWindowCursor( this, java.awt.Frame.WAIT_CURSOR );

      if (m_model == null)
      {
        m_model = new QueryBuilderMultiSourceDimensionModel(m_queryBuilder);
        m_model.setMode(m_intMode);
        m_model.setDimensionList(m_dimListPanel.getDimensionList());
        m_dimListPanel.getDimensionList().setModel(m_model);
      }

      Selection selection = m_queryBuilder.getSelectedQueryAccess().getQueryAccess().getSelection(m_currentDimension);

      if (m_oldSelection == null || !m_oldSelection.equals(selection))
      {
        try {
	        m_oldSelection = (Selection) selection.clone();
        }
        catch (CloneNotSupportedException e)
        {
          // If cloning fails, m_oldSelection keeps its old value, so the next call compares
          // against that and reloads again.
          m_queryBuilder.getErrorHandler().error(e, this.getClass().getName(), "loadSteps");
        }


        if (m_currentSelection != null)
        {
            m_currentSelection.removePropertyChangeListener(this);
        }
        super.m_currentSelection = selection;

        if (m_currentSelection != null)
        {
          validateSelections();
          m_currentSelection.addPropertyChangeListener(this);

          if (m_dimListPanel != null)
          {
            m_model.setSelection(m_currentSelection);
            m_model.refresh();//notify the dimListPanel
          }
        }
      }
      Utils.setParentWindowCursor( this, java.awt.Frame.DEFAULT_CURSOR );
    }
  }

  public void clearSelection()
  {
    stopEditing();
    m_dimListPanel.getDimensionList().clearSelection();
  }

  /**
   * The editor and listener are created on first activation, not in the constructor.
   */
  public boolean setActive(boolean blnActive)
  {
    if (blnActive && !m_blnInitedDimListProperties)
    {
      initDimensionListProperties();  // init the renderer and editor...
    }
    return super.setActive(blnActive);
  }

  /**
   * Cleans conditions when a ConditionStep becomes the last step, stops being the last step, or is
   * replaced by a different ConditionStep; e.g. last step ConditionStep and now no steps cleans,
   * while one member step replacing another does not. m_lastStep is then updated unless both old
   * and new are null.
   */
  public void selectionChanged(SelectionChangedEvent selectionChangedEvent)
  {
    if (m_currentSelection != null)
      m_strCurrentHierarchy = m_currentSelection.getHierarchy();

    super.selectionChanged(selectionChangedEvent);
    // get the current Selection and its last step

    Selection selection = selectionChangedEvent.getSelection();
    Step step = null;
    if (selection.getStepCount() > 0)
    {
        step = selection.getStep(selection.getStepCount() - 1);
    }

    if (step != null || m_lastStep != null)
    {
      if ((m_lastStep == null && step instanceof ConditionStep) ||
          (m_lastStep instanceof ConditionStep && step == null) ||
          (step != null && step instanceof ConditionStep && !step.equals(m_lastStep)))
      {
        m_queryBuilder.m_qautil.cleanConditions(getCurDimension());
      }

      m_lastStep = step;
    }

    if (!m_blnIsActive)
	{
        super.m_blnDirty = true;
	}
    else
    {
      loadSteps();
      // Clears and sets the selection again so the editor reopens on the reloaded rows.
      if (m_stepsPanelEditor != null && m_stepsPanelEditor.isVisible())
      {
        int selectedIndex = m_dimListPanel.getDimensionList().getSelectedIndex();
        clearSelection();
        getDimensionListPanel().setSelectedIndex(selectedIndex);
      }
    }
  }

  public Step getLastStep()
  {
      return m_lastStep;
  }

  /**
   * A "Steps" change with no propagation ID closes the editor before reloading. A null event
   * returns after the superclass call; otherwise it reloads when active, or marks dirty when not.
   */
  public void processPropertyChange(PropertyChangeEvent propertyChangeEvent)
  {
    super.processPropertyChange(propertyChangeEvent);

    if (propertyChangeEvent == null)
        return;

    String strPropertyName = propertyChangeEvent.getPropertyName();
    Object propagationID = propertyChangeEvent.getPropagationId();
    if (strPropertyName.equals("Steps") && propagationID == null)
    {
      stopEditing();
    }

    if (!m_blnIsActive)
    {
      super.m_blnDirty = true;
    }
    else
    {
      loadSteps();
    }
  }

  /**
   * Turns the selected list row into a step position by walking rows: each step takes size(holder)
   * rows. E.g. steps taking 1, 3 and 2 rows with row 4 selected: tempIndex goes 0→1→4, so the
   * result is 2. Member rows and no selection give -1.
   */
  private int getSelectedStepIndex()
  {
    int selectedStepIndex = -1;
    int selectedIndex = m_dimListPanel.getDimensionList().getSelectedIndex();
    int[] indices = new int[1];
    indices[0] = selectedIndex;
    Object[] itemsToStep = getItems(indices);
    Object currentItem = itemsToStep[0];
    if (selectedIndex != -1)
    {
      StepDataItem dataItem = (StepDataItem)currentItem;
      int tempIndex = 0;
      if (dataItem != null)
      {
        if (dataItem.getIndex() == 0)
        {
          QueryBuilderMultiSourceDimensionModel model = (QueryBuilderMultiSourceDimensionModel)m_dimListPanel.getDimensionList().getModel();
          selectedStepIndex = 0;
          while (tempIndex != selectedIndex)
          {
            tempIndex += QueryBuilderMultiSourceDimensionModel.size(model.getDataAccessHolder(tempIndex));
            selectedStepIndex++;
          }
          return selectedStepIndex;
        }
      }
    }
    return selectedStepIndex;

  }

  /**
   * direction -1 moves up and 1 moves down; each is checked with isStepMoveValid (UP and DOWN)
   * before anything changes.
   */
  private void moveStep(int direction)
  {
    if (direction == -1)//MOVE UP
    {
      if (!isStepMoveValid(MoveButtonPanel.UP))
      {
          return;
      }
    }
    else if (direction == 1)
    {
      if (!isStepMoveValid(MoveButtonPanel.DOWN))
      {
          return;
      }
    }
    int selectedIndex = getSelectedStepIndex();
    if (selectedIndex != -1)
    {
      Selection selection =
        m_queryBuilder.getSelectedQueryAccess().getQueryAccess().getSelection(m_currentDimension);

      try
      {
      	//changing the first item to first cached action before we attempt to move anything
        if (selectedIndex==0)
          {
            // The first step leaving first place gets its cached action back, and the step below,
            // about to become first, has its action cached and set to 0.
            selection.getStep(0).setAction(m_cachedAction);
            m_cachedAction = selection.getStep(1).getAction();
            selection.getStep(1).setAction(0);
          }

        // E.g. moving step 1 up: the old first step gets the cached action back, step 1's action
        // is cached, and it is set to 0 before it moves to position 0.
        if (selectedIndex + direction == 0)//if the moved step is the first step
          {
            selection.getStep(0).setAction(m_cachedAction);
            m_cachedAction = selection.getStep(selectedIndex).getAction();
            selection.getStep(selectedIndex).setAction(0);
          }

      }
      catch (InvalidStepArgException e)
      {
        m_queryBuilder.getErrorHandler().error(e, this.getClass().getName(), "moveStep");
      }
        selection.moveStep(selectedIndex, selectedIndex + direction);
        // Set around the reload so dimensionSelected ignores the selection events it causes.
        m_blnMoving = true;
        m_queryBuilder.getSelectedQueryAccess().getQueryAccess().setSelection(selection);
        updateDimensionListModel();
      m_blnMoving = false;
      QueryBuilderMultiSourceDimensionModel model = (QueryBuilderMultiSourceDimensionModel)m_dimListPanel.getDimensionList().getModel();
      int tempIndex = 0;
      // Sums the row counts of the steps before the new position to find the moved step's row,
      // then selects it.
      for (int i=0; i < selectedIndex + direction; i++)
      {
        tempIndex += QueryBuilderMultiSourceDimensionModel.size(model.getDataAccessHolder(tempIndex));
      }
      m_dimListPanel.setSelectedIndex(tempIndex);
    }
  }

  protected void moveUp()
  {
    moveStep(-1);
  }

  protected void moveDown()
  {
    moveStep(1);
  }

  /**
   * Sets the editor width to the viewport width minus a visible vertical scrollbar. With a
   * horizontal scrollbar it adds a share of the extra preferred width matching the scroll
   * position: e.g. width 300, range 0..500, visible 300, value 100, preferred 500 gives 300 +
   * 100/200 × 200 = 400. The height is kept.
   */
  private void resizeMainPnlToFitVisible() {
    if (m_stepsPanelEditor != null && m_stepsPanelEditor.isVisible())
    {
      int newWidth = m_dimListPanel.getScrollPane().getSize().width;
      JScrollBar verticalScrollbar = m_dimListPanel.getScrollPane().getVerticalScrollBar();
      if (verticalScrollbar != null && verticalScrollbar.isVisible()) newWidth -= verticalScrollbar.getWidth();

      JScrollBar horizontalScrollbar = m_dimListPanel.getScrollPane().getHorizontalScrollBar();
      if (horizontalScrollbar != null && horizontalScrollbar.isVisible())
      {
        int min = horizontalScrollbar.getMinimum();
        int max = horizontalScrollbar.getMaximum();
        int visibleAmount = horizontalScrollbar.getVisibleAmount();
        int position = horizontalScrollbar.getValue();

        int scrollTotal = max - visibleAmount - min;
        // A zero scroll range would make the double division infinite, so the width stays as the
        // visible width.
        if (scrollTotal != 0)
        {
          newWidth = (int)(newWidth + ((double)(position - min)) / scrollTotal * (m_dimListPanel.getPreferredSize().width - newWidth));
        }
      }
      m_stepsPanelEditor.setSize(new Dimension(newWidth, m_stepsPanelEditor.getSize().height));
      m_stepsPanelEditor.revalidate();
    }
  }
}
