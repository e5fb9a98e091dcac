/*
 * Copying a file to the target failed.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetCpyLocalFileFailedError extends DeploymentError {
    public TTSSetCpyLocalFileFailedError() {
        super("Copying a file to the target failed");
    }
}
