/*
 * A datafile or flat file to copy to the target was not found.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetCpyFileNotFoundError extends DeploymentError {
    public TTSSetCpyFileNotFoundError() {
        super("A file to copy was not found");
    }
}
