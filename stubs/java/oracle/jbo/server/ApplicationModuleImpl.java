/*
 * Stand-in for the business-components application module base (outside code). A root module is
 * created by class name and activated with its session; a module creates its component objects by
 * class name.
 */
package oracle.jbo.server;

import oracle.jbo.ApplicationModuleCreateException;
import oracle.jbo.Session;

public class ApplicationModuleImpl
{
    private Session m_session;

    public ApplicationModuleImpl()
    {
    }

    /**
     * Creates the module of the class and activates it with the session.
     */
    public static ApplicationModuleImpl createRootApplicationModule(String className, Session session)
    {
        ApplicationModuleImpl _module;
        try
        {
            _module = (ApplicationModuleImpl) Class.forName(className).getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new ApplicationModuleCreateException(e);
        }
        _module.activate(session);
        return _module;
    }

    protected void activate(Session session)
    {
        m_session = session;
    }

    public Session getSession()
    {
        return m_session;
    }

    /**
     * The component named by relHref (a class name), relative to the package baseHref when that
     * is given.
     */
    protected Object createComponentObject(String baseHref, String relHref)
    {
        String _name = (baseHref == null || baseHref.length() == 0) ? relHref : baseHref + "." + relHref;
        try
        {
            return Class.forName(_name).getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new ApplicationModuleCreateException(e);
        }
    }
}
