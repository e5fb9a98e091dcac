/*
 * Stand-in for the installer's cluster detection (outside code). It asks the vendor clusterware
 * backend once whether this machine is a cluster node and keeps the answer.
 */
package oracle.sysman.oii.oiip.oiipg;

import java.util.Vector;

public class OiipgDetectCluster
{
    private static OiipgDetectCluster s_detectCluster = null;

    private OiipgClusterwareInfo m_clusterwareInfo = new OiipgVendorClusterwareInfo();
    private boolean m_clusterMode;

    private OiipgDetectCluster()
    {
        m_clusterMode = m_clusterwareInfo.isCluster();
    }

    public static synchronized OiipgDetectCluster getDetectCluster()
    {
        if (s_detectCluster == null)
            s_detectCluster = new OiipgDetectCluster();
        return s_detectCluster;
    }

    public boolean isClusterMode()
    {
        return m_clusterMode;
    }

    /**
     * The nodes with the local node first and the others in their given order. Outside a cluster,
     * or when the local node is not among them, the order is kept.
     */
    public String[] orderNodes(String[] nodes)
    {
        String local = m_clusterMode ? m_clusterwareInfo.getLocalNodeName() : null;
        Vector ordered = new Vector();
        for (int i = 0; i < nodes.length; i++)
        {
            if (nodes[i].equals(local))
                ordered.insertElementAt(nodes[i], 0);
            else
                ordered.addElement(nodes[i]);
        }
        return (String[]) ordered.toArray(new String[ordered.size()]);
    }
}
