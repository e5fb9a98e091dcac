/*
 * Stand-in for a BI Beans selection step (outside code): one step of a dimension's selection, on a
 * hierarchy, with its action (how it combines with the steps before it).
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

    /** Actions 0 (replace) to 3. */
    public void setAction(int action)
    {
        if (action < 0 || action > 3)
            throw new InvalidStepArgException("Invalid step action " + action);
        m_action = action;
    }
}
