/*
 * Stand-in for the installer's cluster operations (outside code): resolves node names to host
 * names through the system's name service.
 */
package oracle.sysman.oii.oiip.oiipg;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class OiipgClusterOps
{
    /**
     * The fully qualified host name of each node, in the same order. Fails, naming every node that
     * does not resolve, when any of them does not.
     */
    public static String[] getHostNamesEx(String[] nodes) throws OiipgClusterException
    {
        String[] hostNames = new String[nodes.length];
        StringBuffer unknown = new StringBuffer();
        for (int i = 0; i < nodes.length; i++)
        {
            try
            {
                hostNames[i] = InetAddress.getByName(nodes[i]).getCanonicalHostName();
            }
            catch (UnknownHostException e)
            {
                unknown.append(unknown.length() > 0 ? ", " : "").append(nodes[i]);
            }
        }
        if (unknown.length() > 0)
            throw new OiipgClusterException("The host name of these nodes cannot be resolved: " + unknown);
        return hostNames;
    }
}
