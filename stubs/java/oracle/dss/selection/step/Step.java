/*
 * Stand-in for a BI Beans selection step (outside code): one step of a dimension's selection, on a
 * hierarchy, with its action: how its members combine with those of the steps before it (0
 * replace, 1 add, 2 keep only those, 3 remove). Steps are equal when they select alike.
 */
package oracle.dss.selection.step;

public abstract class Step implements Cloneable
{
    private String m_dimension;
    private String m_hierarchy;
    private int m_action = 1;

    protected Step(String dimension)
    {
        m_dimension = dimension;
    }

    public String getDimension()
    {
        return m_dimension;
    }

    public String getHierarchy()
    {
        return m_hierarchy;
    }

    public void setHierarchy(String hierarchy)
    {
        m_hierarchy = hierarchy;
    }

    public int getAction()
    {
        return m_action;
    }

    public void setAction(int action)
    {
        if (action < 0 || action > 3)
            throw new InvalidStepArgException("Invalid step action " + action);
        m_action = action;
    }

    public boolean isEnabled()
    {
        return true;
    }

    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e);
        }
    }

    public boolean equals(Object other)
    {
        return other != null && other.getClass() == getClass() && ((Step) other).m_action == m_action &&
               String.valueOf(m_dimension).equals(String.valueOf(((Step) other).m_dimension)) &&
               String.valueOf(m_hierarchy).equals(String.valueOf(((Step) other).m_hierarchy));
    }

    public int hashCode()
    {
        return m_action;
    }
}
