/*
 * Object factory that makes the generic process-flow framework build Apps CM node types. Each get
 * method returns a new object for the given deployment context and caches nothing.
 * getDeploymentContext passes the factory itself to the new AppsCMDeploymentContext, whose
 * constructor calls back for the default number, boolean and calendar types, so those come from
 * this factory too.
 */
package oracle.wh.runtime.platform.adapter.apps_cm;

import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFAActivity;
import oracle.wh.runtime.platform.adapter.processflow.PFAActivityAttribute;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFAFactory;
import oracle.wh.runtime.platform.adapter.processflow.PFAPackage;
import oracle.wh.runtime.platform.adapter.processflow.PFATransition;
import oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcess;
import oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcessAttribute;

/**
 *  Class AppsCMFactory represents the object factory for Apps CM.
 *
 */
public final class AppsCMFactory extends PFAFactory {

    /**
     * Constructor
     */
    public AppsCMFactory() {
        super();
    }



    /**
     * Creates the deployment context object
     *
     * @param deployContext the DeploymentContext object
     * @return the deployment context object
     */
    public PFADeploymentContext getDeploymentContext(DeploymentContext deployContext) {
        // The factory passes itself so that the context's constructor can create its default type
        // children through it.
        return (new AppsCMDeploymentContext(deployContext, this));
    }


    /**
     * Creates a new instance of a process object
     * @param ctx context to use for deployment
     * @return an AppsCMWorkflowProcess instance
     */
    public PFAWorkflowProcess getWorkflowProcess(PFADeploymentContext ctx) {
        // Any process object made here is a PFAWorkflowProcess, so the context gives it
        // AppsCMProcessAttribute children.
        return new AppsCMWorkflowProcess(ctx);
    }

    /**
     * Creates a new instance of a process attribute object
     * @param ctx the deployment context
     * @return an AppsCMProcessAttribute instance
     */
    public PFAWorkflowProcessAttribute getWorkflowProcessAttribute(PFADeploymentContext ctx) {
        // Creates the class the deployment context picks for attributes under a workflow process;
        // it adds itself to the request set group in the build phase.
        return new AppsCMProcessAttribute(ctx);
    }

    /**
     * Creates a new instance of a process activity object
     * @param ctx the deployment context
     * @return an AppsCMActivity instance
     */
    public PFAActivity getActivity(PFADeploymentContext ctx) {
        // The activity adds itself to the context's request set group in the build phase and
        // transfers its exit code in phase 2.
        return new AppsCMActivity(ctx);
    }

    /**
     * Creates a new instance of a process transition object
     * @param ctx the deployment context
     * @return an AppsCMProcessTransition instance
     */
    public PFATransition getTransition(PFADeploymentContext ctx) {
        // Transitions get their Apps CM subclass here; this factory adds nothing else for them.
        return new AppsCMProcessTransition(ctx);
    }

    /**
     * Creates a new instance of a process activity attribute value object
     * @param ctx the deployment context
     * @return an AppsCMProcessActivityAttrValue instance
     */
    public PFAActivityAttribute getActivityAttribute(PFADeploymentContext ctx) {
        // Creates the same class the deployment context picks for attributes under an activity; it
        // also adds itself to the request set group in the build phase.
        return new AppsCMProcessActivityAttrValue(ctx);
    }

    /**
     * Creates a new instance of a package object
     * @param ctx the deployment context
     * @return an AppsCMPackage instance
     */
    public PFAPackage getPackage(PFADeploymentContext ctx) {
        // The package's exists check is answered by the context's request set group.
        return new AppsCMPackage(ctx);
    }
}
