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
}
