/*
 * Checks that update gives null on an empty queue. Otherwise it runs each queued operation on the
 * query that the factory builds for id 7 ("query7") and returns the last operation's result.
 */
package oracle.dss.dataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import oracle.dss.util.Operation;

import org.junit.Test;

public class OperationQueueTest
{
  @Test
  public void updateRunsQueuedOperationsOnItsQueryAndAnswersTheLast() throws Exception
  {
    List<Object> seen = new ArrayList<Object>();
    OperationQueue queue = new OperationQueue(true, id -> "query" + id, 7);
    assertNull(queue.update());

    queue.getOperations().addElement((Operation) q -> { seen.add(q); return "pivoted"; });
    queue.getOperations().addElement((Operation) q -> { seen.add(q); return "drilled"; });
    assertEquals("drilled", queue.update());
    assertEquals(List.of("query7", "query7"), seen);
  }
}
