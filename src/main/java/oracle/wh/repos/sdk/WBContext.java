/*
 * A named context (object) of the design repository.
 */
package oracle.wh.repos.sdk;

public interface WBContext
{
  public String getObjectName();
}
