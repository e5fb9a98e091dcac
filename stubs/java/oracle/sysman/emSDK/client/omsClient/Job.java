/*
 * Stand-in for the Enterprise Manager SDK's client (oracle.sysman.emSDK.client.omsClient): a job of
 * tasks on targets. commit runs its tasks on each target on a thread of its own, in order, and
 * sends the job's status when they end: 9 (completed) or 11 (failed, at the first task that fails).
 */
package oracle.sysman.emSDK.client.omsClient;

import oracle.sysman.emSDK.common.target.Target;
import oracle.sysman.emSDK.common.tasks.Task;

public class Job
{
    private static long s_lastId = 0;

    private Client m_client;
    private String m_name;
    private String m_targetType;
    private Target[] m_targets;
    private Task[] m_tasks;
    private ObjectID m_id;

    Job(Client client)
    {
        m_client = client;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public void setTargetType(String targetType)
    {
        m_targetType = targetType;
    }

    public void setTargets(Target[] targets)
    {
        m_targets = targets;
    }

    public void setTasks(Task[] tasks)
    {
        m_tasks = tasks;
    }

    public void setTaskDependencies(TaskDependencies dependencies)
    {
    }

    public void setSchedule(Schedule schedule)
    {
    }

    public void setImmediateNotificationMode(boolean immediate)
    {
    }

    public void setCommitMode(boolean commit)
    {
    }

    public void commit() throws OmsClientException
    {
        if (m_id != null)
            throw new OmsClientException("Job " + m_name + " is already committed");
        if (m_tasks == null || m_tasks.length == 0 || m_targets == null || m_targets.length == 0)
            throw new OmsClientException("Job " + m_name + " has no task or no target");
        for (int i = 0; i < m_targets.length; i++)
            if (!m_targets[i].getType().equals(m_targetType))
                throw new OmsClientException("Target " + m_targets[i].getName() + " is not of type " + m_targetType);
        synchronized (Job.class)
        {
            m_id = new ObjectID(++s_lastId);
        }
        Thread _runner = new Thread("Job " + m_name) {
            public void run()
            {
                boolean _ok = true;
                for (int t = 0; _ok && t < m_targets.length; t++)
                    for (int i = 0; _ok && i < m_tasks.length; i++)
                    {
                        try
                        {
                            _ok = m_tasks[i].run(m_name, m_targets[t]);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            _ok = false;
                        }
                    }
                m_client.send(new JobNotification(m_id, _ok ? 9 : 11));
            }
        };
        _runner.setDaemon(true);
        _runner.start();
    }

    public ObjectID getID()
    {
        return m_id;
    }

    public void release()
    {
    }
}
