/*
 * Stand-in for the Enterprise Manager SDK's client (oracle.sysman.emSDK.client.omsClient): a job's
 * status sent to the client's listeners (9 completed, 11 failed).
 */
package oracle.sysman.emSDK.client.omsClient;

public class JobNotification
{
    private ObjectID m_id;
    private int m_status;

    JobNotification(ObjectID id, int status)
    {
        m_id = id;
        m_status = status;
    }

    public ObjectID getID()
    {
        return m_id;
    }

    public int getStatus()
    {
        return m_status;
    }
}
