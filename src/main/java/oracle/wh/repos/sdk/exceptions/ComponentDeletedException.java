/*
 * Thrown by the design repository: the object was deleted from the design repository.
 */
package oracle.wh.repos.sdk.exceptions;

import oracle.wh.repos.sdk.CMPException;

public class ComponentDeletedException extends CMPException
{
  public ComponentDeletedException(String message)
  {
    super(message);
  }
}
