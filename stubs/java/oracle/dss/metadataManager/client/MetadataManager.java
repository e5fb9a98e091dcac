/*
 * Stand-in for the BI Beans metadata manager (outside code): the hierarchies known by unique ID.
 */
package oracle.dss.metadataManager.client;

import java.util.Hashtable;

import oracle.dss.metadataManager.common.MDHierarchy;
import oracle.dss.metadataManager.common.MetadataManagerException;

public class MetadataManager
{
    private Hashtable m_hierarchies = new Hashtable();

    public void addHierarchy(MDHierarchy hierarchy)
    {
        m_hierarchies.put(hierarchy.getUniqueID(), hierarchy);
    }

    public MDHierarchy getHierarchyByUniqueID(String uniqueID)
    {
        if (uniqueID == null)
            throw new MetadataManagerException("No hierarchy ID");
        return (MDHierarchy) m_hierarchies.get(uniqueID);
    }
}
