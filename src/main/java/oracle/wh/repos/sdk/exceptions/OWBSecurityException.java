/*
 * Thrown by the design repository: the user lacks the privilege for a change of the design repository.
 */
package oracle.wh.repos.sdk.exceptions;

import oracle.wh.repos.sdk.CMPException;

public class OWBSecurityException extends CMPException
{
  public OWBSecurityException(String message)
  {
    super(message);
  }
}
