/*
 * Raised by the design-repository API when an operation on its objects fails.
 */
package oracle.wh.repos.sdk;

public class CMPException extends Exception
{
  public CMPException(String message)
  {
    super(message);
  }
}
