/*
 * Stand-in for an Oracle home entry of the installer's inventory (host): its location, whether
 * it is a cluster (CRS) home, and the cluster nodes it is installed on.
 */
package oracle.sysman.oii.oiii;

import java.util.Vector;

public class OiiiOracleHomeInfo
{
    private String m_location;
    private boolean m_crsHome;
    private Vector m_nodeList;

    OiiiOracleHomeInfo(String location, boolean crsHome, Vector nodeList)
    {
        m_location = location;
        m_crsHome = crsHome;
        m_nodeList = nodeList;
    }

    String getLocation()
    {
        return m_location;
    }

    public boolean isCRSHome()
    {
        return m_crsHome;
    }

    public Vector getNodeList()
    {
        return m_nodeList;
    }
}
