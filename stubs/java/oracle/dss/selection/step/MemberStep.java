/*
 * Stand-in for the BI Beans step that selects listed members of a dimension (outside code).
 */
package oracle.dss.selection.step;

import java.util.Vector;

public class MemberStep extends Step
{
    private Vector m_members = new Vector();

    public MemberStep(String dimension)
    {
        super(dimension);
    }

    public void addMember(String member)
    {
        m_members.addElement(member);
    }

    public Vector getMembers()
    {
        return m_members;
    }
}
