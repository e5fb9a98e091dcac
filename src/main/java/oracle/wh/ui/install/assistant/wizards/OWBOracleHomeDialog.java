/*
 * Asks for the Oracle home of a remote OWB installation, with a checkbox to skip checking it.
 * onEnter stores the wizard dialog and raises two flags. onExit normalises the path and records
 * the skip choice on the wizard definition, then runs the validation engine. On failure it shows
 * the engine's report and stays open; on success it stores the home and updates the
 * RTChoicePanel's first-time flag. finished disposes the dialog that onEnter stored.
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.ui.common.UIUtils;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.DialogConstants;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.jcommon.WhCheckbox;
import oracle.wh.ui.jcommon.WhLabel;
import oracle.wh.ui.jcommon.WhMultiLineLabel;
import oracle.wh.ui.jcommon.WizardContainer;
import oracle.wh.ui.owbcommon.OWBDialogPanel;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;

public class  OWBOracleHomeDialog extends OWBDialogPanel {


  AssistantWizardDefinition _asistantDef;

  private JTextField       m_nameField;
  private JPasswordField      m_passwordField;
  private JPasswordField      m_confirm_passwordField;
  /**
   * Its listener switches the home field between editable and read-only and moves focus.
   */
  private WhCheckbox  skipCheckbox;

  /**
   * The panel that opened this dialog; its first-time flag is set here depending on whether the
   * check was skipped.
   */
  private RTChoicePanel  m_rtChoicePanel;
  
  private ValidationReport _report;
  private boolean _isSucceed = false;

  protected boolean            m_cancelAllowed       = true;
  private  WizardContainer m_wizardDialog = null;


  // Constructor.
  public OWBOracleHomeDialog(OWBWizardDefinition asistantDef, RTChoicePanel ownerRadioPanel)
  {
    super("owb_home_dialog_title",HelpTopicDataItem.RA_REMOTE_OWB_ORACLE_HOME,9,false);

    debug("======>>>> begin OWBOracleHomeDialog  ....");

    _asistantDef = (AssistantWizardDefinition)asistantDef; 
    m_rtChoicePanel=ownerRadioPanel;

    // Initialize the GUI.
    jbInit();
  }


  ///////////////////////////////////////////////////////
  // All overridden methods of OWBDialogPanel go here.
  ///////////////////////////////////////////////////////
  public Dimension getInitialSize()
  {
      return null;
  }


  public Dimension getPreferredSize()
  {
    // A fixed size is returned whatever the content needs.
    return (new Dimension(520,380));
  }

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

    WhMultiLineLabel introDesc  = new WhMultiLineLabel(AssistantUtil.translate("owb_home_dialog_desc"));
    UIUtils.addComponent(content, introDesc, 0, 0, 0, 1, 1.00, 2.00, GridBagConstraints.WEST,
                          GridBagConstraints.BOTH, new Insets(15, 10, 0, 10)); 
    
    
    WhLabel nameLabel  = new WhLabel(AssistantUtil.translate("owb_home_nameLabel"));
    m_nameField        = new JTextField();
    nameLabel.setLabelFor(m_nameField);
    UIUtils.addComponent(content, nameLabel, 0, 1, -1, 1, 0.00, 1.00, GridBagConstraints.WEST,
                          GridBagConstraints.BOTH , new Insets(10, 10,0, 5)); 

    UIUtils.addComponent(content, m_nameField, 0, 2, -1, 1, 0.00, 1.00, GridBagConstraints.WEST,
                          GridBagConstraints.BOTH, new Insets(5, 10, 10, 5)); 
    // Option to skip the OWB Home check
    skipCheckbox = new WhCheckbox(AssistantUtil.translate("skipOWBHomeCheckStmt1"),false);
    UIUtils.addComponent(content, skipCheckbox, 0, 4, 0, 1, 1.00, 2.00, GridBagConstraints.WEST,
                          GridBagConstraints.BOTH, new Insets(20, 10, 0, 10));	

    // When the box is selected the home field becomes read-only and focus stays on the box; when
    // it is cleared the field becomes editable and takes focus.
    skipCheckbox.addChangeListener(new ChangeListener() {
			    public void stateChanged(
					             ChangeEvent e) {
				if(skipCheckbox.isSelected()){
                    m_nameField.setEditable(false);
				    skipCheckbox.requestFocus();
				}
				else
				{
				    m_nameField.setEditable(true);
				    m_nameField.requestFocus();
				}
			    }		
			});
    // The saved skip choice is restored after the listener is attached, so any change event from
    // setSelected also applies the read-only state.
    if(_asistantDef.getIfSkipOwbHomeChecking())
		skipCheckbox.setSelected(true);
	
	   WhMultiLineLabel skipCheckboxDesc = new WhMultiLineLabel(AssistantUtil.translate("skipOWBHomeCheckStmt2"));
	   UIUtils.addComponent(content, skipCheckboxDesc, 0, 5, 0, 1, 1.00, 2.00, GridBagConstraints.WEST,
                          GridBagConstraints.BOTH, new Insets(0, 10, 5, 10));


    return content;
  }

  public Component getDefaultComponent() 
    {

	    return m_nameField;
      
    }


  public void onEnter()
    {  
      m_wizardDialog=getWizardDefinition().getWizardDialog();
     
      m_rtChoicePanel.setInvokeDialogFirstTimeFlag(true);
      // Raised on every entry and lowered only at the end of a successful onExit.
      _asistantDef.setInvokeOWBHomeDialogFlag(true);
      _isSucceed=false;


  }

  public void finished()
  {
      m_wizardDialog.dispose();
      
  }


  public boolean onExit() 
    {  
	// Stays empty when skipping, so both the validation and the stored Oracle home receive "".
	String owbhome="";
	if(!isSkipCheckboxSelected()){
		owbhome=m_nameField.getText().trim();
		// Strips every trailing slash or backslash, so "C:\owb\\" becomes "C:\owb" and "/" becomes
		// ""; the loop ends on an empty string because it no longer ends with either character.
		while(owbhome.endsWith("/")||owbhome.endsWith("\\") ){
		    owbhome=owbhome.substring(0,owbhome.length()-1);
		}
		// The skip choice is written to the definition before validation runs, so it is kept even
		// when validation then fails.
		_asistantDef.setIfSkipOwbHomeChecking(false);
	}
	else
	{
		_asistantDef.setIfSkipOwbHomeChecking(true);
	}
    	

	System.out.println("OWB Server Oracle Home is '"+owbhome+"'");

	try
	{
		// The second argument is true only when the home is really to be checked.
		if(isSkipCheckboxSelected())
			_asistantDef.getValidationEngine().validateRemoteOWBInstallation(owbhome,false);
		else
			_asistantDef.getValidationEngine().validateRemoteOWBInstallation(owbhome,true);
	}
	catch(Exception e)
	{
		// Any exception is shown using the description from the engine's report, and returning
		// false keeps the dialog open.
		WhAlert errorAlert=new WhAlert(WindowUtils.parentFrame(this),
                                       _asistantDef.getValidationEngine().getReport().getResultDesc(),
                                       0,
                                       8 );
		errorAlert.runAlert(AssistantUtil.translate("error_title"));                      
		return false;

	}
        
     // Only reached when validation did not throw; the home goes into both the DB user info and
     // the definition.
     _asistantDef.getDBUserInfo().setOracleHome(owbhome );    
     _asistantDef.setOracleHome(owbhome);
     // Skipping leaves the RT choice panel in its first-time state; a checked home clears that
     // state.
     if(isSkipCheckboxSelected())			
		m_rtChoicePanel.setInvokeDialogFirstTimeFlag(true);
     else
    	m_rtChoicePanel.setInvokeDialogFirstTimeFlag(false);
     _isSucceed = true;
     _asistantDef.setInvokeOWBHomeDialogFlag(false);
     return true;
    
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

	System.out.println(s);

  }

  public boolean isSkipCheckboxSelected(){
      // Public so callers can read the skip choice after the dialog closes.
      return skipCheckbox.isSelected();
  }

}
