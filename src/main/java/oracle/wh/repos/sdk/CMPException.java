/*
 * The repository interface's checked exception.
 */
package oracle.wh.repos.sdk;

public class CMPException extends Exception
{
  public CMPException(String message)
  {
    super(message);
  }
}
