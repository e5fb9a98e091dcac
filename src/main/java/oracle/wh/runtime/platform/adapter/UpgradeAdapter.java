/*
 * An adapter that upgrades deployed objects in place: prepare makes the upgrade plan, deploy
 * carries it out, unprepare throws the plan away. abort may come from another thread.
 */
package oracle.wh.runtime.platform.adapter;

public interface UpgradeAdapter
{
    public void prepare(DeploymentContext context) throws InfrastructureException;

    public void unprepare(DeploymentContext context) throws InfrastructureException;

    public void deploy(DeploymentContext context) throws InfrastructureException;

    public void abort();
}
