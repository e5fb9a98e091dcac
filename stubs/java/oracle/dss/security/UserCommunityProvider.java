/*
 * Stand-in for the BI Beans pluggable user-community provider (outside code), as the type a
 * security driver manager hands out.
 */
package oracle.dss.security;

public interface UserCommunityProvider
{
}
