/*
 * Stand-in for the BI Beans step that selects all members of a hierarchy (outside code), or of the
 * given levels of it.
 */
package oracle.dss.selection.step;

import java.util.Vector;

public class AllStep extends Step
{
    private Vector m_levels;

    public AllStep(String dimension)
    {
        super(dimension);
    }

    public void setLevels(Vector levels)
    {
        m_levels = levels;
    }

    public Vector getLevels()
    {
        return m_levels;
    }

    public Object clone()
    {
        AllStep _clone = (AllStep) super.clone();
        if (m_levels != null)
            _clone.m_levels = (Vector) m_levels.clone();
        return _clone;
    }

    public boolean equals(Object other)
    {
        return super.equals(other) && String.valueOf(m_levels).equals(String.valueOf(((AllStep) other).m_levels));
    }

    public String toString()
    {
        return (m_levels == null) ? "All" : "All of " + m_levels;
    }
}
