/*
 * Builds and validates the wizard page that collects the SYS credentials and the database location
 * (host, port and service name), with an optional net service name used when the checkbox is
 * ticked. onEnter loads the fields from the shared DBUserInfo once per successful round, and
 * onExit checks the port and net service name locally, writes every value back to DBUserInfo, then
 * asks the validation engine to check the server, the SYS user and the database version. If the
 * host or service differs from what was loaded, onExit sets the assistant's flags so later pages
 * start over and resets the stored OWBRT_SYS password. All getters and setters uppercase their
 * text.
 */
package oracle.wh.ui.install.assistant.wizards;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.ewt.util.WindowUtils;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.DebugUtility;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.WbChoice;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.jcommon.WhCheckbox;
import oracle.wh.ui.jcommon.WhLabel;
import oracle.wh.ui.jcommon.WhMultiLineLabel;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;
import oracle.wh.ui.owbcommon.OWBWizardPanel;

public class ServerInfoPanel extends OWBWizardPanel {
    private JTextField HostnameTextField;
    /**
     * An editable choice preloaded with two ports, so any text can be typed, and onExit checks
     * that a non-empty value parses as an integer.
     */
    private WbChoice PortNumber = new WbChoice();
    private JTextField OraServiceNameTextField;
    private JTextField _usernameTextField;
    private JPasswordField _passwordTextField;
    private WhCheckbox _tnsCheckbox;
    private JTextField _tnsNameTextField;
    private ValidationReport _report;
    private AssistantWizardDefinition _asistantDef;
    private int _rtType = 0;
    /**
     * The host and service loaded from DBUserInfo on the first entry. They stay null if nothing
     * was stored, and onExit compares them with the current fields to detect a change of database.
     */
    private String phost;
    private String pservice;
    /**
     * True means the next onEnter reloads the fields from DBUserInfo. onEnter clears it and only a
     * successful onExit sets it again, so after a failed exit the user's edits survive re-entry.
     */
    private boolean _initUIEntry = true;

    public ServerInfoPanel(OWBWizardDefinition def, HelpTopicDataItem helpTopicKey) {
        super(def, "server_info", "server_info", helpTopicKey, 9);
        _asistantDef = (AssistantWizardDefinition) def;
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() {
        // This single constraints object is reused for every component. Each setting carries over
        // to later components until it is changed again, so the order of assignments below
        // matters.
        GridBagConstraints gbc = new GridBagConstraints();
        GridBagLayout panelLayout = new GridBagLayout();
        setLayout(panelLayout);

        //Label server info
        WhMultiLineLabel nameLabel_server = new WhMultiLineLabel(AssistantUtil.translate("serverinfopanel_desc"));
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 10, 5, 10);
        panelLayout.setConstraints(nameLabel_server, gbc);
        add(nameLabel_server);
        //sysuser labels
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(5, 10, 10, 5);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;

        WhLabel label_sysuser = new WhLabel(AssistantUtil.translate("sysUserLabel"));
        gbc.gridx = 0;
        gbc.gridy = 3;
        panelLayout.setConstraints(label_sysuser, gbc);
        add(label_sysuser);

        WhLabel label_syspassword = new WhLabel(AssistantUtil.translate("sysPasswordLabel"));
        gbc.gridx = 0;
        gbc.gridy = 4;
        panelLayout.setConstraints(label_syspassword, gbc);
        add(label_syspassword);
        //Labels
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

        WhLabel label_service = new WhLabel(AssistantUtil.translate("oraServiceName"));
        gbc.gridx = 0;
        gbc.gridy = 7;
        panelLayout.setConstraints(label_service, gbc);
        add(label_service);

        _tnsCheckbox = new WhCheckbox(AssistantUtil.translate("sql_net_connect_label"), false);
        _tnsCheckbox.setBorder(new EmptyBorder(10, 0, 1, 0));
        gbc.gridx = 0;
        gbc.gridy = 9;
        panelLayout.setConstraints(_tnsCheckbox, gbc);
        add(_tnsCheckbox);

        WhLabel label_tnsName = new WhLabel(AssistantUtil.translate("net_service_name_label"));
        gbc.gridx = 0;
        gbc.gridy = 10;
        panelLayout.setConstraints(label_tnsName, gbc);
        add(label_tnsName);

        // This insets value stays in effect only for the filler label in row 12. Its larger top
        // and bottom insets add vertical space.
        gbc.insets = new Insets(20, 10, 20, 5);
        WhLabel filler = new WhLabel();
        gbc.gridx = 0;
        gbc.gridy = 12;
        panelLayout.setConstraints(filler, gbc);
        add(filler);

        gbc.insets = new Insets(5, 10, 0, 5);
        WhLabel label6 = new WhLabel(AssistantUtil.translate("clicknext"));
        gbc.gridx = 0;
        gbc.gridy = 16;
        // Pins the prompt to the bottom-left of its cell. The anchor is reset to WEST before the
        // fields are added.
        gbc.anchor = GridBagConstraints.LAST_LINE_START;
        panelLayout.setConstraints(label6, gbc);
        add(label6);

        //text fields
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 10, 10, 10);
        // GridBagConstraints.REMAINDER is 0, so this evaluates to -1, which is the value of
        // RELATIVE.
        gbc.gridwidth = GridBagConstraints.REMAINDER - 1;
        gbc.anchor =     GridBagConstraints.WEST;


        _usernameTextField = new JTextField();
        // The user name field defaults to SYS and the host field to LOCALHOST, until onEnter
        // overwrites them with stored values that are not null.
        _usernameTextField.setText("SYS");
        _usernameTextField.requestFocus();
        gbc.gridx = 2;
        gbc.gridy = 3;
        panelLayout.setConstraints(_usernameTextField, gbc);
        add(_usernameTextField);
        label_sysuser.setLabelFor(_usernameTextField);

        _passwordTextField = new JPasswordField();
        label_syspassword.setLabelFor(_passwordTextField);

        gbc.gridx = 2;
        gbc.gridy = 4;
        panelLayout.setConstraints(_passwordTextField, gbc);

        add(_passwordTextField);
        //add components
        HostnameTextField = new JTextField();
        HostnameTextField.setText("LOCALHOST");
        HostnameTextField.requestFocus();

        gbc.gridx = 2;
        gbc.gridy = 5;
        panelLayout.setConstraints(HostnameTextField, gbc);
        add(HostnameTextField);
        label_host.setLabelFor(HostnameTextField);
        //port number Drop down instead of TextField
        PortNumber.addItem("1521");
        PortNumber.addItem("1526");
        PortNumber.setSelectedItem("1521");
        PortNumber.setEditable(true);

        // NONE keeps the port choice at its preferred width. HORIZONTAL fill is restored for the
        // service name and net service name fields.
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 2;
        gbc.gridy = 6;
        panelLayout.setConstraints(PortNumber, gbc);
        add(PortNumber);
        label_port.setLabelFor(PortNumber);

        OraServiceNameTextField = new JTextField();
        gbc.gridx = 2;
        gbc.gridy = 7;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panelLayout.setConstraints(OraServiceNameTextField, gbc);
        add(OraServiceNameTextField);
        label_service.setLabelFor(OraServiceNameTextField);

        _tnsNameTextField = new JTextField();
        gbc.gridx = 2;
        gbc.gridy = 10;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panelLayout.setConstraints(_tnsNameTextField, gbc);
        add(_tnsNameTextField);
        label_tnsName.setLabelFor(_tnsNameTextField);
        // The field starts read-only to match the unticked checkbox, and the listener keeps the
        // two in step on every change.
        _tnsNameTextField.setEditable(false);
        _tnsCheckbox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                System.out.println("[addChangeListener]....stateChanged... ");
                if (_tnsCheckbox.isSelected())
                    _tnsNameTextField.setEditable(true);
                else
                    _tnsNameTextField.setEditable(false);
            }
        });


        // The net service name is not marked mandatory. onExit requires it only when the checkbox
        // is ticked.
        setMandatory(_usernameTextField);
        setMandatory(_passwordTextField);
        setMandatory(HostnameTextField);
        setMandatory(PortNumber);
        setMandatory(OraServiceNameTextField);
    }

    public Component getDefaultComponent()
    { return _passwordTextField; }
    /**
     * Every setter uppercases its argument, so a null argument throws a NullPointerException.
     * onEnter checks each stored value for null before calling one.
     */
    public void setServerHostName(String Hostname) {
        HostnameTextField.setText(Hostname.toUpperCase());
    }

    public String getServerHostName() {
        return HostnameTextField.getText().toUpperCase();
    }


    public void setPortNumber(String portNum) {
        PortNumber.setSelectedItem(portNum);
    }
    public String getPortNumber() {
        return (String) PortNumber.getSelectedItem();
    }


    public void setOracleServiceName(String oracleServiceName) {
        OraServiceNameTextField.setText(oracleServiceName.toUpperCase());
    }
    public String getOracleServiceName() {
        return OraServiceNameTextField.getText().toUpperCase();
    }


    public void setUserName(String userName) {
        _usernameTextField.setText(userName.toUpperCase());
    }

    public String getUserName() {
        return _usernameTextField.getText().toUpperCase();
    }


    public void setPassword(String passWord) {
        _passwordTextField.setText(passWord.toUpperCase());
    }

    /**
     * The password is uppercased like every other field, so DBUserInfo always receives uppercase
     * credentials.
     */
    public String getPassword() {
        return _passwordTextField.getText().toUpperCase();
    }

    public void setTnsName(String tnsName) {
        _tnsNameTextField.setText(tnsName.toUpperCase());
    }

    public String getTnsName() {
        return _tnsNameTextField.getText().toUpperCase();
    }


//clear the password information
public void emptySysUserFields() {
    // Clears both the SYS user name and the password, not just the password.
    _usernameTextField.setText("");
    _passwordTextField.setText("");
}

public void onEnter() throws CMPException {
        //fill in the fields from the stored database user info
        if (_initUIEntry){
            String tmp = _asistantDef.getDBUserInfo().getHost();
            if ( tmp != null ){
                // phost and pservice are captured only here, from the stored values rather than
                // from the uppercased field text.
                phost = tmp;
                setServerHostName(tmp);
            }
            tmp = (_asistantDef.getDBUserInfo()).getServiceName();
            if ( tmp != null ){
                pservice = tmp;
                setOracleServiceName(tmp);
            }
            tmp = (_asistantDef.getDBUserInfo()).getPort();
            if ( tmp != null ){
                setPortNumber(tmp);
            }
            tmp = (_asistantDef.getDBUserInfo()).getSysUser();
            if ( tmp != null ){
                setUserName(tmp);
            }
            tmp = (_asistantDef.getDBUserInfo()).getSysPassword();
            if ( tmp != null ){
                setPassword(tmp);
            }
            updateUI();
        }

        _initUIEntry = false;
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
}

public boolean onExit() throws CMPException {
    DebugUtility.debug("[validateServerInfoPage] ... I am in ServerInfoPage ...");
    // Every return path below, success or failure, restores the default cursor.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    String err_title="";
    String err_msg="";
    try
    {
        // An empty port skips the numeric check entirely. "15x1" throws NumberFormatException and
        // leads to the port alert.
        if ( getPortNumber().compareTo("") != 0 )
        {
            try
            {
                // The Integer is built only to test parsing and is then discarded.
                new Integer(getPortNumber());
            }
            catch (NumberFormatException e)
            {
                err_title = AssistantUtil.translate("alert_portnum_title");
                err_msg = AssistantUtil.translate("alert_numeric_portnum");
                // A bare Exception jumps to the single handler below, which shows whichever title
                // and message were set just before the throw.
                throw new Exception ();
            }
        }

        if ( _tnsCheckbox.isSelected() &&
                (getTnsName()==null ||
                        getTnsName().length()==0) )
        {
            err_title = AssistantUtil.translate("alert_nsn_title");
            err_msg   = AssistantUtil.translate("alert_invalid_nsn");
            throw new Exception ();
        }
    }
    catch (Exception e)
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this),
                err_msg,
                0, 8);
        errorAlert.runAlert(err_title);
        return false;
    }

    // The net service name and the host, port, service and SYS credentials are all written to
    // DBUserInfo before remote validation. A failed validation therefore leaves the entered values
    // stored.
    if ( _tnsCheckbox.isSelected () ){
        _asistantDef.getDBUserInfo().setTNSConnectFlag(true);
        _asistantDef.getDBUserInfo().setTNSName(getTnsName());
    }else{
        _asistantDef.getDBUserInfo().setTNSConnectFlag(false);
        _asistantDef.getDBUserInfo().setTNSName(null);
    }


    (_asistantDef.getDBUserInfo()).setDatabaseInfo(getServerHostName(),
            getPortNumber(),
            getOracleServiceName());

    (_asistantDef.getDBUserInfo()).setSysUserPswd(getUserName(), getPassword());

    // The server is validated before the SYS user, and the first throw skips the second. The
    // engine's report then supplies the alert text.
    try {
        _asistantDef.getValidationEngine().validateServerInfo(_asistantDef.getDBUserInfo());
        _asistantDef.getValidationEngine().validateSysUser(_asistantDef.getDBUserInfo());
    } catch (Exception e) {
        _report = _asistantDef.getValidationEngine().getReport();
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this),
                _report.getResultDesc(),
                0, 8);
        errorAlert.runAlert(_report.getResultTitle());
        return false;
    }

    // A null version counts as failure even though no exception was thrown, and the same
    // report-driven alert is shown.
    String dbVersion =  _asistantDef.getValidationEngine().getDatabaseVersion();
    if (dbVersion == null){
        _report = _asistantDef.getValidationEngine().getReport();
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this),
                _report.getResultDesc(),
                0, 8);
        errorAlert.runAlert(_report.getResultTitle());
        return false;
    }

    // a different database was entered: reset the state of the following pages
    if ( ( phost == null || pservice == null) ||
            (!phost.equals(getServerHostName())) ||
            (!pservice.equals(getOracleServiceName())) ) {
        // Runs when nothing was loaded or the host or service name changed. For example, phost
        // "LOCALHOST" and a host field of "DBHOST" differ, so every later-page flag is set and the
        // stored OWBRT_SYS password is reset to the "OWBRT_SYS" literal, as RTSysDialog does in
        // existing-user mode.
        _asistantDef.setInitOwbReposFlag(true);
        _asistantDef.setInvokeOWBHomeDialogFlag(true);

        _asistantDef.setTablespaceFlag(true);

        _asistantDef.setInitNewMLSFlag(true);
        _asistantDef.setLoadAvailableExistUserFlag(true);

        _asistantDef.setIfSkipOwbHomeChecking(false);
        _asistantDef.getDBUserInfo().setOWBRTSysPassword("OWBRT_SYS");
    }

    // Set only on success, so the next onEnter reloads the fields from DBUserInfo, which now holds
    // the values just validated.
    _initUIEntry = true;
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    DebugUtility.debug("[validateServerInfoPage] ... complete ...");
    return true;
}

}
