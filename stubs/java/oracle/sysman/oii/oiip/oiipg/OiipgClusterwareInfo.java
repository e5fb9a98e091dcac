/*
 * Stand-in for the installer's clusterware backend base (outside code). A backend fills the node
 * names and the local node name when isCluster finds its clusterware.
 */
package oracle.sysman.oii.oiip.oiipg;

public abstract class OiipgClusterwareInfo
{
    protected String m_localNodeName = null;
    protected String[] m_nodeNames = null;

    protected abstract String getClusterwareLocation();

    protected abstract String getLocalNodeName();

    protected abstract String[] getNodeNames();

    protected abstract String getPrivateNodeName(String nodeName);

    protected abstract String getVirtualHostName(String nodeName);

    protected abstract boolean isCluster();
}
