/*
 * Stand-in for the installer's platform group descriptor (outside code). A group lists platform
 * IDs (positive) and nested groups (negative); nested groups are resolved through OiixPlatform's
 * group table.
 */
package oracle.sysman.oii.oiix;

import java.util.Vector;

public class OiixPlatformGroupInfo
{
    private int m_groupID;
    private String m_commonName;
    private Vector m_elements = new Vector();

    public OiixPlatformGroupInfo(int groupID, String commonName)
    {
        m_groupID = groupID;
        m_commonName = commonName;
    }

    public int getGroupID() { return m_groupID; }
    public String getCommonName() { return m_commonName; }

    public void addElement(int platOrGroup)
    {
        m_elements.addElement(Integer.valueOf(platOrGroup));
    }

    /** True when the platform is listed here or in a nested group, at any depth. */
    public boolean containsPlat(int nPlatform)
    {
        return allContainedPlats().contains(Integer.valueOf(nPlatform));
    }

    /** Platform IDs listed directly in this group. */
    public Vector containedPlats()
    {
        Vector plats = new Vector();
        for (int i = 0; i < m_elements.size(); i++)
            if (((Integer) m_elements.elementAt(i)).intValue() > 0)
                plats.addElement(m_elements.elementAt(i));
        return plats;
    }

    /** Group IDs listed directly in this group. */
    public Vector containedPlatGroups()
    {
        Vector groups = new Vector();
        for (int i = 0; i < m_elements.size(); i++)
            if (((Integer) m_elements.elementAt(i)).intValue() < 0)
                groups.addElement(m_elements.elementAt(i));
        return groups;
    }

    /** Platform IDs of this group and of all groups nested in it. */
    public Vector allContainedPlats()
    {
        Vector plats = containedPlats();
        Vector groups = containedPlatGroups();
        for (int i = 0; i < groups.size(); i++)
        {
            OiixPlatformGroupInfo nested = OiixPlatform.getPlatGroupInfo(((Integer) groups.elementAt(i)).intValue());
            if (nested != null && nested != this)
                plats.addAll(nested.allContainedPlats());
        }
        return plats;
    }
}
