/*
 * Stand-in for the cluster library's release descriptor (host: clusterware). ClusterInfo answers
 * from the same node list for every release, so the descriptor carries nothing more.
 */
package oracle.ops.mgmt.cluster;

public class Version
{
    private static final Version s_v92 = new Version();

    private Version()
    {
    }

    public static Version get92Version()
    {
        return s_v92;
    }
}
