/*
 * Stand-in for the Enterprise Manager SDK (oracle.sysman.emSDK.common.tasks): a task of a job, run
 * by the target's agent; the stand-in's agent is this process.
 */
package oracle.sysman.emSDK.common.tasks;

import oracle.sysman.emSDK.common.target.Target;

public abstract class Task
{
    /** Runs the task of the named job on the target; true when it completed. */
    public abstract boolean run(String jobName, Target target) throws Exception;
}
