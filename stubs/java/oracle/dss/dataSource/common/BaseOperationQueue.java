/*
 * Stand-in for the BI Beans query's operation queue base (outside code): the operations queued
 * for one query, in order, the query manager that holds the query, the queue's ID (the query's
 * ID), and whether the operations are being held back.
 */
package oracle.dss.dataSource.common;

import java.util.Vector;

public class BaseOperationQueue
{
    protected boolean m_heldOps;
    protected QueryManager m_client;
    private int m_id;
    private Vector m_operations = new Vector();

    public BaseOperationQueue(boolean heldOps, QueryManager client, int id)
    {
        m_heldOps = heldOps;
        m_client = client;
        m_id = id;
    }

    /** The queued operations, in the order they were queued. */
    public Vector getOperations()
    {
        return m_operations;
    }

    public int getID()
    {
        return m_id;
    }
}
