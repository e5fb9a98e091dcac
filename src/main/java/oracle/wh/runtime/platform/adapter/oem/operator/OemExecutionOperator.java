/*
 * Runs a task through Enterprise Manager: the OemTclOperator named by the operator's property
 * <operator>.tcl_operator is initialized with a Tcl context, its script is run on the execution
 * location's agent by OemController.runTclJob, and postExecution then reads back what the script
 * recorded. The script records the task's result and return code; a job that fails records failure.
 */
package oracle.wh.runtime.platform.adapter.oem.operator;

import oracle.wh.runtime.common.constants.PlatformConstants;
import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.oem.OemController;
import oracle.wh.runtime.platform.adapter.rtp.operator.NativeOperator;
import oracle.wh.runtime.platform.adapter.rtp.operator.Recoverable;

public class OemExecutionOperator implements NativeOperator, Recoverable
{
    public void execute(ExecutionContext context) throws InfrastructureException
    {
        String _className = context.getPropertyValue(context.getOperatorName() + ".tcl_operator");
        OemTclOperator _operator;
        try
        {
            _operator = (OemTclOperator) Class.forName(_className).getDeclaredConstructor().newInstance();
        }
        catch (Exception except)
        {
            throw new InfrastructureException(except);
        }
        OemTclContext _tclContext = new OemTclContext();
        _operator.initialize(context, _tclContext);

        int _status = OemController.runTclJob(context, _tclContext.getTclScript(), _tclContext.getTclParameters(), false);
        if (_status != 0)
        {
            context.reportMessage(PlatformConstants.MESSAGE_ERROR, "The Enterprise Manager job of task " + context.getTaskName() + " failed (" + _status + ")");
            context.reportExecutionResult(3, _status);
        }
        _operator.postExecution();
    }

    /**
     * A job submitted to Enterprise Manager runs to its end.
     */
    public void abort()
    {
    }
}
