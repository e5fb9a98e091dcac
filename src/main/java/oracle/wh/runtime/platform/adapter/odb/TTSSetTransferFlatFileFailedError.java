/*
 * A flat file could not be transferred to the target.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetTransferFlatFileFailedError extends DeploymentError {
    public TTSSetTransferFlatFileFailedError(String reason) {
        super("Flat file transfer failed: " + reason);
    }
}
