/*
 * Stand-in for the Enterprise Manager SDK's client (oracle.sysman.emSDK.client.omsClient): creates
 * the jobs of a logged-in client.
 */
package oracle.sysman.emSDK.client.omsClient;

public class JobManager
{
    private Client m_client;

    JobManager(Client client)
    {
        m_client = client;
    }

    public Job createNewJob()
    {
        return new Job(m_client);
    }
}
