/*
 * The target database of a transportable tablespace move could not be reached or prepared.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetConnectToTargetError extends DeploymentError {
    public TTSSetConnectToTargetError() {
        super("Cannot connect to or prepare the target database");
    }
}
