/*
 * A datafile of a transportable tablespace move is not valid.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetInvalidDatafileError extends DeploymentError {
    public TTSSetInvalidDatafileError() {
        super("Invalid datafile");
    }
}
