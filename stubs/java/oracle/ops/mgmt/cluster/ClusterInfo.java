/*
 * Stand-in for the cluster library's node information (host: clusterware). The clusterware
 * answers from the node list it is given: the file nodes.properties in its location (the vendor
 * clusterware's tools folder, or the CRS home), with the keys
 *   nodes=node1,node2          the cluster's nodes, in order
 *   local=node1                this machine's node
 *   node1.number=1             and, per node, its number, virtual host name and private name
 *   node1.vip=node1-vip
 *   node1.private=node1-priv
 */
package oracle.ops.mgmt.cluster;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class ClusterInfo
{
    /** The node list most recently read, which the static lookups answer from. */
    private static Properties s_lastNodeList = null;

    private Properties m_nodeList = new Properties();

    public ClusterInfo(String location, Version version) throws ClusterInfoException
    {
        this(location);
    }

    public ClusterInfo(String location) throws ClusterInfoException
    {
        File file = new File(String.valueOf(location), "nodes.properties");
        try (FileInputStream in = new FileInputStream(file))
        {
            m_nodeList.load(in);
        }
        catch (IOException e)
        {
            throw new ClusterInfoException("No clusterware node list at " + file);
        }
        synchronized (ClusterInfo.class)
        {
            s_lastNodeList = m_nodeList;
        }
    }

    public String[] getNodeNames() throws ClusterInfoException
    {
        String nodes = m_nodeList.getProperty("nodes", "").trim();
        if (nodes.length() == 0)
            throw new ClusterInfoException("The clusterware lists no nodes");
        return nodes.split("\\s*,\\s*");
    }

    public String getLocalNodeName() throws ClusterInfoException
    {
        return value(m_nodeList, "local");
    }

    public String getNodeNumber(String nodeName) throws ClusterInfoException
    {
        return value(m_nodeList, nodeName + ".number");
    }

    public String getNodeVIP(String nodeName) throws ClusterInfoException
    {
        return value(m_nodeList, nodeName + ".vip");
    }

    /** Node name to node number, for every node the clusterware lists. */
    public Map getClusterNodeMap() throws ClusterInfoException
    {
        Map map = new LinkedHashMap();
        String[] nodes = getNodeNames();
        for (int i = 0; i < nodes.length; i++)
            map.put(nodes[i], getNodeNumber(nodes[i]));
        return map;
    }

    public static String getPrivateNodeName(String nodeName) throws ClusterInfoException
    {
        Properties nodeList;
        synchronized (ClusterInfo.class)
        {
            nodeList = s_lastNodeList;
        }
        if (nodeList == null)
            throw new ClusterInfoException("The clusterware has not been queried");
        return value(nodeList, nodeName + ".private");
    }

    private static String value(Properties nodeList, String key) throws ClusterInfoException
    {
        String value = nodeList.getProperty(key);
        if (value == null)
            throw new ClusterInfoException("The clusterware has no " + key);
        return value.trim();
    }
}
