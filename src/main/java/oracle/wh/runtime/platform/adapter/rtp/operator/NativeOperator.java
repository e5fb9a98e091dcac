/*
 * A job operator run by the runtime service for one task execution: execute runs the task with
 * its context, abort may come from another thread.
 */
package oracle.wh.runtime.platform.adapter.rtp.operator;

import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;

public interface NativeOperator
{
    public void execute(ExecutionContext context) throws InfrastructureException;

    public void abort();
}
