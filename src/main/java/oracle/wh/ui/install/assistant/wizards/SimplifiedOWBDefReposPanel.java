/*
 * Wizard page that collects the repository owner's name and password and validates them before the
 * wizard moves on. On its first entry, onEnter copies the default repository user from the
 * definition into the fields. On every entry it checks, for a runtime PS home, whether OWBRT_SYS
 * is new, and shows or hides the reset button to match. onExit rejects an owner equal to the
 * installation user and stores the entered values. It then validates the owner as a new user,
 * confirmed through SimplfiedNewUserPasswordDialog, or, if that throws, as an existing user with
 * its role, and ends with an OWBRT_SYS connection check and a DBMS_LOCK check. puser, ppswd and
 * the first-time flag are shared with the password dialog, which sets them through setUserRecord
 * and setInvokeDialogFirstTimeFlag.
 */
package oracle.wh.ui.install.assistant.wizards;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.DebugUtility;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.jcommon.WhLabel;
import oracle.wh.ui.jcommon.WhMultiLineLabel;
import oracle.wh.ui.jcommon.WhPushButton;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;
import oracle.wh.ui.owbcommon.OWBWizardPanel;

public class SimplifiedOWBDefReposPanel extends OWBWizardPanel implements ActionListener
{

  /**
   * User name passed to the validation engine's new-user and connection checks for the runtime
   * system user.
   */
  private static final String OWBRT_SYS_USER = "OWBRT_SYS";

  private int  _rtType = 1;
  private Vector _reposFound;
 
 
 //- panel_1	
  private JTextField _owbReposUserChoice;
  private String _reposUser;

  /**
   * Owner name and password last confirmed for this page; onExit compares puser with the entered
   * name to decide whether the password dialog must be shown again.
   */
  private String puser="";
  private String ppswd="";


  private WhMultiLineLabel _nameLabel_runRepos;
  private WhLabel label_password;
  private JPasswordField RunReposInfoPwdTextField;



  //- panel_2  
  private WhPushButton createDBUserBtn;
  
   private boolean _doesCreatDefRepository = false;

   private ValidationReport _report;
   
   private AssistantWizardDefinition _asistantDef;
   
   
   /**
    * When true, onExit opens the password dialog even if the name is unchanged. The dialog sets it
    * true when it is entered and false after a successful confirmation.
    */
   private boolean _invokePasswordDialogFirstTime=true;


  public SimplifiedOWBDefReposPanel(OWBWizardDefinition def, 
  HelpTopicDataItem helpTopicKey)
  {
    super(def, "owbReposPanelTitle", "owbReposPanelTitle", helpTopicKey, 
    9);
    // The cast throws ClassCastException unless def is an AssistantWizardDefinition. Any exception
    // from jbInit is printed and swallowed, so the page may be left with only some of its
    // controls.
    this._asistantDef=(AssistantWizardDefinition)def;
    this._rtType = 0;
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }



  private void jbInit()
  {


    JPanel panel_1 = new JPanel();
    GridBagConstraints gbc = new GridBagConstraints();
    GridBagLayout panelLayout = new GridBagLayout();
    
    panel_1.setLayout(panelLayout);

     _nameLabel_runRepos = new WhMultiLineLabel(AssistantUtil.translate("defOwbReposPanel_desc"));
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 2.0;
    gbc.insets = new Insets(5, 10, 5, 10);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.BOTH;
    panelLayout.setConstraints(_nameLabel_runRepos, gbc);
    panel_1.add(_nameLabel_runRepos);
    



    // The same GridBagConstraints object is reused for every component in panel_1, so each setting
    // carries over until it is changed. For example, the password label and the blank label below
    // both inherit gridwidth RELATIVE and gridheight 2.
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    gbc.gridheight = 2;
    gbc.weightx = 0.0;
    gbc.weighty = 2.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5, 10, 10, 5);
    WhLabel label2 = new WhLabel(AssistantUtil.translate("username_repos_owner"));
    gbc.gridx = 0;
    gbc.gridy = 1;
    panelLayout.setConstraints(label2, gbc);
    panel_1.add(label2);
    
    label_password = new WhLabel(AssistantUtil.translate("password_repos_owner"));
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.anchor = GridBagConstraints.CENTER;
    panelLayout.setConstraints(label_password, gbc);
    panel_1.add(label_password);

	

   
    // This blank label at row 10 adds vertical space below the fields through its 60-pixel top and
    // bottom insets, and it also inherits the CENTER anchor.
    gbc.insets = new Insets(60, 10, 60, 5);
    WhLabel label4 = new WhLabel();
    gbc.gridx = 0;
    gbc.gridy = 10;
    panelLayout.setConstraints(label4, gbc);
    panel_1.add(label4);




    //2- place the Text Field like username, password
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // Fields go in column 2, to the right of their labels in column 0, and take weightx 2.0 so
    // they absorb extra width.
    gbc.insets = new Insets(5, 10, 10, 10);
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    gbc.gridheight = 2;
    gbc.weightx = 2.0;
    gbc.weighty = 2.0;
    
    _owbReposUserChoice = new JTextField();
      label2.setLabelFor(_owbReposUserChoice);
    gbc.gridx = 2;
    gbc.gridy = 1;
    gbc.anchor = GridBagConstraints.WEST;
    panelLayout.setConstraints(_owbReposUserChoice, gbc);
    panel_1.add(_owbReposUserChoice);
    

    RunReposInfoPwdTextField =new JPasswordField(25);
    label_password.setLabelFor(RunReposInfoPwdTextField);
    gbc.gridx = 2;
    gbc.gridy = 3;
    gbc.anchor = GridBagConstraints.WEST;
    panelLayout.setConstraints(RunReposInfoPwdTextField, gbc);
    panel_1.add(RunReposInfoPwdTextField);

    
    
    // Gives the user-name field the preferred size of the 25-column password field, so both fields
    // have the same width.
    _owbReposUserChoice.setPreferredSize(RunReposInfoPwdTextField.getPreferredSize());

    
    
    
    
    
    //3- store and add panel_2
    
    JPanel panel_2 = new JPanel();
    // A fresh layout and constraints object for panel_2, so none of panel_1's settings leak into
    // the button rows.
    panelLayout = new GridBagLayout();
    gbc = new GridBagConstraints();
    panel_2.setLayout(panelLayout);
    gbc.insets = new Insets(5, 10, 5, 10);
    
    
    

    createDBUserBtn = new WhPushButton(AssistantUtil.translate("reset_owbrt_sys_password_button"));
    createDBUserBtn.addActionListener(this);
    gbc.gridx = 0 ;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    panelLayout.setConstraints(createDBUserBtn, gbc);
    panel_2.add(createDBUserBtn);

    
    WhLabel click =new WhLabel (AssistantUtil.translate("clicknext"));
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.anchor = GridBagConstraints.LAST_LINE_START;
    gbc.fill = GridBagConstraints.NONE;
    panelLayout.setConstraints(click, gbc);
    panel_2.add(click);
   
    
    
    
    // Stacks panel_1 above panel_2 along the vertical axis of this page.
    BoxLayout leftBox = new BoxLayout(this, BoxLayout.Y_AXIS);
    
    setLayout(leftBox);


    add(panel_1);
    add(panel_2);
   
  }




  public Component getDefaultComponent()
  {
    return RunReposInfoPwdTextField;
  }

  public void actionPerformed(ActionEvent event)
  {
  
        // The wait cursor is shown while the dialog runs; the default cursor is restored at the
        // end whatever the event source.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Object source = event.getSource();

    if(source == createDBUserBtn)
    {

        System.out.println("Reset OWBRT_SYS's Password Buttion is clicked, lauch new RTSysDialog...");

        // The third argument is true here and false when onExit opens the same dialog after a
        // failed OWBRT_SYS connection. Exceptions from runDialog go to error and do not skip the
        // cursor reset.
        RTSysDialog pDialog = new RTSysDialog(_asistantDef, this,true);
        try
        {
          pDialog.runDialog(this);
        } catch(Exception e) 
        {
          error(e);
       }

       
    } 


      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

  }

 // shows or hides the OWBRT_SYS password reset button
  public void enableCreateDBUserBtn(boolean isenable)
  {
      createDBUserBtn.setVisible(isenable);
  }
  
  
  public void setExistUserName (String existUserName){
        // Names are upper-cased on the way into and out of this field; a null name throws
        // NullPointerException.
        this._owbReposUserChoice.setText(existUserName.toUpperCase());
  }


  public String getRunReposInfoUserName() 
  {
       return this._owbReposUserChoice.getText().toUpperCase();
  }

  public String getRunReposInfoPwd(){
      // The password is upper-cased, like in the password dialog, so both sides compare and store
      // upper-case text.
      return this.RunReposInfoPwdTextField.getText().toUpperCase();
 }

  public void setRunReposInfoPwd(String pwd){
      this.RunReposInfoPwdTextField.setText(pwd.toUpperCase());
 }
   
   public void emptyPasswordFields(){
     RunReposInfoPwdTextField.setText("");
   }

   
  public void onEnter() throws CMPException
  {

  // The init flag is cleared at the end of this block, so the defaults load only on the first
  // entry and later returns to the page keep what the user typed.
  if ( this._asistantDef.getInitOwbReposFlag() )
  {
  		final String METHOD_NAME="....onEnter()";
	    DebugUtility.debug(METHOD_NAME+": getInitOwbReposFlag() == true");


	    this._doesCreatDefRepository=this._asistantDef.doesCreatDefRepository();
        puser=this._asistantDef.getDefReposUserInfo().getUser();
        ppswd=this._asistantDef.getDefReposUserInfo().getPassword();
        this.setExistUserName(puser);
        this.emptyPasswordFields();
        this.setRunReposInfoPwd(ppswd);

        

        this._asistantDef.setInitOwbReposFlag(false);

  }
	    


    try
    {

        // if it is Runtime PS installation. it should check if OWBRT_SYS need to be created.
        if ( this._asistantDef.getDBUserInfo().getRTPSHomeFlag() )
        { 
			      // checkingIfUserNew reports an existing user by throwing. A normal return means
			      // OWBRT_SYS is new: it is marked for creation and the reset button is shown. An
			      // exception goes to the catch below, which marks it existing and hides the
			      // button.
			      _asistantDef.getValidationEngine().checkingIfUserNew(OWBRT_SYS_USER);

          System.out.println(OWBRT_SYS_USER+" doesn't exist in database. It will be created in the database.");
          DebugUtility.debug(OWBRT_SYS_USER+" doesn't exist in database. It will be created in the database.");

          this._asistantDef.setOWBRTSysUserStatus(true);
		  enableCreateDBUserBtn(true); // show createDBUserBtn
		    	
		} else 
		{
		    // Outside a runtime PS home the reset button is hidden and the OWBRT_SYS status is
		    // left as it was.
		    enableCreateDBUserBtn(false); // hide createDBUserBtn
		}

	}catch (java.lang.Exception e)
	    {

          System.out.println(OWBRT_SYS_USER+" user already exists in database.");
          DebugUtility.debug(OWBRT_SYS_USER+" user already exists in database.");

		   	this._asistantDef.setOWBRTSysUserStatus(false);
		    enableCreateDBUserBtn(false);
	    }
  
  	  setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

    
    
    
   
    public boolean onExit() throws CMPException
    {

        {
		    final String METHOD_NAME="[validateOWBDefReposPage] ";

    		DebugUtility.debug(METHOD_NAME + "... I am in validateOWBDefReposPage ...");
        }

       setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

       // The owner must differ from the installation user, ignoring case; otherwise an alert is
       // shown and the page does not advance.
       if (this._asistantDef.getDBUserInfo().getUser().equalsIgnoreCase(getRunReposInfoUserName()))
       {

          // pops up alert, tell them to choose the different Repos owner from installation user.
          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this),
          AssistantUtil.translateID("alert_repos_run_diff_INS0041"), 
          0, 8);
          errorAlert.runAlert(AssistantUtil.translate("error_title"));
          return false;
       }



        // The entered name and password are written into both user info objects before any
        // validation, so they stay in the definition even when a check below keeps the page open.
        _asistantDef.getDBUserInfo().setRtReposUserInfo(getRunReposInfoUserName(),getRunReposInfoPwd());
        
        Vector vec=new Vector();
        vec.add(_asistantDef.getDBUserInfo());
        
        _asistantDef.getDBUserInfo().addAccessUserBox(vec);
        


        _asistantDef.setDefReposUserInfo(getRunReposInfoUserName(),getRunReposInfoPwd(),_asistantDef.getDBUserInfo().getDatabaseVersion(),_asistantDef.getDBUserInfo().getDbOption());


        try {


                try {

                // A normal return means the owner is a new user; an exception sends control to the
                // existing-user branch.
                _asistantDef.getValidationEngine().validateNewUsrPwd(this._asistantDef.getDefReposUserInfo());
					    
					    
					    this._asistantDef.getDefReposUserInfo().setIsExistUser(false);


                    try {
                         // Shown on the first confirmation or when the name has changed since the
                         // last one. With the flag false, puser OWB_OWNER and the field
                         // OWB_OWNER2, equals fails and the dialog opens; with OWB_OWNER in both
                         // it is skipped.
                         if (_invokePasswordDialogFirstTime || !puser.equals(getRunReposInfoUserName()))
                        {
                            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            SimplfiedNewUserPasswordDialog pDialog = null;
                             pDialog = new SimplfiedNewUserPasswordDialog(_asistantDef, this);
                             try
                             {
                                   pDialog.runDialog(this);

                              } catch(Exception e)
                              {
                                  error(e);
                              }

                              // If the dialog did not confirm a password the page stays.
                              // Exceptions from building or running the dialog are printed, and
                              // the checks carry on.
                              if (!pDialog.isSucceed()) return false;

                        }
                     }catch (Exception ex)
                     {
                        ex.printStackTrace();

                     }
                 	  
                  		    
					    
			      } catch (java.lang.Exception e)
					{

					   // this repository owner exist.


					    _asistantDef.getValidationEngine().validateExistUsr(this._asistantDef.getDefReposUserInfo());
                        // Reached when new-user validation throws. Together with validateExistUsr
                        // just before, this checks the owner as an existing user and checks for
                        // its role, and only when both pass is the owner flagged as existing.
                        _asistantDef.getValidationEngine().checkingIfRoleExist(getRunReposInfoUserName());

					    this._asistantDef.getDefReposUserInfo().setIsExistUser(true);



		      	  }
			  } catch (java.lang.Exception e)
						{
						    // Catches failures from either branch, with text taken from the
						    // engine's report. If ifConfirmNo is false, the error alert keeps the
						    // page open. Otherwise a second kind of alert is shown: a result of 16
						    // keeps the page, and any other result lets validation continue.
						    _report = _asistantDef.getValidationEngine().getReport();
		
		                   if(!_report.ifConfirmNo()){
                               setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                               WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this), 
                            	_report.getResultDesc(), 0, 8);
            	                errorAlert.runAlert(_report.getResultTitle());
             		             return false;
                                   
		                   } else {
                        WhAlert errorAlert = null;

			                 setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			 
                          errorAlert = new WhAlert(WindowUtils.parentFrame(this), 
                            	_report.getResultDesc(), 1, 
			                    24);
            	                switch(errorAlert.runAlert(_report.getResultTitle()))
            	                {
            	                case 16:
	                		           return false;
	                		}
		            
                          		         
		                    } 
		            
		          } 
		 
        // Applies only to a runtime PS home where onEnter found OWBRT_SYS already existing. The
        // stored password is tried; if connecting throws, RTSysDialog asks for it, and the page
        // stays unless that dialog succeeds.
        if (_asistantDef.getDBUserInfo().getRTPSHomeFlag() && !_asistantDef.getOWBRTSysUserStatus() ) 
        {
              try {

                 //need to check owbrtsys user can be connected.
                  _asistantDef.getValidationEngine().checkIfUseConnected(OWBRT_SYS_USER,_asistantDef.getDBUserInfo().getOWBRTSysPassword(),true);
              } catch (Exception e)
              {
                  System.out.println(OWBRT_SYS_USER+" cannot be connected. Need password information...");


                  //jump useer to input the owbrtsys password further.
                    RTSysDialog pDialog = new RTSysDialog(_asistantDef,this,false);
                    try
                    {
                      pDialog.runDialog(this);
                    } catch(Exception e1)
                    {
                      error(e1);
                    }
                     if (!pDialog.isSucceed()) return false;
                   


              }


        }



        // checked whether DBMS_LOCK have been correctly granted to the user.
        try {

            // A failed DBMS_LOCK check is shown with the report text. A result of 16 keeps the
            // page, and any other result lets the page finish.
            _asistantDef.getValidationEngine().checkOnSysDbmsLock(_asistantDef.getDBUserInfo());
      
        } catch (Exception e)
                            {
                            _report = _asistantDef.getValidationEngine().getReport();
                            
                            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            WhAlert errorAlert = null; 
                            
                            errorAlert = new WhAlert(WindowUtils.parentFrame(this), 
                          _report.getResultDesc(), 1, 
                          24);
                                  switch(errorAlert.runAlert(_report.getResultTitle()))
                                  {
                                  case 16:
                                                  return false;
                                   }
                              
                                                   
                                } 
                     
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        
		    final String METHOD_NAME="[validateOWBDefReposPage] ";

    		DebugUtility.debug(METHOD_NAME + "... complete ...");

        return true;
      
  }


  public void setInvokeDialogFirstTimeFlag(boolean flag)
  {
    // Set true by the password dialog's onEnter and false after it confirms; onExit reads it to
    // skip or repeat the dialog.
    _invokePasswordDialogFirstTime=flag;
  }
  
  public void updateUserInfo()
  {
      // Takes the runtime repository user and password from the definition as the confirmed pair,
      // clears the first-time flag and reruns onExit. Any exception from the rerun is ignored, and
      // its result is discarded.
      puser=_asistantDef.getDBUserInfo().getRtReposUser();
      ppswd=_asistantDef.getDBUserInfo().getRtReposPassword();
      this.setRunReposInfoPwd(ppswd);
      this.updateUI();
    
    this._invokePasswordDialogFirstTime=false;

    
    try
     {
      this.onExit();      
      
     } catch (Exception e)
     {
     };
    
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }






  public void setUserRecord(String name)
{    
  // Records the confirmed name along with the current upper-cased text of the password field, so
  // onExit skips the dialog while the entered name still equals this name.
  puser=name;
  ppswd=this.getRunReposInfoPwd();
}


  
  
}
