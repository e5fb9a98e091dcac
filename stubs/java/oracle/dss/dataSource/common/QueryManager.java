/*
 * Stand-in for the BI Beans query manager (outside code), as the type a query's operation queue
 * asks for its query: the BI Beans query engine hands in its implementation.
 */
package oracle.dss.dataSource.common;

public interface QueryManager
{
    /** The query with the ID. */
    public Object getQuery(int id);
}
