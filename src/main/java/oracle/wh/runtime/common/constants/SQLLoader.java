/*
 * Defines constants for the SQLLoader operator: its name, the lowercase parameter keys, result
 * status strings with matching integer codes, and labels for its log, output and error file types.
 * The class has only static final fields and a private constructor, so it holds no state and its
 * constructor cannot be called from outside it.
 */
package oracle.wh.runtime.common.constants;

public class SQLLoader {
    public static final String OPERATOR                             = "SQLLoader";

    /**
     * These keys are compile-time constants, so Java inlines their text into the classes that use
     * them, and a changed value reaches those classes only when they are recompiled.
     */
    public static final String PARAM_TargetStoreUoid                = "target_store_uoid";

    /**
     * Each file kind (log, control, bad, discard, data) gets its own location key and its own name
     * key.
     */
    public static final String PARAM_Audit                          = "audit";
    public static final String PARAM_LogFileLocation                = "log_file_location";
    public static final String PARAM_LogFileName                    = "log_file_name";
    public static final String PARAM_ControlFileLocation            = "control_file_location";
    public static final String PARAM_ControlFileName                = "control_file_name";
    public static final String PARAM_BadFileLocation                = "bad_file_location";
    public static final String PARAM_BadFileName                    = "bad_file_name";
    public static final String PARAM_DiscardFileLocation            = "discard_file_location";
    public static final String PARAM_DiscardFileName                = "discard_file_name";
    public static final String PARAM_DataFileLocation               = "data_file_location";
    public static final String PARAM_DataFileName                   = "data_file_name";
    /**
     * These keys drop the underscores the file keys use, e.g. discardmax and bindsize, so lookups
     * must spell them exactly this way.
     */
    public static final String PARAM_DiscardMax                     = "discardmax";
    public static final String PARAM_Skip                           = "skip";
    public static final String PARAM_Load                           = "load";
    public static final String PARAM_Errors                         = "errors";
    public static final String PARAM_Rows                           = "rows";
    public static final String PARAM_BindSize                       = "bindsize";
    public static final String PARAM_ReadSize                       = "readsize";
    public static final String PARAM_Direct                         = "direct";
    public static final String PARAM_Parallel                       = "parallel";
    public static final String PARAM_SkipUnusableIndexes             = "skip_unusable_indexes";
    public static final String PARAM_SkipIndexMaintenance           = "skip_index_maintenance";
    public static final String PARAM_CommitDiscontinued             = "commit_discontinued";
    public static final String PARAM_PurgeGroup                     = "purge_group";

    /**
     * Strings and number codes pair by position: OK is 1, OK_WITH_WARNINGS is 2, FAILURE is 3.
     * Nothing here ties the two sets together, so an edit to one must be matched in the other.
     */
    public static final String RESULT_OK                            = "OK";
    public static final String RESULT_OKWithWarnings                = "OK_WITH_WARNINGS";
    public static final String RESULT_Failure                       = "FAILURE";

    public static final int RESULT_NUMBER_OK                        = 1;
    public static final int RESULT_NUMBER_OKWithWarnings            = 2;
    public static final int RESULT_NUMBER_Failure                   = 3;

    public static final String FILE_TYPE_SQLLoaderLogFile           = "SQLLoaderLogFile";
    public static final String FILE_TYPE_SQLLoaderOutputStream      = "SQLLoaderOutputStream";
    public static final String FILE_TYPE_SQLLoaderErrorStream       = "SQLLoaderErrorStream";

    /**
     * Private constructor stops any instance or subclass from being created outside this class.
     */
    private SQLLoader()
    {
        super();
    }
}
