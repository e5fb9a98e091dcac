/*
 * Stand-in for the BI Beans step that selects listed members of a dimension (outside code), with
 * the level of each member; a non-hierarchical step keeps its members in the order listed.
 */
package oracle.dss.selection.step;

import java.util.Vector;

public class MemberStep extends Step
{
    private Vector m_members = new Vector();
    private Vector m_levels;
    private boolean m_nonHier;

    public MemberStep(String dimension)
    {
        super(dimension);
    }

    public MemberStep(String dimension, Vector members)
    {
        super(dimension);
        m_members = (Vector) members.clone();
    }

    public void addMember(String member)
    {
        m_members.addElement(member);
    }

    /** Removes the member and its level. */
    public void removeMember(String member)
    {
        int _index = m_members.indexOf(member);
        if (_index < 0)
            return;
        m_members.removeElementAt(_index);
        if (m_levels != null && _index < m_levels.size())
            m_levels.removeElementAt(_index);
    }

    public Vector getMembers()
    {
        return m_members;
    }

    public void setMembers(Vector members)
    {
        m_members = members;
    }

    public int getMemberCount()
    {
        return m_members.size();
    }

    public String getFirstMember()
    {
        return m_members.isEmpty() ? null : (String) m_members.elementAt(0);
    }

    public void setLevels(Vector levels)
    {
        m_levels = levels;
    }

    public void setNonHier(boolean nonHier)
    {
        m_nonHier = nonHier;
    }

    public boolean isNonHier()
    {
        return m_nonHier;
    }

    public Object clone()
    {
        MemberStep _clone = (MemberStep) super.clone();
        _clone.m_members = (Vector) m_members.clone();
        if (m_levels != null)
            _clone.m_levels = (Vector) m_levels.clone();
        return _clone;
    }

    public boolean equals(Object other)
    {
        return super.equals(other) && m_members.equals(((MemberStep) other).m_members);
    }

    public String toString()
    {
        return "Members";
    }
}
