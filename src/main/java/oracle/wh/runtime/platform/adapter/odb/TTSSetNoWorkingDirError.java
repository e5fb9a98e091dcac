/*
 * The target work directory of a transportable tablespace move does not exist.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetNoWorkingDirError extends DeploymentError {
    public TTSSetNoWorkingDirError() {
        super("The target work directory does not exist");
    }
}
