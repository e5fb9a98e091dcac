/*
 * The export of a transportable tablespace move failed.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetExpFailedError extends DeploymentError {
    public TTSSetExpFailedError() {
        super("Export failed");
    }
}
