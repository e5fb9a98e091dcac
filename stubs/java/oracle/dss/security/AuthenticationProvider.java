/*
 * Stand-in for the BI Beans pluggable authentication provider (outside code), as the type a
 * security driver manager hands out.
 */
package oracle.dss.security;

public interface AuthenticationProvider
{
}
