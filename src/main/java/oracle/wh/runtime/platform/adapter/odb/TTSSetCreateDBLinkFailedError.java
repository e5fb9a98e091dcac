/*
 * No database link from the target to the source could be found or created.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetCreateDBLinkFailedError extends DeploymentError {
    public TTSSetCreateDBLinkFailedError() {
        super("Cannot create a database link to the source database");
    }
}
