/*
 * A target tablespace of a transportable tablespace move already exists.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetTablespaceExistsError extends DeploymentError {
    public TTSSetTablespaceExistsError(String tablespace) {
        super("Target tablespace already exists: " + tablespace);
    }
}
