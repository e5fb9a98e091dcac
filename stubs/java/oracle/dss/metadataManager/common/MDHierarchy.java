/*
 * Stand-in for the BI Beans metadata of a hierarchy (outside code): its levels, top first.
 */
package oracle.dss.metadataManager.common;

public class MDHierarchy
{
    private String m_uniqueID;
    private MDLevel[] m_levels;

    public MDHierarchy(String uniqueID, MDLevel[] levels)
    {
        m_uniqueID = uniqueID;
        m_levels = levels;
    }

    public String getUniqueID()
    {
        return m_uniqueID;
    }

    public MDLevel[] getLevels()
    {
        return m_levels;
    }
}
