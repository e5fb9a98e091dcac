/*
 * Stand-in for the UI toolkit's task scheduler (oracle.ewt.thread.TaskScheduler): runs each
 * scheduled task once on a background thread after the given delay.
 */
package oracle.ewt.thread;

public class TaskScheduler
{
  public TaskScheduler()
  {
  }

  public void schedule(final Task task, final int delayMillis)
  {
    Thread thread = new Thread("TaskScheduler")
    {
      public void run()
      {
        try
        {
          if (delayMillis > 0)
            Thread.sleep(delayMillis);
        }
        catch (InterruptedException e)
        {
          return;
        }
        task.runTask(new TaskEvent(TaskScheduler.this));
      }
    };
    thread.setDaemon(true);
    thread.start();
  }
}
