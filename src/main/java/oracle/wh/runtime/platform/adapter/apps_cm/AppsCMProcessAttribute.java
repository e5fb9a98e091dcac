/*
 * Apps CM process attribute, the class the deployment context picks for attributes under a
 * workflow process. It runs the inherited phase actions and then, in the build phase, adds itself
 * to the request set group of its deployment context so the group's later deployment phases can
 * include it.
 */
package oracle.wh.runtime.platform.adapter.apps_cm;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcessAttribute;

/**
 * Class AppsCMProcessAttribute represents an Apps CM process attribute.
 *
 */
public class AppsCMProcessAttribute extends PFAWorkflowProcessAttribute {
    /**
     * The class constructor.
     *
     * @param context the proc flow deployment context.
     */
    public AppsCMProcessAttribute(PFADeploymentContext context) {
        super(context);
    }

    /**
     * Entry point for the template actions.
     * 
     * @param phases the phases
     * @param data aux data
     * @throws PFADeploymentException if an error occurs during any observable
     *             deployment action performed by the platform.
     * @throws oracle.wh.runtime.platform.adapter.InfrastructureException if an
     *             infrastructure error occurs.
     */
    public void runPhase(int[] phases, Object data) throws PFADeploymentException, InfrastructureException {
        // Inherited phase actions run before this class's build step.
        super.runPhase(phases, data);

        // Phases run in array order; every phase except 201 is left to the superclass.
        for (int i = 0; i < phases.length; i++) {
            switch (phases[i]) {
            case 201: // build request set
                build();
                break;
            }
        }
    }

    /**
     * Requires an AppsCMDeploymentContext; each call adds this attribute to the context's single
     * request set group.
     */
    public void build() throws PFADeploymentException, InfrastructureException {
        RequestSetGroup requestSetGroup = ((AppsCMDeploymentContext) getDeploymentContext()).getRequestSetGroup();

        requestSetGroup.add(this);
    }
}
