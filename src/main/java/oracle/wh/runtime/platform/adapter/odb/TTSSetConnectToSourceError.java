/*
 * The source database of a transportable tablespace move could not be reached or prepared.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetConnectToSourceError extends DeploymentError {
    public TTSSetConnectToSourceError() {
        super("Cannot connect to or prepare the source database");
    }
}
