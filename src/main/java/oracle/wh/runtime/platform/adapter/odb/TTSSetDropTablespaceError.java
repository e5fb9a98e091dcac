/*
 * A target tablespace could not be dropped.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetDropTablespaceError extends DeploymentError {
    public TTSSetDropTablespaceError(String tablespace) {
        super("Cannot drop target tablespace " + tablespace);
    }
}
