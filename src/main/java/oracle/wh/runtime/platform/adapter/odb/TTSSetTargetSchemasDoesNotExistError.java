/*
 * A target schema does not exist and is not to be created.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetTargetSchemasDoesNotExistError extends DeploymentError {
    public TTSSetTargetSchemasDoesNotExistError() {
        super("A target schema does not exist");
    }
}
