/*
 * Stand-in for the Enterprise Manager SDK's client (oracle.sysman.emSDK.client.omsClient): a
 * failure reported by the management server.
 */
package oracle.sysman.emSDK.client.omsClient;

public class OmsClientException extends Exception
{
    public OmsClientException(String message)
    {
        super(message);
    }
}
