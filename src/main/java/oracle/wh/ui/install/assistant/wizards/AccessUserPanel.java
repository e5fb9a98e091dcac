/*
 * Lets the user pick the database users a wizard run should install or de-install, using a
 * two-list shuttle that moves names from the available side to the selected side. onEnter sets the
 * Finish button, the description text and the create button from the shared
 * AssistantWizardDefinition's DBUserInfo, and reloads the available users when the definition asks
 * for it. Users made through the creation dialog are kept in a case-insensitive hash so that
 * onExit can tell them apart from existing users. onExit turns each selected name into a
 * DBUserInfo that copies the master user's connection settings, stores the list back on the master
 * user, and asks for passwords when any install entry has none.
 */
package oracle.wh.ui.install.assistant.wizards;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import oracle.bali.ewt.shuttle.ListPicker;
import oracle.bali.ewt.shuttle.Shuttle;
import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.DebugUtility;
import oracle.wh.repos.sdk.WBAPIRegistry;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.DBUserInfo;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.ui.common.CommonUtils;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.jcommon.WhLabel;
import oracle.wh.ui.jcommon.WhMultiLineLabel;
import oracle.wh.ui.jcommon.WhPushButton;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;
import oracle.wh.ui.owbcommon.OWBWizardPanel;

public class AccessUserPanel extends OWBWizardPanel implements ActionListener {

    /**
     * Declared but never read or written in this class.
     */
    private int _rtType;
    
    /**
     * Set only in onEnter when loading users fails, and read by displayErrorAlert, so the alert
     * depends on that order.
     */
    private ValidationReport _report;
    
    /**
     * Shared wizard state: the master DBUserInfo, the validation engine and the Finish-button and
     * reload flags all come from here.
     */
    private AssistantWizardDefinition _asistantDef;
    
    private WhMultiLineLabel accessUserDesc;
    private JTextArea descArea = new JTextArea();
    private WhPushButton helpBtn;
    private WhPushButton okBtn;
    private WhPushButton cancelBtn;
    
    private WhPushButton createDBUserBtn;

    private Shuttle _shuttle;

    private ListPicker m_fromPicker;
    private ListPicker m_toPicker;
    private JList      m_fromList;
    private JList      m_toList;
    
    /**
     * Names shown on the available side; replaced on each reload by the validation engine's
     * result, which may be null.
     */
    private Vector _from;
    /**
     * Stays an empty Vector in this class, so every updateShuttle call clears the selected side.
     */
    private Vector _to;

    private Vector _availableDBUsers;
    
    private Vector p_selectedUserNames;
    
    // Newly created users, keyed by upper-case user name
    private Hashtable _allNewUserHash;
    
    /**
     * Set by initAvailableDBUsers and checked by onExit, which refuses to leave a de-install page
     * that had nothing to offer.
     */
    private boolean _noAvailableUser = false;
    // Note: the flag is applied only on install
    private boolean _isAnyPasswordNull = false;
           
    public AccessUserPanel(OWBWizardDefinition def, String titleKey, HelpTopicDataItem helpTopicKey) {
        // The title key is passed twice, so the panel's title and its description share one
        // resource key.
        super(def, titleKey, titleKey, helpTopicKey, 9);
        
        // Assumes the wizard definition is always an AssistantWizardDefinition; any other type
        // fails here with a ClassCastException.
        _asistantDef = (AssistantWizardDefinition)def;

        _from = new Vector();
        _to = new Vector();
        
        _allNewUserHash = new Hashtable();
        
        // Layout errors are only printed, so the panel can still be built with a partial layout.
        try {
          jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds three stacked sub-panels: instructions plus shuttle, the create-user button, and a
     * hint to click Next. Each sub-panel uses its own GridBagLayout.
     */
    private void jbInit() {
        GridBagLayout panelLayout1 = new GridBagLayout();
        GridBagConstraints gbc1 = new GridBagConstraints();
        // This GridBagLayout and gbc1 are replaced by the BoxLayout set at the end of the method
        // and never take effect.
        this.setLayout(panelLayout1);
        gbc1.insets = new java.awt.Insets(0, 10, 0, 10);
       
        
        //=== First Panel to display instructions ===//
        JPanel panel_1 = new JPanel();
        GridBagLayout panelLayout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel_1.setLayout(panelLayout);
        
        accessUserDesc = new WhMultiLineLabel( AssistantUtil.translate("accessUserPanel_desc_install") );
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;    
        gbc.weighty = 1.0;    
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new java.awt.Insets(5, 10, 5, 10);    
        panelLayout.setConstraints(accessUserDesc, gbc);
        panel_1.add(accessUserDesc);
        
        WhLabel shuttle_nameLabel = new WhLabel( AssistantUtil.translate("accessUserShuttle_desc"));
        // gbc is reused, so this label keeps the weights of 1.0 set for the description above;
        // only the fields set here change.
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new java.awt.Insets(0, 10, 0, 10);
        gbc.anchor = gbc.WEST;
        gbc.fill = gbc.NONE;
        panelLayout.setConstraints(shuttle_nameLabel, gbc);
        panel_1.add(shuttle_nameLabel);
       
        WhLabel from_label = new WhLabel( AssistantUtil.translate("shuttle_from_user"));
        WhLabel to_label = new WhLabel( AssistantUtil.translate("shuttle_to_user"));

        // The shuttle moves items between a from-picker and a to-picker; each picker wraps a JList
        // and keeps its items sorted.
        _shuttle = new Shuttle(); 
        // Put the list in the list picker
        
        m_fromList = new JList();
        m_fromList.setVisibleRowCount(15);
        m_fromPicker = new ListPicker(m_fromList);
        m_fromPicker.setItemsSorted(true);
        // Give the list picker to the shuttle
        _shuttle.setFromPicker(m_fromPicker);
        // Put the header label where we want it
        _shuttle.add(from_label, "FromHeader");
       
        m_toList = new JList();
        m_toList.setVisibleRowCount(15);
        m_toPicker = new ListPicker(m_toList);
        m_toPicker.setItemsSorted(true);
        _shuttle.setToPicker(m_toPicker);
        _shuttle.add(to_label , "ToHeader");
        
        _shuttle.setMode(0);
        
        _shuttle.requestFocus();
        // Ties each header label to its list so the label's mnemonic moves focus there.
        from_label.setLabelFor(m_fromList);
        to_label.setLabelFor(m_toList);
        
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        // A height of four rows and weighty 4.0, against 1.0 for each row above, gives the shuttle
        // most of any spare vertical space.
        gbc.gridheight = 4;    
        gbc.weightx = 1.0;    
        gbc.weighty = 4.0;    
        gbc.anchor = gbc.WEST;
        gbc.fill = gbc.BOTH;
        gbc.insets = new java.awt.Insets(0, 15, 5, 10);    
        panelLayout.setConstraints(_shuttle, gbc);
        panel_1.add(_shuttle);
        
        //=== Second Panel to include Create an Account Button ===//
        JPanel panel_2 = new JPanel();
        panelLayout = new GridBagLayout();
        gbc = new GridBagConstraints();
        panel_2.setLayout(panelLayout);
        gbc.insets = new java.awt.Insets(10, 10, 5, 10);
        
        createDBUserBtn = new WhPushButton( AssistantUtil.translate("createDBUser_button"));
        createDBUserBtn.addActionListener(this);
        gbc.gridx = 0;
        gbc.gridy = 1;    
        gbc.gridwidth = 1;
        gbc.gridheight = 1;    
        gbc.weightx = 1.0;    
        gbc.weighty = 1.0;    
        gbc.anchor = gbc.WEST;
        gbc.fill = gbc.NONE;
        panelLayout.setConstraints(createDBUserBtn, gbc);
        panel_2.add(createDBUserBtn);
        
        
        //=== Third Panel to instruct clicking Next ===//
        JPanel panel_4 = new JPanel();
        panelLayout = new GridBagLayout();
        gbc = new GridBagConstraints();
        panel_4.setLayout(panelLayout);
        WhLabel click = new WhLabel(AssistantUtil.translate("clicknext"));
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = gbc.LAST_LINE_START;
        gbc.fill = gbc.NONE;
        gbc.insets = new java.awt.Insets(10, 10, 0, 10);
        panelLayout.setConstraints(click, gbc);
        panel_4.add(click);
        
        
        // Y_AXIS stacks the three sub-panels top to bottom in the order they are added below.
        BoxLayout leftBox = new BoxLayout(this, BoxLayout.Y_AXIS);
        this.setLayout(leftBox);
        
        this.add(panel_1);
        this.add(panel_2);
        this.add(panel_4);
        
        
    }
    
    public Component getDefaultComponent() {
        return createDBUserBtn;
    }

    /**
     * Returns the database users that no workspace user context claims. Names are compared without
     * case, so DB users [SCOTT, OWB_OWNER] against a context named owb_owner give [SCOTT]. The
     * nested loop costs one comparison per user pair. On CMPException the error is reported
     * against this panel and null is returned, so a caller must handle null.
     */
    private String[] getDBUsers () {
        try {

            String[] allDBUsers = WBAPIRegistry.getSecurityControl().getDBUsers();
            WBContext[] allOWBUsers = WBAPIRegistry.getSecurityControl().getWBUserContexts();
            
            Vector availableDBUsers = new Vector();
            boolean found = false;
            for (int i=0; i<allDBUsers.length; i++) {
                found = false;
                for (int j=0; j<allOWBUsers.length; j++) {
                    if ( allDBUsers[i].equalsIgnoreCase(allOWBUsers[j].getObjectName()) ) {
                        found = true;
                        break;
                    }
                }
                if ( !found ) {
                    availableDBUsers.add(allDBUsers[i]);
                }    
            }
            
            // Need to convert the available user into String[]
            String[] allUser = new String[availableDBUsers.size()];
            availableDBUsers.copyInto(allUser);
            
            return allUser;
        } catch(CMPException e) {
            CommonUtils.error(this, e);
        }
        return null;
    }

    
    public void actionPerformed(ActionEvent event) {
        // The wait cursor is reset at the end of the method even when the dialog throws, because
        // that exception is caught and passed to error.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Object source = event.getSource();
        
        if (source == createDBUserBtn) {
            System.out.println("create db user buttion clicked, lauch new dialog...");
            // The dialog gets this panel. addToSelectedSide and addToAllNewUserHash are the
            // panel's means of taking in a user made there.
            DBUserCreationDialog pDialog = new DBUserCreationDialog(_asistantDef, this);
            try {
                pDialog.runDialog(this);
            } catch (Exception e) {
                this.error(e);
            }
        } 
                      
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * Copies the model's current contents into a new Vector, so callers can change the result
     * without touching the list itself.
     */
    private Vector getSelectedDBUsers() {        
        Vector selected = new Vector();
        for (int i=0; i < m_toList.getModel().getSize(); i++) {
            selected.addElement(m_toList.getModel().getElementAt(i));
        }
        return selected;
    }
    
    /**
     * Adds one name to the selected side and keeps that side in order. Arrays.sort uses natural
     * ordering, so every element must be Comparable, as Strings are. For example, [ALPHA, DELTA]
     * plus BRAVO becomes [ALPHA, BRAVO, DELTA], and BRAVO is then selected and scrolled into view.
     */
    protected void addToSelectedSide(String dbuser) {
        // Work on a copy of the selected list
        Vector selected = getSelectedDBUsers();
        selected.add(dbuser);
        
        Object[] sortArray = new Object[selected.size()];
        selected.copyInto(sortArray);
        Arrays.sort(sortArray);
        // Writes the sorted order back into the same Vector, position by position, because
        // setListData below takes that Vector.
        for (int i=0; i<sortArray.length; i++) {
            selected.setElementAt(sortArray[i], i);
        }
        
        m_toList.setListData(selected);
        m_toList.setSelectedValue(dbuser, true);
        updateUI();
    }
    
    protected void addToAllNewUserHash(String username, DBUserInfo newUser) {
        // Upper-casing the key makes lookups case-insensitive: "scott" and "SCOTT" map to one
        // entry, and a second put under either name replaces the first.
        _allNewUserHash.put(username.toUpperCase(), newUser);
    }
    
    public boolean ifNewUserAlreadyInHash(String username) {
        return _allNewUserHash.containsKey(username.toUpperCase());
    }
    
    // Get the new user info, or null if no new user has that name
    protected DBUserInfo getNewUserFromHash(String username) {
        DBUserInfo user = (DBUserInfo)_allNewUserHash.get(username.toUpperCase());
        return user;
    }
    
    
    /**
     * Shows or hides the button rather than enabling it, so on de-install it takes no space in the
     * layout.
     */
    public void enableCreateDBUserBtn(boolean isenable) {
        createDBUserBtn.setVisible(isenable);
    }
    
    
    /**
     * Loads the available side from the validation engine, using one query for install (action
     * flag 0) and another for any other flag. On a null or empty result it shows an alert and
     * refreshes the shuttle to empty. It then returns without clearing the definition's reload
     * flag, whereas a normal load clears it.
     */
    public void initAvailableDBUsers() throws Exception {
               
        //Need to make sure that these vectors are empty
        m_fromList.removeAll();
        // removeAll acts on child components of the JList; the list contents are replaced by
        // updateShuttle.
        m_toList.removeAll();
        
        // action flag 0: install
        if ( _asistantDef.getDBUserInfo().getActionFlag() == 0) {
           _from = _asistantDef.getValidationEngine().initAvailableDBUsers(_asistantDef.getDBUserInfo());
        } else {
           _from = _asistantDef.getValidationEngine().getAvailableTargetUsers(_asistantDef.getDBUserInfo()); 
        }
        
        if ((_from == null) || (_from.size() == 0)) 
        {
		_noAvailableUser = true;
		if (_from == null) {
		    _from = new Vector();
		}
		// show error message
		ErrorOutUnavailableList();
		
		updateShuttle();
                return;
        }
		// Cleared here so that a later load that finds users undoes an earlier empty result.
		_noAvailableUser = false;
                
        updateShuttle();
        _asistantDef.setLoadAvailableExistUserFlag(false);
    }
    
    
    /**
     * Rebuilds both pickers around the current _from and _to data so the shuttle shows the new
     * contents sorted. It then revalidates and repaints the shuttle. Selecting index 0 makes the
     * first available name ready to move.
     */
    public void updateShuttle() {

        m_fromList.setListData(_from);
        m_fromPicker = new ListPicker(m_fromList);
        m_fromPicker.setItemsSorted(true);
        _shuttle.setFromPicker(m_fromPicker);
 
        m_toList.setListData(_to);
        m_fromList.setSelectedIndex(0);
        m_toPicker = new ListPicker(m_toList);
        m_toPicker.setItemsSorted(true);
        _shuttle.setToPicker(m_toPicker);
           
        _shuttle.validate();
        _shuttle.repaint();
    }
    
    /**
     * Runs each time the wizard shows this page. It sets the Finish button (off for user type 1)
     * and the create button and description text for the action, and reloads users only when the
     * definition asks.
     */
    public void onEnter() throws CMPException {
        
        DebugUtility.debug("[AccessUsrPage] ... in ...");
        
        if ( _asistantDef.getDBUserInfo().getUserType() == 1) {
            _asistantDef.enableFinishButton(false);
        } else {
            _asistantDef.enableFinishButton(true);
        }
        

        if ( _asistantDef.getDBUserInfo().getActionFlag() == 0) {
            enableCreateDBUserBtn(true);
            accessUserDesc.setText( AssistantUtil.translate("accessUserPanel_desc_install"));
        } else {
            enableCreateDBUserBtn(false);
            accessUserDesc.setText( AssistantUtil.translate("accessUserPanel_desc_drop"));
        }
        
        if ( _asistantDef.needloadAvailableExistUser() ) {
            try{
                initAvailableDBUsers();
                // Cleared only after a successful reload, so newly created users are forgotten
                // when the available list is rebuilt.
                _allNewUserHash.clear();
            } catch (Exception e) {
                // Gets the engine's report before the alert, because displayErrorAlert reads
                // _report. The failure is then rethrown as a CMPException so the wizard sees it.
                _report = _asistantDef.getValidationEngine().getReport();
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                displayErrorAlert();
                throw new CMPException(e.toString());
            }
        }
        
        // Reset on every entry so a prompt owed from an earlier visit does not carry over; onExit
        // sets it again.
        _isAnyPasswordNull = false;
    }
    public int getActionType(){
        
        // 0 means install and 1 means de-install, as the checks in onEnter and onExit show.
        return _asistantDef.getDBUserInfo().getActionFlag();
    }
        
    /**
     * Shows an error naming the master user's runtime repository user. It always returns false, so
     * onExit can return its result to stay on the page.
     */
    private boolean ErrorOutUnavailableList() {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        WhAlert errorAlert = new WhAlert(
            WindowUtils.parentFrame(this),
            AssistantUtil.translate("error_no_user_ableToSelect",
            new String[]{_asistantDef.getDBUserInfo().getRtReposUser()} ),
            0,
            8);
        errorAlert.runAlert(AssistantUtil.translate("error_title"));
        return false;
    }
    
    /**
     * Checks the selection and turns it into DBUserInfo entries stored on the master user. Returns
     * false to keep the wizard on this page, true to let it advance.
     */
    public boolean onExit() throws CMPException {
        DebugUtility.debug("[validateAccessUsrPage] ... I am in AccessUsrPage ...");
       
        // When there are no users, there can be no user
        // selected
        // action flag 1: de-install
        if ( _asistantDef.getDBUserInfo().getActionFlag() == 1 && _noAvailableUser) {
            // error out
            return ErrorOutUnavailableList();
        }
 
        
        Vector selectedUsers;
        DBUserInfo newDBUser;
        
        // The master user's access box holds entries from an earlier pass; they are indexed by
        // user name so they can be reused below.
        DBUserInfo masterUser = _asistantDef.getDBUserInfo();
        Vector selectedUserNames = getSelectedDBUsers();
        
        //For existing user list
        Hashtable p_accessBoxHash = new Hashtable();
            
            Vector p_accessBox = masterUser.getAccessUserBox();
            if ( p_accessBox != null ) {
                for (int i=0; i<p_accessBox.size(); i++) {
                    DBUserInfo tempDBUser = (DBUserInfo)p_accessBox.elementAt(i);
                    p_accessBoxHash.put(tempDBUser.getUser(), tempDBUser);
                }//for
                
            }//if
            
            selectedUsers = new Vector();
            boolean isNewUser = false;
        
            // An empty selection is an error for user type 1. For other types it is allowed: a
            // null access box is stored and the page finishes at once.
            if (selectedUserNames == null || selectedUserNames.size() == 0) 
            {
                if ( masterUser.getUserType() == 1) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    WhAlert errorAlert = new WhAlert(
                    WindowUtils.parentFrame(this),
                    AssistantUtil.translate("error_no_user_selected"),
                    0,
                    8);
                    errorAlert.runAlert();
                    return false;
                } else {
                    _asistantDef.getDBUserInfo().addAccessUserBox(null);
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                    DebugUtility.debug("[validateAccessUserPage] ... complete ...");
                    return true;
                }
            }
            if ( _asistantDef.getDBUserInfo().getActionFlag() == 0 ) {
                
                // Reset before the loop so only the current selection decides whether the password
                // dialog appears.
                _isAnyPasswordNull = false;
                
                System.out.println(" Install ------- ");
                
                
                    for (int i=0; i<selectedUserNames.size(); i++) 
                    {
                        newDBUser = null;
                        String name = (String)selectedUserNames.elementAt(i);
                        
                        //for existing user list
                        if ( p_accessBoxHash != null && p_accessBoxHash.size()>0 && p_accessBoxHash.containsKey(name.toUpperCase()) ) 
                        {
                        	DBUserInfo tempDBUser = (DBUserInfo)p_accessBoxHash.get(name.toUpperCase());
                          	selectedUsers.add(tempDBUser);
                        	
                        	if ( tempDBUser.getPassword() == null || tempDBUser.getPassword().length() == 0 ) {
                            	_isAnyPasswordNull = true;
                        	}

                        } else {
                        //for new user from availableUser list

                        	newDBUser =(DBUserInfo)getNewUserFromHash(name.toUpperCase());
                	
                        	if ( newDBUser != null ) {
                            	isNewUser = true;
         		   System.out.println(new StringBuffer().append(" New user:").append(name.toUpperCase()).toString());
                        	}
                        	else {
                        		isNewUser = false;
					newDBUser = new DBUserInfo();
					newDBUser.setOracleHome(masterUser.getOracleHome());
                			newDBUser.setIsExistUser(true);
                			newDBUser.setRTPSHomeFlag(false);
                			newDBUser.setUserInfo(name.toUpperCase(),"","");
					newDBUser.setUserType (1);	
					newDBUser.setActionFlag(0);
                			newDBUser.setTablespaces (_asistantDef.getValidationEngine().getDefaultTablespaceNamesForExistingUser());
							//password is left empty
                            _isAnyPasswordNull = true;
                        	}
                        	// use the MasterUser's sysUser/pswd/RTUser/RTPassword 
                            
                            newDBUser.setTNSConnectFlag(masterUser.getTNSConnectFlag());
                            newDBUser.setTNSName(masterUser.getTNSName());
                            newDBUser.setDatabaseInfo(masterUser.getHost(), masterUser.getPort(), masterUser.getServiceName());
                            newDBUser.setSysUserPswd(masterUser.getSysUser(), masterUser.getSysPassword());
                            newDBUser.setOracleHome(masterUser.getOracleHome());
                            newDBUser.setDatabaseVersion(masterUser.getDatabaseVersion());
                            newDBUser.setDbOption(masterUser.getDbOption());

							// For user type 1 the runtime repository user is the master's separate
							// runtime user. For other types the master user is also the runtime
							// repository user.
							if(masterUser.getUserType() == 1){
								newDBUser.setRtReposUserInfo(masterUser.getRtReposUser(), masterUser.getRtReposPassword());
							} else {
                            	// RT and MASTER share the same database user
                            	newDBUser.setRtReposUserInfo(masterUser.getUser(), masterUser.getPassword());
							}
                            selectedUsers.add(newDBUser);
        
                        }//for new user from availableUser list
                      
                    }//for         

            } else {
                System.out.println(" De-install ------- ");
                // De-install always builds fresh entries with action flag 1 and no password, so no
                // password prompt follows for this action.
                for (int i=0; i<selectedUserNames.size(); i++) 
                {
                    isNewUser = false;
		    newDBUser = new DBUserInfo();
		    String name = (String)selectedUserNames.elementAt(i);
		    newDBUser.setOracleHome(masterUser.getOracleHome());
                          newDBUser.setIsExistUser(true);
                          newDBUser.setRTPSHomeFlag(false);
                          newDBUser.setUserInfo(name.toUpperCase(),"","");
                          newDBUser.setUserType (1);
                          newDBUser.setActionFlag(1);

                            
			    // use the MasterUser's sysUser/pswd/RTUser/RTPassword sys user
                            newDBUser.setTNSConnectFlag(masterUser.getTNSConnectFlag());
                            newDBUser.setTNSName(masterUser.getTNSName());
                            newDBUser.setDatabaseInfo(masterUser.getHost(), masterUser.getPort(), masterUser.getServiceName());
                            newDBUser.setSysUserPswd(masterUser.getSysUser(), masterUser.getSysPassword());
                            newDBUser.setOracleHome(masterUser.getOracleHome());
                            newDBUser.setRtReposUserInfo(masterUser.getRtReposUser(), masterUser.getRtReposPassword());

                            selectedUsers.add(newDBUser);
                }//for
            }//dropaction

            // Replaces the master user's access box with this pass's list, so a later pass sees
            // these entries as existing users.
            _asistantDef.getDBUserInfo().addAccessUserBox(selectedUsers);

                
            
            
            // The password dialog runs only for install when some selected user has no password.
            // If it does not succeed, the page is kept.
            if ( _asistantDef.getDBUserInfo().getActionFlag() == 0 
                 && _isAnyPasswordNull ) 
            {
                    
                    try {
                        
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    AccessUserPasswordDialog pDialog = new AccessUserPasswordDialog(_asistantDef, this);
                    try {
                        pDialog.runDialog(this);
                    } catch (Exception e) {
                        this.error(e);
                    }
                    
                    if ( !pDialog.isSucceed() ) {
                        return false;
                    }
                
                    } catch ( Exception ex ) {
                        ex.printStackTrace();
                    }
                
            }
         
        
        
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        DebugUtility.debug("[AccessUserPage] onExit() ... complete ...");
        
        return true;
    }
    
    /**
     * Shows whether the last install validation left any selected user without a password.
     */
    public boolean ifNeedShowAccessPasswordPage()
    {
        return _isAnyPasswordNull;
    }
    
    /**
     * Shows the validation report's description and title, so _report must be set before this is
     * called.
     */
    private void displayErrorAlert() {
        WhAlert errorAlert = new WhAlert(
            WindowUtils.parentFrame(this),
            _report.getResultDesc(),
            0,
            8);
        errorAlert.runAlert(_report.getResultTitle());
    }
    
}
