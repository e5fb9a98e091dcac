/*
 * Stand-in for the BI Beans member sort (outside code): moves the members of a member step to the
 * first (position 0) or last (1) place, or before (2) or after (3) a reference member.
 */
package oracle.dss.selection.sortStep;

import oracle.dss.selection.step.InvalidStepArgException;
import oracle.dss.selection.step.MemberStep;

public class MemberSortStep
{
    private String m_dimension;
    private MemberStep m_members;
    private int m_position;
    private String m_refMember;
    private String m_refMemberLevel;
    private int m_action;

    public MemberSortStep(String dimension, MemberStep members, int position, String refMember)
    {
        if (position < 0 || position > 3 || (position >= 2 && refMember == null))
            throw new InvalidStepArgException("Invalid member sort position " + position);
        m_dimension = dimension;
        m_members = members;
        m_position = position;
        m_refMember = refMember;
    }

    public MemberStep getMemberStep()
    {
        return m_members;
    }

    public int getPosition()
    {
        return m_position;
    }

    public String getRefMember()
    {
        return m_refMember;
    }

    public void setRefMemberLevel(String level)
    {
        m_refMemberLevel = level;
    }

    public void setAction(int action)
    {
        m_action = action;
    }
}
