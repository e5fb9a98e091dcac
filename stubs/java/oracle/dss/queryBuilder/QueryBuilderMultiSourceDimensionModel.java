/*
 * Stand-in for the BI Beans query builder's steps model (outside code): the steps of a selection,
 * one row each (its action and description), followed for a member step by a row for each of its
 * members. Each row knows the step it belongs to through its data access holder.
 */
package oracle.dss.queryBuilder;

import java.util.Vector;

import oracle.dss.selection.Selection;
import oracle.dss.selection.step.MemberStep;
import oracle.dss.selection.step.Step;
import oracle.dss.util.dimensionList.DimListDataModel;
import oracle.dss.util.dimensionList.DimensionList;

public class QueryBuilderMultiSourceDimensionModel extends DimListDataModel
{
    private static final String[] ACTIONS = { "Replace with", "Add", "Keep", "Remove" };

    private QueryBuilder m_queryBuilder;
    private Selection m_selection;
    private DimensionList m_list;
    private int m_mode;
    private Vector m_holders = new Vector();

    /** The rows of one step: the step's index and its first row and number of rows. */
    public static class DataAccessHolder
    {
        private int m_stepIndex;
        private int m_rows;

        DataAccessHolder(int stepIndex, int rows)
        {
            m_stepIndex = stepIndex;
            m_rows = rows;
        }

        public int getStepIndex()
        {
            return m_stepIndex;
        }
    }

    public QueryBuilderMultiSourceDimensionModel(QueryBuilder queryBuilder)
    {
        m_queryBuilder = queryBuilder;
    }

    public void setMode(int mode)
    {
        m_mode = mode;
    }

    public void setDimensionList(DimensionList list)
    {
        m_list = list;
    }

    public Selection getSelection()
    {
        return m_selection;
    }

    public void setSelection(Selection selection)
    {
        m_selection = selection;
    }

    public static String describe(Step step)
    {
        return ACTIONS[step.getAction()] + ": " + step;
    }

    /** Makes the rows of the selection's steps again. */
    public void refresh()
    {
        Vector _items = new Vector();
        m_holders = new Vector();
        for (int s = 0; m_selection != null && s < m_selection.getStepCount(); s++)
        {
            Step _step = m_selection.getStep(s);
            Vector _members = (_step instanceof MemberStep) ? ((MemberStep) _step).getMembers() : new Vector();
            DataAccessHolder _holder = new DataAccessHolder(s, 1 + _members.size());
            _items.addElement(new StepDataItem(_step, 0, describe(_step)));
            m_holders.addElement(_holder);
            for (int i = 0; i < _members.size(); i++)
            {
                _items.addElement(new StepDataItem(_step, i + 1, String.valueOf(_members.elementAt(i))));
                m_holders.addElement(_holder);
            }
        }
        setItems(_items);
    }

    public DataAccessHolder getDataAccessHolder(int row)
    {
        return (row >= 0 && row < m_holders.size()) ? (DataAccessHolder) m_holders.elementAt(row) : null;
    }

    /** The number of rows of the holder's step (1 for none). */
    public static int size(DataAccessHolder holder)
    {
        return (holder == null) ? 1 : holder.m_rows;
    }
}
