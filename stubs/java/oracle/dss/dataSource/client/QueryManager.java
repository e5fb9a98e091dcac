/*
 * Stand-in for the BI Beans client query manager (outside code): creates the queries of a BI
 * session. Without OLAP metadata (setMetadataManagerNotAvailable(true)) the queries take the
 * names they are given as they are.
 */
package oracle.dss.dataSource.client;

import oracle.dss.appmodule.client.BISession;
import oracle.dss.dataSource.common.Query;

public class QueryManager
{
    private BISession m_session;
    private boolean m_metadataManagerNotAvailable;

    public QueryManager()
    {
    }

    public void setSession(BISession session)
    {
        m_session = session;
    }

    public BISession getSession()
    {
        return m_session;
    }

    public void setMetadataManagerNotAvailable(boolean notAvailable)
    {
        m_metadataManagerNotAvailable = notAvailable;
    }

    public boolean isMetadataManagerNotAvailable()
    {
        return m_metadataManagerNotAvailable;
    }

    public Query createQuery()
    {
        return new Query();
    }
}
