/*
 * Stand-in for the BI Beans data view base (outside code): a view (crosstab, table, graph) of the
 * data of its query. No component is drawn: the view holds its definition for the catalog.
 */
package oracle.dss.dataView;

import oracle.dss.dataSource.common.Query;

public class Dataview
{
    private Query m_query;
    private boolean m_pagingControlVisible;

    public void setDataSource(Query query)
    {
        m_query = query;
    }

    public Query getDataSource()
    {
        return m_query;
    }

    public void setPagingControlVisible(boolean visible)
    {
        m_pagingControlVisible = visible;
    }

    public boolean isPagingControlVisible()
    {
        return m_pagingControlVisible;
    }
}
