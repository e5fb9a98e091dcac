/*
 * The export of a transportable tablespace move could not write its files.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetExpCreateFailedError extends DeploymentError {
    public TTSSetExpCreateFailedError() {
        super("Export could not create its files");
    }
}
