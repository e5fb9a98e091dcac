/*
 * A file of a transportable tablespace move could not be deleted.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetDelFileFailedError extends DeploymentError {
    public TTSSetDelFileFailedError(String file) {
        super("Cannot delete file " + file);
    }
}
