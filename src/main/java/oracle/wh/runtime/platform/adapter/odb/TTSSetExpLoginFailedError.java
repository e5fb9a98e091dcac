/*
 * The export of a transportable tablespace move could not log in.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetExpLoginFailedError extends DeploymentError {
    public TTSSetExpLoginFailedError() {
        super("Export could not log in to the source database");
    }
}
