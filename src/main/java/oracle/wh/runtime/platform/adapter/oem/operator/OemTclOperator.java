/*
 * An operator whose task runs as a Tcl script through Enterprise Manager: initialize hands the
 * script and its parameters to the Tcl context, postExecution reads back what the script recorded.
 */
package oracle.wh.runtime.platform.adapter.oem.operator;

import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;

public interface OemTclOperator
{
    public void initialize(ExecutionContext context, OemTclContext tclContext) throws InfrastructureException;

    public void postExecution() throws InfrastructureException;
}
