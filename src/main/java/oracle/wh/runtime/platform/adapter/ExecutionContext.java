/*
 * What an operator can ask of the task execution it runs: the operator and task, the task input,
 * the executed object, system and custom parameters; and what it reports back: messages (whose
 * reply is the command to follow, 22001 retry), files and the execution result.
 */
package oracle.wh.runtime.platform.adapter;

import java.util.Iterator;

public interface ExecutionContext extends AdapterContext, AuditableItem
{
    public String getOperatorName();

    public String getTaskName();

    public String getTaskInput() throws InfrastructureException;

    public WarehouseObject getTaskObject() throws InfrastructureException;

    public WarehouseObject getExecutionObject() throws InfrastructureException;

    public String getSystemParameterValue(String name);

    public ExecutionParameter getSystemParameter(String name);

    public Iterator getSystemParameterNames();

    public ExecutionParameter getCustomParameter(String name);

    public Iterator getCustomParameterNames();

    public void reportExecutionResult(int resultNumber, int resultCode) throws InfrastructureException;

    public void reportFile(String type, String text, int mode) throws InfrastructureException;

    public String getFile(String type) throws InfrastructureException;
}
