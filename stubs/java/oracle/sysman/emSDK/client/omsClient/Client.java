/*
 * Stand-in for the Enterprise Manager SDK's client (oracle.sysman.emSDK.client.omsClient): the
 * session with the management server. The stand-in's management server and its agents are this
 * process: a login needs a user and a password, committed jobs run here on their own threads, and
 * each job's final status goes to every listener, also to one registered after the job ended.
 */
package oracle.sysman.emSDK.client.omsClient;

import java.util.ArrayList;
import java.util.List;

public class Client
{
    private ApplicationName m_application;
    private String m_user;
    private List m_listeners = new ArrayList();
    private List m_notifications = new ArrayList();

    public Client(ApplicationName application)
    {
        m_application = application;
    }

    public void silentLogin(String user, String password, String domain) throws OmsClientException
    {
        if (user == null || user.trim().length() == 0 || password == null || password.length() == 0)
            throw new OmsClientException("Login of " + m_application + " failed: user name and password required");
        m_user = user;
    }

    public JobManager getJobManager() throws OmsClientException
    {
        if (m_user == null)
            throw new OmsClientException("Not logged in");
        return new JobManager(this);
    }

    public void addNotificationListener(JobNotificationListener listener)
    {
        JobNotification[] _sent;
        synchronized (this)
        {
            m_listeners.add(listener);
            _sent = (JobNotification[]) m_notifications.toArray(new JobNotification[0]);
        }
        if (_sent.length > 0)
            listener.notify(_sent);
    }

    void send(JobNotification notification)
    {
        JobNotificationListener[] _listeners;
        synchronized (this)
        {
            m_notifications.add(notification);
            _listeners = (JobNotificationListener[]) m_listeners.toArray(new JobNotificationListener[0]);
        }
        for (int i = 0; i < _listeners.length; i++)
            _listeners[i].notify(notification);
    }
}
