/*
 * Stand-in for the change-management client's login to a target database: user, password,
 * connect descriptor (or net service name), role and locale.
 */
package oracle.sysman.vxx;

public class VxxTargetCredentials
{
    private String m_user;
    private String m_password;
    private String m_descriptor;
    private String m_role;
    private String m_locale;

    public VxxTargetCredentials(String user, String password, String descriptor, String role, String locale)
    {
        m_user = user;
        m_password = password;
        m_descriptor = descriptor;
        m_role = role;
        m_locale = locale;
    }

    public String getUser()
    {
        return m_user;
    }

    public String getPassword()
    {
        return m_password;
    }

    public String getDescriptor()
    {
        return m_descriptor;
    }
}
