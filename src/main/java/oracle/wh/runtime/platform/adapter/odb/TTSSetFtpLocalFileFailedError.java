/*
 * The ftp transfer could not write its local file.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetFtpLocalFileFailedError extends DeploymentError {
    public TTSSetFtpLocalFileFailedError() {
        super("ftp could not write the local file");
    }
}
