/*
 * A mapping or data auditor may go only to a schema owned by this runtime platform.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TargetLocationOwnershipError extends DeploymentError {
    public TargetLocationOwnershipError() {
        super("The target location is not owned by this runtime platform; mappings and data auditors cannot be deployed to it");
    }
}
