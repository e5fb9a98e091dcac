/*
 * The location's schema is the runtime platform's own schema, which takes no deployments.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class CannotDeployToPlatformSchema extends DeploymentError {
    public CannotDeployToPlatformSchema() {
        super("Objects cannot be deployed to the runtime platform schema");
    }
}
