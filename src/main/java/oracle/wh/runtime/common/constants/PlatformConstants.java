/*
 * Codes shared by the runtime service and its adapters and operators.
 */
package oracle.wh.runtime.common.constants;

public interface PlatformConstants
{
    // parameter modes and types
    public static final int PARAMETER_MODE_IN = 3001;
    public static final int PARAMETER_MODE_OUT = 3002;
    public static final int PARAMETER_MODE_IN_OUT = 3003;
    public static final int PARAMETER_TYPE_BOOLEAN = 2001;
    public static final int PARAMETER_TYPE_DECLARED = 2002;

    // script actions
    public static final int ACTION_CREATE = 6001;
    public static final int ACTION_DROP = 6002;
    public static final int ACTION_REPLACE = 6003;

    // message severities
    public static final int MESSAGE_INFORMATION = 7001;
    public static final int MESSAGE_WARNING = 7002;
    public static final int MESSAGE_ERROR = 7003;

    // final object statuses
    public static final int STATUS_VALID = 10001;
    public static final int STATUS_INVALID = 10002;
    public static final int STATUS_NOT_DEPLOYED = 10003;
    public static final int STATUS_UNKNOWN = 10004;

    // audit statuses of scripts and requests
    public static final int AUDIT_READY = 15001;
    public static final int AUDIT_COMPLETE = 15002;
    public static final int AUDIT_SKIPPED = 15003;
    public static final int AUDIT_FAILED = 15004;
    public static final int AUDIT_BUSY = 15005;

    // upgrade states
    public static final int UPGRADE_FINALIZED = 21001;
    public static final int UPGRADE_UNPREPARED = 21002;
    public static final int UPGRADE_PREPARED = 21004;
    public static final int UPGRADE_DEPLOYED = 21005;
    public static final int UPGRADE_FAILED = 21007;

    // commands: the reply to a message, and what a request asks
    public static final int COMMAND_RETRY = 22001;
    public static final int COMMAND_STOP = 22002;
    public static final int COMMAND_CONTINUE = 22003;

    // file kinds
    public static final int FILE_LOG = 23001;
    public static final int FILE_PREPARED_SCRIPT = 23002;

    // execution results
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_WARNING = 2;
    public static final int RESULT_FAILURE = 3;
}
