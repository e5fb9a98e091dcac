/*
 * Represents an activity type and uploads it to the database with the wf_load.upload_activity
 * procedure over JDBC. The deployment phases drive it through runPhase. Phase 102 inserts the
 * SYS:tla attribute and reads CFG:EXPAND_ROLES and CFG:RESPONSE_PROCESSOR from notification
 * activities, phase 3 adds SYS:key when a long key exists, and phase 6 runs deploy, which uses the
 * values read earlier. finalKeySet and initTLA restore the alt key and TLA from the package's
 * deployed function data, and splitNotification relies on them when cloning a notification into
 * pre and post activity types.
 */
package oracle.wh.runtime.platform.adapter.owf;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFAApplication;
import oracle.wh.runtime.platform.adapter.processflow.PFAApplicationAttribute;
import oracle.wh.runtime.platform.adapter.processflow.PFADataConstant;
import oracle.wh.runtime.platform.adapter.processflow.PFADataSource;
import oracle.wh.runtime.platform.adapter.processflow.PFADataStore;
import oracle.wh.runtime.platform.adapter.processflow.PFADeployable;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFAEnumeration;
import oracle.wh.runtime.platform.adapter.processflow.PFAParameter;
import oracle.wh.runtime.platform.service.util.TraceManager;

public class OWFFunction extends PFAApplication implements PFADeployable {  
    /**
     * Stores if this function is configured to expand roles.
     */
    private boolean m_expandRoles = false;

    /**
     * Stores the response processor for this function if one is defined.
     */
    private String m_responseProcessor = null;

    /**
     * Stores the error level returned by the last upload of this function.
     */
    protected int m_levelError = 0;

    /**
     * Stores the log message returned by the last upload of this function.
     */
    protected String m_logMessage = null;

    /**
     * PL/SQL call that uploads the activity type.
     */
    protected static final String m_upload_activity = "begin wf_load.upload_activity(x_item_type       => ?,x_name            => ?,x_display_name    => ?,x_description     => ?,x_type            => ?,x_rerun           => ?,x_protect_level   => 20,x_custom_level    => 0,x_effective_date  => sysdate,x_function        => ?,x_function_type   => null,x_result_type     => ?,x_cost            => ?,x_read_role       => null,x_write_role      => null,x_execute_role    => null,x_icon_name       => ?,x_message         => ?,x_error_process   => ?,x_expand_role     => ?,x_error_item_type => ?,x_runnable_flag   => 'Y',x_version         => ?,x_level_error     => ?,x_log_message     => ?);end;";

    /**
     * Constructs a new application.
     * @param parent the parent deployment container to notify; must not be null.
     */
    public OWFFunction(PFADeploymentContext parent) {
        super(parent);
    }

    /**
     * Constructs a new application with the given route type.
     * @param parent the parent deployment container to notify; must not be null.
     * @param routeType the route type of the application.
     */
    public OWFFunction(PFADeploymentContext parent, String routeType) {
        super(parent, routeType);
    }

    /**
     * Finds the three letter abbreviation for this function if one has been deployed.
     */
    public String initTLA() {
        try {
            // A TLA that is already set is kept and no lookup happens. Otherwise the deployed
            // function data is keyed by the upper-cased key, so key "load_sales" looks up
            // "LOAD_SALES", and that entry's "SYS:tla" value is stored.
            if(getTLA() == null) {
                OWFItemType _itemType =(OWFItemType) getPackage();
                if(_itemType != null) {
                    HashMap _functions = _itemType.getDeployedFunctionData();
                    if(_functions != null) {
                        HashMap _function = (HashMap) _functions.get(getKey().toUpperCase());
                        if(_function != null) {
                            String _storedTLA = (String) _function.get("SYS:tla");
                            setTLA(_storedTLA);
                        }
                    }
                }
            }
        } catch(Exception e) {
            // Any failure, including a package that is not an OWFItemType, is traced and
            // swallowed, so the method returns whatever TLA is set, possibly null.
            TraceManager.trace(e);
        }
        return getTLA();
    }

    /**
     * The reserved tag SYS:key is added to this application for storing the desired key before truncation.
     * @return the maximum length of a key.
     */
    public int getMaxKeySize() {
        return 30;
    }

    /**
     * Splits a notification activity into two.
     */
    public void splitNotification()
        throws PFADeploymentException {

        OWFItemType _itemType =(OWFItemType) getParent();
        // The split only happens under a non-null parent whose function type equals "NOTIFICATION"
        // exactly, including case.
        if(_itemType != null) {
        
            // Filter on notification activity.
            if(getFunctionType().equals("NOTIFICATION")) {
            
                // Configure attributes.
                PFADeploymentContext _context = getDeploymentContext();
                // These deployment flags are set on the original before it is cloned, so they are
                // already in place when each clone is made.
                setAttributesDeploymentRequiredByCategory(new Boolean(true), PFADataStore.Category_CUSTOM, null);
                setAttributesDeploymentRequiredByCategory(new Boolean(true), PFADataStore.Category_SYSTEM, null, "CFG:PERFORMER");
                setAttributesDeploymentRequiredByCategory(new Boolean(true), PFADataStore.Category_SYSTEM, null, "CFG:TIMEOUT");
                setAttributesDeploymentRequiredByCategory(new Boolean(true), PFADataStore.Category_SYSTEM, null, "CFG:PRIORITY");

                // Create pre-function.
                OWFFunction _newActivityType = (OWFFunction) clone();
                // The key is built from the original's TLA. With TLA "A03" and key "NOTIFY", the
                // pre activity type is "A03_PRE_NOTIFY" and the post one below is
                // "A03_PST_NOTIFY".
                _newActivityType.setKey(getTLA() + "_PRE_" + getKey());
                // The alt key is cleared so that finalKeySet can look up a stored SYS:key for the
                // new key.
                _newActivityType.setAltKey(null);
                _newActivityType.setFunctionType("PRE_NOTIFICATION");
                getPackage().addChild(_newActivityType);
                // The TLA is cleared after the clone joins the package. finalKeySet, through
                // initTLA, then looks for a deployed TLA under the new key instead of keeping the
                // original's.
                _newActivityType.setTLA(null);
                _newActivityType.finalKeySet();
                if(_newActivityType.getTLA() == null) { 
                    // Only when no TLA was stored is a new one made: "A" followed by the package's
                    // next application sequence, passed to padIntegerAsString with width 2 and pad
                    // character '0'.
                    _newActivityType.setTLA("A" + _context.padIntegerAsString(getPackage().getNextApplicationSequence(), 2, '0'));
                }
                // The TLA is appended to the display name, so "Notify" becomes "Notify (A07)"; the
                // alt display name gets the same suffix only when it is present.
                _newActivityType.setDisplayName(_newActivityType.getDisplayName() + " (" + _newActivityType.getTLA() +")");
                if(_newActivityType.getAltDisplayName() != null) {
                    _newActivityType.setAltDisplayName(_newActivityType.getAltDisplayName() + " (" + _newActivityType.getTLA() +")");
                }
                // Custom OUT attributes of the pre activity type get a null deployment-required
                // flag; the post activity type below does the same for its IN attributes.
                _newActivityType.setAttributesDeploymentRequiredByCategory(null, PFADataStore.Category_CUSTOM, PFAParameter.Mode_OUT);
                setPreActivityType(_newActivityType);

                // Create post-function.
                _newActivityType = (OWFFunction) clone();
                _newActivityType.setKey(getTLA() + "_PST_" + getKey());
                _newActivityType.setAltKey(null);
                _newActivityType.setFunctionType("POST_NOTIFICATION");
                getPackage().addChild(_newActivityType);
                _newActivityType.setTLA(null);
                _newActivityType.finalKeySet();
                if(_newActivityType.getTLA() == null) { 
                    _newActivityType.setTLA("A" + _context.padIntegerAsString(getPackage().getNextApplicationSequence(), 2, '0'));
                }
                _newActivityType.setDisplayName(_newActivityType.getDisplayName() + " (" + _newActivityType.getTLA() +")");
                if(_newActivityType.getAltDisplayName() != null) {
                    _newActivityType.setAltDisplayName(_newActivityType.getAltDisplayName() + " (" + _newActivityType.getTLA() +")");
                }
                _newActivityType.setAttributesDeploymentRequiredByCategory(null, PFADataStore.Category_CUSTOM, PFAParameter.Mode_IN);
                setPostActivityType(_newActivityType);
            }
        }
    }

    /**
     * Constructs the TLA attribute and reads the CFG:EXPAND_ROLES and CFG:RESPONSE_PROCESSOR attributes.
     */
    public void processAttributes()
        throws PFADeploymentException, InfrastructureException {

        // The attribute comes from the factory and is inserted at index 0.
        // OWFFunctionAttribute.deploy sends indexOfChild as the sequence, so this position decides
        // the sequence it uploads with.
        PFAApplicationAttribute _tlaFunctionAttribute = getFactory().getApplicationAttribute(getDeploymentContext());
        insertChildAt(_tlaFunctionAttribute, 0);

        // Create the attribute.
        _tlaFunctionAttribute.setKey("SYS:tla");
        _tlaFunctionAttribute.setDisplayName("SYS:tla");
        _tlaFunctionAttribute.setDataType(_tlaFunctionAttribute.resolveDataType("STRING"));
        // The TLA is wrapped in double quotes before resolveDataValue, so TLA A05 is passed as the
        // text "A05" with its quotes.
        _tlaFunctionAttribute.setDataSource(_tlaFunctionAttribute.resolveDataValue("\"" + getTLA() + "\""));
        _tlaFunctionAttribute.setDeploymentRequired(true);
        
        // Examine notification activities.
        if(getRouteType().equals("NOTIFICATION")) {
            
            // Inspect function attributes for configuration settings.
            Iterator _funcAttributes = getChildElements(OWFFunctionAttribute.class);
            while(_funcAttributes.hasNext()) {
                OWFFunctionAttribute _funcAttribute = (OWFFunctionAttribute) _funcAttributes.next();
                if(_funcAttribute != null) {
                
                    // Check for expanded roles switch.
                    if(_funcAttribute.getKey().equalsIgnoreCase("CFG:EXPAND_ROLES")) {
                        PFADataSource _datasource = _funcAttribute.getDataSource();
                        // Only constant or enumeration data sources count, and the value must be
                        // "TRUE" ignoring case. "true" works, but "Y" or null leaves the flag
                        // unchanged.
                        if(_datasource != null && (_datasource instanceof PFADataConstant || _datasource instanceof PFAEnumeration)) {
                            String _value = _datasource.getDataValue();
                            if(_value != null && _value.equalsIgnoreCase("TRUE")) {
                                setExpandRoles(true);
                            }
                        }
                    }

                    // Check for response processor.
                    if(_funcAttribute.getKey().equalsIgnoreCase("CFG:RESPONSE_PROCESSOR")) {
                        PFADataSource _datasource = _funcAttribute.getDataSource();
                        // Only a constant data source is read, and its value is stored even when
                        // it is null or empty. With duplicate attributes, the later one in
                        // iteration order wins.
                        if(_datasource != null && _datasource instanceof PFADataConstant) {
                            String _value = _datasource.getDataValue();
                            setResponseProcessor(_value);
                        }
                    }    
                }
            }
        }
    }

    /**
     * Constructs the long key attribute from a key which is too long.
     */
    public void addLongKeyAttribute()
        throws PFADeploymentException, InfrastructureException {

        // SYS:key is added only when getLongKey returns a value; finalKeySet later reads SYS:key
        // from deployed data to restore the alt key.
        if(getLongKey() != null) {
            PFAApplicationAttribute _keyFunctionAttribute = getFactory().getApplicationAttribute(getDeploymentContext());
            // Like SYS:tla, it is inserted at index 0, ahead of the existing children.
            insertChildAt(_keyFunctionAttribute, 0);

            // Create the attribute.
            _keyFunctionAttribute.setKey("SYS:key");
            _keyFunctionAttribute.setDisplayName("SYS:key");
            _keyFunctionAttribute.setDataType(_keyFunctionAttribute.resolveDataType("STRING"));
            _keyFunctionAttribute.setDataSource(_keyFunctionAttribute.resolveDataValue("\"" + getLongKey() + "\""));
            _keyFunctionAttribute.setDeploymentRequired(true);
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
            // Base handling runs first for all phases; these steps then follow in the order the
            // array lists them. A repeated phase number runs its step again, and numbers not
            // listed do nothing here.
            switch(phases[i]) {
            
                case 2: {
                    // Update return value for functions.
                    transferExitCodeToReturn();
                    break;
                }

                case 3: {
                    // Add the attribute holding the untruncated key.
                    addLongKeyAttribute();
                    break;
                }

                // deploy uses the expand-roles flag and response processor read in phase 102, so
                // that phase must have run earlier for them to take effect.
                case 6: {
                    // Generate the resources necessary to support deployment.
                    if(isDeployable() && isDeploymentRequired()) {
                        deploy();
                    }
                    break;
                }

                case 102: {
                    // Build the TLA attribute and read configuration attributes.
                    processAttributes();
                    break;
                }
            }
        }
    }

    /**
     * Generates the resources required to support deployment of this function.
     * @exception InfrastructureException if a critical problem occurs generating the resources.
     * @exception PFADeploymentException if a critical problem occurs generating the resources.
     */
    public void deploy()
        throws PFADeploymentException, InfrastructureException {

        // Gather external values for execution.
        OWADeploymentContext _deploymentContext = (OWADeploymentContext) getDeploymentContext();
        // A response processor set by processAttributes takes priority; if it is null or empty,
        // the context's workflow function is used instead.
        String _functionName = getResponseProcessor();
        if((_functionName == null) || (_functionName.length() == 0)) {
            _functionName = _deploymentContext.getWorkflowFunction(this); 
        }
        try {
            CallableStatement _cStmt = _deploymentContext.getConnection().prepareCall(m_upload_activity);
            _cStmt.setString(1, getPackage().getKey()); 
            _cStmt.setString(2, getKey());
            _cStmt.setString(3, getDisplayName());
            _cStmt.setString(4, getDescription());
            _cStmt.setString(5, _deploymentContext.getWorkflowActivityType(this));
            _cStmt.setString(6, _deploymentContext.getWorkflowReRun(this));
            _cStmt.setString(7, _functionName);
            _cStmt.setString(8, _deploymentContext.getWorkflowResultType(this));
            // Requires a non-null cost, whose double value is bound as x_cost.
            _cStmt.setDouble(9, getCost().doubleValue());
            _cStmt.setString(10, _deploymentContext.getWorkflowIcon(this));
            _cStmt.setString(11, (getNotificationMessage() != null) ? getNotificationMessage().getKey() : null);
            // The error process is always null and the error item type is always "WFERROR".
            _cStmt.setString(12, null);
            _cStmt.setString(13, (getExpandRoles()) ? "Y" : "N");
            _cStmt.setString(14, "WFERROR");
            // Outputs 15 and 16 are numeric with scale 0 and 17 is text; they are read only after
            // execute returns normally.
            _cStmt.registerOutParameter(15, Types.NUMERIC, 0);
            _cStmt.registerOutParameter(16, Types.NUMERIC, 0);
            _cStmt.registerOutParameter(17, Types.VARCHAR);
            try {
                _cStmt.execute();
                // The version is stored on the function. OWFFunctionAttribute.deploy reads it from
                // its parent and sends -1 while it is still null.
                setVersion(_cStmt.getInt(15));
                m_levelError = _cStmt.getInt(16);
                m_logMessage = _cStmt.getString(17);
            }
            finally {
                // Closed whether execute succeeds or throws.
                _cStmt.close();
            }
        }
        catch(SQLException e) {
            // Any SQL failure, from prepareCall, binding or execute, becomes an
            // OWADeploymentException with message key FailedToDeployFunctionRPE2012 and the
            // function key as its only argument.
            Object[] params = { getKey() };
            throw new OWADeploymentException("FailedToDeployFunctionRPE2012", params, e);
        }
    }

    /**
     * Restores the alternate key and the TLA from existing function definitions.
     */
    public void finalKeySet() {

        // Identify if key needs importing.
        if(getAltKey() == null) {
            // An alt key that is already set is left as is. Otherwise the stored SYS:key for the
            // upper-cased key becomes the alt key only when it differs ignoring case. For key
            // "ABC", a stored "abc" leaves the alt key null, while a stored "ABC_FULL_NAME" sets
            // it.
            OWFItemType _itemType =(OWFItemType) getPackage();
            if(_itemType != null) {
                HashMap _functions = _itemType.getDeployedFunctionData();
                if(_functions != null) {
                    HashMap _function = (HashMap) _functions.get(getKey().toUpperCase());
                    if(_function != null) {
                        String _storedKey = (String) _function.get("SYS:key");
                        if((_storedKey != null) && (!_storedKey.equalsIgnoreCase(getKey()))) {
                            setAltKey(_storedKey);
                        }
                    }
                }
            }
        }
        // initTLA runs whether or not an alt key was found.
        initTLA();
    }

    /**
     * Updates if this function is configured to expand roles.
     * @param expandRoles stores if this function is configured to expand roles.
     */
    public void setExpandRoles(boolean expandRoles) {
        // Set by processAttributes and read by deploy when binding x_expand_role.
        m_expandRoles = expandRoles;
    }

    /**
     * Receives if this function is configured to expand roles.
     * @return expandRoles stores if this function is configured to expand roles.
     */
    public boolean getExpandRoles() {
        return m_expandRoles;
    }

    /**
     * Updates the response processing function.
     * @param responseProcessor the function to execute.
     */
    public void setResponseProcessor(String responseProcessor) {
        // May be null or empty, in which case deploy takes the function name from the deployment
        // context.
        m_responseProcessor = responseProcessor;
    }

    /**
     * Receives the response processing function.
     * @return the function to execute.
     */
    public String getResponseProcessor() {
        return m_responseProcessor;
    }
}
