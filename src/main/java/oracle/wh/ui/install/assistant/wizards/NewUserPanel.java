/*
 * Shows a password confirmation panel for a repository owner whose name is shown but cannot be
 * edited. The name, password and confirmation fields are filled in from the wizard definition's DB
 * user info. onExit uppercases both passwords and compares them. A mismatch shows an alert and
 * keeps the panel open; a match writes the password back into the DB user info and into the
 * NewOrExistUserPanel that opened this panel. onEnter must run before finished, because finished
 * disposes the wizard dialog that onEnter stores.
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

public class  NewUserPanel extends OWBDialogPanel {


  /**
   * Set once in the constructor by casting the given OWBWizardDefinition, so any other subclass of
   * it fails there with a ClassCastException.
   */
  AssistantWizardDefinition _asistantDef;

  private JTextField       m_nameField;
  /**
   * buildContentPanel creates this field as a JPasswordField, so typing is masked even though the
   * field is declared as a JTextField.
   */
  private JTextField       m_passwordField;
  private JTextField       m_confirm_passwordField;
  /**
   * The panel that opened this one; onEnter and onExit update its first-time flag, and a
   * successful exit also pushes the password and name into it.
   */
  private NewOrExistUserPanel  m_reposOwnerPanel;
  private ValidationReport _report;
  /**
   * onEnter resets this to false, and only a successful onExit sets it to true, so isSucceed
   * reflects the latest exit only.
   */
  private boolean _isSucceed = false;

  private  WizardContainer m_wizardDialog = null;


  // Constructor.
  public NewUserPanel(OWBWizardDefinition asistantDef,
			           NewOrExistUserPanel reposOwnerPanel)
  {
    super("passwordConfirmDialogTitle",HelpTopicDataItem.RA_PASSWORD_CONFIRM,9,false);

    debug("begin init dbuser create dialog");

    _asistantDef = (AssistantWizardDefinition)asistantDef; 
    
    m_reposOwnerPanel=reposOwnerPanel;
    
    // Initialize the GUI.
    jbInit();
  }


  ///////////////////////////////////////////////////////
  // All overridden methods of OWBDialogPanel go here.
  ///////////////////////////////////////////////////////
  public Dimension getInitialSize()
    {
      return (null);
  }

  public Dimension getPreferredSize()
  {
    Dimension dim = super.getPreferredSize();

    // Adds 15 pixels of height to whatever the layout asks for, so a layout height of 300 becomes
    // 315.
    dim.height += 15;


    return dim;
  }

  /**
   * Wraps the content panel in an outer panel with 10-pixel margins and weight 1 in both
   * directions, so the content grows with the dialog.
   */
  private void jbInit()
  {
    JPanel panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    panel.setLayout(layout);
    setLayout(new GridBagLayout());

    GridBagConstraints constraint = new GridBagConstraints();
    constraint.insets = new Insets(10,10,10,10);
    constraint.gridwidth = GridBagConstraints.REMAINDER;
    constraint.fill = GridBagConstraints.BOTH;
    constraint.anchor = GridBagConstraints.WEST;
    constraint.gridx = 0;
    constraint.gridy = 0;
    constraint.weightx = 1;
    constraint.weighty = 1;

    JPanel contentPanel = buildContentPanel();
    layout.setConstraints(contentPanel, constraint);
    panel.add(contentPanel);

    add(panel, DialogConstants.getGBC());

  }

  /**
   * Fill in the content panel.
   */
  private JPanel buildContentPanel()
  {
    JPanel content = new JPanel();
    content.setLayout(new GridBagLayout());

    WhMultiLineLabel introDesc  = new WhMultiLineLabel(AssistantUtil.translate("passwordConfirmDialogDesc"));
    UIUtils.addComponent(content, introDesc, 0, 0, 0, 1, 1.00, 2.00, GridBagConstraints.WEST,
                          GridBagConstraints.BOTH, new Insets(15, 10, 10, 10)); 

           
    WhLabel nameLabel  = new WhLabel(AssistantUtil.translate("username_repos_owner"));
    m_nameField        = new JTextField(25);
    // The user name is read-only, so this panel only confirms the password of the owner already
    // chosen elsewhere.
    m_nameField.setText(_asistantDef.getDBUserInfo().getUser());
    m_nameField.setEditable(false);
    nameLabel.setLabelFor(m_nameField);

    WhLabel pwdLabel  = new WhLabel(AssistantUtil.translate("password_repos_owner"));
    m_passwordField =  new JPasswordField(25);
    m_passwordField.setText(_asistantDef.getDBUserInfo().getPassword());
    pwdLabel.setLabelFor(m_passwordField);
    
    WhLabel confirm_pwdLabel= new WhLabel(AssistantUtil.translate("repasswd"));
    m_confirm_passwordField = new JPasswordField(25);
    confirm_pwdLabel.setLabelFor(m_confirm_passwordField);
    // Both password fields start from the stored values; after a successful exit both hold the
    // same uppercased password, so reopening the panel shows a matching pair.
    m_confirm_passwordField.setText(_asistantDef.getDBUserInfo().getPasswordRe());

    // Labels go in column 0 and fields in column 1, on rows 1 to 3; row 0 holds the description
    // and row 4 an empty spacer label.
    UIUtils.addComponent(content, nameLabel, 0, 1, -1, 1, 0.00, 2.00, GridBagConstraints.WEST,
                          GridBagConstraints.NONE, new Insets(10, 10, 5, 5)); 

    UIUtils.addComponent(content, m_nameField, 1, 1, -1, 1, 0.00, 2.00, GridBagConstraints.WEST,
                          GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 10)); 

 
    UIUtils.addComponent(content, pwdLabel, 0, 2, -1, 1, 0.00, 2.00, GridBagConstraints.WEST,
                          GridBagConstraints.NONE, new Insets(5, 10,10,5)); 

    UIUtils.addComponent(content, m_passwordField, 1, 2, -1, 1, 0.00, 2.00, GridBagConstraints.WEST,
                          GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 10)); 
    

    UIUtils.addComponent(content, confirm_pwdLabel, 0, 3, -1, 1, 0.00, 2.00, GridBagConstraints.WEST,
                      GridBagConstraints.NONE, new Insets(5, 10,10, 5)); 

    UIUtils.addComponent(content, m_confirm_passwordField, 1, 3, -1, 1, 0.00, 2.00, GridBagConstraints.WEST,
                          GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 10)); 

    
    UIUtils.addComponent(content, new WhLabel(), 0, 4, -1, 1, 0.00, 2.00, GridBagConstraints.WEST,
                          GridBagConstraints.NONE, new Insets(10, 10,10, 10)); 

    setMandatory(m_passwordField);
    setMandatory(m_confirm_passwordField);

    
    return content;
  }

  public Component getDefaultComponent() 
    {

	    // Initial focus goes to the confirmation field rather than to the read-only name field.
	    return m_confirm_passwordField;
      
    }


  public void onEnter()
    {  
      // Captures the wizard dialog here because finished disposes it, and the field starts as
      // null.
      m_wizardDialog=getWizardDefinition().getWizardDialog();
     
      // The flag stays true unless onExit succeeds, so cancelling leaves the owner panel in its
      // first-time state.
      m_reposOwnerPanel.setInvokeDialogFirstTimeFlag(true);
      _isSucceed = false;


  }

  public void finished()
  {
      m_wizardDialog.dispose();
      
  }


  public boolean onExit() 
    {  
      // Password and its confirmation are compared in uppercase
     
	String name = getDBUserName();
	String pwd1 = getDBUserPwd();
	String pwd2 = getConfirmDBUserPwd();
  
	// The comparison is exact but runs on uppercased text, so "secret" and "SECRET" count as
	// equal, and two empty fields also pass.
	if(pwd1.compareTo(pwd2)!=0)
	{
	    WhAlert errorAlert=new WhAlert(WindowUtils.parentFrame(this),
                                           AssistantUtil.translate("alert_repassword_comfirmation"),
                                           0,
                                           8
                                           );
	    errorAlert.runAlert(AssistantUtil.translate("alert_password_title"));          
	    return false;
	}
    
	//Set the password 
	_asistantDef.getDBUserInfo().setPassword(pwd1);
	_asistantDef.getDBUserInfo().setPasswordRe(pwd1);
	m_reposOwnerPanel.setExistPassword(pwd1);
	m_reposOwnerPanel.setUserRecord(name);
	m_reposOwnerPanel.updateUI();
	m_reposOwnerPanel.setInvokeDialogFirstTimeFlag(false);
	_isSucceed = true;
	return true;
    }
  
    private String  getDBUserName() 
    {
	return m_nameField.getText().toUpperCase();
    }

    private String  getDBUserPwd() 
    {
	// All three getters uppercase their text, so every value this panel stores is in uppercase.
	return m_passwordField.getText().toUpperCase();
    }

    private String  getConfirmDBUserPwd() 
    {
	return m_confirm_passwordField.getText().toUpperCase();
    }


  public boolean isSucceed()
    {
	    return _isSucceed;
  }


  //////////////////////////////////////////////////////
  // All private utility methods go here.
  /////////////////////////////////////////////////////
  private void debug(String s)
    {

	// Writes debug text to standard output.
	System.out.println(s);

  }

}
