/*
 * Deploys process flows to an applications database as concurrent-manager request sets: the
 * process-flow base adapter over the classes of AppsCMFactory.
 */
package oracle.wh.runtime.platform.adapter.apps_cm;

import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentAdapter;

public class AppsCMDeploymentAdapter extends PFADeploymentAdapter
{
    public AppsCMDeploymentAdapter()
    {
        super(new AppsCMFactory());
    }
}
