/*
 * rman could not convert a datafile for the target platform.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetConvertFileFailedError extends DeploymentError {
    public TTSSetConvertFileFailedError() {
        super("Datafile conversion failed");
    }
}
