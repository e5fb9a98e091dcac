/*
 * Shows a modal prompt for the OWBRT_SYS password in one of two modes, chosen once by the
 * constructor's pwdReEnter argument. In new-user mode it shows a password and a confirm field,
 * both prefilled from the stored password, and onExit accepts only two equal, non-empty entries.
 * In existing-user mode it shows one empty field, and onExit accepts the entry only if the
 * validation engine can connect as OWBRT_SYS with it. On success either path writes the password
 * into the shared DBUserInfo and sets the flag read by isSucceed. onEnter must run before
 * finished, because it caches the wizard dialog that finished disposes.
 */
package oracle.wh.ui.install.assistant.wizards;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.ewt.util.WindowUtils;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.ui.common.UIUtils;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.DialogConstants;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.jcommon.WhLabel;
import oracle.wh.ui.jcommon.WhMultiLineLabel;
import oracle.wh.ui.jcommon.WizardContainer;
import oracle.wh.ui.owbcommon.OWBDialogPanel;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;
import oracle.wh.ui.owbcommon.OWBWizardPanel;

/**
 Dialog that prompts for the OWBRT_SYS user password, either to set the
 password of a new user (entered twice) or to verify the password of an
 existing user.
 */
public class RTSysDialog extends OWBDialogPanel {

    private final static String OWBRT_SYS_USER = "OWBRT_SYS";
    /**
     * Cast from the constructor's def argument, so any definition that is not an
     * AssistantWizardDefinition fails with a ClassCastException. Both the layout code and onExit
     * read and write DBUserInfo and the validation engine through this field.
     */
    AssistantWizardDefinition _asistantDef;

    private JTextField m_nameField;
    private JPasswordField m_passwordField;
    private JPasswordField m_confirm_passwordField;
    private OWBWizardPanel m_preRTSysPanel;

    /**
     * Fixed after construction. It selects the intro text, whether the confirm row is laid out,
     * and which check onExit runs.
     */
    private boolean _showPasswordReEnter = true;
    private ValidationReport _report;

    /**
     * Set true only by a successful onExit path and reset to false by every onEnter, so isSucceed
     * reports the latest exit attempt only.
     */
    private boolean _isSucceed = false;
    private WizardContainer m_wizardDialog = null;
    /**
     * Set true only in finished.
     */
    public boolean m_logonDone = false;

    /**
     Creates a new RTSysDialog
     */
    public RTSysDialog(OWBWizardDefinition def, OWBWizardPanel reposOwnerPanel, boolean pwdReEnter) {
        super("owbrt_sys_password_dialog_title",
                HelpTopicDataItem.RA_OWBRT_SYS_PASSWORD,
                9,
                false);

        debug("begin init RTSysDialog");
        _asistantDef = (AssistantWizardDefinition)def;
        //set up information to be displayed in the screen
        this.m_preRTSysPanel = reposOwnerPanel;

        this._showPasswordReEnter = pwdReEnter;
        // Must run after _asistantDef and _showPasswordReEnter are assigned, because
        // buildContentPanel reads both to fill the fields and choose the layout.
        jbInit();
    }

    public Dimension getInitialSize()
    { return null; }

    @Override
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        // Adds 15 pixels of height to whatever size the superclass computes.
        dim.height += 15;
        return dim;
    }

    /**
     Initializes the widgets.
     */
    private void jbInit() {
        JPanel panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);

        setLayout(new GridBagLayout());

        GridBagConstraints constraint = new GridBagConstraints();
        // The content panel is the only child of this inner panel. REMAINDER width, BOTH fill and
        // weights of 1.0 let it take all spare space, with a 10-pixel margin on every side.
        constraint.insets = new Insets(10, 10, 10, 10);
        constraint.gridwidth = GridBagConstraints.REMAINDER;
        constraint.fill = GridBagConstraints.BOTH;
        constraint.anchor = GridBagConstraints.WEST;
        constraint.gridx = 0;
        constraint.gridy = 0;
        constraint.weightx = 1.0;
        constraint.weighty = 1.0;

        JPanel contentPanel = buildContentPanel();
        layout.setConstraints(contentPanel, constraint);
        panel.add(contentPanel);

        add(panel, DialogConstants.getGBC());
    }

    /**
     Create the content panel
     */
    private JPanel buildContentPanel() {
        JPanel content = new JPanel();
        content.setLayout(new GridBagLayout());

        WhMultiLineLabel introDesc;
        // The intro text tells the user whether a new password is being set or an existing one
        // entered.
        if (_showPasswordReEnter)
        {
            introDesc = new WhMultiLineLabel(AssistantUtil.translate("owbrt_sys_password_dialog_desc_new"));
        }
        else
        {
            introDesc = new WhMultiLineLabel(AssistantUtil.translate("owbrt_sys_password_dialog_desc_existing"));
        }

        UIUtils.addComponent(content,
                introDesc,
                0,
                0,
                GridBagConstraints.REMAINDER,
                1,
                1.0,
                2.0,
                GridBagConstraints.WEST,
                GridBagConstraints.BOTH,
                new Insets(15, 10, 10, 10));

        WhLabel nameLabel = new WhLabel(AssistantUtil.translate("username"));
        m_nameField = new JTextField(25);

        // The user name comes from stored DBUserInfo and is read-only, so the user can change only
        // the password fields.
        m_nameField.setText(_asistantDef.getDBUserInfo().getOWBRTSysUser());
        m_nameField.setEditable(false);

        nameLabel.setLabelFor(m_nameField);
        WhLabel pwdLabel = new WhLabel(AssistantUtil.translate("password"));
        m_passwordField = new JPasswordField(25);
        pwdLabel.setLabelFor(m_passwordField);

        WhLabel confirm_pwdLabel = new WhLabel(AssistantUtil.translate("repasswd"));
        m_confirm_passwordField = new JPasswordField(25);
        confirm_pwdLabel.setLabelFor(m_confirm_passwordField);

        UIUtils.addComponent(content,
                nameLabel,
                0,
                1,
                GridBagConstraints.RELATIVE,
                1,
                0.0,
                2.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(10, 10, 5, 5));

        UIUtils.addComponent(content,
                m_nameField,
                1,
                1,
                GridBagConstraints.RELATIVE,
                1,
                0.0,
                2.0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 10, 10));

        UIUtils.addComponent(content,
                pwdLabel,
                0,
                2,
                GridBagConstraints.RELATIVE,
                1,
                0.0,
                2.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(5, 10, 10, 5));

        UIUtils.addComponent(content,
                m_passwordField,
                1,
                2,
                GridBagConstraints.RELATIVE,
                1,
                0.0,
                2.0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 10, 10));

        // The confirm field is created in both modes, but it is laid out, prefilled and made
        // mandatory only in new-user mode. In existing-user mode it stays empty and is never read.
        if (_showPasswordReEnter)
        {
            UIUtils.addComponent(content,
                    confirm_pwdLabel,
                    0,
                    3,
                    GridBagConstraints.RELATIVE,
                    1,
                    0.0,
                    2.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    new Insets(5, 10, 10, 5));

            UIUtils.addComponent(content,
                    m_confirm_passwordField,
                    1,
                    3,
                    GridBagConstraints.RELATIVE,
                    1,
                    0.0,
                    2.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(5, 5, 10, 10));

            // Both fields get the same stored value, so accepting them unchanged passes the
            // equality check in createNewRTSysUser.
            String ps = _asistantDef.getDBUserInfo().getOWBRTSysPassword();
            m_passwordField.setText(ps);
            m_confirm_passwordField.setText(ps);
            setMandatory(m_confirm_passwordField);
        }
        else
        {
            // In existing-user mode the stored password is set to the OWBRT_SYS_USER constant and
            // the field is cleared. The user must type a password, and only a successful
            // connection check in getExistingRTSysUserPassword replaces the stored value.
            _asistantDef.getDBUserInfo().setOWBRTSysPassword(OWBRT_SYS_USER);
            m_passwordField.setText("");
        }

        // An empty label in row 4 serves only as a spacer under the last input row.
        UIUtils.addComponent(content,
                new WhLabel(),
                0,
                4,
                GridBagConstraints.RELATIVE,
                1,
                0.0,
                2.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(10, 10, 10, 10));

        setMandatory(m_nameField);
        setMandatory(m_passwordField);

        return content;
    }

    public Component getDefaultComponent()
    { return m_passwordField; }

    /**
     When this dialog becomes Active
     Method when entering or reentering a dialog page.
     */
    public void onEnter() {
        // Caches the wizard dialog for finished and clears any success left from an earlier visit.
        m_wizardDialog = getWizardDefinition().getWizardDialog();
        _isSucceed = false;
    }

    /**
     Called when the wizard has finished.
     */
    public void finished() {
        // Relies on onEnter having run first. Otherwise m_wizardDialog is still null and dispose
        // throws a NullPointerException.
        m_logonDone = true;
        m_wizardDialog.dispose();
    }

    public boolean onExit() {
        // Each false result follows an alert and leaves the stored password unchanged. A true
        // result means DBUserInfo now holds the uppercased entry.
        if (_showPasswordReEnter)
            return createNewRTSysUser();
        else
            return getExistingRTSysUserPassword();
    }

    private boolean createNewRTSysUser() {
        System.out.println("...in createNewRTSysUser() ...");
        String pwd1 = this.getRTSysUserPwd();
        String pwd2 = this.getConfirmRTSysUserPwd();
        // Checks run in a fixed order: empty password, then empty confirmation, then mismatch.
        // Only the first failing check shows an alert. Both values are uppercased first, so
        // "secret" and "Secret" both become "SECRET" and count as equal.
        if ((pwd1 == null) || pwd1.length() == 0) {
            WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this),
                    AssistantUtil.translate("alert_password"),
                    0, 8);
            errorAlert.runAlert(AssistantUtil.translate("alert_password_title"));
            return false;
        } else {
            if ((pwd2 == null) || (pwd2.compareTo("") == 0)) {
                WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this),
                        AssistantUtil.translate("alert_password_reenter"),
                        0, 8);
                errorAlert.runAlert(AssistantUtil.translate("alert_password_title"));
                return false;
            } else {
                if (pwd1.compareTo(pwd2) != 0) {
                    WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this),
                            AssistantUtil.translate("alert_repassword_comfirmation"),
                            0, 8);
                    errorAlert.runAlert(AssistantUtil.translate("alert_password_title"));
                    return false;
                } else {
                    // Reached only when both entries are non-empty and equal after uppercasing,
                    // and this is the only place this path writes the password.
                    _asistantDef.getDBUserInfo().setOWBRTSysPassword(pwd1);
                    _isSucceed = true;
                    return true;
                }
            }
        }
    }

    /*
     * If the user selects to use the existing OWBRT_SYS user we need to check if this user can connect
     * with the entered password. If not, the dialog stays open and prompts the user again.
     */
    private boolean getExistingRTSysUserPassword() {
        System.out.println("...in getExistingRTSysUserPassword() ...");
        String pwd1 = this.getRTSysUserPwd();
        // An empty entry is rejected before any connection attempt is made.
        if ((pwd1 == null) || pwd1.length() == 0) {
            WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this),
                    AssistantUtil.translate("alert_password"),
                    0, 8);
            errorAlert.runAlert(AssistantUtil.translate("alert_password_title"));
            return false;
        }

        // The validation engine reports failure by throwing. The details are then read from its
        // report, and the alert shows that report's title and description rather than a fixed
        // message.
        try {
            //check if OWBRT_SYS can be connected with this password
            _asistantDef.getValidationEngine().checkIfUseConnected(OWBRT_SYS_USER, pwd1, true);

        } catch (Exception e) {
            _report = _asistantDef.getValidationEngine().getReport();
            WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this),
                    _report.getResultDesc(),
                    0, 8);
            errorAlert.runAlert(_report.getResultTitle());
            return false;
        }
        // Stored only after the connection check has passed, so a rejected password never reaches
        // DBUserInfo.
        _asistantDef.getDBUserInfo().setOWBRTSysPassword(pwd1);
        _isSucceed = true;
        return true;
    }

    private String getRTSysUserPwd() {
        // Every caller gets the uppercased text, so the stored and compared passwords are always
        // uppercase.
        return m_passwordField.getText().toUpperCase();
    }

    private String getConfirmRTSysUserPwd() {
        return m_confirm_passwordField.getText().toUpperCase();
    }

    public boolean isSucceed() {
        return _isSucceed;
    }

    private void debug(String s) {
        System.out.println(s);
    }

}
