/*
 * Counts the profiling tasks the workers of a pool have ended, so that the operator can wait
 * until every table it handed out is done.
 */
package oracle.wh.runtime.platform.operator.data_profile;

class ProfileDone
{
  private int m_ended = 0;

  /** Called by a worker after each task it ran. */
  synchronized void workerEnd()
  {
    m_ended++;
    notifyAll();
  }

  /** Waits until the given number of tasks have ended. */
  synchronized void waitFor(int tasks) throws InterruptedException
  {
    while (m_ended < tasks)
      wait();
  }
}
