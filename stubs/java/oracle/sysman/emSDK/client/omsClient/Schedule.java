/*
 * Stand-in for the Enterprise Manager SDK's client (oracle.sysman.emSDK.client.omsClient): a job's
 * schedule; the stand-in's jobs run at once.
 */
package oracle.sysman.emSDK.client.omsClient;

public class Schedule
{
    public Schedule(ImmediateScheduleDetails details)
    {
    }
}
