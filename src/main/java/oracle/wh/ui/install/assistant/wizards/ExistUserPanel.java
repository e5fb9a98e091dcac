/*
 * Shows a wizard page where the user picks an existing repository owner from a drop-down and types
 * its password. onEnter sets the description text from the DBUserInfo action flag and fills the
 * owner list only while the definition's init flag is set. onExit writes the chosen name and
 * uppercased password into the shared DBUserInfo, runs the engine's existing-user check and shows
 * its report. A failed check either blocks the page or asks for confirmation. When the action flag
 * is 2 and the owner differs from the last accepted one, it also sets the definition's
 * clean-MLS-languages flag.
 */
package oracle.wh.ui.install.assistant.wizards;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JPasswordField;

import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.DebugUtility;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.WbChoice;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.jcommon.WhLabel;
import oracle.wh.ui.jcommon.WhMultiLineLabel;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;
import oracle.wh.ui.owbcommon.OWBWizardPanel;

/**
 * This panel allows the user to enter the name and password information needed
 * by OWB to connect to the database.
 */
public class ExistUserPanel extends OWBWizardPanel {
    private int _rtType = 0;
    private Vector _reposFound;

    private boolean isFirstTimeIn;

    /**
     * Despite its name, this is a drop-down of repository owners, filled by
     * initialOWBReposUserChoice.
     */
    private WbChoice ExistUsernameTextField;

    private JPasswordField ExistPasswordTextField;

    /**
     * The last user name accepted by onExit; onExit compares it with the new choice to spot a
     * change of owner.
     */
    private String existUser;

    private String existUserPassword;

    private ValidationReport _report;

    private AssistantWizardDefinition _asistantDef;

    /**
     * Description text whose wording onEnter switches between the add-MLS text and the drop text.
     */
    WhMultiLineLabel nameLabel_runRepos;

    public ExistUserPanel(OWBWizardDefinition def,
            HelpTopicDataItem helpTopicKey) {
        super(def, "owbReposPanelTitle", "owbReposPanelTitle",
                helpTopicKey, 9);
        _asistantDef = (AssistantWizardDefinition) def;
        _rtType = 0;
        isFirstTimeIn = true;

        _rtType = 0;
        // A layout failure is only printed, so the panel is still created, possibly missing
        // components.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() {
        // One GridBagConstraints is reused for every component, so each add inherits whatever the
        // previous one left unset. For example, filler1 keeps label3's gridwidth, gridheight and
        // insets.
        GridBagConstraints gbc = new GridBagConstraints();
        GridBagLayout panelLayout = new GridBagLayout();
        setLayout(panelLayout);
        // Description text, replaced in onEnter() depending on the action
        nameLabel_runRepos = new WhMultiLineLabel(AssistantUtil
                .translate("existinguser_drop_desc"));
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 10, 5, 10);
        panelLayout.setConstraints(nameLabel_runRepos, gbc);
        add(nameLabel_runRepos);
        // Create user name label
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        // A gridheight of 2 with gridy 2 and 4 gives the name and password rows two grid rows
        // each.
        gbc.gridheight = 2;
        gbc.weightx = 0;
        gbc.weighty = 2;
        gbc.insets = new Insets(5, 10, 5, 5);
        WhLabel label2 = new WhLabel(AssistantUtil
                .translate("username_repos_owner"));
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        panelLayout.setConstraints(label2, gbc);
        add(label2);
        // Create password label 
        WhLabel label3 = new WhLabel(AssistantUtil
                .translate("password_repos_owner"));
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        panelLayout.setConstraints(label3, gbc);
        add(label3);
        // Filler label
        WhLabel filler1 = new WhLabel();
        gbc.gridx = 0;
        gbc.gridy = 6;
        panelLayout.setConstraints(filler1, gbc);
        add(filler1);
        // Create the "click next" label
        gbc.insets = new Insets(130, 10, 0, 10);
        WhLabel label6 = new WhLabel(AssistantUtil.translate("clicknext"));
        gbc.gridx = 0;
        gbc.gridy = 12;
        gbc.anchor = GridBagConstraints.LAST_LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        panelLayout.setConstraints(label6, gbc);
        add(label6);
        // Create DB Username choices...
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 5, 10);
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.gridheight = 2;
        gbc.weightx = 2;
        gbc.weighty = 2;
        ExistUsernameTextField = new WbChoice();
        ExistUsernameTextField.setMaximumRowCount(8);
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.WEST;
        panelLayout.setConstraints(ExistUsernameTextField, gbc);
        add(ExistUsernameTextField);
        label2.setLabelFor(ExistUsernameTextField);
        // Create password field
        ExistPasswordTextField = new JPasswordField(25);
        gbc.gridx = 2;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.WEST;
        panelLayout.setConstraints(ExistPasswordTextField, gbc);
        add(ExistPasswordTextField);
        label3.setLabelFor(ExistPasswordTextField);
        // Gives the drop-down the preferred size of the 25-column password field, so both controls
        // line up at the same width.
        ExistUsernameTextField.setPreferredSize(ExistPasswordTextField
                .getPreferredSize());
    }

    /**
     * Used to determine where the focus goes when the user hits <RETURN>
     */
    @Override
    public Component getDefaultComponent() {
        // Focus starts on the password field, since the owner is picked from the list.
        return ExistPasswordTextField;
    }

    public void setExistUserName(String existUserName) {
        // Selecting a name not in the list leaves the current selection as the WbChoice
        // implementation decides.
        ExistUsernameTextField.select(existUserName);
    }

    public String getExistUserName() {
        return (String) ExistUsernameTextField.getSelectedItem();
    }

    public void setExistPassword(String existpassword) {
        // Stored uppercased, matching what getExistPassword returns.
        ExistPasswordTextField.setText(existpassword.toUpperCase());
    }

    public String getExistPassword() {
        // Every read is uppercased, so mixed-case input is passed on in upper case.
        String rtStr = ExistPasswordTextField.getText().toUpperCase();
        return rtStr;
    }

    public void setReposUserFounded(Vector hs_repos) {
        _reposFound = hs_repos;
    }

    /**
     * Replaces all entries with the given names in order; a null Vector throws here, which is why
     * onEnter checks for null first.
     */
    public void initialOWBReposUserChoice(Vector hs_repos) {
        System.out.println(".[initialOWBReposUsers()].. hs_repos.size() = "
                + hs_repos.size());
        ExistUsernameTextField.removeAllItems();
        for (int i = 0; i < hs_repos.size(); i++) {
            ExistUsernameTextField.addItem((String) hs_repos.elementAt(i));
        }
        ExistUsernameTextField.setSize(300, 50);
    }

    /**
     * Is called when the user returns to the ExistUserPanel
     * 
     * @throws <code>CMPException</code>
     */
    public void onEnter() throws CMPException {
        // The Finish button stays disabled on this page.
        _asistantDef.enableFinishButton(false);

        if (_asistantDef.getDBUserInfo().getActionFlag() == 2) {

            nameLabel_runRepos.setText(AssistantUtil
                    .translate("existinguser_addmls_desc"));
        } else
            nameLabel_runRepos.setText(AssistantUtil
                    .translate("existinguser_drop_desc"));

        updateUI();
        // IF first time, otherwise, Nothing Changed here.
        if (_asistantDef.getInitOwbReposFlag()) {
            _asistantDef.setInitOwbReposFlag(false);
            try {
                _reposFound = _asistantDef.getValidationEngine()
                        .getOWBReposFoundFromDB();
                if (_reposFound != null) {
                    initialOWBReposUserChoice(_reposFound);
                }
            } catch (Exception e) {
                e.printStackTrace();
                _asistantDef.setInitOwbReposFlag(true);
            }
            ExistPasswordTextField.setText("");
        }
        isFirstTimeIn = false;
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public boolean onExit() throws CMPException {
        DebugUtility.debug("[validateExistUsrPage] ... I am in ExistUsrPage ...");
        // The password is passed as both the password and its confirmation, so the two always
        // match for this user.
        _asistantDef.getDBUserInfo().setUserInfo(getExistUserName(),
                getExistPassword(), getExistPassword());
        try {
            _asistantDef.getValidationEngine().validateExistUsr(
                    _asistantDef.getDBUserInfo());
        } catch (Exception e) {
            _report = _asistantDef.getValidationEngine().getReport();
            // When the report does not ask for confirmation, the failure blocks the page.
            // Otherwise the user is asked, and a reply of 16 blocks while any other reply lets the
            // exit continue as if the check had passed.
            if (!_report.ifConfirmNo()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                WhAlert errorAlert = new WhAlert(WindowUtils
                        .parentFrame(this), _report.getResultDesc(),
                        0, 8);
                errorAlert.runAlert(_report.getResultTitle());
                return false;
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                WhAlert errorAlert = new WhAlert(WindowUtils
                        .parentFrame(this), _report.getResultDesc(),
                        1, 24);
                switch (errorAlert.runAlert(_report.getResultTitle())) {
                case 16:
                    return false;
                default:
                    break;
                }
            }
        }
        // With action flag 2, the MLS-languages flag is raised on the first accepted exit
        // (existUser still null) or when the owner differs from the last accepted one.
        if (_asistantDef.getDBUserInfo().getActionFlag() == 2) {
            if (existUser == null
                    || !existUser.equalsIgnoreCase(getExistUserName())) {
                _asistantDef.setCleanMLSLanguagesFlag(true);
            }
        }
        // Recorded only after the check passes or is confirmed, so the next onExit compares
        // against the last accepted owner.
        existUser = getExistUserName();
        existUserPassword = getExistPassword();

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        DebugUtility.debug("[validateExistUsrPage] ... complete ...");
        return true;

    }

}
