/*
 * Stand-in for the BI Beans security driver manager (outside code). It is built from a session's
 * environment: the user under USER, and each pluggable provider under the key PROVIDER followed by
 * its name, holding the provider's class name. Every provider is loaded and created when the
 * manager is built, so a class that cannot be loaded fails the session's activation.
 */
package oracle.dss.security;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import oracle.dss.util.ErrorHandler;

public class SecurityDriverManagerImpl implements SecurityDriverManager
{
    public static final String USER = "BIUser";
    public static final String PROVIDER = "PluggableDriver.";

    private BIUser m_user;
    private Hashtable m_providers = new Hashtable();

    public SecurityDriverManagerImpl(Hashtable env, Object context, ErrorHandler errorHandler, Locale locale)
        throws BISecurityException
    {
        m_user = (BIUser) env.get(USER);
        for (Enumeration e = env.keys(); e.hasMoreElements();)
        {
            Object _key = e.nextElement();
            if (_key instanceof String && ((String) _key).startsWith(PROVIDER))
            {
                String _className = (String) env.get(_key);
                try
                {
                    m_providers.put(((String) _key).substring(PROVIDER.length()),
                                    Class.forName(_className).getDeclaredConstructor().newInstance());
                }
                catch (Exception ex)
                {
                    if (errorHandler != null)
                        errorHandler.error(ex, getClass().getName(), "SecurityDriverManagerImpl");
                    throw new BISecurityException("Cannot load the pluggable driver " + _className, ex);
                }
            }
        }
    }

    public BIUser getUser()
    {
        return m_user;
    }

    private Object getDriver(String name, Class type) throws BISecurityException
    {
        Object _driver = m_providers.get(name);
        if (!type.isInstance(_driver))
            throw new BISecurityException("No " + type.getName() + " registered as " + name, null);
        return _driver;
    }

    public AuthenticationProvider getPluggableAuthDriver(String name) throws BISecurityException
    {
        return (AuthenticationProvider) getDriver(name, AuthenticationProvider.class);
    }

    public ConnectionProvider getPluggableConnDriver(String name) throws BISecurityException
    {
        return (ConnectionProvider) getDriver(name, ConnectionProvider.class);
    }

    public UserCommunityProvider getPluggableUserCommunityDriver(String name) throws BISecurityException
    {
        return (UserCommunityProvider) getDriver(name, UserCommunityProvider.class);
    }
}
