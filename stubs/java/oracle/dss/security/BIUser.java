/*
 * Stand-in for the BI Beans user (outside code): the name of the user a BI session works for.
 */
package oracle.dss.security;

public class BIUser
{
    private String m_name;

    public BIUser(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }
}
