/*
 * Stand-in for the base of the BI Beans query builder's list panels (outside code): a dimension
 * list panel with move buttons, on the selection of the current dimension of a query builder's
 * query access. It hears that query access's selection changes and the current selection's
 * property changes. While inactive a change only marks the panel dirty; activating a dirty panel
 * updates its list. Its own list shows the members the selection gives; removing rows adds a step
 * that removes those members.
 */
package oracle.dss.queryBuilder;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JPanel;

import oracle.dss.datautil.QueryAccess;
import oracle.dss.datautil.SelectionChangedEvent;
import oracle.dss.datautil.SelectionChangedListener;
import oracle.dss.selection.Selection;
import oracle.dss.selection.step.MemberStep;
import oracle.dss.selection.step.Step;
import oracle.dss.util.dimensionList.DimListDataItem;
import oracle.dss.util.dimensionList.DimensionListPanel;

public abstract class DimensionListShuttlePanel extends JPanel implements PropertyChangeListener, SelectionChangedListener
{
    protected QueryBuilder m_queryBuilder;
    protected String m_currentDimension;
    protected Selection m_currentSelection;
    protected DimensionListPanel m_dimListPanel;
    protected MoveButtonPanel m_moveButtonPanel;
    protected DimensionPanel m_dimensionPanel;
    protected String m_strHierarchy;
    protected boolean m_processImmediate;
    protected boolean m_blnIsActive;
    protected boolean m_blnDirty = true;
    private boolean m_blnToolbar;

    public DimensionListShuttlePanel(QueryBuilder queryBuilder, String currentDimension, boolean blnToolbar)
    {
        this(queryBuilder, null, currentDimension, blnToolbar);
    }

    public DimensionListShuttlePanel(QueryBuilder queryBuilder, DimensionPanel dimensionPanel, boolean blnToolbar)
    {
        this(queryBuilder, dimensionPanel, dimensionPanel.getDimension(), blnToolbar);
    }

    private DimensionListShuttlePanel(QueryBuilder queryBuilder, DimensionPanel dimensionPanel, String currentDimension,
                                      boolean blnToolbar)
    {
        super(new BorderLayout(4, 0));
        m_queryBuilder = queryBuilder;
        m_dimensionPanel = dimensionPanel;
        m_currentDimension = currentDimension;
        m_blnToolbar = blnToolbar;
        if (currentDimension != null)
        {
            m_currentSelection = getQueryAccess().getSelection(currentDimension);
            m_strHierarchy = m_currentSelection.getHierarchy();
        }
        makeDimensionList();
        add(m_dimListPanel, BorderLayout.CENTER);
        m_moveButtonPanel = new MoveButtonPanel(this);
        JPanel _east = new JPanel(new BorderLayout());
        _east.add(m_moveButtonPanel, BorderLayout.NORTH);
        add(_east, BorderLayout.EAST);
        getQueryAccess().addSelectionChangedListener(this);
    }

    private QueryAccess getQueryAccess()
    {
        return m_queryBuilder.getSelectedQueryAccess().getQueryAccess();
    }

    /** Makes the list panel, showing the members the current selection gives. */
    public void makeDimensionList()
    {
        m_dimListPanel = new DimensionListPanel();
        m_dimListPanel.setToolbarVisible(m_blnToolbar);
        m_dimListPanel.getDimensionList().setModel(new QueryBuilderDimensionModel(m_queryBuilder, m_currentDimension));
    }

    public DimensionListPanel getDimensionListPanel()
    {
        return m_dimListPanel;
    }

    public String getCurDimension()
    {
        return m_currentDimension;
    }

    public void setCurrentDimension(String currentDimension)
    {
        m_currentDimension = currentDimension;
        m_currentSelection = getQueryAccess().getSelection(currentDimension);
        m_strHierarchy = m_currentSelection.getHierarchy();
        if (m_blnIsActive)
            updateDimensionListModel();
        else
            m_blnDirty = true;
    }

    public boolean setActive(boolean blnActive)
    {
        m_blnIsActive = blnActive;
        if (blnActive)
        {
            if (m_blnDirty)
                updateDimensionListModel();
            m_blnDirty = false;
            onActive();
        }
        return true;
    }

    public void onActive()
    {
    }

    /** Shows the members the current selection gives. */
    protected void updateDimensionListModel()
    {
        if (m_dimListPanel.getDimensionList().getModel() instanceof QueryBuilderDimensionModel)
        {
            QueryBuilderDimensionModel _model = (QueryBuilderDimensionModel) m_dimListPanel.getDimensionList().getModel();
            _model.setDimension(m_currentDimension);
            _model.refresh();
        }
    }

    /** The current selection's hierarchy is the one new steps are on. */
    protected void validateSelections()
    {
        if (m_currentSelection != null && m_currentSelection.getHierarchy() != null)
            m_strHierarchy = m_currentSelection.getHierarchy();
    }

    protected void insertStep(Step step)
    {
        Selection _selection = getQueryAccess().getSelection(m_currentDimension);
        _selection.addStep(step);
        getQueryAccess().setSelection(_selection);
    }

    /** Adds a step that removes the members of the selected rows. */
    public void removeSelectedItems()
    {
        int[] _rows = m_dimListPanel.getDimensionList().getSelectedIndices();
        Vector _members = new Vector();
        Vector _levels = new Vector();
        for (int i = 0; i < _rows.length; i++)
        {
            Object _item = m_dimListPanel.getDimensionList().getModel().getElementAt(_rows[i]);
            if (_item instanceof DimListDataItem)
            {
                _members.addElement(((DimListDataItem) _item).getValue());
                _levels.addElement(((DimListDataItem) _item).getLevel());
            }
        }
        if (_members.isEmpty())
            return;
        MemberStep _step = new MemberStep(m_currentDimension, _members);
        _step.setLevels(_levels);
        _step.setHierarchy(m_strHierarchy);
        _step.setAction(3);
        insertStep(_step);
    }

    /** Removes every step of the current selection. */
    public void removeAllItems()
    {
        Selection _selection = getQueryAccess().getSelection(m_currentDimension);
        while (_selection.getStepCount() > 0)
            _selection.removeStep(0);
        getQueryAccess().setSelection(_selection);
    }

    /** A new selection of the current dimension becomes the current selection. */
    public void selectionChanged(SelectionChangedEvent event)
    {
        if (event.getSelection() != null && event.getSelection().getDimension().equals(m_currentDimension))
        {
            m_currentSelection = event.getSelection();
            validateSelections();
        }
    }

    public void propertyChange(PropertyChangeEvent event)
    {
        processPropertyChange(event);
    }

    public void processPropertyChange(PropertyChangeEvent event)
    {
    }

    protected abstract void moveUp();

    protected abstract void moveDown();
}
