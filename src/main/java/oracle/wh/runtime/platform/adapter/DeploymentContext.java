/*
 * What a deployment adapter can ask of the deployment it runs: the object definitions with their
 * scripts, the prepared script of an upgrade; and what it reports back: messages, files, and the
 * state the upgrade reached (enable).
 */
package oracle.wh.runtime.platform.adapter;

public interface DeploymentContext extends AdapterContext, AuditableItem
{
    public ObjectDefinitions getObjectDefinitions() throws InfrastructureException;

    public void reportFile(String name, String text, int kind) throws InfrastructureException;

    public void enable(int state) throws InfrastructureException;

    public Script getLatestPreparedScript() throws InfrastructureException;

    public void definePreparedScript(String script, boolean valid, String impactReport, int kind) throws InfrastructureException;
}
