/*
 * Stand-in for the BI Beans range collection (outside code): the runs of consecutive indices
 * selected in a list.
 */
package oracle.dss.util;

public class RangeCollection
{
    private int m_size;

    public RangeCollection(int[] sortedIndices)
    {
        for (int i = 0; i < sortedIndices.length; i++)
            if (i == 0 || sortedIndices[i] != sortedIndices[i - 1] + 1)
                m_size++;
    }

    /** The number of runs. */
    public int size()
    {
        return m_size;
    }
}
