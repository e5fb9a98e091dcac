/*
 * A pool of WorkerThreads, each with its own connection to the profiled schema, that run the
 * ProfileThreads assigned to the pool, one table each, until none are left.
 */
package oracle.wh.runtime.platform.operator.data_profile;

import java.util.LinkedList;

import oracle.wh.runtime.platform.adapter.ExecutionContext;

class ProfileThreadPool
{
  /** Told of each task a worker ends. */
  ProfileDone done = new ProfileDone();

  private final LinkedList m_assignments = new LinkedList();
  private final WorkerThread[] m_workers;
  private int m_assigned = 0;

  ProfileThreadPool(int workers, String tnsName, String host, String port, String service, String schema,
                    String passwd, String reposName, ExecutionContext context)
  {
    m_workers = new WorkerThread[workers];
    for (int i = 0; i < workers; i++)
      m_workers[i] = new WorkerThread(this, tnsName, host, port, service, schema, passwd, reposName, context);
  }

  synchronized void assign(ProfileThread task)
  {
    m_assignments.add(task);
    m_assigned++;
  }

  /** The next task to run, or null when none is left. */
  synchronized Runnable getAssignment()
  {
    return m_assignments.isEmpty() ? null : (Runnable) m_assignments.removeFirst();
  }

  /** Starts the workers and waits until they have ended every task assigned. */
  void run() throws InterruptedException
  {
    for (int i = 0; i < m_workers.length; i++)
      m_workers[i].start();
    int tasks;
    synchronized (this)
    {
      tasks = m_assigned;
    }
    done.waitFor(tasks);
  }

  /** Drops the tasks no worker has taken yet; they count as ended. */
  void abort()
  {
    int dropped;
    synchronized (this)
    {
      dropped = m_assignments.size();
      m_assignments.clear();
    }
    for (int i = 0; i < dropped; i++)
      done.workerEnd();
  }
}
