/*
 * Stand-in for a row of the BI Beans dimension list (outside code): a value (a member, or the
 * description of a step) with its level.
 */
package oracle.dss.util.dimensionList;

public class DimListDataItem
{
    private String m_value;
    private String m_level;

    public DimListDataItem(String value, String level)
    {
        m_value = value;
        m_level = level;
    }

    public String getValue()
    {
        return m_value;
    }

    public String getLevel()
    {
        return m_level;
    }

    public String toString()
    {
        return m_value;
    }
}
