/*
 * Stand-in for the BI Beans sort specification of a selection (outside code): the member sorts
 * that move members of the selection's result, applied in order.
 */
package oracle.dss.selection;

import java.util.Vector;

import oracle.dss.selection.sortStep.MemberSortStep;

public class SortSpec
{
    private Vector m_memberSortSteps = new Vector();

    public SortSpec()
    {
    }

    public void addMemberSortStep(MemberSortStep step)
    {
        m_memberSortSteps.addElement(step);
    }

    public Vector getMemberSortSteps()
    {
        return m_memberSortSteps;
    }
}
