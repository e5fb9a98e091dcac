/*
 * Stand-in for the Enterprise Manager SDK's client (oracle.sysman.emSDK.client.omsClient): the
 * order of a job's tasks; the stand-in runs them one after the other.
 */
package oracle.sysman.emSDK.client.omsClient;

public class TaskDependencies
{
    public TaskDependencies(SingleTaskDependency dependency)
    {
    }
}
