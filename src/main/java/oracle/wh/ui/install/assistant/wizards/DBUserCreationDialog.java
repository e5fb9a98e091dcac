/*
 * Runs a dialog, opened from AccessUserPanel, where a new database user is entered with a name, a
 * password, a confirmation and default, index and temporary tablespaces. The constructor builds
 * the form once and fills the three tablespace choices from the wizard definition's validation
 * engine. On exit, onExit uppercases the text, packs it into a DBUserInfo and rejects a name that
 * equals the current type-0 user or was already added, or that the engine's new-user check
 * refuses. Only a user that passes all three checks is stored in AccessUserPanel's hash and added
 * to that panel's selected side.
 */
package oracle.wh.ui.install.assistant.wizards;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.DBUserInfo;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.ui.common.UIUtils;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.DialogConstants;
import oracle.wh.ui.jcommon.WbChoice;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.jcommon.WhLabel;
import oracle.wh.ui.jcommon.WhMultiLineLabel;
import oracle.wh.ui.jcommon.WizardContainer;
import oracle.wh.ui.owbcommon.OWBDialogPanel;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;

/**
 *  It is a sub-dialog of AccessUserPanel.java
 */
public class DBUserCreationDialog extends OWBDialogPanel {
    /**
     * The same wizard definition, cast to AssistantWizardDefinition; it supplies the validation
     * engine, the current DBUserInfo and the tablespace lists.
     */
    private AssistantWizardDefinition _asistantDef;

    private JTextField m_nameField;

    private JPasswordField m_passwordField;

    private JPasswordField m_confirm_passwordField;

    private JTextField m_nameSysField;

    private JPasswordField m_passwordSysField;

    private JPasswordField m_confirm_passwordSysField;

    /**
     * Three choices in form order: default, index and temporary tablespace; onExit reads the
     * current selection of each.
     */
    private WbChoice m_default_TS;

    private WbChoice m_index_TS;

    private WbChoice m_temp_TS;

    /**
     * The dialog that finished() disposes; it is taken from the definition in the constructor and
     * fetched again in onEnter.
     */
    private WizardContainer m_wizardDialog;

    /**
     * The owning panel; onExit asks it about duplicates and hands it each accepted user.
     */
    private AccessUserPanel m_userRegisterPanel;

    /**
     * Tablespace lists as read from the validation engine; the setTableSpaceItems calls reorder
     * these same Vectors in place.
     */
    private Vector m_tablespace_names_permanent;

    private Vector m_tablespace_names_temporary;

    /**
     * Holds the engine's report after a failed validation so its title and description can be
     * shown.
     */
    private ValidationReport _report;

    protected boolean m_cancelAllowed = true;

    public DBUserCreationDialog(OWBWizardDefinition def,
            AccessUserPanel userRegisterPanel) {
        super("createDBUserTitle",
                HelpTopicDataItem.RA_CREATE_DB_USER, 9, false);
        debug("begin init dbuser create dialog");
        // The cast throws ClassCastException unless def is an AssistantWizardDefinition.
        _asistantDef = (AssistantWizardDefinition) def;
        m_wizardDialog = def.getWizardDialog();
        m_userRegisterPanel = userRegisterPanel;
        // Must run after _asistantDef is set, because building the content panel reads the
        // tablespace names through it.
        jbInit();
    }

    @Override
    public Dimension getInitialSize() {
        return null;
    }

    /**
     * Fixed size of 480 by 380, however many tablespaces are listed.
     */
    public Dimension getPreferredSize() {
        return new Dimension(480, 380);
    }

    /**
     * Wraps the content panel in an inner GridBagLayout panel with 10-pixel insets and full
     * weight, so the form fills the dialog and keeps a margin on all four sides.
     */
    private void jbInit() {
        JPanel panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);
        setLayout(new GridBagLayout());
        GridBagConstraints constraint = new GridBagConstraints();
        constraint.insets = new Insets(10, 10, 10, 10);
        constraint.gridwidth = GridBagConstraints.REMAINDER;
        constraint.fill = GridBagConstraints.BOTH;
        constraint.anchor = GridBagConstraints.WEST;
        constraint.gridx = 0;
        constraint.gridy = 0;
        constraint.weightx = 1.0;
        constraint.weighty = 1.0;
        // Built before it is placed, so every field and choice exists once the constructor
        // returns.
        JPanel contentPanel = buildContentPanel();
        layout.setConstraints(contentPanel, constraint);
        panel.add(contentPanel);
        add(panel, DialogConstants.getGBC());
    }

    /**
     * This panel is on the dlg, and displays the name and password
     * controls for a new access user.
     */
    private JPanel buildContentPanel() {

        // Build the content panel
        JPanel content = new JPanel();
        content.setLayout(new GridBagLayout());
        WhMultiLineLabel introDesc = new WhMultiLineLabel(AssistantUtil
                .translate("createDBUserDesc"));
        // The intro text takes row 0 across the full width. The field rows below use rows 1 to 3
        // and 6 to 8, and GridBagLayout gives the empty rows 4 and 5 no height, so no gap shows.
        // Each label sits in column 0 and each field in column 1.
        UIUtils.addComponent(content, //panel
                introDesc, //component
                0, //gridx
                0, //gridy 
                GridBagConstraints.REMAINDER, //gridwidth         
                1, //gridheight
                1.0, //weightx
                2.0, //weighty
                GridBagConstraints.WEST, //align
                GridBagConstraints.BOTH, //fill
                new Insets(15, 10, 10, 10)); //insets               

        // Create label
        WhLabel nameLabel = new WhLabel(AssistantUtil.translate("username"));
        // The name field's gridwidth of 0 is GridBagConstraints.REMAINDER, so it spans to the end
        // of its row.
        m_nameField = new JTextField();
        nameLabel.setLabelFor(m_nameField);
        // Create password field label 
        WhLabel pwdLabel = new WhLabel(AssistantUtil.translate("password"));
        m_passwordField = new JPasswordField();
        pwdLabel.setLabelFor(m_passwordField);
        // Create confirm password field label 
        WhLabel confirm_pwdLabel = new WhLabel(AssistantUtil
                .translate("repasswd"));
        m_confirm_passwordField = new JPasswordField();
        confirm_pwdLabel.setLabelFor(m_confirm_passwordField);
        // Create default table space  list  label 
        WhLabel defaultTS = new WhLabel(AssistantUtil
                .translate("def_tablespace"));
        m_default_TS = new WbChoice();
        defaultTS.setLabelFor(m_default_TS);
        // Create Index table space list  label 
        WhLabel indexTS = new WhLabel(AssistantUtil
                .translate("index_tablespace"));
        m_index_TS = new WbChoice();
        // Create temp  table space list label 
        WhLabel tempTS = new WhLabel(AssistantUtil
                .translate("temp_tablespace"));
        m_temp_TS = new WbChoice();

        // Add the user name label to the container
        UIUtils.addComponent(content, //panel
                nameLabel, //component
                0, //gridx
                1, //gridy
                GridBagConstraints.RELATIVE, //gridwidth         
                1, //gridheight
                0.0, //weightx
                2.0, //weighty
                GridBagConstraints.WEST, //align
                GridBagConstraints.NONE, //fill
                new Insets(10, 10, 5, 5));

        //add the user name field
        UIUtils.addComponent(content, //panel
                m_nameField, //component
                1, //gridx
                1, //gridy
                0, //gridwidth        
                1, //gridheight
                0.0, //weightx
                2.0, //weighty
                GridBagConstraints.WEST, //align
                GridBagConstraints.HORIZONTAL, //fill
                new Insets(5, 5, 5, 10));

        //add the password label
        UIUtils.addComponent(content, //panel
                pwdLabel, //component
                0, //gridx
                2, //gridy 
                GridBagConstraints.RELATIVE, //gridwidth         
                1, //gridheight
                0.0, //weightx
                2.0, //weighty
                GridBagConstraints.WEST, //align
                GridBagConstraints.NONE, //fill
                new Insets(10, 10, 5, 5));

        //add the password field
        UIUtils.addComponent(content, //panel
                m_passwordField, //component  
                1, //gridx
                2, //gridy 
                GridBagConstraints.RELATIVE, //gridwidth        
                1, //gridheight
                0.0, //weightx
                2.0, //weighty
                GridBagConstraints.WEST, //align
                GridBagConstraints.HORIZONTAL, //fill
                new Insets(5, 5, 5, 10));

        // Add the Repassword Label 
        UIUtils.addComponent(content, //panel
                confirm_pwdLabel, //component
                0, //gridx
                3, //gridy 
                GridBagConstraints.RELATIVE, //gridwidth         
                1, //gridheight
                0.0, //weightx
                2.0, //weighty
                GridBagConstraints.WEST, //align
                GridBagConstraints.NONE, //fill
                new Insets(10, 10, 5, 5));
        //add the confirm password field
        UIUtils.addComponent(content, //panel
                m_confirm_passwordField, //component   
                1, //gridx
                3, //gridy 
                GridBagConstraints.RELATIVE, //gridwidth        
                1, //gridheight
                0.0, //weightx
                2.0, //weighty
                GridBagConstraints.WEST, //align
                GridBagConstraints.HORIZONTAL, //fill
                new Insets(5, 5, 5, 10));

        // Add the  default table space  Label 
        UIUtils.addComponent(content, //panel
                defaultTS, //component
                0, //gridx
                6, //gridy 
                GridBagConstraints.RELATIVE, //gridwidth         
                1, //gridheight
                0.0, //weightx
                2.0, //weighty
                GridBagConstraints.WEST, //align
                GridBagConstraints.NONE, //fill
                new Insets(10, 10, 5, 5));
        //add the  default table space  choice 
        UIUtils.addComponent(content, //panel
                m_default_TS, //component   
                1, //gridx
                6, //gridy 
                GridBagConstraints.RELATIVE, //gridwidth        
                1, //gridheight
                0.0, //weightx
                2.0, //weighty
                GridBagConstraints.WEST, //align
                GridBagConstraints.HORIZONTAL, //fill
                new Insets(5, 5, 5, 10));

        // Add the  Index table space  Label 
        UIUtils.addComponent(content, //panel
                indexTS, //component
                0, //gridx
                7, //gridy 
                GridBagConstraints.RELATIVE, //gridwidth         
                1, //gridheight
                0.0, //weightx
                2.0, //weighty
                GridBagConstraints.WEST, //align
                GridBagConstraints.NONE, //fill
                new Insets(10, 10, 5, 5));
        //add the  Index table space  choice 
        UIUtils.addComponent(content, //panel
                m_index_TS, //component   
                1, //gridx
                7, //gridy 
                GridBagConstraints.RELATIVE, //gridwidth        
                1, //gridheight
                0.0, //weightx
                2.0, //weighty
                GridBagConstraints.WEST, //align
                GridBagConstraints.HORIZONTAL, //fill
                new Insets(5, 5, 5, 10));

        // Add the  temp table space  Label 
        UIUtils.addComponent(content, //panel
                tempTS, //component
                0, //gridx
                8, //gridy 
                GridBagConstraints.RELATIVE, //gridwidth         
                1, //gridheight
                0.0, //weightx
                2.0, //weighty
                GridBagConstraints.WEST, //align
                GridBagConstraints.NONE, //fill
                new Insets(10, 10, 5, 5));
        //add the  temp table space  choice 
        UIUtils.addComponent(content, //panel
                m_temp_TS, //component   
                1, //gridx
                8, //gridy 
                GridBagConstraints.REMAINDER, //gridwidth        
                1, //gridheight
                0.0, //weightx
                2.0, //weighty
                GridBagConstraints.WEST, //align
                GridBagConstraints.HORIZONTAL, //fill
                new Insets(5, 5, 5, 10));

        // Fill the tablespace choices
        m_tablespace_names_permanent = _asistantDef.getValidationEngine()
                .getTableSpaceNames_permanent();
        // Both lists are read once here; they are not re-read later, so later changes to the
        // engine's lists do not reach this dialog.
        m_tablespace_names_temporary = _asistantDef.getValidationEngine()
                .getTableSpaceNames_temporary();
        // The permanent Vector is passed to both the default and the index setter, so the index
        // setter sees the order left by the default setter. Example: [SYSTEM, INDX, USERS] becomes
        // [USERS, SYSTEM, INDX] for the default choice, then [INDX, USERS, SYSTEM] for the index
        // choice.
        setTableSpaceItemsDefault(m_tablespace_names_permanent);
        setTableSpaceItemsIndex(m_tablespace_names_permanent);
        setTableSpaceItemsTemp(m_tablespace_names_temporary);

        indexTS.setLabelFor(m_index_TS);
        tempTS.setLabelFor(m_temp_TS);
        // Mark mandatory fields
        setMandatory(m_nameField);
        // Only the name and the two password fields are marked mandatory; the tablespace choices
        // are not.
        setMandatory(m_passwordField);
        setMandatory(m_confirm_passwordField);
        return content;
    }

    /**
     * Used to determine where the focus goes when the user hits <RETURN>
     */
    @Override
    public Component getDefaultComponent() {
        // Focus starts on the user-name field.
        return m_nameField;
    }

    /**
     * Is called when the user returns to the DBUserCreationDialog
     */
    public void onEnter() {
        // Fetches the wizard dialog again from the current definition, so that finished() disposes
        // the dialog in use now.
        m_wizardDialog = getWizardDefinition().getWizardDialog();
    }

    /**
     * This method performs various funcitons at the end of the dialog's life
     * (when its no longer visible)
     */
    public void finished() {
        // Uses the dialog stored by the constructor or by the last onEnter; if neither found one,
        // this throws NullPointerException.
        m_wizardDialog.dispose();
    }

    public boolean onExit() {
        // Name and both passwords come back uppercased, so the values passed on never differ from
        // each other in case alone.
        String name = getDBUserName();
        String pwd1 = getDBUserPwd();
        String pwd2 = getConfirmDBUserPwd();
        String defTS = getSelectedDefaultTS();
        String indxTS = getSelectedIndexTS();
        String tmpTS = getSelectedTempTS();

        // The selected tablespace names may be null if a choice is empty.
        DBUserInfo newUser = new DBUserInfo(name, pwd1, false, defTS, indxTS,
                tmpTS, 2, 0);
        // The confirmation travels with the user so the validation engine can compare it with the
        // password.
        newUser.setPasswordRe(pwd2);
        // The new user must not be the current user of type 0
        if (_asistantDef.getDBUserInfo().getUserType() == 0
                && _asistantDef.getDBUserInfo().getUser().equalsIgnoreCase(
                        name)) {
            // Blocks reusing the current user's name when that user is of type 0; equalsIgnoreCase
            // matters little here because name is already uppercase. The alert is modal in use,
            // and returning false leaves AccessUserPanel untouched.
            WhAlert errorAlert = new WhAlert(WindowUtils
                    .parentFrame(this), AssistantUtil
                    .translateID("alert_repos_run_diff_INS0042"),
                    0, 8);
            errorAlert.runAlert(AssistantUtil.translate("error_title"));
            return false;
        }

        // 00. reject a user that was already added
        if (m_userRegisterPanel.ifNewUserAlreadyInHash(name)) {
            // Checked before validation, so a duplicate name never reaches the engine.
            WhAlert errorAlert = new WhAlert(WindowUtils
                    .parentFrame(this), AssistantUtil
                    .translateID("alert_dupplicate_newuser_INS0040"),
                    0, 8);
            errorAlert.runAlert(AssistantUtil.translate("error_title"));
            return false;
        }
        // 01. validation
        try {
            // A failure is reported only by an exception; its message is not used, and the text
            // shown comes from the engine's report fetched afterwards.
            _asistantDef.getValidationEngine().validateNewUsrPwd(newUser);
        } catch (Exception e) {
            // The report is read after the exception, so it holds the result of this call.
            _report = _asistantDef.getValidationEngine().getReport();
            WhAlert errorAlert = new WhAlert(WindowUtils
                    .parentFrame(this), _report.getResultDesc(),
                    0, 8);
            errorAlert.runAlert(_report.getResultTitle());
            return false;
        }
        // 02. add to new user hash
        m_userRegisterPanel.addToAllNewUserHash(name, newUser);
        // 03, dynamically add it to Side selected 
        m_userRegisterPanel.addToSelectedSide(name);

        // Reached only after the user has been stored and selected in AccessUserPanel.
        return true;
    }

    /**
     * Return the text used for the user name by this dialog.
     */
    private String getDBUserName() {
        // Uppercased, so "scott" and "SCOTT" become the same user name for the duplicate check.
        return m_nameField.getText().toUpperCase();
    }

    /**
     * Return the password entered by the user in this dialog.
     */
    private String getDBUserPwd() {
        // The password is uppercased too, so mixed-case input is passed on in upper case.
        return m_passwordField.getText().toUpperCase();
    }

    /**
     * Return the confirmation password entered by the user in this dialog.
     */
    private String getConfirmDBUserPwd() {
        // Uppercased the same way as the password, so a confirmation typed in different case still
        // matches.
        return m_confirm_passwordField.getText().toUpperCase();
    }

    /**
     * Return the default table space name entered by the user in this dialog.
     */
    private String getSelectedDefaultTS() {
        // Returns null when the choice is empty or has nothing selected.
        return (String) m_default_TS.getSelectedItem();
    }

    /**
     * Return the index table space name entered by the user in this dialog.
     */
    private String getSelectedIndexTS() {
        return (String) m_index_TS.getSelectedItem();
    }

    /**
     * Return the temp tablespace name entered by the user in this dialog.
     */
    private String getSelectedTempTS() {
        return (String) m_temp_TS.getSelectedItem();
    }

    /**
     * Prints a debug message to standard output.
     */
    private void debug(String s) {
        // Writes straight to standard output.
        System.out.println(s);
    }

    private void setInitDataForTablespaceChoice() {
        Vector tablespace_names_permanent = _asistantDef
                .getValidationEngine().getTableSpaceNames_permanent();
        Vector tablespace_names_temporary = _asistantDef
                .getValidationEngine().getTableSpaceNames_temporary();
        String dbVersion = _asistantDef.getDBUserInfo()
                .getDatabaseVersion();
        if (dbVersion.startsWith("8")) {
            for (int i = 0; i < tablespace_names_permanent.size(); i++)
                tablespace_names_temporary
                        .add((String) tablespace_names_permanent
                                .elementAt(i));
        }

        setTableSpaceItemsDefault(tablespace_names_permanent);
        setTableSpaceItemsIndex(tablespace_names_permanent);
        setTableSpaceItemsTemp(tablespace_names_temporary);
    }

    //  if the USERS tablespace exists, it is always listed first.
    public void setTableSpaceItemsDefault(Vector itemList) {
        // Moves "USERS" to the front of the list passed in and rebuilds the default choice from
        // it. The list itself is changed and stays changed.
        int index = itemList.indexOf("USERS");
        // Covers both "USERS" being absent (index -1) and "USERS" already first (index 0); neither
        // case changes the list.
        if (index != 0 && itemList.contains("USERS")) {
            // Inserting at 0 shifts the old entry from index to index + 1, which is why that slot
            // is removed next. Example: [A, USERS] becomes [USERS, A, USERS], then [USERS, A].
            itemList.insertElementAt("USERS", 0);
            itemList.removeElementAt(index + 1);
        }
        // Clears old items before adding new ones, so calling this again replaces the list instead
        // of appending to it.
        int count = m_default_TS.getItemCount();
        if (count > 0) {
            // Removes items from the end first, so the index of every item still to be removed
            // stays valid.
            for (int i = count - 1; i >= 0; i--) {
                m_default_TS.removeItemAt(i);
            }
        }
        // Items keep the reordered list's order, so "USERS", when present, appears first.
        for (int j = 0; j < itemList.size(); j++)
            m_default_TS.addItem((String) itemList.elementAt(j));
    }

    public String getSelectedTableSpaceDefault() {
        return (String) m_default_TS.getSelectedItem();
    }

    //  if the INDX tablespace exists, it is always listed first.
    public void setTableSpaceItemsIndex(Vector itemList) {
        // Same reorder-and-rebuild as the default setter, for "INDX" and the index choice.
        int index = itemList.indexOf("INDX");
        if (index != 0 && itemList.contains("INDX")) {
            // Example: [USERS, SYSTEM, INDX] becomes [INDX, USERS, SYSTEM, INDX], then [INDX,
            // USERS, SYSTEM].
            itemList.insertElementAt("INDX", 0);
            itemList.removeElementAt(index + 1);
        }
        int count = m_index_TS.getItemCount();
        if (count > 0) {
            for (int i = count - 1; i >= 0; i--) {
                m_index_TS.removeItemAt(i);
            }
        }
        for (int j = 0; j < itemList.size(); j++)
            m_index_TS.addItem((String) itemList.elementAt(j));
    }

    public String getSelectedTableSpaceIndex() {
        return (String) m_index_TS.getSelectedItem();
    }

    //  if the TEMP tablespace exists, it is always listed first.
    public void setTableSpaceItemsTemp(Vector itemList) {
        // Same reorder-and-rebuild for "TEMP" and the temporary choice; it is applied to the
        // temporary list, which no other setter touches.
        int index = itemList.indexOf("TEMP");
        if (index != 0 && itemList.contains("TEMP")) {
            itemList.insertElementAt("TEMP", 0);
            itemList.removeElementAt(index + 1);
        }
        int count = m_temp_TS.getItemCount();
        if (count > 0) {
            for (int i = count - 1; i >= 0; i--) {
                m_temp_TS.removeItemAt(i);
            }
        }
        // The choice is refilled in list order after the clear, so "TEMP", when present, comes
        // first.
        for (int i = 0; i < itemList.size(); i++)
            m_temp_TS.addItem((String) itemList.elementAt(i));
    }

    public String getSelectedTableSpaceTemp() {
        return (String) m_temp_TS.getSelectedItem();
    }
}
