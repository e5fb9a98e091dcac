/*
 * Base of the errors the database object deployment adapter reports on a script or a deployment:
 * the message is what the audit records for it.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class DeploymentError extends Exception {
    public DeploymentError(String message) {
        super(message);
    }

    public String toString() {
        return getMessage();
    }
}
