/*
 * A target datafile of a transportable tablespace move already exists.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetDatafileExistsError extends DeploymentError {
    public TTSSetDatafileExistsError(String datafile) {
        super("Target datafile already exists: " + datafile);
    }
}
