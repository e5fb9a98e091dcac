/*
 * Thrown by the design repository: a name is longer than its type allows.
 */
package oracle.wh.repos.sdk.exceptions;

import oracle.wh.repos.sdk.CMPException;

public class WBLengthException extends CMPException
{
  public WBLengthException(String message)
  {
    super(message);
  }
}
