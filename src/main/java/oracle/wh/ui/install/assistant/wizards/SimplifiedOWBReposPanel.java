/*
 * Builds and runs a wizard step where the user picks the owner of an existing repository from a
 * list and enters its password, and checks both before the wizard may move on. The constructor
 * builds the layout once. On the first entry while the wizard's init flag is set, onEnter asks the
 * validation engine for owners found in the database and loads them into the choice, then clears
 * the flag. onExit copies the chosen owner and password into the wizard's shared DB user info,
 * runs the validation calls and turns any exception into an alert; returning false keeps the user
 * on this step.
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
 *
 * <p>Title: SimplifiedOWBReposPanel.java</p>
 * <p>Description: the OWB Repository Selection step </p>
 *
 */
public class SimplifiedOWBReposPanel extends OWBWizardPanel {
    private int _rtType = 1;
    /**
     * Owner names last loaded, set either by setReposUserFounded or by the database lookup in
     * onEnter.
     */
    private Vector _reposFound;

    // ---------------------------
    // _owbReposUserChoice: Panel 1. RUNS REPOS info
    private WbChoice _owbReposUserChoice;
    private String _reposUser;
    // ---------------------------
    private WhMultiLineLabel _nameLabel_runRepos = null;
    private WhLabel label_password;

    // The password textfield
    private JPasswordField RunReposInfoPwdTextField;
    /**
     * Read from the wizard definition on the first entry in onEnter.
     */
    private boolean _doesCreatDefRepository = false;

    // Validation report and wizard definition
    private ValidationReport _report;
    private AssistantWizardDefinition _asistantDef;

    /** Constructor for the SimplifiedOWBReposPanel object */
    public SimplifiedOWBReposPanel(OWBWizardDefinition def, HelpTopicDataItem helpTopicKey) {
        super(def, "owbReposPanelTitle", "owbReposPanelTitle", helpTopicKey, 9);
        // The definition passed in must be an AssistantWizardDefinition, or construction fails
        // here with a ClassCastException.
        _asistantDef = (AssistantWizardDefinition) def;
        _rtType = 0;
        // A failure while building the layout is only printed, so the constructor still returns,
        // possibly with a partly built panel.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One GridBagConstraints object is reused for every component, so each field set for one
     * component carries over to the next unless reset; moving or removing a block can change the
     * layout of the blocks after it. Labels go in column 0 and inputs in column 2.
     */
    private void jbInit() {
        GridBagConstraints gbc = new GridBagConstraints();
        GridBagLayout panelLayout = new GridBagLayout();
        setLayout(panelLayout);

        // About the runtime information of the runtime repository
        //     Information About the Repository to the Client Work Station

        _nameLabel_runRepos = new WhMultiLineLabel(AssistantUtil.translate("owbReposPanel_desc"));
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER; //END of line
        gbc.gridheight = 1;
        gbc.weightx = 1.0d;
        gbc.weighty = 2.0d;
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        panelLayout.setConstraints(_nameLabel_runRepos, gbc);
        add(_nameLabel_runRepos);

        // About the runtime information
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.gridheight = 2;
        gbc.weightx = 0d;
        gbc.weighty = 2d;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5, 10, 10, 5);
        WhLabel usernameLabel = new WhLabel(AssistantUtil.translate("username_repos_owner"));
        gbc.gridx = 0;
        gbc.gridy = 1;
        panelLayout.setConstraints(usernameLabel, gbc);
        add(usernameLabel);

        label_password = new WhLabel(AssistantUtil.translate("password_repos_owner"));
        gbc.gridx = 0;
        gbc.gridy = 3;
        // CENTER stays in effect for the filler label that follows, until clickNextLabel sets its
        // own anchor.
        gbc.anchor = GridBagConstraints.CENTER;
        panelLayout.setConstraints(label_password, gbc);
        add(label_password);

        // EMPTY COLUMN
        gbc.insets = new Insets(90, 10, 90, 5);
        WhLabel filler = new WhLabel();
        gbc.gridx = 0;
        gbc.gridy = 10;
        panelLayout.setConstraints(filler, gbc);
        add(filler);

        // CLICK NEXT...
        gbc.insets = new Insets(5, 10, 0, 5);
        WhLabel clickNextLabel = new WhLabel(AssistantUtil.translate("clicknext"));
        gbc.gridx = 0;
        gbc.gridy = 12;
        gbc.anchor = GridBagConstraints.LAST_LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        panelLayout.setConstraints(clickNextLabel, gbc);
        add(clickNextLabel);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 10, 10, 10);
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.gridheight = 2;
        gbc.weightx = 2d;
        gbc.weighty = 2d;

        /*
        *USER TEXT FIELD  for runtime user name
        *it will be filled with the runtime repositories found in the db.
        * This field will allow more than one repository owner name.
        */
        _owbReposUserChoice = new WbChoice();
        // At most 8 owner names show in the drop-down before it scrolls.
        _owbReposUserChoice.setMaximumRowCount(8);
        usernameLabel.setLabelFor(_owbReposUserChoice);
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        panelLayout.setConstraints(_owbReposUserChoice, gbc);

        add(_owbReposUserChoice);

        /*
        * PASSWORD FIELD OF THE RUNTIME REPOS  for entering password
        */
        RunReposInfoPwdTextField = new JPasswordField(25);

        label_password.setLabelFor(RunReposInfoPwdTextField);
        gbc.gridx = 2;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.WEST;
        panelLayout.setConstraints(RunReposInfoPwdTextField, gbc);
        add(RunReposInfoPwdTextField);

        //-----------
        _owbReposUserChoice.setPreferredSize(RunReposInfoPwdTextField.getPreferredSize());
        // ------------------------------------------------------------------------

    }

    /** Returns the component that receives the initial focus */
    public Component getDefaultComponent() {
        return _owbReposUserChoice;
    }

    /**
     * Gets the runReposInfoUserName attribute of the SimplifiedOWBReposPanel object
     *
     * @return The runReposInfoUserName value
     */
    public String getRunReposInfoUserName() {
        // The cast holds because initialOWBReposUserChoice only ever adds String items.
        return (String) _owbReposUserChoice.getSelectedItem();
    }

    /**
     * Sets the reposUserFounded attribute of the SimplifiedOWBReposPanel object
     *
     * @param repos The new reposUserFounded value
     */
    public void setReposUserFounded(Vector repos) {
        _reposFound = repos;
    }

    /**
     * Fills the repository owner choice with the given owner names
     *
     * @param repos The repository owner names
     */
    public void initialOWBReposUserChoice(Vector repos) {

        // repos must not be null, since its size is read before anything else.
        System.out.println(".[initialOWBReposUsers()].. hs_repos.size() = " + repos.size());

        // Any typed password is cleared each time the owner list is reloaded.
        emptyPasswordFields();

        // Existing items are removed first, so repeated calls replace the list instead of
        // appending to it; every element must be a String or the cast throws.
        _owbReposUserChoice.removeAllItems();
        for (int i = 0; i < repos.size(); i++) {
            _owbReposUserChoice.addItem((String) repos.elementAt(i));
        }
    }

    /**
     * Gets the runReposInfoPwd attribute of the SimplifiedOWBReposPanel object
     *
     * @return The runReposInfoPwd value
     */
    public String getRunReposInfoPwd() {
        // The password is always returned in upper case whatever was typed, so typing "abc" yields
        // "ABC".
        return RunReposInfoPwdTextField.getText().toUpperCase();
    }

    /**
     * Sets the runReposInfoPwd attribute of the SimplifiedOWBReposPanel object
     *
     * @param pwd The new runReposInfoPwd value
     */
    public void setRunReposInfoPwd(String pwd) {
        // A null argument throws a NullPointerException from toUpperCase; the stored text is
        // upper-cased the same way the getter upper-cases it.
        RunReposInfoPwdTextField.setText(pwd.toUpperCase());
    }

    /** Empties the password fields */
    public void emptyPasswordFields() {
        RunReposInfoPwdTextField.setText("");
    }

    /** onEnter */
    public void onEnter() throws CMPException {
    	// Finish is disabled on every entry, before and regardless of the flag check.
    	_asistantDef.enableFinishButton(false);
        if (_asistantDef.getInitOwbReposFlag()) {
            DebugUtility.debug("....onEnter(): getInitOwbReposFlag() == true");

            _doesCreatDefRepository = _asistantDef.doesCreatDefRepository();

                     // You choose to use the existed repository
                    DebugUtility.debug("....onEnter(): choose existing owb_repos");
                     setRunReposInfoPwd("");
                     try {
                         // A null result leaves the previous choice items in place; any exception
                         // is printed and shown to the user, and the lookup runs again on the next entry.
                         _reposFound = _asistantDef.getValidationEngine().getOWBReposFoundFromDB();
                         if (_reposFound != null) {
                             initialOWBReposUserChoice(_reposFound);
                         } // if
                     } catch (Exception e) {
                         e.printStackTrace();
                         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                         WhAlert lookupAlert = new WhAlert(WindowUtils.parentFrame(this), e.toString(), 0, WhAlert.OK);
                         lookupAlert.runAlert(AssistantUtil.translate("owbReposPanelTitle"));
                         return;
                     }
            // The flag is cleared once the lookup has run without an exception, so later visits
            // keep the current list and entries and do not query again.
            _asistantDef.setInitOwbReposFlag(false);
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * This action validates the information the user entered
     *
     * @return boolean
     */
    public boolean onExit() throws CMPException {
        DebugUtility.debug("[validateOWBReposPage] ... I am in validateOWBReposPage ...");
        // The wait cursor stays while validation runs, and every return path below resets it to
        // the default cursor.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Values for the field of runtime repository
        _asistantDef.getDBUserInfo().setRtReposUserInfo(getRunReposInfoUserName(),
                                                             getRunReposInfoPwd());

        // A one-element vector holding the same shared DB user info is passed back into that
        // object's addAccessUserBox.
        Vector users = new Vector();
        users.add(_asistantDef.getDBUserInfo());
        _asistantDef.getDBUserInfo().addAccessUserBox(users);

        // Now we are doing Repository validation
        try {
            // The registration check runs only if validateRunReposInfo returns normally; an
            // exception from either call goes to the handler below.
            _asistantDef.getValidationEngine().validateRunReposInfo(_asistantDef.getDBUserInfo());
            _asistantDef.getValidationEngine().checkIfUserRegistered(_asistantDef.getDBUserInfo());
        } catch (Exception e) {
            // The result description and title shown to the user are read from the engine's report
            // after the failure.
            _report = _asistantDef.getValidationEngine().getReport();
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            // When ifConfirmNo is false the failure blocks the step: an alert is shown and false
            // is returned.
            if (!_report.ifConfirmNo()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this), _report.getResultDesc(),
                                                                                     0,
                                                                                     8);
                errorAlert.runAlert(_report.getResultTitle());
                return false;

            } else {
            	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this), _report.getResultDesc(),
                                                                                     1,
                                                                                     24);

                // Only a reply of 16 keeps the user on this panel; any other reply breaks out and
                // the method returns true despite the failed validation.
                int rep = errorAlert.runAlert(_report.getResultTitle());
                switch (rep) {
                case 16:
                    return false;

                default:
                    break;
                }
            }
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        DebugUtility.debug("[validateOWBReposPage] ... complete ...");
        // Reached when both validation calls succeed or when the confirmation alert returns
        // anything other than 16.
        return true;
    }

}
