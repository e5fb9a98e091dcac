/*
 * The design repository's security: the database users and the repository's registered users.
 */
package oracle.wh.repos.sdk;

public interface WBSecurityControl
{
  public String[] getDBUsers() throws CMPException;

  public WBContext[] getWBUserContexts() throws CMPException;
}
