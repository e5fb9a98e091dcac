/*
 * Builds a security driver manager for each session when the module is activated, then acts as a
 * SecurityDriverManager itself by forwarding user and pluggable driver lookups to it. It also
 * stores a CORBA ORB supplied by callers and creates persistence manager objects from component
 * hrefs, initializing each with a property table. activate must run before any security getter,
 * because the manager field stays null until then.
 */
package oracle.dss.appmodule.server;

import java.util.Hashtable;

import oracle.dss.appmodule.common.DSSApplicationModule;
import oracle.dss.appmodule.common.Initializable;
import oracle.dss.persistence.persistencemanager.common.PersistenceManagerObject;
import oracle.dss.security.AuthenticationProvider;
import oracle.dss.security.BISecurityException;
import oracle.dss.security.BIUser;
import oracle.dss.security.ConnectionProvider;
import oracle.dss.security.SecurityDriverManager;
import oracle.dss.security.SecurityDriverManagerImpl;
import oracle.dss.security.UserCommunityProvider;
import oracle.dss.util.ErrorHandler;
import oracle.jbo.ApplicationModuleCreateException;
import oracle.jbo.Session;
import oracle.jbo.server.ApplicationModuleImpl;

import org.omg.CORBA.ORB;

public class DSSApplicationModuleImpl extends ApplicationModuleImpl implements DSSApplicationModule,
                                                                      SecurityDriverManager {

  /**
   * Construct an application module.
   */
  public DSSApplicationModuleImpl() {
    super();
  }

  /**
   * Creates the security driver manager for this session from the session
   * environment and its optional "error_handler" entry.
   *
   * @param jboSession jbo session
   * @throws ApplicationModuleCreateException if the security driver manager cannot be created
   */
  protected void activate(Session jboSession) throws IllegalStateException {
    try {
      ErrorHandler errorHandler = null;
      Hashtable h = jboSession.getEnvironment();
      // The "error_handler" entry is optional: when absent the manager gets a null handler, and
      // when present it must be an ErrorHandler or the cast throws ClassCastException.
      Object obj = h.get("error_handler");
      if (obj != null)
        errorHandler = (ErrorHandler)obj;
      m_manager = new SecurityDriverManagerImpl(jboSession.getEnvironment(), null, errorHandler, jboSession.getLocale());
    } catch (BISecurityException e) {
      // Wrapping the security failure means super.activate is never reached when the manager
      // cannot be built.
      throw new ApplicationModuleCreateException(e);
    }
    // Parent activation runs only after m_manager is set, so the session is never activated
    // without a manager.
    super.activate(jboSession);
    
  }
  
  /**
   * @param orb_ orb for corba.
   */
  public void setORB(ORB orb_) {
    m_orb = orb_;
  }
  
  public ORB getORB() {
    return m_orb;
  }
  
  /**
   * @return the user for this session
   *
   */
  public BIUser getUser() {
    // Throws NullPointerException if called before activate has set m_manager.
    return m_manager.getUser();
  }
  /**
   * @return the authentication provider
   */
  public AuthenticationProvider getPluggableAuthDriver (String name) throws BISecurityException {
    return m_manager.getPluggableAuthDriver(name) ;
  }
  /**
   * @return the connection provider
   */ 
  public ConnectionProvider getPluggableConnDriver (String name) throws BISecurityException {
    return m_manager.getPluggableConnDriver(name) ;
  }
  /**
   * @return the user community provider
   */
  public UserCommunityProvider getPluggableUserCommunityDriver (String name) throws BISecurityException {
    return m_manager.getPluggableUserCommunityDriver(name) ;
  }

  /**
   * @param propertyObjects properties passed to the new object's init
   * @return the created and initialized persistence manager object
   */
  public PersistenceManagerObject createPersistenceManagerObject(String baseHref, String relHref, Hashtable propertyObjects) {
    // The created component must implement both PersistenceManagerObject and Initializable, or a
    // cast throws ClassCastException.
    Object obj = createComponentObject(baseHref, relHref);
    PersistenceManagerObject object = (PersistenceManagerObject)obj;
    ((Initializable)object).init(new Object[]{propertyObjects});
    return object;
  }
  
  private ORB m_orb = null;
  /**
   * Assigned only in activate; every security method delegates to it.
   */
  private SecurityDriverManager m_manager;
}
