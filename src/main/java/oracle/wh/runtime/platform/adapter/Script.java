/*
 * One generated script of an object definition: its action (6001 deploy, 6002 drop), its text,
 * its audit status (15001/15005 ready, 15002 done, 15003 skipped, 15004 failed) and earlier runs.
 * The adapter reports the start and end of running it.
 */
package oracle.wh.runtime.platform.adapter;

public interface Script extends AuditableItem
{
    public String getName();

    public int getAction();

    public String getText() throws InfrastructureException;

    public int getRunAuditStatus();

    public ObjectDefinition getObjectDefinition();

    public ScriptRuns getRuns();

    public void reportOperationStart() throws InfrastructureException;

    public void reportOperationEnd(int status) throws InfrastructureException;
}
