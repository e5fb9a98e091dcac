/*
 * A deployment adapter deploys or drops the object definitions of a deployment request on its
 * platform. The runtime service creates it by class name and calls deploy with the request's
 * context; abort may come from another thread.
 */
package oracle.wh.runtime.platform.adapter;

public interface DeploymentAdapter
{
    public void deploy(DeploymentContext context) throws InfrastructureException;

    public void abort();
}
