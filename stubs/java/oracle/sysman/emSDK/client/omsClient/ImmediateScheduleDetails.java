/*
 * Stand-in for the Enterprise Manager SDK's client (oracle.sysman.emSDK.client.omsClient): part of
 * a job's definition; the stand-in's jobs run at once, their tasks one after the other.
 */
package oracle.sysman.emSDK.client.omsClient;

public class ImmediateScheduleDetails
{
    public ImmediateScheduleDetails()
    {
    }
}
