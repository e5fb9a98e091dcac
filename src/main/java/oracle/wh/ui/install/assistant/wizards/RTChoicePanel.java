/*
 * Provides the wizard page on which the user picks one of three runtime targets, a repository, a
 * user or a RAC registration, and reports them to the wizard as the codes 0, 1 and 2. onEnter
 * prepares the page: it disables Finish, hides the RAC option unless the database host is local,
 * and shows the OWBRT_SYS password button depending on whether the validation engine reports that
 * user as new. onExit writes the choice into the wizard definition's DBUserInfo, runs the checks
 * for that choice (which may open OWBOracleHomeDialog or RTSysDialog), and returns false to keep
 * the user on the page. pRtType records the last accepted choice, so that later pages are told to
 * reload only when the choice changes.
 */
package oracle.wh.ui.install.assistant.wizards;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

import oracle.ewt.util.WindowUtils;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.DebugUtility;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.ValidationEngine;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.jcommon.WhLabel;
import oracle.wh.ui.jcommon.WhMultiLineLabel;
import oracle.wh.ui.jcommon.WhPushButton;
import oracle.wh.ui.jcommon.WhRadioButton;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;
import oracle.wh.ui.owbcommon.OWBWizardPanel;

public class RTChoicePanel extends OWBWizardPanel implements ActionListener {

  private static final String OWBRT_SYS_USER = "OWBRT_SYS";
  private int _rtType; 

  
  // Group the radio buttons.
  private ButtonGroup group;

  private WhRadioButton rtReposChoice ;
  private WhRadioButton rtUserChoice ;
  private WhRadioButton racChoice ;
  
  private WhMultiLineLabel nameLabel_rtrac;
  
  /**
   * A value of -1 means onExit has never accepted a choice; after that it holds the code accepted
   * last.
   */
  private int pRtType = -1;
  
  private WhPushButton createDBUserBtn;
  private ValidationReport _report;
  private AssistantWizardDefinition _asistantDef;
  /**
   * While this is true, onExit for a remote repository choice runs the RTP configuration check
   * even if the definition's own flag is off.
   */
  private boolean _invokeOWBHomeDialogFirstTime = true;
  
  public RTChoicePanel(OWBWizardDefinition def, HelpTopicDataItem helpTopicKey) {
    super(def, "operation_msg", "operation_msg", helpTopicKey, 9);
    
    _asistantDef = ((AssistantWizardDefinition) def);
    _rtType = 0;
    
    // Any exception from building the layout is only printed, and construction continues with
    // whatever components were already created.
    try {
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  private void jbInit() {
    JPanel panel_1 = new JPanel();

    group = new ButtonGroup();
    // The repository option starts selected, and getDefaultComponent also returns it.
    rtReposChoice = new WhRadioButton( AssistantUtil.translate("option_label_rep"), true);
    rtUserChoice = new WhRadioButton( AssistantUtil.translate("option_label_usr"), false);
    racChoice = new WhRadioButton( AssistantUtil.translate("register_RAC_instance"), false);
    
    // The ButtonGroup keeps at most one of the three options selected, which getSelectedRTChoice
    // depends on.
    group.add(rtReposChoice);
    group.add(rtUserChoice);
    group.add(racChoice);
    
    GridBagConstraints gbc = new GridBagConstraints();
    GridBagLayout panelLayout = new GridBagLayout();
    panel_1.setLayout(panelLayout);
    WhMultiLineLabel nameLabel_rtchoice = new WhMultiLineLabel(AssistantUtil.translate("rt_choice"));
    WhMultiLineLabel nameLabel_rtrep = new WhMultiLineLabel(AssistantUtil.translate("option_content_rep"));
    WhMultiLineLabel nameLabel_rtuser = new WhMultiLineLabel(AssistantUtil.translate("option_content_usr"));
  
    nameLabel_rtrac = new WhMultiLineLabel(AssistantUtil.translate("option_content_rac"));
     
    gbc.insets = new Insets(5,10,5,10);
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    panelLayout.setConstraints(nameLabel_rtchoice, gbc);
    panel_1.add(nameLabel_rtchoice);
    
    gbc.gridx = 0;
    // The unused row numbers between 0 and 10 add no space, because GridBagLayout gives empty rows
    // zero height.
    gbc.gridy = 3;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    panelLayout.setConstraints(rtReposChoice, gbc);
    panel_1.add(rtReposChoice);
    
    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    panelLayout.setConstraints(nameLabel_rtrep, gbc);
    panel_1.add(nameLabel_rtrep);
    
    gbc.gridx = 0;
    gbc.gridy = 7;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    panelLayout.setConstraints(rtUserChoice, gbc);
    panel_1.add(rtUserChoice);
    
    gbc.gridx = 0;
    gbc.gridy = 8;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    panelLayout.setConstraints(nameLabel_rtuser, gbc);
    panel_1.add(nameLabel_rtuser);
    
    gbc.gridx = 0;
    gbc.gridy = 9;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    panelLayout.setConstraints(racChoice, gbc);
    panel_1.add(racChoice);

    
    gbc.gridx = 0;
    gbc.gridy = 10;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    panelLayout.setConstraints(nameLabel_rtrac, gbc);
    panel_1.add(nameLabel_rtrac);

    //filler
    WhLabel filler = new WhLabel("");
    gbc.gridx = 0;
    gbc.gridy = 15;
    gbc.gridwidth = 10;
    gbc.gridheight = 10;
    gbc.weightx = 1.0;
    // A weighty of 10 against 1 for every other row gives this filler most of the spare height,
    // which keeps the options packed near the top.
    gbc.weighty = 10.0;
    gbc.insets = new Insets(30,10,20,10);
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.anchor = GridBagConstraints.WEST;
    panelLayout.setConstraints(filler, gbc);
    panel_1.add(filler);

    //-----------panel-2----------------
    JPanel panel_2 = new JPanel();
    // Fresh layout and constraints objects, so panel_2 starts from default insets, anchors and
    // weights.
    panelLayout = new GridBagLayout();
    gbc = new GridBagConstraints();

    panel_2.setLayout(panelLayout);
    gbc.insets = new Insets(5,10,5,10); 

    createDBUserBtn = new WhPushButton(AssistantUtil.translate("reset_owbrt_sys_password_button"));
    createDBUserBtn.addActionListener(this);

    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    panelLayout.setConstraints(createDBUserBtn, gbc);
    panel_2.add(createDBUserBtn);

    WhLabel click = new WhLabel( AssistantUtil.translate("clicknext"));

    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.anchor = GridBagConstraints.LAST_LINE_START;
    gbc.fill = GridBagConstraints.NONE;
    panelLayout.setConstraints(click, gbc);
    panel_2.add(click);


    // ------ Main message panel
    BoxLayout leftBox = new BoxLayout(this, BoxLayout.Y_AXIS);
    setLayout(leftBox);

    add(panel_1);
    add(panel_2);

  }


  public Component getDefaultComponent() {
    // set default component
    return rtReposChoice;
  }



  public void actionPerformed(ActionEvent event) {

    // The wait cursor stays on until the dialog call below returns or its error is reported.
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Object source = event.getSource();

    if (source == createDBUserBtn) {
      System.out.println("Reset OWBRT_SYS's Password Buttion is clicked, lauch new RTSysDialog...");
      RTSysDialog pDialog = new RTSysDialog( _asistantDef, this , true);
      try {
        pDialog.runDialog(this);
      } catch (Exception e) {
        error(e);
      }
    }


    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

 
  public void enableCreateDBUserBtn(boolean isenable) {
    // Changes visibility rather than the enabled state, so the button disappears entirely when it
    // is not offered.
    createDBUserBtn.setVisible(isenable);
  }
    
  /**
   * Falls back to 2 whenever neither of the first two options is selected.
   */
  public int getSelectedRTChoice() {
    if (rtReposChoice.isSelected()) {
      return 0; // AssistantUtil.RTREPOSITORY;
    } else if(rtUserChoice.isSelected()) {
      return 1; // AssistantUtil.RTUSER;
    } else {
      return 2; // AssistantUtil.RTRAC
    }
  }

  public void setSelectedRTChoice(WhRadioButton box) {
    box.setSelected(true);
  }

  public void setRTReposChoice(int rtchoice_flag) {
    
    // Selecting the repository option first means any flag other than 0, 1 or 2 leaves it
    // selected; for example, a flag of 5 gives the repository choice.
    rtReposChoice.setSelected(true);
    if( rtchoice_flag == 0)
      rtReposChoice.setSelected(true);
    
    if( rtchoice_flag == 1)
      rtUserChoice.setSelected(true);
    
    if( rtchoice_flag == 2)
      racChoice.setSelected(true);
  }
  


  public void enableRacChoice(boolean isenable) { 
	    // Hides or shows the RAC option together with its description label.
	    racChoice.setVisible(isenable);
	    nameLabel_rtrac.setVisible(isenable);
	  }

  
  public void setInvokeDialogFirstTimeFlag(boolean flag) {
    _invokeOWBHomeDialogFirstTime = flag;
  }
  
  
  // Initialize
  public void onEnter() throws CMPException {
    _asistantDef.enableFinishButton(false); 
    enableCreateDBUserBtn(false);
    
    if (! ValidationEngine.isHostLocalhost(_asistantDef.getDBUserInfo().getHost())) {
    	// The selection moves to the repository option before RAC is hidden, so a hidden option is
    	// never left selected.
    	if (racChoice.isSelected()) {
    		rtReposChoice.setSelected(true);
    	} 
    		enableRacChoice(false);
    } else {
      enableRacChoice(true);
    }
    
    //Check if OWBRT_SYS exist in Database; 
    try {
      // A normal return is treated as the user being new: the status flag becomes true and the
      // reset button is shown. Any exception is taken to mean the user already exists.
      _asistantDef.getValidationEngine().checkingIfUserNew(OWBRT_SYS_USER);
      System.out.println("OWBRT_SYS doesn't exist in database. It will be created in the database.");
      DebugUtility.debug("OWBRT_SYS doesn't exist in database. It will be created in the database.");
      _asistantDef.setOWBRTSysUserStatus(true);
      enableCreateDBUserBtn(true);
    } catch(Exception e) {
       System.out.println("OWBRT_SYS user already exists in database.");
      DebugUtility.debug("OWBRT_SYS user already exists in database.");
      _asistantDef.setOWBRTSysUserStatus(false);
      enableCreateDBUserBtn(false);
    }
    
    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
  

  
  public boolean onExit() throws CMPException {
    DebugUtility.debug("[RTChoicePanel].. I am in RTChoicePage ..");
    // Both install flags are cleared first, so only the branches below that set them again leave
    // them true.
    _asistantDef.getDBUserInfo().setUserType(getSelectedRTChoice()); 
    _asistantDef.getDBUserInfo().setNasInstallFlag(false);
    _asistantDef.getDBUserInfo().setRTPSHomeFlag(false);
    
    if (getSelectedRTChoice() == 0) {// RTREPOSITORY
    	
      DebugUtility.debug("RTChoice = AssistantUtil.RTREPOSITORY. Validating ...");
      
    // For a local host the Oracle home comes from getOracleHome_in and is copied into both the
    // definition and DBUserInfo, and no RTP check is made.
    if( ValidationEngine.isHostLocalhost(_asistantDef.getDBUserInfo().getHost()) ) {
      //Need to install MID-tier component: "RTP Service Configuration", and NAS 
      DebugUtility.debug( "Host is a localhost." ); 
      _asistantDef.getDBUserInfo().setNasInstallFlag(true);
      _asistantDef.getDBUserInfo().setRTPSHomeFlag(true);
      _asistantDef.getDBUserInfo().setOracleHome(_asistantDef.getOracleHome_in());
      _asistantDef.setOracleHome(_asistantDef.getOracleHome_in());
      DebugUtility.debug("'RTP Service Configuration' and 'Name Address components' will be installed on server.  _oracleHome =" + _asistantDef.getOracleHome());  
      
    } else  {
      //Host is NOT a localhost. Check if rtp is available
      DebugUtility.debug("Host is NOT a localhost. Checking if rtp service is available ...");  
      
      // When neither flag is set the dialog and the check are skipped, and the Oracle home is
      // taken from the validation engine below.
      if( _invokeOWBHomeDialogFirstTime || _asistantDef.getInvokeOWBHomeDialogFlag() ) {
        //invoke OWBoracleHome dialog;
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        try {
          // The home dialog opens only when the RTP check returns false; if the dialog does not
          // report success, onExit returns false and the page stays open.
          if(!_asistantDef.getValidationEngine().validateRTPConfig(_asistantDef.getDBUserInfo())) {
            OWBOracleHomeDialog pDialog = new OWBOracleHomeDialog( _asistantDef , this); 
            try {
              pDialog.runDialog(this);
            } catch (Exception e) {
              error(e);
            }
            
            if(!pDialog.isSucceed()) {
              return false;
            }
          }
        } catch (Exception e) {
          // Any exception from the check is shown using the validation engine's report description
          // and title, and the page stays open.
          _report = _asistantDef.getValidationEngine().getReport();
          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this), _report.getResultDesc(), 0, 8);
          errorAlert.runAlert(_report.getResultTitle());
          
          return false;
        }
        
      } // invoke oracle Home dialog;
     
      // For remote hosts the Oracle home always ends up as the value the validation engine holds,
      // whether the check ran or was skipped.
      _asistantDef.setOracleHome(_asistantDef.getValidationEngine().getOracleHome() );
        
    } // if host is not localhost
      
      
    _asistantDef.getDBUserInfo().setOracleHome(_asistantDef.getOracleHome() );
      
  }  

else if (getSelectedRTChoice() == 1) { // RTUSERS

        try {
          
          // Element [1] of the returned array is the repository-found flag; when it is false the
          // user sees the err_norepos_paris alert and cannot move on.
          boolean isFoundOWBRepositoryFlag = _asistantDef.getValidationEngine().foundOWBReposFoundFromDB(_asistantDef.getDBUserInfo() , false)[1];
          if (!isFoundOWBRepositoryFlag) {
            _report = _asistantDef.getValidationEngine().getReport();
            
            WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this), AssistantUtil.translate("err_norepos_paris"), 0, 8);
            errorAlert.runAlert( _report.getResultTitle());
            
            return false;
          } else { 
            DebugUtility.debug("Found existing OWB repository...");
          }
          
        } catch (Exception e) {
          
          _report = _asistantDef.getValidationEngine().getReport();
                    
          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this), _report.getResultDesc(), 0, 8);
          errorAlert.runAlert(_report.getResultTitle());
          
          return false;
        } 
        
        
      } else if (getSelectedRTChoice() == 2) { 
    	  DebugUtility.debug("Host is a localhost.");
    	  // RAC sets only the RTPS flag; the NAS flag stays false from the reset above.
    	  _asistantDef.getDBUserInfo().setRTPSHomeFlag(true);
          _asistantDef.getDBUserInfo().setOracleHome(_asistantDef.getOracleHome_in());
          _asistantDef.setOracleHome(_asistantDef.getOracleHome_in());
          DebugUtility.debug("'RTP Service Configuration' will be installed on server.  _oracleHome =" + _asistantDef.getOracleHome());  

    	  // The status is false when onEnter found that OWBRT_SYS already exists; then the stored
    	  // password is tested by connecting, and a failure opens RTSysDialog to ask for it.
    	  if (! _asistantDef.getOWBRTSysUserStatus()) {
    		  try {
    				  _asistantDef.getValidationEngine().checkIfUseConnected(OWBRT_SYS_USER, _asistantDef.getDBUserInfo().getOWBRTSysPassword(), true);
    			  } catch (Exception e) {
    				  System.out.println("OWBRT_SYS cannot be connected. Need password information...");
    				  RTSysDialog pDialog = new RTSysDialog( _asistantDef, this , false);
    		          try {
    		            pDialog.runDialog(this);
    		          } catch (Exception e1) {
    		            error(e1);
    		          }
    		          
    		          // If the password dialog does not succeed, onExit returns false and the page
    		          // stays open.
    		          if (!pDialog.isSucceed()) {
    		            return false;
    		          }
    			  } 
    	  }
      } // else if (getSelectedRTChoice() == AssistantUtil.RTRAC)
    
    // Runs on the first accepted exit or when the choice differs from the last accepted one. For
    // example, a previous 0 and a current 1 reset all five flags, while leaving with 1 again keeps
    // them as they are.
    if(pRtType < 0 || getSelectedRTChoice() != pRtType) { 
    	//reset flags
    	_asistantDef.setInitOwbReposFlag(true);
        _asistantDef.setCleanMLSLanguagesFlag(true);
        _asistantDef.setTablespaceFlag(true);
        _asistantDef.setInitNewMLSFlag(true);
        _asistantDef.setLoadAvailableExistUserFlag(true);
    }
    
    // Recorded only on the success path, so a rejected exit does not change the stored choice.
    pRtType = getSelectedRTChoice();
    
    return true;
  }


} // class
