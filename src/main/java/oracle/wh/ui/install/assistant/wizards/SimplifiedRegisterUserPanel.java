/*
 * Swing wizard panel that collects the repository user's name and password, the SYS credentials,
 * the database host, port and service name, and an optional net service name. onEnter loads the
 * fields from the wizard definition's shared DB user info. onExit checks and writes the fields
 * back into that object, runs the validation engine, looks for an existing runtime configuration
 * or OWB repository, decides whether a default repository must be created, and shows a new-user
 * password dialog when needed. The fields phost, pservice and puser keep a snapshot of the last
 * loaded connection, and onExit compares the current fields against it. The flags _initUIEntry and
 * _invokePasswordDialogFirstTime pass state from one onEnter/onExit round to the next.
 */
package oracle.wh.ui.install.assistant.wizards;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.DebugUtility;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.ValidationEngine;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.WbChoice;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.jcommon.WhCheckbox;
import oracle.wh.ui.jcommon.WhLabel;
import oracle.wh.ui.jcommon.WhMultiLineLabel;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;
import oracle.wh.ui.owbcommon.OWBWizardPanel;

public class SimplifiedRegisterUserPanel extends OWBWizardPanel {
    /**
     * onExit passes this constant to setOWBRTSysPassword when the repository user name differs
     * from the puser snapshot.
     */
    private static final String OWBRT_SYS_USER = "OWBRT_SYS";

    private JTextField _registerUserTextField;

    private JPasswordField _registerUserPasswordTextField;

    private JTextField HostnameTextField;

    private WbChoice PortNumber = new WbChoice();

    private JTextField OraServiceNameTextField;

    private JTextField _usernameTextField;

    private JPasswordField _passwordTextField;

    private WhCheckbox _tnsCheckbox;

    private JTextField _tnsNameTextField;

    private ValidationReport _report;

    private AssistantWizardDefinition _asistantDef;

    private int _rtType = 1;

    /**
     * Set by onExit from the repository lookup and read by other code through
     * ifFoundOWBRepository.
     */
    private boolean _isFoundOWBRepositoryFlag = false;

    /**
     * True after onExit has decided that a default repository must be created; read through
     * doesCreateDefRepository.
     */
    private boolean _doesCreateDefReposFlag = false;
    
    /**
     * Snapshot of the host, compared with the host field in onExit. It starts as "", so it differs
     * from any non-empty host until onEnter, updateUserInfo or setUserRecord fill it.
     */
    private String phost = "";

    /**
     * Snapshot of the service name, set and compared the same way as phost.
     */
    private String pservice = "";

    /**
     * Snapshot of the repository user name. A change against it makes onExit show the password
     * dialog and re-arm the dialog flag.
     */
    private String puser = "";

    /**
     * Makes the first successful onExit call setInitOwbReposFlag(true) even when host and service
     * are unchanged.
     */
    private boolean isFirstTimeCalled = true;

    /**
     * While true, onExit always shows the new-user password dialog. updateUserInfo clears it, and
     * each successful exit resets it depending on whether the user changed.
     */
    private boolean _invokePasswordDialogFirstTime = true;

    /**
     * When true, the next onEnter reloads every field from the DB user info. onEnter clears it and
     * a successful onExit sets it again, so a failed exit followed by re-entry keeps the user's
     * typed values.
     */
    private boolean _initUIEntry = true;

    public SimplifiedRegisterUserPanel(OWBWizardDefinition def,
            HelpTopicDataItem helpTopicKey) {
        // The title key is passed to the superclass twice, together with the help topic.
        super(def, "SimplifiedRegisterUserPanelTitle",
                "SimplifiedRegisterUserPanelTitle", helpTopicKey,
                9);
        _asistantDef = (AssistantWizardDefinition) def;
        try {
            // Layout failures are only printed, so the panel can be left partly built and later
            // field access can fail.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a two-column grid: labels at gridx 0 in rows 1 to 10, fields at gridx 2 in the same
     * rows. Row 8 stays empty and the checkbox sits in row 9. Full-width notes go in rows 0 and
     * 13. One GridBagConstraints object is reused, so every setting carries over to later
     * components until it is changed again, and the order of the assignments matters.
     */
    private void jbInit() {
        //Initialization
        GridBagLayout panelLayout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(panelLayout);

        //This label is to give some instructions to the user
        WhMultiLineLabel nameLabel_server = new WhMultiLineLabel(AssistantUtil
                .translate("RegisterUserPanel_desc1"));
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;//Any extra horizontal space goes to the last coloum
        gbc.weighty = 1.0;//Any extra vertical space goes to the last row
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 10, 5, 10);
        panelLayout.setConstraints(nameLabel_server, gbc);
        add(nameLabel_server);

        // Labels get weightx 0 so they keep their preferred width while the fields in the other
        // column take the extra width.
        gbc.gridwidth = GridBagConstraints.RELATIVE;//next-to-last coloum
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(5, 10, 10, 5);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        WhLabel label_User = new WhLabel(AssistantUtil
                .translate("repositoryUserName"));
        gbc.gridx = 0;
        gbc.gridy = 1;
        panelLayout.setConstraints(label_User, gbc);
        add(label_User);

        WhLabel label_userPswd = new WhLabel(AssistantUtil
                .translate("repositoryUserPassword"));
        gbc.gridx = 0;
        gbc.gridy = 2;
        panelLayout.setConstraints(label_userPswd, gbc);
        add(label_userPswd);

        WhLabel label_sysuser = new WhLabel(AssistantUtil
                .translate("sysUserLabel"));
        gbc.gridx = 0;
        gbc.gridy = 3;
        panelLayout.setConstraints(label_sysuser, gbc);
        add(label_sysuser);

        WhLabel label_syspassword = new WhLabel(AssistantUtil
                .translate("sysPasswordLabel"));
        gbc.gridx = 0;
        gbc.gridy = 4;
        panelLayout.setConstraints(label_syspassword, gbc);
        add(label_syspassword);

        WhLabel label_host = new WhLabel(AssistantUtil.translate("hostname"));
        gbc.gridx = 0;
        gbc.gridy = 5;
        panelLayout.setConstraints(label_host, gbc);
        add(label_host);

        WhLabel label_port = new WhLabel(AssistantUtil.translate("portnum"));
        gbc.gridx = 0;
        gbc.gridy = 6;
        panelLayout.setConstraints(label_port, gbc);
        add(label_port);

        WhLabel label_service = new WhLabel(AssistantUtil
                .translate("oraServiceName"));
        gbc.gridx = 0;
        gbc.gridy = 7;
        panelLayout.setConstraints(label_service, gbc);
        add(label_service);

        _tnsCheckbox = new WhCheckbox(AssistantUtil
                .translate("sql_net_connect_label"), false);
        // The top border of 10 sets the checkbox apart from the connection fields above it.
        _tnsCheckbox.setBorder(new EmptyBorder(10, 0, 1, 0));
        gbc.gridx = 0;
        gbc.gridy = 9;
        panelLayout.setConstraints(_tnsCheckbox, gbc);
        add(_tnsCheckbox);

        WhLabel label_tnsName = new WhLabel(AssistantUtil
                .translate("net_service_name_label"));
        gbc.gridx = 0;
        gbc.gridy = 10;
        panelLayout.setConstraints(label_tnsName, gbc);
        add(label_tnsName);

        //The next component is going in next-to-last gridx.
        gbc.weightx = 1.0;//Any extra horizontal space goes to this component
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 10, 10, 10);
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.anchor = GridBagConstraints.WEST;

        //User Name field
        _registerUserTextField = new JTextField();
        label_User.setLabelFor(_registerUserTextField);
        gbc.gridx = 2;
        gbc.gridy = 1;
        panelLayout.setConstraints(_registerUserTextField, gbc);
        add(_registerUserTextField);

        //User password field
        _registerUserPasswordTextField = new JPasswordField();
        label_userPswd.setLabelFor(_registerUserPasswordTextField);
        gbc.gridx = 2;
        gbc.gridy = 2;
        panelLayout.setConstraints(_registerUserPasswordTextField, gbc);
        add(_registerUserPasswordTextField);

        //system user name field
        _usernameTextField = new JTextField();
        // "SYS" is only a default; onEnter replaces it whenever the DB user info holds a SYS user.
        _usernameTextField.setText("SYS");
        _usernameTextField.requestFocus();
        gbc.gridx = 2;
        gbc.gridy = 3;
        panelLayout.setConstraints(_usernameTextField, gbc);
        add(_usernameTextField);
        label_sysuser.setLabelFor(_usernameTextField);

        //system password field
        _passwordTextField = new JPasswordField();
        label_syspassword.setLabelFor(_passwordTextField);
        gbc.gridx = 2;
        gbc.gridy = 4;
        panelLayout.setConstraints(_passwordTextField, gbc);
        add(_passwordTextField);

        //host name text field
        HostnameTextField = new JTextField();
        // onEnter overwrites this default when the DB user info has a host.
        HostnameTextField.setText("LOCALHOST");
        HostnameTextField.requestFocus();
        gbc.gridx = 2;
        gbc.gridy = 5;
        panelLayout.setConstraints(HostnameTextField, gbc);
        add(HostnameTextField);
        label_host.setLabelFor(HostnameTextField);

        //port number drop down text field
        PortNumber.addItem("1521");
        PortNumber.addItem("1526");
        PortNumber.setSelectedItem("1521");
        PortNumber.setEditable(true);
        // With fill NONE the combo box keeps its preferred width; the next field sets HORIZONTAL
        // again.
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 2;
        gbc.gridy = 6;
        panelLayout.setConstraints(PortNumber, gbc);
        add(PortNumber);
        label_port.setLabelFor(PortNumber);

        //oracle service name field
        OraServiceNameTextField = new JTextField();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 2;
        gbc.gridy = 7;
        panelLayout.setConstraints(OraServiceNameTextField, gbc);
        add(OraServiceNameTextField);
        label_service.setLabelFor(OraServiceNameTextField);

        //tns name field
        _tnsNameTextField = new JTextField();
        gbc.gridx = 2;
        gbc.gridy = 10;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panelLayout.setConstraints(_tnsNameTextField, gbc);
        add(_tnsNameTextField);
        label_tnsName.setLabelFor(_tnsNameTextField);
        // The net service name stays read-only until the checkbox is selected; the listener below
        // switches this.
        _tnsNameTextField.setEditable(false);

        // Keeps the field's editability equal to the checkbox state on every change event,
        // including programmatic ones.
        _tnsCheckbox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                System.out.println("[addChangeListener]....stateChanged... ");
                if (_tnsCheckbox.isSelected()) {
                    _tnsNameTextField.setEditable(true);
                } else {
                    _tnsNameTextField.setEditable(false);
                }
            }
        });

        // The closing note spans the full row 13, with a larger top inset to separate it from the
        // fields.
        WhMultiLineLabel Label_note = new WhMultiLineLabel(AssistantUtil
                .translate("registerUserPanel_note"));
        gbc.gridx = 0;
        gbc.gridy = 13;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;//Any extra horizontal space goes to the last coloum
        gbc.weighty = 1.0;//Any extra vertical space goes to the last row
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(20, 10, 0, 10);
        panelLayout.setConstraints(Label_note, gbc);
        add(Label_note);
    }

    //host name 
    public void setServerHostName(String Hostname) {
        // Every setter calls toUpperCase on its argument, so a null argument throws
        // NullPointerException. That is why onEnter checks each value for null before calling a
        // setter.
        HostnameTextField.setText(Hostname.toUpperCase());
    }

    public String getServerHostName() {
        // Getters also return upper case, so values written back by onExit and the comparisons
        // against the snapshots are upper case.
        return HostnameTextField.getText().toUpperCase();
    }

    //port number
    public void setPortNumber(String portNum) {
        PortNumber.setSelectedItem(portNum);
    }

    public String getPortNumber() {
        // Returns the selected item, or the edited text of the editable combo box, cast to String;
        // it does not change case.
        return (String) PortNumber.getSelectedItem();
    }

    //Oracle Service Name
    public void setOracleServiceName(String oracleServiceName) {
        OraServiceNameTextField.setText(oracleServiceName.toUpperCase());
    }

    public String getOracleServiceName() {
        return OraServiceNameTextField.getText().toUpperCase();
    }

    /**
     * Selecting all of the text means that typing after focus replaces the whole user name.
     */
    public Component getDefaultComponent() {
        _registerUserTextField.selectAll();
        return _registerUserTextField;
    }

    //Owb repository user name
    public void setRegisterUser(String existUserName) {
        _registerUserTextField.setText(existUserName.toUpperCase());
    }

    public String getRegisterUser() {
        return _registerUserTextField.getText().toUpperCase();
    }

    //Owb repository user password
    public void setRegisterUserPassword(String existpassword) {
        // The password is upper-cased when stored and again when read, like every other field.
        _registerUserPasswordTextField.setText(existpassword.toUpperCase());
    }

    public String getRegisterUserPassword() {
        return _registerUserPasswordTextField.getText().toUpperCase();
    }

    /**
     * Clears both repository user fields; the SYS fields are untouched.
     */
    public void emptyRegisterUserFields() {
        _registerUserTextField.setText("");
        _registerUserPasswordTextField.setText("");
    }

    //System user name and password
    public void setSysUserName(String userName) {
        _usernameTextField.setText(userName.toUpperCase());
    }

    public String getSysUserName() {
        return _usernameTextField.getText().toUpperCase();
    }

    public void setSysPassword(String passWord) {
        _passwordTextField.setText(passWord.toUpperCase());
    }

    public String getSysPassword() {
        return _passwordTextField.getText().toUpperCase();
    }

    //Tns Name
    public void setTnsName(String tnsName) {
        _tnsNameTextField.setText(tnsName.toUpperCase());
    }

    public String getTnsName() {
        return _tnsNameTextField.getText().toUpperCase();
    }

    /**
     * Clears only the SYS name and password.
     */
    public void emptySysUserFields() {
        _usernameTextField.setText("");
        _passwordTextField.setText("");
    }

    /**
     * The Finish button is always disabled on entry. The fields are reloaded only when
     * _initUIEntry is set.
     */
    public void onEnter() throws CMPException {
        _asistantDef.enableFinishButton(false);
        //If this panel is just entered, not when Back from the next page, then
        //set the fields to the values from the DB user info.
        if (_initUIEntry) {
            //Set database info
            String tmp = _asistantDef.getDBUserInfo().getHost();
            // phost, pservice and puser take the raw values as stored, while the fields show them
            // in upper case.
            if (tmp != null) {
                phost = tmp;
                setServerHostName(tmp);
            }
            tmp = _asistantDef.getDBUserInfo().getServiceName();
            if (tmp != null) {
                pservice = tmp;
                setOracleServiceName(tmp);
            }
            tmp = _asistantDef.getDBUserInfo().getPort();
            // The port is not snapshotted, so a port change alone never re-triggers the dialog in
            // onExit.
            if (tmp != null)
                setPortNumber(tmp);
            tmp = _asistantDef.getDBUserInfo().getUser();
            if (tmp != null) {
                puser = tmp;
                setRegisterUser(tmp);
            }
            //Set others
            tmp = _asistantDef.getDBUserInfo().getPassword();
            if (tmp != null)
                setRegisterUserPassword(tmp);
            tmp = _asistantDef.getDBUserInfo().getSysUser();
            if (tmp != null)
                setSysUserName(tmp);
            tmp = _asistantDef.getDBUserInfo().getSysPassword();
            if (tmp != null)
                setSysPassword(tmp);

            // Refreshes the panel's look-and-feel delegates after the fields have been filled.
            updateUI();
        }
        // Cleared after each entry, so coming back without a successful exit keeps the current
        // field contents.
        _initUIEntry = false;
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Takes a fresh snapshot from the DB user info and copies its password into the field. It then
     * clears the dialog flag and runs onExit again. If user, host and service match the snapshot,
     * that pass skips the dialog. onExit's result and any exception are discarded. The stored
     * password must not be null, because the setter upper-cases it.
     */
    public void updateUserInfo() {

        phost = _asistantDef.getDBUserInfo().getHost();
        pservice = _asistantDef.getDBUserInfo().getServiceName();
        puser = _asistantDef.getDBUserInfo().getUser();
        setRegisterUserPassword(_asistantDef.getDBUserInfo().getPassword());
        updateUI();
        _invokePasswordDialogFirstTime = false;
        try {
            onExit();
        } catch (Exception e) {

        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    }

    public void setInvokeDialogFirstTimeFlag(boolean flag) {
        _invokePasswordDialogFirstTime = flag;
    }

    /**
     * Makes the given name and the current host and service the snapshot, so the next onExit sees
     * no change for that user.
     */
    public void setUserRecord(String name) {
        puser = name;
        phost = getServerHostName();
        pservice = getOracleServiceName();
    }

    /**
     * Returns false to keep the wizard on this panel. Every failure path first restores the
     * default cursor and then shows an alert. Steps in order: local field checks, write-back,
     * engine validation, repository lookup, new-or-existing user check, optional dialog, final
     * flag updates.
     */
    public boolean onExit() throws CMPException {
        DebugUtility
                .debug("[SimplifiedRegisterUserPanel] ... I am in SimplifiedRegisterUserPanel ...");
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        String err_title = "";
        String err_msg = "";

        try {
            //user name length check
            if (getRegisterUser().length() > 25) {
                err_title = AssistantUtil.translate("alert_username_title");
                err_msg = AssistantUtil.translateID("alert_name_length_INS0032");
                throw new Exception();
            }

            //TNS name check
            if (_tnsCheckbox.isSelected()
                    && (getTnsName() == null || getTnsName().length() == 0)) {
                err_title = AssistantUtil.translate("alert_nsn_title");
                err_msg = AssistantUtil.translate("alert_invalid_nsn");
                throw new Exception();
            }
        } catch (Exception e) {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this),
                    err_msg, 0, 8);
            errorAlert.runAlert(err_title);
            return false;
        }

        //Now retrieve all the value to AssistantWizardDefinition
        if (_tnsCheckbox.isSelected()) {
            _asistantDef.getDBUserInfo().setTNSConnectFlag(true);
            _asistantDef.getDBUserInfo().setTNSName(getTnsName());
        } else {
            _asistantDef.getDBUserInfo().setTNSConnectFlag(false);
            _asistantDef.getDBUserInfo().setTNSName(null);
        }

        // All values come from the getters, so they are stored in upper case. The same password is
        // passed for both password arguments of setUserInfo.
        _asistantDef.getDBUserInfo().setDatabaseInfo(getServerHostName(),
                getPortNumber(), getOracleServiceName());
        _asistantDef.getDBUserInfo().setSysUserPswd(getSysUserName(),
                getSysPassword());
        _asistantDef.getDBUserInfo().setUserInfo(getRegisterUser(),
                getRegisterUserPassword(), getRegisterUserPassword());

        //Validate the above input info information. 
        try {
            // Any exception from these four calls shows the engine's current report title and
            // description, and the user stays on the page.
            _asistantDef.getValidationEngine().validateNewUsrPageFields(
                    _asistantDef.getDBUserInfo());
            _asistantDef.getValidationEngine().validateServerInfo(
                    _asistantDef.getDBUserInfo());
            _asistantDef.getValidationEngine().validateSysUser(
                    _asistantDef.getDBUserInfo());
            _asistantDef.getValidationEngine().initTablespaceNameLists();
        } catch (Exception e) {
            _report = _asistantDef.getValidationEngine().getReport();
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this),
                    _report.getResultDesc(), 0, 8);
            errorAlert.runAlert(_report.getResultTitle());
            return false;
        }

        //Look for an existing RTPS configuration or OWB repository
        try {
            // flags[0] is read as "runtime configuration exists" and flags[1] as "repository
            // exists".
            boolean[] flags = _asistantDef.getValidationEngine()
                    .foundOWBReposFoundFromDB(_asistantDef.getDBUserInfo(),
                            false);
            boolean isRTPSExisted = flags[0];
            _isFoundOWBRepositoryFlag = flags[1];
            // An existing repository means no default repository is created.
            if (_isFoundOWBRepositoryFlag) {
                DebugUtility.debug("Found existing OWB repository...");
                _isFoundOWBRepositoryFlag = true;
                _doesCreateDefReposFlag = false;
                _asistantDef.ifCreateDefaultOWBRepository(false);
            } else {
                //We have one scenario, we should create default repository. 
                //OWB_xxx right now.
                //WE need to do following checks
                //1. Found no RTPS
                //2. Found no OWB_Reosiotry
                //3. DB host = local host. 
                DebugUtility.debug("No OWB repository was found...");
                // A runtime configuration without a repository leads to a default repository,
                // without checking the host.
                if (isRTPSExisted) {
                    DebugUtility
                            .debug("Only create default OWB_xxx, without rtps configuration...");
                    _doesCreateDefReposFlag = true;
                    _asistantDef.ifCreateDefaultOWBRepository(true);
                } else {
                    DebugUtility
                            .debug("Found no RTPS configuration, and no OWB repository...");
                    _isFoundOWBRepositoryFlag = false;
                    //DBUser is not localhost. We have to error out.
                    if (!ValidationEngine.isHostLocalhost(_asistantDef
                            .getDBUserInfo().getHost())) {
                        System.out
                                .println("It's Not a localhost. Error out...");
                        DebugUtility
                                .debug("It's Not a localhost. Error out...");
                        _doesCreateDefReposFlag = false;
                        _asistantDef.ifCreateDefaultOWBRepository(false);
                        _report = _asistantDef.getValidationEngine().getReport();
                        setCursor(Cursor
                                .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        WhAlert errorAlert = new WhAlert(
                                WindowUtils.parentFrame(this), AssistantUtil
                                        .translate("errInstallReposRemote"),
                                0, 8);
                        errorAlert.runAlert(AssistantUtil
                                .translate("error_title"));
                        return false;
                    }

                    System.out
                            .println("It's a localhost. Create default OWB repository....");
                    DebugUtility.debug("It's a localhost.");
                    // The logged repository name is "OWB_" plus the compatibility version with
                    // dots replaced by underscores; for example, version 1.2 gives OWB_1_2.
                    DebugUtility
                            .debug("Create default OWB repository 'OWB_"
                                    + ValidationEngine
                                            .getCompatibilityVersion().replace(
                                                    '.', '_')
                                    + "'. _oracleHome ="
                                    + _asistantDef.getOracleHome());
                    _doesCreateDefReposFlag = true;
                    _asistantDef.ifCreateDefaultOWBRepository(true);
                    //we are gonna install and create repository. Make it consistent.
                    _asistantDef.getDBUserInfo().setNasInstallFlag(true);
                    _asistantDef.getDBUserInfo().setRTPSHomeFlag(true);
                    _asistantDef.getDBUserInfo().setOracleHome(
                            _asistantDef.getOracleHome_in());
                    _asistantDef.setOracleHome(_asistantDef.getOracleHome_in());
                }
            }

            //Finally Validate password
            try {
                // If the new-user password check passes, the user is treated as new: no re-entered
                // password is kept and the new-user default tablespaces are used. If it throws,
                // control goes to the catch below, which treats the user as existing.
                _asistantDef.getValidationEngine().validateNewUsrPwd(
                        _asistantDef.getDBUserInfo());
                _asistantDef.getDBUserInfo().setIsExistUser(false);
                _asistantDef.getDBUserInfo().setPasswordRe("");
                _asistantDef.getDBUserInfo().setTablespaces(
                        _asistantDef.getValidationEngine()
                                .getDefaultTablespaceNamesForNewUser());

                //Show dialog ...
                try {
                    // The dialog opens when the flag is set or when user, host or service differ
                    // from the snapshot. For example, on the first pass the flag is true, so it
                    // always opens.
                    if (_invokePasswordDialogFirstTime
                            || !puser.equals(getRegisterUser())
                            || !phost.equals(getServerHostName())
                            || !pservice.equals(getOracleServiceName())) {
                        //new user password dialog
                        if (!phost.equals(getServerHostName())
                                || !pservice.equals(getOracleServiceName())) {
                            _asistantDef.setInitOwbReposFlag(true);
                        }
                        setCursor(Cursor
                                .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        SimplfiedNewUserPasswordDialog pDialog = new SimplfiedNewUserPasswordDialog(
                                _asistantDef, this);
                        try {
                            // Errors from the dialog go to error(e). isSucceed still decides
                            // whether the exit goes on.
                            pDialog.runDialog(this);
                        } catch (Exception e) {
                            error(e);
                        }
                        if (!pDialog.isSucceed()) {
                            return false;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                //the flow below is the error recovery: the user entered the
                //name of an existing user.
            } catch (Exception e) {//owb user must be an existed user, Validate again
                _asistantDef.getValidationEngine().validateExistUsr(
                        _asistantDef.getDBUserInfo());
                //Found an existing user
                _asistantDef.getDBUserInfo().setIsExistUser(true);
                // For an existing user, the entered password is also stored as the re-entered
                // password, and the existing-user default tablespaces are used.
                _asistantDef.getDBUserInfo().setPasswordRe(
                        getRegisterUserPassword());
                _asistantDef.getDBUserInfo().setTablespaces(
                        _asistantDef.getValidationEngine()
                                .getDefaultTablespaceNamesForExistingUser());
            }
        } catch (Exception e) {//report of found repostory or user
            // Reached by failures in the repository lookup or the existing-user check; shows the
            // report the engine last produced.
            _report = _asistantDef.getValidationEngine().getReport();
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this),
                    _report.getResultDesc(), 0, 8);
            errorAlert.runAlert(_report.getResultTitle());
            return false;
        }

        // The DB user info is wrapped in a one-element Vector and handed to its own
        // addAccessUserBox.
        Vector vec = new Vector();
        vec.add(_asistantDef.getDBUserInfo());
        _asistantDef.getDBUserInfo().addAccessUserBox(vec);
        System.out
                .println("[ Back to onExit(): [SimplifiedRegisterUserPanel.java]] :  tablespaces = "
                        + _asistantDef.getDBUserInfo().getTablespaceData()
                        + ","
                        + _asistantDef.getDBUserInfo().getTablespaceIndex()
                        + ","
                        + _asistantDef.getDBUserInfo().getTablespaceTemp());

        //Set flag to select other OWB_xxx repossitory. 
        if (isFirstTimeCalled || !phost.equals(getServerHostName())
                || !pservice.equals(getOracleServiceName())) {
            _asistantDef.setInitOwbReposFlag(true);
        }
        // A user differing from the snapshot re-arms the dialog for the next exit and stores
        // OWBRT_SYS_USER; an unchanged user suppresses it next time.
        if (!puser.equals((getRegisterUser()))) {
            this.setInvokeDialogFirstTimeFlag(true);
            _asistantDef.getDBUserInfo().setOWBRTSysPassword(
                    OWBRT_SYS_USER);
        } else {
            this.setInvokeDialogFirstTimeFlag(false);
        }
        isFirstTimeCalled = false;
        // Re-armed so the next onEnter reloads the fields from the DB user info written above.
        _initUIEntry = true;

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        return true;
    }

    /**
     * Meaningful only after onExit has run the repository lookup; before that it is false.
     */
    public boolean doesCreateDefRepository() {
        return _doesCreateDefReposFlag;
    }

    /**
     * Set from flags[1] in onExit; false until the first lookup.
     */
    public boolean ifFoundOWBRepository() {
        return _isFoundOWBRepositoryFlag;
    }

}
