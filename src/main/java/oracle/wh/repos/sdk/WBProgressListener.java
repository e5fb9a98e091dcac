/*
 * Told about the progress of a long repository operation.
 */
package oracle.wh.repos.sdk;

public interface WBProgressListener
{
  public void showProgressPercentage(double pcDone);

  public void showProgressMessage(String msg);

  public void notifyCompletion();

  public void notifyFatalError(int errCode, String errMsg);
}
