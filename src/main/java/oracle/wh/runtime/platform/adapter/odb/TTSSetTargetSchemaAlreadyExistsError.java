/*
 * A target schema of a transportable tablespace move already exists.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetTargetSchemaAlreadyExistsError extends DeploymentError {
    public TTSSetTargetSchemaAlreadyExistsError(String schema) {
        super("Target schema already exists: " + schema);
    }
}
