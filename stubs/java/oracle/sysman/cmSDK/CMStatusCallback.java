/*
 * Stand-in for the change-management client's callback: the status, progress and log text of
 * a translation or execution, reported from the client's own thread.
 */
package oracle.sysman.cmSDK;

public interface CMStatusCallback
{
    public void updateCurrentStatus(int id, short status);

    public void updateProgress(int id, short progress);

    public void updateStatusText(int id, String text);
}
