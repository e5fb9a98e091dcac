/*
 * Stand-in for the BI Beans graph view (outside code), with its graph type code.
 */
package oracle.dss.graph;

import oracle.dss.dataView.Dataview;

public class Graph extends Dataview
{
    private int m_graphType;

    public void setGraphType(int graphType)
    {
        m_graphType = graphType;
    }

    public int getGraphType()
    {
        return m_graphType;
    }
}
