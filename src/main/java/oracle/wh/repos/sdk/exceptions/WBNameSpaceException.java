/*
 * Thrown by the design repository: a name is already used in the owner of the object named.
 */
package oracle.wh.repos.sdk.exceptions;

import oracle.wh.repos.sdk.CMPException;

public class WBNameSpaceException extends CMPException
{
  public WBNameSpaceException(String message)
  {
    super(message);
  }
}
