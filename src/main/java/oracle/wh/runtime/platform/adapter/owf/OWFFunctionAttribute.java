/*
 * Represents an attribute of an activity type and uploads it with the
 * wf_load.upload_activity_attribute procedure over JDBC during phase 6. Its parent is cast to
 * PFAActivityType, whose key and version identify the activity the attribute belongs to. Its
 * position among the parent's children is sent as its sequence. modifyParameters switches IN and
 * mode-less attributes to the context's text type.
 */
package oracle.wh.runtime.platform.adapter.owf;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFAActivityType;
import oracle.wh.runtime.platform.adapter.processflow.PFAApplicationAttribute;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFAParameter;

public class OWFFunctionAttribute extends PFAApplicationAttribute  {

    /**
     * Constructs a new application attribute.
     * @param parent the parent deployment container to notify; must not be null.
     */
    public OWFFunctionAttribute(PFADeploymentContext parent) {
        super(parent);
    }

    /**
     * Uses the text data type for input parameters and parameters without a mode.
     */
    public void modifyParameters()
        throws PFADeploymentException, InfrastructureException {

        Integer _mode = getMode();
        // A null mode is treated like IN; OUT and other modes keep their data type.
        if((_mode == null) || (_mode.equals(PFAParameter.Mode_IN))) {
            setDataType(getDeploymentContext().getTextType());
        }
    }

    /**
     * Receives notifications to run a particular deployment phase.
     * @param phases the list of phases to run; must not be null or undefined.
     * @param data optional data for the handler.
     * @exception PFADeploymentException if a critical problem occurs generating scripts.
     * @exception InfrastructureException if a critical problem occurs generating the resources.
     */
    public void runPhase(int[] phases, Object data)
        throws PFADeploymentException, InfrastructureException {

        // Invoke base logic.
        super.runPhase(phases, data);

        // Process phases from this adapter.
        for(int i = 0; i < phases.length; i++) {
            // Base handling runs first; only phase 6 is handled here, once for each time it
            // appears in the array.
            switch(phases[i]) {
            
                case 6: {

                    // Generate the resources necessary to support deployment.
                    if(isDeployable() && isDeploymentRequired()) {
                        deploy();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Stores the error level returned by the last upload of this activity attribute.
     */
    protected int m_levelError = 0;

    /**
     * PL/SQL call that uploads the activity attribute.
     */
    protected static final String m_upload_activity_attribute = "begin wf_load.upload_activity_attribute(x_activity_item_type => ?,x_activity_name      => ?,x_activity_version   => ?,x_name               => ?,x_display_name       => ?,x_description        => ?,x_sequence           => ?,x_type               => ?,x_protect_level      => 20,x_custom_level       => 0,x_subtype            => null,x_format             => ?,x_default            => ?,x_value_type         => ?,x_level_error        => ?);end;";

    /**
     * Generates the resources required to support deployment of this attribute.
     * @exception InfrastructureException if a critical problem occurs generating the resources.
     * @exception PFADeploymentException if a critical problem occurs generating the resources.
     */
    public void deploy()
        throws PFADeploymentException, InfrastructureException {

        // Gather external values for execution.
        OWADeploymentContext _deploymentContext = (OWADeploymentContext) getDeploymentContext();
        try {
            // The owning activity type supplies the activity key and version that this attribute
            // is uploaded against.
            PFAActivityType _owningActivityType = (PFAActivityType)getParent();
            Integer _owningVersion = _owningActivityType.getVersion();
            CallableStatement _cStmt = _deploymentContext.getConnection().prepareCall(m_upload_activity_attribute);
            _cStmt.setString(1, getPackage().getKey());
            _cStmt.setString(2, _owningActivityType.getKey());
            // A version that is not yet set, for example when OWFFunction.deploy has not stored
            // one on the parent, is sent as -1.
            _cStmt.setInt(3, (_owningVersion == null) ? -1: _owningVersion.intValue());
            _cStmt.setString(4, getKey());
            _cStmt.setString(5, getDisplayName());
            _cStmt.setString(6, getDescription());
            // The sequence is this attribute's index among the parent's children, so its position
            // decides the value sent, including any children OWFFunction inserted at index 0.
            _cStmt.setInt(7, _owningActivityType.indexOfChild(this));
            _cStmt.setString(8, getNativeType());
            _cStmt.setString(9, _deploymentContext.getWorkflowDisplayFormat(this));
            _cStmt.setString(10, _deploymentContext.getSourceWorkflowValue(this));
            _cStmt.setString(11, _deploymentContext.getWorkflowValueType(this));
            _cStmt.registerOutParameter(12, Types.NUMERIC, 0);
            try {
                _cStmt.execute();
                m_levelError = _cStmt.getInt(12);
            }
            finally {
                // Closed whether execute succeeds or throws.
                _cStmt.close();
            }
        }
        catch(SQLException e) {
            // The parent is read again with null checks so the message can name the owning key and
            // version, for example activity A03_PRE_NOTIFY, version 2, attribute SYS:tla. The
            // SQLException is then wrapped as FailedToDeployFunctionAttributeRPE2011.
            PFAActivityType _owningActivityType = (PFAActivityType)getParent();
            String _owningKey = (_owningActivityType == null) ? null: _owningActivityType.getKey();
            Integer _owningVersion = (_owningActivityType == null) ? null: _owningActivityType.getVersion();
            Object[] params = { _owningKey, _owningVersion, getKey() };
            throw new OWADeploymentException("FailedToDeployFunctionAttributeRPE2011", params, e);
        }
    }
}
