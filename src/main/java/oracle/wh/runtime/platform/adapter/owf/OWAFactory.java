/*
 * Supplies the owf implementation of every object kind the process-flow base builds during
 * deployment. Each getter returns a new instance bound to the given parent context, and nothing is
 * cached or shared between calls. The choices tie the classes together: OWFFunction casts its
 * package to OWFItemType and its deployment context to OWADeploymentContext. The attributes it
 * adds through getFactory() are OWFFunctionAttribute objects, which upload through that class's
 * deploy. Changing a return type here therefore breaks those casts at run time.
 */
package oracle.wh.runtime.platform.adapter.owf;

import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFAActivity;
import oracle.wh.runtime.platform.adapter.processflow.PFAActivityAttribute;
import oracle.wh.runtime.platform.adapter.processflow.PFAApplication;
import oracle.wh.runtime.platform.adapter.processflow.PFAApplicationAttribute;
import oracle.wh.runtime.platform.adapter.processflow.PFAAttribute;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADropHelper;
import oracle.wh.runtime.platform.adapter.processflow.PFAEnumeration;
import oracle.wh.runtime.platform.adapter.processflow.PFAEnumerationType;
import oracle.wh.runtime.platform.adapter.processflow.PFAFactory;
import oracle.wh.runtime.platform.adapter.processflow.PFANotificationMessage;
import oracle.wh.runtime.platform.adapter.processflow.PFANotificationMessageAttribute;
import oracle.wh.runtime.platform.adapter.processflow.PFAPackage;
import oracle.wh.runtime.platform.adapter.processflow.PFAReferenceType;
import oracle.wh.runtime.platform.adapter.processflow.PFATransition;
import oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcess;
import oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcessAttribute;

/**
 * Declared final, so no subclass can override these mappings.
 */
public final class OWAFactory extends PFAFactory
{  
    /**
     * Constructs a new deployment context.
     * @param deploymentContext the master deployment context for the session.
     * @return the deployment container object for the current root descendant.
     */
    public PFADeploymentContext getDeploymentContext(DeploymentContext deploymentContext) {
        // The new context receives this factory together with the session's master context.
        // OWFFunction.deploy and OWFFunctionAttribute.deploy cast getDeploymentContext() to
        // OWADeploymentContext, which holds only while this method returns that class.
        return new OWADeploymentContext(deploymentContext, this);
    }

    /**
     * Constructs a new package.
     * @param parent the parent deployment container to notify.
     * @return the new package.
     */
    public PFAPackage getPackage(PFADeploymentContext parent) {
        // Packages are OWFItemType objects. OWFFunction.initTLA and finalKeySet cast getPackage()
        // to that class to read getDeployedFunctionData.
        return new OWFItemType(parent);
    }

    /**
     * Constructs a new reference type.
     * @param parent the parent deployment container to notify.
     * @return the new reference type.
     */
    public PFAReferenceType getReferenceType(PFADeploymentContext parent) {
        return new OWAReferenceType(parent);
    }

    /**
     * Constructs a new enumeration type.
     * @param parent the parent deployment container to notify.
     * @return the new enumeration type.
     */
    public PFAEnumerationType getEnumerationType(PFADeploymentContext parent) {
        return new OWFLookupType(parent);
    }

    /**
     * Constructs a new enumeration.
     * @param parent the parent deployment container to notify.
     * @return the new enumeration.
     */
    public PFAEnumeration getEnumeration(PFADeploymentContext parent) {
        return new OWFLookup(parent);
    }

    /**
     * Constructs a new attribute.
     * @param parent the parent deployment container to notify.
     * @return the new attribute.
     */
    public PFAAttribute getAttribute(PFADeploymentContext parent) {
        // Generic attributes are OWFItemAttribute objects, a different class from the
        // OWFFunctionAttribute returned for application attributes.
        return new OWFItemAttribute(parent);
    }

    /**
     * Constructs a new application.
     * @param parent the parent deployment container to notify.
     * @return the new application.
     */
    public PFAApplication getApplication(PFADeploymentContext parent) {
        // Applications become OWFFunction objects, the class that uploads activity types through
        // wf_load.upload_activity.
        return new OWFFunction(parent);
    }

    /**
     * Constructs a new application attribute.
     * @param parent the parent deployment container to notify.
     * @return the new application attribute.
     */
    public PFAApplicationAttribute getApplicationAttribute(PFADeploymentContext parent) {
        // OWFFunction.processAttributes and addLongKeyAttribute get their SYS:tla and SYS:key
        // attributes here, so those attributes are OWFFunctionAttribute objects and are uploaded
        // by that class's deploy in phase 6.
        return new OWFFunctionAttribute(parent);
    }

    /**
     * Constructs a new notification message.
     * @param parent the parent deployment container to notify.
     * @return the new notification message.
     */
    public PFANotificationMessage getNotificationMessage(PFADeploymentContext parent) {
        // OWFFunction.deploy sends the key of its notification message, when one is present, as
        // the x_message argument.
        return new OWFNotificationMessage(parent);
    }

    /**
     * Constructs a new notification message attribute.
     * @param parent the parent deployment container to notify.
     * @return the new notification message attribute.
     */
    public PFANotificationMessageAttribute getNotificationMessageAttribute(PFADeploymentContext parent) {
        return new OWFNotificationMessageAttribute(parent);
    }

    /**
     * Constructs a new workflow process.
     * @param parent the parent deployment container to notify.
     * @return the new workflow process.
     */
    public PFAWorkflowProcess getWorkflowProcess(PFADeploymentContext parent) {
        return new OWFProcess(parent);
    }

    /**
     * Constructs a new workflow process attribute.
     * @param parent the parent deployment container to notify.
     * @return the new workflow process attribute.
     */
    public PFAWorkflowProcessAttribute getWorkflowProcessAttribute(PFADeploymentContext parent) {
        return new OWFProcessAttribute(parent);
    }

    /**
     * Constructs a new activity.
     * @param parent the parent deployment container to notify.
     * @return the new activity.
     */
    public PFAActivity getActivity(PFADeploymentContext parent) {
        return new OWFProcessActivity(parent);
    }

    /**
     * Constructs a new transition.
     * @param parent the parent deployment container to notify.
     * @return the new transition.
     */
    public PFATransition getTransition(PFADeploymentContext parent) {
        return new OWFProcessTransition(parent);
    }

    /**
     * Constructs a new activity attribute.
     * @param parent the parent deployment container to notify.
     * @return the new activity attribute.
     */
    public PFAActivityAttribute getActivityAttribute(PFADeploymentContext parent) {
        // Activity attributes use OWFProcessActivityAttrValue, a different class from both the
        // application and the process attributes.
        return new OWFProcessActivityAttrValue(parent);
    }

    /**
     * Constructs a new drop helper.
     * @param parent the parent deployment container.
     * @return the new drop helper.
     */
    public PFADropHelper getDropHelper(PFADeploymentContext parent) {
        return new OWADropHelper(parent);
    }
}
