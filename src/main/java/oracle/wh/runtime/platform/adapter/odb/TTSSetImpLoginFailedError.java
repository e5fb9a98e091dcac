/*
 * The import of a transportable tablespace move could not log in.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetImpLoginFailedError extends DeploymentError {
    public TTSSetImpLoginFailedError() {
        super("Import could not log in to the target database");
    }
}
