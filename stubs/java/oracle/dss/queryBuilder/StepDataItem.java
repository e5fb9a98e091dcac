/*
 * Stand-in for a row of the BI Beans query builder's steps list (outside code): a step (index 0,
 * its description) or one of the members of a member step (index 1 and on, the member).
 */
package oracle.dss.queryBuilder;

import oracle.dss.selection.step.Step;
import oracle.dss.util.dimensionList.DimListDataItem;

public class StepDataItem extends DimListDataItem
{
    private Step m_step;
    private int m_index;

    public StepDataItem(Step step, int index, String value)
    {
        super(value, null);
        m_step = step;
        m_index = index;
    }

    public Step getStep()
    {
        return m_step;
    }

    public int getIndex()
    {
        return m_index;
    }

    public String toString()
    {
        return (m_index == 0) ? getValue() : "\t" + getValue();
    }
}
