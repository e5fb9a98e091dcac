/*
 * A transportable tablespace script lacks a parameter or section it needs.
 */
package oracle.wh.runtime.platform.adapter.odb;

public class TTSSetIncompleteScriptError extends DeploymentError {
    public TTSSetIncompleteScriptError() {
        super("The transportable tablespace script is incomplete");
    }
}
