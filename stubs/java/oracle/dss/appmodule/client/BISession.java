/*
 * Stand-in for the BI Beans session (outside code). connect creates the session's application
 * module (oracle.dss.appmodule.server.DSSApplicationModuleImpl, by class name) and activates it
 * with the session's environment: the user and the connection providers registered by name and
 * class name. The module's security driver manager loads each provider. getConnection asks a
 * provider for the connection of the given properties; disconnect hands every connection given
 * out back to its provider.
 */
package oracle.dss.appmodule.client;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import oracle.dss.security.BIUser;
import oracle.dss.security.ConnectionProvider;
import oracle.dss.security.SecurityDriverManager;
import oracle.dss.security.SecurityDriverManagerImpl;
import oracle.jbo.Session;
import oracle.jbo.server.ApplicationModuleImpl;

public class BISession implements Session
{
    public static final String APPLICATION_MODULE = "oracle.dss.appmodule.server.DSSApplicationModuleImpl";

    private Hashtable m_env = new Hashtable();
    private String m_defaultProvider;
    private ApplicationModuleImpl m_module;
    private Vector m_connections = new Vector();

    public BISession()
    {
    }

    public void setBIUser(BIUser user)
    {
        m_env.put(SecurityDriverManagerImpl.USER, user);
    }

    /**
     * Registers the provider class under the name; the default provider serves getConnection
     * without a name.
     */
    public void setConnectionProvider(String name, String className, boolean isDefault)
    {
        m_env.put(SecurityDriverManagerImpl.PROVIDER + name, className);
        if (isDefault || m_defaultProvider == null)
            m_defaultProvider = name;
    }

    public Hashtable getEnvironment()
    {
        return m_env;
    }

    public Locale getLocale()
    {
        return Locale.getDefault();
    }

    public void connect() throws BISessionException
    {
        try
        {
            m_module = ApplicationModuleImpl.createRootApplicationModule(APPLICATION_MODULE, this);
        }
        catch (RuntimeException e)
        {
            throw new BISessionException("Cannot create the application module", e);
        }
    }

    public Object getApplicationModule()
    {
        return m_module;
    }

    public Object getConnection(Hashtable properties) throws BISessionException
    {
        return getConnection(m_defaultProvider, properties);
    }

    public Object getConnection(String name, Hashtable properties) throws BISessionException
    {
        if (m_module == null)
            throw new BISessionException("The session is not connected", null);
        try
        {
            ConnectionProvider _provider = ((SecurityDriverManager) m_module).getPluggableConnDriver(name);
            Object _connection = _provider.connect(properties);
            if (_connection != null)
                m_connections.addElement(new Object[] { _provider, _connection });
            return _connection;
        }
        catch (Exception e)
        {
            throw new BISessionException("Cannot connect through " + name, e);
        }
    }

    public void disconnect() throws BISessionException
    {
        try
        {
            while (!m_connections.isEmpty())
            {
                Object[] _entry = (Object[]) m_connections.remove(m_connections.size() - 1);
                ((ConnectionProvider) _entry[0]).disconnect(_entry[1]);
            }
        }
        catch (Exception e)
        {
            throw new BISessionException("Cannot disconnect", e);
        }
        finally
        {
            m_module = null;
        }
    }
}
