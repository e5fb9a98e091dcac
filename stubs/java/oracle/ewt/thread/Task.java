/*
 * Stand-in for the UI toolkit's background task (oracle.ewt.thread.Task).
 */
package oracle.ewt.thread;

public abstract class Task
{
  public abstract void runTask(TaskEvent event);
}
