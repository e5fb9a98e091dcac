/*
 * Thrown by the design repository: the object is locked by another session.
 */
package oracle.wh.repos.sdk.exceptions;

import oracle.wh.repos.sdk.CMPException;

public class LockException extends CMPException
{
  public LockException(String message)
  {
    super(message);
  }
}
