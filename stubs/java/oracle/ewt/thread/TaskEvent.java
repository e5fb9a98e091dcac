/*
 * Stand-in for the UI toolkit's task event (oracle.ewt.thread.TaskEvent); its source is the
 * scheduler that runs the task.
 */
package oracle.ewt.thread;

import java.util.EventObject;

public class TaskEvent extends EventObject
{
  public TaskEvent(TaskScheduler source)
  {
    super(source);
  }
}
