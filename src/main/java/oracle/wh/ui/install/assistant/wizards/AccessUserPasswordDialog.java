/*
 * Asks for the passwords of access users whose entry in the assistant definition's access user box
 * has no password, and checks each one by trying a connection. The constructor first sorts those
 * users and indexes them by name, then builds one row per user. The name list, the password field
 * array and the name-to-user table are all matched by position or by name. onExit checks every
 * row. Only when all rows pass does it hand the updated users, together with those that already
 * had passwords, back to the definition and set the success flag.
 */
package oracle.wh.ui.install.assistant.wizards;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;

import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.repos.sdk.DebugUtility;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.DBUserInfo;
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

/**
 * Dialog that prompts for the passwords of access users
 * that have no password information yet.
 *
 */
public class AccessUserPasswordDialog extends OWBDialogPanel {
	/**
	 * Cast from the definition passed in; it supplies both the access user box and the validation
	 * engine used in onExit.
	 */
	private AssistantWizardDefinition _asistantDef ;
    private WizardContainer m_wizardDialog;
    private AccessUserPanel m_accessUserPanel;
    // those users are used to know the password info is needed info or not.
    private Vector m_selectedTgtUserNames;
    //those users has password infomation,
    //so it is needn't prompt user to input them
    private Vector m_usersHavingPasswordInfo;

    //those fields are used to validate and add to Table at onExit()
    private JPasswordField[] m_selectedTgtPwdFields;
    /**
     * Holds only the field most recently built by the loop; the per-row fields are read through
     * m_selectedTgtPwdFields.
     */
    private JPasswordField pwdField ;
    /**
     * Set only for row 0, so it stays null when every access user already has a password.
     */
    private JPasswordField firstPwdField ;
    /**
     * Keyed by the user name as stored, not the upper-cased label; if a name repeats, the later
     * DBUserInfo replaces the earlier one, so both rows update the same object.
     */
    Hashtable m_accessBoxHash;
    //to save the validation information, after action
    private boolean _isSucceed = false;


    protected boolean m_cancelAllowed = true;
    /**
     * Read from the validation engine only after a check throws, to supply the failure text for
     * that user.
     */
    private ValidationReport _report;

    /**
     *AccessUserPasswordDialog dialog for Repository
     *Administration Assistant wizard.
     */
    public AccessUserPasswordDialog(OWBWizardDefinition def, AccessUserPanel accessUserPanel) {
        super("accessUserPasswordDialogTitle", HelpTopicDataItem.RA_REPOS_USER_PASSWORD, 9, false);
        // Throws ClassCastException if the definition is not an AssistantWizardDefinition.
        _asistantDef = (AssistantWizardDefinition)def;
        m_wizardDialog = def.getWizardDialog();
        m_accessUserPanel = accessUserPanel;
        // Must run before jbInit, because the table sizes its field array and its rows from the
        // sorted name list filled here.
        initSelectedUsers();
        jbInit();
    }

    /**
     * Returns the initial size for this panel.
     * This function returns null so that the
     * default size for the wizard will be used.
     *
     * @return the initial size for this panel.
     */
    public Dimension getInitialSize() {
        return null;

    } // getInitialSize

    /**
     * Get the preferred size of this panel.
     *
     * @return the preferred size of this panel.
     */
    public Dimension getPreferredSize() {
        return new Dimension(520,440);

    } // getPreferredSize

    /**
     * Initialize the selected target users.
     */
    private void initSelectedUsers(){
        m_selectedTgtUserNames = new Vector();
        m_usersHavingPasswordInfo  = new Vector();
        m_accessBoxHash = new Hashtable();
        // A null box leaves both lists empty, so the dialog shows no rows and onExit accepts at
        // once.
        Vector tmp_accessBox   = _asistantDef.getDBUserInfo().getAccessUserBox();
        if (tmp_accessBox != null){
          for (int i=0; i< tmp_accessBox.size(); i++){
            DBUserInfo tmp_DBUser = (DBUserInfo)tmp_accessBox.elementAt(i);
            // A null or empty password both count as missing and send the user to the prompt list.
            if (tmp_DBUser.getPassword() != null && tmp_DBUser.getPassword().length()!= 0){
              m_usersHavingPasswordInfo.add(tmp_DBUser);
            }else{
              m_accessBoxHash.put(tmp_DBUser.getUser(), tmp_DBUser);
              m_selectedTgtUserNames.add(tmp_DBUser.getUser());
            }
          }
        }
        //sort selected user names
        Object[] sortArray = new Object[m_selectedTgtUserNames.size()];
        m_selectedTgtUserNames.copyInto(sortArray);
        // Sorts by the Strings' natural order, which is case-sensitive: "Bob" sorts before "alice"
        // because upper-case letters come first.
        Arrays.sort(sortArray);
        //reinit the tgt names
        for(int i=0; i<sortArray.length; i++){
            // Writes the sorted names back in place; the size is unchanged, so each index is still
            // valid.
            m_selectedTgtUserNames.setElementAt(sortArray[i], i);
        }
        // Sends the message both to DebugUtility and to standard output through display.
        display("..... initSelectedUsers() ...end ("+m_selectedTgtUserNames.size()+")");
      }

    /**
     * Performs any initialization for this panel.
     * <p>
     *  Configure the layout for the window.
     * </p>
     */
    private void jbInit() {
        JPanel panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);
        // config the main layout
        setLayout(new GridBagLayout());

        // construct the main view
        GridBagConstraints constraint = new GridBagConstraints();
        // padding between regions
        constraint.insets = new Insets(10, 10, 10, 10);
        constraint.gridwidth = GridBagConstraints.REMAINDER;
        // BOTH fill with weights of 1.0 lets the content panel take all the extra space in the
        // wrapper panel.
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
     * Builds the panel to hold the main content for this dialog.
     *
     *@return contentPanel The content panel.
     */
    private JPanel buildContentPanel() {
        JPanel content = new JPanel();
        content.setLayout(new GridBagLayout());

        // header
        WhMultiLineLabel introDesc = new WhMultiLineLabel(AssistantUtil.translate("accessUserPasswordDialog_desc"));
        // The description spans the top row; the table scroller goes in the row below it.
        UIUtils.addComponent(content, introDesc, 0, 0, 0, 1, 1.0, 0.0,
                            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                             new Insets(20, 10, 0, 0));

        // add table panel
        JPanel tablePanel = buildSpreadTablePanel();
        JScrollPane tablePanelScroller = new JScrollPane(tablePanel,
                                                           JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                           JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Keeps the scroller from shrinking below 480x420 when the dialog is small.
        tablePanelScroller.setMinimumSize(new Dimension(480, 420));
        UIUtils.addComponent(content, tablePanelScroller, 0, 1, 0, 1, 1.0, 1.0,
                            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                             new Insets(20, 15, 10, 10));

        return content;
    }


    /**
     * Builds one row per user with a name label, a password label and a password field.
     */
    private JPanel buildSpreadTablePanel() {
        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new GridBagLayout());
        // Index i of this array matches index i of m_selectedTgtUserNames; onExit relies on this
        // to pair each field with its user.
        m_selectedTgtPwdFields  = new JPasswordField[m_selectedTgtUserNames.size()];
        for(int i=0; i<m_selectedTgtUserNames.size(); i++){
            // Upper-casing affects only the displayed label; lookups still use the stored name.
            WhLabel name = new WhLabel(((String)m_selectedTgtUserNames.elementAt(i)).toUpperCase());
            WhLabel pwd    =new WhLabel(AssistantUtil.translate("password_summary")+":");
            pwdField = new JPasswordField();
            if(i==0){
               firstPwdField = pwdField;
              }
            pwd.setLabelFor(pwdField);
            m_selectedTgtPwdFields[i] = pwdField;

            UIUtils.addComponent(tablePanel, name,
                                  0, i, 1, 1,
                                  0.0, 0.0,
                                  GridBagConstraints.WEST,
                                  GridBagConstraints.NONE,
                                  new Insets(8, 15, 2, 0));

            UIUtils.addComponent(tablePanel, pwd,
                                  1, i, 1, 1,
                                  0.0, 0.0,
                                  GridBagConstraints.WEST,
                                  GridBagConstraints.NONE,
                                  new Insets(8, 10, 2, 0));

            UIUtils.addComponent(tablePanel, pwdField,
                                  2, i, 1, 1,
                                  1.0, 0.0,
                                  GridBagConstraints.WEST,
                                  GridBagConstraints.HORIZONTAL,
                                  new Insets(8, 10, 2, 0));

             // Each password field is marked mandatory.
             setMandatory(pwdField);
          }
        return tablePanel;
    }


    public Component getDefaultComponent() {
        // Gets initial focus; null when no rows were built.
        return firstPwdField;
    }

    /**
     * Invoked just before this wizard page is preparing to switch
     * to this wizard panel from a previous page.
     */
    public void onEnter() {
        // Refreshes the dialog reference and clears the success flag each time the page is
        // entered, so isSucceed reflects only the latest exit.
        m_wizardDialog = getWizardDefinition().getWizardDialog();
         _isSucceed = false;
    }// onEnter

    /**
     * Invoked once after this wizard panel is finished.
     */
    public void finished() {
        // Closes the whole wizard dialog, not just this panel.
        m_wizardDialog.dispose();
    }

    public boolean onExit(){
        display("... in onExit() ...");
        String failedUsers       = "";
        String pwdBlankUsers = "";
        boolean anyFailOnBlank   = false;
        boolean anyFailOnConnection = false;
        String errorMsg           = null;
        //validate the passwords the user entered,
        //alert a message if any is blank or cannot connect
        for(int i=0; i<m_selectedTgtUserNames.size(); i++){
          String tmp_user        = (String)m_selectedTgtUserNames.elementAt(i);
          // The entry is trimmed and upper-cased before it is checked and stored, so " secret " is
          // tested and saved as "SECRET".
          String tmp_password = m_selectedTgtPwdFields[i].getText().trim().toUpperCase();
          DBUserInfo tmp_userInfo = (DBUserInfo)m_accessBoxHash.get(tmp_user);
          if (tmp_password != null && ! tmp_password.equals("")){
              try{
                  // Any exception from the connection check counts as a failed password for this
                  // user.
                  _asistantDef.getValidationEngine().checkIfUseConnected(tmp_user, tmp_password, false);
                  //if check success, add it to  table
                  tmp_userInfo.setPassword(tmp_password);
                  // An accepted password is locked against editing, but a later onExit still
                  // re-checks every row.
                  m_selectedTgtPwdFields[i].setEditable(false);
              }catch(Exception e){
                  _report = _asistantDef.getValidationEngine().getReport();
                  // Each entry is the user name, a colon and the result description, ended by a
                  // line break.
                  failedUsers += (tmp_user + ":"+ _report.getResultDesc() + "\n");
                  // Clears the rejected password and unlocks the field so the user can try again.
                  m_selectedTgtPwdFields[i].setText("");
                  anyFailOnConnection = true;
                  m_selectedTgtPwdFields[i].setEditable(true);
              }
          }else{
              // Each blank user is followed by ", ", so two blank users A and B give "A, B, ".
              pwdBlankUsers            += tmp_user +", ";
              anyFailOnBlank          = true;
              m_selectedTgtPwdFields[i].setEditable(true);
          }
        }
        if (anyFailOnConnection ||anyFailOnBlank){
          String detailInfo      ="\n";
          if (anyFailOnBlank){
              // substring drops only the last character, so "A, B, " is shown as "A, B,".
              detailInfo += AssistantUtil.translate("tgtPwdBlank")+"\n"+pwdBlankUsers.substring(0, pwdBlankUsers.length()-1);
            }
            if (anyFailOnConnection){
                // substring drops the line break after the last entry.
                detailInfo += "\n"+AssistantUtil.translate("tgtPwdWrong")+"\n"+failedUsers.substring(0, failedUsers.length()-1);
              }
            WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this), AssistantUtil.translate("error_accessUserPassword", new Object[] {detailInfo}), 0, 8);
            errorAlert.runAlert(AssistantUtil.translate("error_title"));
            // Keeps the dialog open; passwords already accepted in this pass stay set on their
            // DBUserInfo objects, but the access user box is not updated.
            return false;
          }else{
          // Reached only when every row passed; each prompted user's DBUserInfo already holds its
          // checked password.
          for(int i=0; i<m_selectedTgtUserNames.size(); i++){
           String tmp_user          = (String)m_selectedTgtUserNames.elementAt(i);
           String tmp_password   = m_selectedTgtPwdFields[i].getText().trim().toUpperCase();
           DBUserInfo tmp_userInfo = (DBUserInfo)m_accessBoxHash.get(tmp_user);
           m_usersHavingPasswordInfo.add(tmp_userInfo);
          }
          //add it to dbUser info under assitant defination
          _asistantDef.getDBUserInfo().addAccessUserBox(m_usersHavingPasswordInfo);
          _isSucceed = true;
          return true;
        }
    }

    public boolean isSucceed(){
        // True only after an onExit in which every row passed, until onEnter clears it again.
        return _isSucceed;
    }

    private void display(String message){
        DebugUtility.debug(message);
        System.out.println(message);
    }
}
