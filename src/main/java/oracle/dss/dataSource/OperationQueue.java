/*
 * Runs queued operations against one query. update clears the held flag, then executes every
 * queued Operation in order on the query that the client returns for this queue's ID. It returns
 * the result of the last operation, or null when the queue is empty.
 */
package oracle.dss.dataSource;

import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;

import oracle.dss.dataSource.common.BaseOperationQueue;
import oracle.dss.dataSource.common.QueryManager;
import oracle.dss.util.Operation;

/**
 * An operation queue. Updating the queue executes each queued operation
 * against the query with this queue's ID.
 */
public class OperationQueue extends BaseOperationQueue
{
    public OperationQueue(boolean heldOps, QueryManager client, int id)
    {
        super(heldOps, client, id);
    }

    public Object update() throws java.lang.reflect.InvocationTargetException
    {
        // The held flag is cleared before any operation runs, so it stays cleared even if an
        // operation throws.
        m_heldOps = false;
        Object updated = null;

        Enumeration ops = getOperations().elements();
        Operation op = null;
        while (ops.hasMoreElements())
        {
            op = (Operation)ops.nextElement();
            // Each operation's result overwrites the previous one, so only the last is returned.
            updated = op.execute(m_client.getQuery(getID()));
        }

        return updated;
    }

}
