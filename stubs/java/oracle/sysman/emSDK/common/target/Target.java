/*
 * Stand-in for the Enterprise Manager SDK (oracle.sysman.emSDK.common.target): a managed target, a
 * node (host) or a database, by name and type.
 */
package oracle.sysman.emSDK.common.target;

public class Target
{
    private String m_name;
    private String m_type;

    public Target(String name, String type)
    {
        m_name = name;
        m_type = type;
    }

    public String getName()
    {
        return m_name;
    }

    public String getType()
    {
        return m_type;
    }
}
