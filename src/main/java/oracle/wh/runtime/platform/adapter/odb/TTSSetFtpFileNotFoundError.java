/*
 * A file to fetch by ftp was not found on the source host.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetFtpFileNotFoundError extends DeploymentError {
    public TTSSetFtpFileNotFoundError(String file) {
        super("File not found on the source host: " + file);
    }
}
