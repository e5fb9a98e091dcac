/*
 * Stand-in for the Enterprise Manager SDK's client (oracle.sysman.emSDK.client.omsClient): the
 * identifier the management server gives a committed job.
 */
package oracle.sysman.emSDK.client.omsClient;

public class ObjectID
{
    private long m_id;

    ObjectID(long id)
    {
        m_id = id;
    }

    public boolean equals(Object other)
    {
        return (other instanceof ObjectID) && ((ObjectID) other).m_id == m_id;
    }

    public int hashCode()
    {
        return (int) m_id;
    }

    public String toString()
    {
        return "Job" + m_id;
    }
}
