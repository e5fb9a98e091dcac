/*
 * One object of a deployment: its identity and type, the scripts that deploy or drop it, its
 * sub-objects, and the final status (10001 valid .. 10004 unknown) the adapter sets.
 */
package oracle.wh.runtime.platform.adapter;

public interface ObjectDefinition extends AuditableItem
{
    public String getName();

    public String getUoid();

    public long getAuditId();

    public String getTypeName();

    public String getImplTypeName();

    public Scripts getScripts();

    public ObjectDefinitions getSubObjectDefinitions();

    public ObjectDefinition getParentObject();

    public DeploymentContext getContext();

    public void setFinalStatus(int status) throws InfrastructureException;
}
