/*
 * Apps CM attribute value belonging to an activity. It runs the inherited phase actions and then,
 * in the build phase, adds itself to the request set group of its deployment context, alongside
 * the activities and process attributes.
 */
package oracle.wh.runtime.platform.adapter.apps_cm;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFAActivityAttribute;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;

/**
 * Class AppsCMProcessActivityAttrValue represents an Apps CM activity attribute value.
 *
 */
public class AppsCMProcessActivityAttrValue extends PFAActivityAttribute {
	/**
	 * The class constructor.
	 * @param context the proc flow deployment context.
	 */
	public AppsCMProcessActivityAttrValue(PFADeploymentContext context) {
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
		// Inherited phase actions run first for every phase in the array.
		super.runPhase(phases, data);
		
		// Only phase 201 is handled here; other phases are left to the superclass.
		for (int i = 0; i < phases.length; i++) {
			switch (phases[i]) {
			case 201: // build request set
				build();
				break;
			}
		}
	}

	public void build() throws PFADeploymentException,
	 InfrastructureException {
		// The cast needs an AppsCMDeploymentContext; the group it returns is created once per
		// context, so every attribute value adds to the same group.
		RequestSetGroup requestSetGroup = ((AppsCMDeploymentContext)this.
				getDeploymentContext()).getRequestSetGroup();
				
		requestSetGroup.add(this);		
	}
}
