/*
 * Stand-in for the BI Beans security driver manager (outside code): the user of a session and the
 * pluggable providers registered for it, by name.
 */
package oracle.dss.security;

public interface SecurityDriverManager
{
    public BIUser getUser();

    public AuthenticationProvider getPluggableAuthDriver(String name) throws BISecurityException;

    public ConnectionProvider getPluggableConnDriver(String name) throws BISecurityException;

    public UserCommunityProvider getPluggableUserCommunityDriver(String name) throws BISecurityException;
}
