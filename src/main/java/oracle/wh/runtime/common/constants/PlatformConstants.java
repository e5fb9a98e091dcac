/*
 * Codes shared by the runtime service and its adapters and operators.
 */
package oracle.wh.runtime.common.constants;

public interface PlatformConstants
{
    // script actions
    public static final int ACTION_CREATE = 6001;

    // message severities
    public static final int MESSAGE_ERROR = 7003;

    // audit statuses of requests and scripts
    public static final int AUDIT_READY = 15001;
    public static final int AUDIT_COMPLETE = 15002;
    public static final int AUDIT_FAILED = 15004;
    public static final int AUDIT_BUSY = 15005;

    // commands: what a request asks, and the reply to a message
    public static final int COMMAND_RETRY = 22001;
    public static final int COMMAND_STOP = 22002;
    public static final int COMMAND_CONTINUE = 22003;
}
