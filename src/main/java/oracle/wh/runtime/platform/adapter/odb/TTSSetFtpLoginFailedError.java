/*
 * The ftp transfer of a transportable tablespace move could not log in.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetFtpLoginFailedError extends DeploymentError {
    public TTSSetFtpLoginFailedError() {
        super("ftp could not log in to the source host");
    }
}
