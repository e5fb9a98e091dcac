/*
 * A target schema could not be created.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetTargetSchemasAutoCreateError extends DeploymentError {
    public TTSSetTargetSchemasAutoCreateError() {
        super("Cannot create the target schemas");
    }
}
