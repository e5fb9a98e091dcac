/*
 * Stand-in for the Enterprise Manager SDK's client (oracle.sysman.emSDK.client.omsClient): the
 * name an application logs in to the management server under.
 */
package oracle.sysman.emSDK.client.omsClient;

public class ApplicationName
{
    private String m_namespace;
    private String m_name;

    public ApplicationName(String namespace, String name)
    {
        m_namespace = namespace;
        m_name = name;
    }

    public String toString()
    {
        return m_namespace + "/" + m_name;
    }
}
