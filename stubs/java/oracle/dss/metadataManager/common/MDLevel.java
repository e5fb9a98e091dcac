/*
 * Stand-in for the BI Beans metadata of a hierarchy level (outside code).
 */
package oracle.dss.metadataManager.common;

public class MDLevel
{
    private String m_uniqueID;

    public MDLevel(String uniqueID)
    {
        m_uniqueID = uniqueID;
    }

    public String getUniqueID()
    {
        return m_uniqueID;
    }
}
