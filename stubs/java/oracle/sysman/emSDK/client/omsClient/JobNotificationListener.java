/*
 * Stand-in for the Enterprise Manager SDK's client (oracle.sysman.emSDK.client.omsClient): what a
 * client registers to be told of its jobs' statuses.
 */
package oracle.sysman.emSDK.client.omsClient;

public abstract class JobNotificationListener
{
    protected abstract void notify(JobNotification notification);

    protected abstract void notify(JobNotification[] notifications);
}
