/*
 * The import of a transportable tablespace move failed.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetImpFailedError extends DeploymentError {
    public TTSSetImpFailedError(String reason) {
        super("Import failed: " + reason);
    }
}
