/*
 * Stand-in for the native bridge of the Discoverer end-user-layer builder (outside code). The
 * stand-in builder is plain Java, so the bridge carries nothing.
 */
package oracle.disco.eul.builder.proxy;

public class JNIDiscovererBuilderProxy
{
    public JNIDiscovererBuilderProxy()
    {
    }
}
