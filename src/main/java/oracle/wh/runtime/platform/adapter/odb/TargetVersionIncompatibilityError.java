/*
 * The target database's version is not the version registered for its location.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TargetVersionIncompatibilityError extends DeploymentError {
    public TargetVersionIncompatibilityError() {
        super("The version of the target database differs from the version registered for the location");
    }
}
