/*
 * Stand-in for the cluster library's platform checks (host: clusterware). Whether vendor
 * clusterware runs on this machine is the setting oracle.ops.mgmt.cluster.vendor ("true").
 */
package oracle.ops.mgmt.cluster;

public class Cluster
{
    public static boolean isVendorCluster()
    {
        return Boolean.getBoolean("oracle.ops.mgmt.cluster.vendor");
    }
}
