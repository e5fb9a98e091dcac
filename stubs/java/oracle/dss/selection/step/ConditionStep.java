/*
 * Stand-in for a BI Beans condition step (outside code): a step that selects the members meeting
 * a condition, among the members of its levels (all levels when none are set).
 */
package oracle.dss.selection.step;

import java.util.Vector;

public abstract class ConditionStep extends Step
{
    private Vector m_levels;
    private boolean m_levelModified;

    protected ConditionStep(String dimension)
    {
        super(dimension);
    }

    public Vector getLevels()
    {
        return m_levels;
    }

    public void setLevels(Vector levels)
    {
        m_levels = levels;
    }

    public boolean isLevelModified()
    {
        return m_levelModified;
    }

    public void setLevelModified(boolean modified)
    {
        m_levelModified = modified;
    }

    public Object clone()
    {
        ConditionStep _clone = (ConditionStep) super.clone();
        if (m_levels != null)
            _clone.m_levels = (Vector) m_levels.clone();
        return _clone;
    }

    public boolean equals(Object other)
    {
        return super.equals(other) && String.valueOf(m_levels).equals(String.valueOf(((ConditionStep) other).m_levels));
    }
}
