/*
 * Stand-in for the BI Beans dimension list event (outside code): the rows a selection or a drag
 * started and ended at.
 */
package oracle.dss.util.dimensionList;

import java.util.EventObject;

public class DimensionListEvent extends EventObject
{
    private long m_start;
    private long m_end;

    public DimensionListEvent(Object source, long start, long end)
    {
        super(source);
        m_start = start;
        m_end = end;
    }

    public long getStartIndex()
    {
        return m_start;
    }

    public long getEndIndex()
    {
        return m_end;
    }
}
