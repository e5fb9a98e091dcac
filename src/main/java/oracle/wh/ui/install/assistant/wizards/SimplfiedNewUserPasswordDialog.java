/*
 * Asks the user to confirm a database user's password in a dialog raised by a wizard panel. The
 * constructor stores the wizard definition and the calling panel, then builds a form. Its labels
 * and starting values depend on the caller: a SimplifiedOWBDefReposPanel gets the repository owner
 * values, and any other caller gets the target user values. onEnter captures the wizard dialog,
 * clears the success flag and marks the caller's first-time flag. onExit compares the two
 * upper-cased password texts; when they match, it writes the password back into the definition's
 * user info and into the caller. The caller reads isSucceed after runDialog returns to decide
 * whether to go on.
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

import oracle.bali.ewt.util.WindowUtils;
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

public class SimplfiedNewUserPasswordDialog extends OWBDialogPanel
{
  /**
   * The dialog reads and writes the getDBUserInfo object of this definition, so values stored in
   * onExit are seen by the calling panel and the rest of the wizard.
   */
  AssistantWizardDefinition _asistantDef;

  private JTextField m_nameField; 
  private JPasswordField m_passwordField; 
  private JPasswordField m_confirm_passwordField; 

  private WizardContainer m_wizardDialog;
  private OWBWizardPanel m_userRegisterPanel;
  private ValidationReport _report;
  
  /**
   * Stays false until onExit accepts matching passwords; onEnter resets it, so each showing of the
   * dialog starts unconfirmed.
   */
  private boolean _isSucceed=false;

  protected boolean m_cancelAllowed = true;

  public SimplfiedNewUserPasswordDialog(OWBWizardDefinition def,OWBWizardPanel registerUserPanel)
  {
    super("passwordConfirmDialogTitle",
      HelpTopicDataItem.RA_PASSWORD_CONFIRM, 
      9 ,false);


    debug("begin init dbuser create dialog");

    // The cast throws ClassCastException unless def is an AssistantWizardDefinition. Both fields
    // must be set before jbInit, because buildContentPanel reads them to pick its labels and
    // starting values.
    this._asistantDef=(AssistantWizardDefinition)def;
    this.m_userRegisterPanel=registerUserPanel;
    
    jbInit();
  }

  public Dimension getInitialSize()
  {
    return null;
  }

  public Dimension getPreferredSize()
  {
    Dimension dim = super.getPreferredSize(); 
    // Adds 15 pixels of height to the computed size and leaves the width alone, e.g. a 300x200
    // preferred size becomes 300x215.
    dim.height += 15; 
    return dim; 
  }

  /**
   * Wraps the content panel in an outer panel whose single cell fills both directions with weight
   * 1.0, so the form grows with the dialog.
   */
  private void jbInit()
  {
     JPanel panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    panel.setLayout(layout);
    
    setLayout(new java.awt.GridBagLayout());

    GridBagConstraints constraint = new GridBagConstraints();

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

  private JPanel buildContentPanel()
  {
    JPanel content = new JPanel();
    content.setLayout(new GridBagLayout());
    
    // Row 0 holds the description across the top; the name, password and confirm rows follow at
    // rows 1 to 3.
    WhMultiLineLabel introDesc = new WhMultiLineLabel(AssistantUtil.translate("passwordConfirmDialogDesc"));
    UIUtils.addComponent(content,
      introDesc, 
      0, 
      0, 
      0, 
      1, 
      1.0, 
      2.0, 
      GridBagConstraints.WEST, 
      GridBagConstraints.BOTH, 
      new Insets(15, 15, 5, 10));




    WhLabel nameLabel = new WhLabel(AssistantUtil.translate("username_target"));
    WhLabel pwdLabel = new WhLabel(AssistantUtil.translate("username_target_password"));



    // The repository-owner caller gets owner wording; any other caller keeps the target-user
    // labels created just above.
    if ( m_userRegisterPanel instanceof SimplifiedOWBDefReposPanel ) {
        nameLabel = new WhLabel(AssistantUtil.translate("username_repos_owner"));
        pwdLabel = new WhLabel(AssistantUtil.translate("password_repos_owner"));
    }


    m_nameField = new JTextField(25);

    String uname=this._asistantDef.getDBUserInfo().getUser();
    String upwsd=this._asistantDef.getDBUserInfo().getPassword();
    String upwsd_re=this._asistantDef.getDBUserInfo().getPasswordRe();
    

    // For the repository-owner caller the values come from the runtime repository user info, and
    // the confirm field starts empty, so the password must be retyped. Other callers get the user,
    // the password and the stored confirmation from the same user info.
    if ( m_userRegisterPanel instanceof SimplifiedOWBDefReposPanel ) {
    		uname = this._asistantDef.getDBUserInfo().getRtReposUser();
    		upwsd = this._asistantDef.getDBUserInfo().getRtReposPassword();
    		upwsd_re="";
    }




    m_nameField.setText(uname);
    // The name is shown only for reference, but onExit still reads it back and hands it to the
    // caller as the user record.
    m_nameField.setEditable(false);



    nameLabel.setLabelFor(m_nameField);

    m_passwordField = new JPasswordField(25);
    
    
    m_passwordField.setText(upwsd);

    pwdLabel.setLabelFor(m_passwordField);
    
    
    WhLabel confirm_pwdLabel = new WhLabel(AssistantUtil.translate("repasswd"));
    m_confirm_passwordField = new JPasswordField(25);
    m_confirm_passwordField.setText(upwsd_re);

    confirm_pwdLabel.setLabelFor(m_confirm_passwordField);


    UIUtils.addComponent(content, 
                         nameLabel, 
                         0, 
                         1, 
                         -1, 
                         1, 
                         0.0, 
                         2.0, 
                         GridBagConstraints.WEST, 
                         GridBagConstraints.NONE, 
                         new Insets(15, 10, 10, 5));

    UIUtils.addComponent(content, 
                         m_nameField, 
                         1, 
                         1, 
                         -1, 
                         1, 
                         0.0, 
                         2.0, 
                         GridBagConstraints.WEST, 
                         GridBagConstraints.HORIZONTAL, 
                         new Insets(15, 5, 10, 10));

    UIUtils.addComponent(content, 
                         pwdLabel, 
                         0, 
                         2, 
                         -1, 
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
                         -1, 
                         1, 
                         0.0, 
                         2.0, 
                         GridBagConstraints.WEST, 
                         GridBagConstraints.HORIZONTAL, 
                         new Insets(5, 5, 10, 10));


    UIUtils.addComponent(content, 
                         confirm_pwdLabel, 
                         0, 
                         3, 
                         -1, 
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
                         -1, 
                         1, 
                         0.0, 
                         2.0, 
                         GridBagConstraints.WEST, 
                         GridBagConstraints.HORIZONTAL, 
                         new Insets(5, 5, 10, 10));


    // An empty label in row 4 with 20-pixel top and bottom insets leaves space below the last
    // field.
    UIUtils.addComponent(content, 
                         new WhLabel(), 
                         0, 
                         4, 
                         -1, 
                         1, 
                         0.0, 
                         2.0, 
                         GridBagConstraints.WEST, 
                         GridBagConstraints.NONE, 
                         new Insets(20, 10, 20, 10));




    setMandatory(m_passwordField);
    setMandatory(m_confirm_passwordField);

    return content;
  }

  public java.awt.Component getDefaultComponent()
  {
    // Returns the confirm field as the default component; for the repository-owner caller it is
    // the one field that starts empty.
    return m_confirm_passwordField;
  }

  public void onEnter()
  {
      // Captured here because finished disposes it; calling finished before onEnter would throw
      // NullPointerException on the still-null field.
      this.m_wizardDialog =getWizardDefinition().getWizardDialog();
      this._isSucceed=false;
      
      // For the repository panel this flag forces its onExit to open this dialog again. A
      // successful onExit below clears the flag.
      if ( m_userRegisterPanel instanceof SimplifiedRegisterUserPanel ) 
      {
          ((SimplifiedRegisterUserPanel)m_userRegisterPanel).setInvokeDialogFirstTimeFlag(true);
      } else if (m_userRegisterPanel instanceof SimplifiedOWBDefReposPanel) 
      {
          ((SimplifiedOWBDefReposPanel)m_userRegisterPanel).setInvokeDialogFirstTimeFlag(true);
      }
      
      
  }
   
  public void finished(){
    m_wizardDialog.dispose();
  }
  public boolean onExit()
  {

    // The getters upper-case all three values, so the comparison ignores case: typing abc and ABC
    // gives ABC twice, compareTo returns 0 and the pair is accepted.
    String name = getDBUserName();
    String pwd1 = getDBUserPwd();
    String pwd2 = getConfirmDBUserPwd();


    //pwd1 isn't same with pwd2
    if (pwd1.compareTo(pwd2) != 0)
    {
       // pop up AlertBox
       WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this), 
       AssistantUtil.translate("alert_repassword_comfirmation"), 
       0, 
       8);
       // After the mismatch alert the method returns false, so the dialog stays open with the
       // entered values and the success flag stays false.
       errorAlert.runAlert(AssistantUtil.translate("alert_password_title"));
      return false;
    } else {

        // Each caller type receives the confirmed password and name through its own setters. Its
        // first-time flag is then cleared, so it does not prompt again while the name is
        // unchanged.
        if ( m_userRegisterPanel instanceof SimplifiedRegisterUserPanel ) 
        {
            /// for CreateNew User password and record
            _asistantDef.getDBUserInfo().setPassword(pwd1);
            // The password is stored both as the password and as its confirmation, so the next
            // showing of this dialog starts with matching fields.
            _asistantDef.getDBUserInfo().setPasswordRe(pwd1);

            ((SimplifiedRegisterUserPanel)m_userRegisterPanel).setRegisterUserPassword(pwd1);      
            ((SimplifiedRegisterUserPanel)m_userRegisterPanel).setUserRecord(name);
            ((SimplifiedRegisterUserPanel)m_userRegisterPanel).setInvokeDialogFirstTimeFlag(false);
        } else if ( m_userRegisterPanel instanceof SimplifiedOWBDefReposPanel ) 
        {
            // for OWB_Def privilegeUser password and record
            _asistantDef.getDBUserInfo().setRtReposUserInfo(name,pwd1);
            ((SimplifiedOWBDefReposPanel)m_userRegisterPanel).setRunReposInfoPwd(pwd1);
            ((SimplifiedOWBDefReposPanel)m_userRegisterPanel).setUserRecord(name);
            ((SimplifiedOWBDefReposPanel)m_userRegisterPanel).setInvokeDialogFirstTimeFlag(false);
        }

          
    }
    // Runs for every matching pair, including callers of neither type, which get no stored values
    // but are still refreshed and reported as succeeded.
    m_userRegisterPanel.updateUI();
    this._isSucceed=true;
    return true;
    
  }
  
  
  
  private String getDBUserName()
  {
    // Upper-cased like the password getters, so the name passed to the caller is always upper
    // case.
    return m_nameField.getText().toUpperCase();
  }

  private String getDBUserPwd()
  {
    return m_passwordField.getText().toUpperCase();
  }

  private String getConfirmDBUserPwd()
  {

    return m_confirm_passwordField.getText().toUpperCase();
  }

  private void debug(String s)
  {
    System.out.println(s);
  }
  
  public boolean isSucceed()
  {
      return this._isSucceed; 
  
  }
}
