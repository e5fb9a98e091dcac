/*
 * Stand-in for the cluster library's release descriptor (host: clusterware).
 */
package oracle.ops.mgmt.cluster;

public class Version
{
    private static final Version s_v92 = new Version("9.2");

    private String m_release;

    private Version(String release)
    {
        m_release = release;
    }

    public static Version get92Version()
    {
        return s_v92;
    }

    public String toString()
    {
        return m_release;
    }
}
