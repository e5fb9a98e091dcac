/*
 * Wizard page that takes a repository owner name and password and uses the validation engine to
 * decide whether that account is new or already exists, recording the result in the wizard's
 * shared user info. onExit first tries validateNewUsrPwd; if that passes, the user is treated as
 * new and, when needed, a NewUserPanel dialog must succeed before moving on. If it throws, the
 * existing-user and role checks run instead. puser and ppswd hold the credentials last accepted,
 * so the dialog reopens only when they change. _initUIEntry makes onEnter reload the fields from
 * user info only on first entry or after a successful exit.
 */
package oracle.wh.ui.install.assistant.wizards;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.DebugUtility;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.MLSDictionary;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.jcommon.WhLabel;
import oracle.wh.ui.jcommon.WhMultiLineLabel;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;
import oracle.wh.ui.owbcommon.OWBWizardPanel;

/**
 * This panel prompt user to enter new user or login with a existing user
 */
public class NewOrExistUserPanel extends OWBWizardPanel
{
    private JTextField       ExistUsernameTextField;
    private JPasswordField   ExistPasswordTextField;
    private String           existUser;
    private String           existUserPassword;
    /**
     * Credentials last loaded or accepted, compared against the fields at the end of onExit. They
     * start empty so the equals calls there have a value to compare.
     */
    private String           puser = "";
    private String           ppswd = "";
    private ValidationReport _report;
    private AssistantWizardDefinition _asistantDef;
    /**
     * When true, a new-user validation opens NewUserPanel even if the name is unchanged. onEnter
     * sets it when the tablespace panel needs a reset, and each successful onExit sets it from
     * whether the fields still match puser and ppswd.
     */
    private boolean _invokePasswordDialogFirstTime = true;
    /**
     * True at construction and after each successful exit; onEnter refills the fields from user
     * info only then.
     */
    private boolean _initUIEntry = true;
    private int _rtType = 0;

    /**
     * Constructor
     * @param def the parent definition
     */
    public NewOrExistUserPanel( OWBWizardDefinition def, HelpTopicDataItem helpTopicKey )
    {
        super( def, "NewOrExistUserPanelTitle", "NewOrExistUserPanelTitle", helpTopicKey, 9 );
        _asistantDef = (AssistantWizardDefinition)def;
        _rtType = 0;

        try
        {
            jbInit();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }


    /**
     * Initializes GUI components
     */
    private void jbInit()
    {
        // One constraints object is reused throughout; GridBagLayout.setConstraints stores a copy,
        // so later changes do not affect components already added.
        GridBagConstraints gbc = new GridBagConstraints();
        GridBagLayout panelLayout = new GridBagLayout();
        setLayout( panelLayout );

        // Next section shows an introduction of what this panel is for
        WhMultiLineLabel nameLabel =
          new WhMultiLineLabel( AssistantUtil.translate("NewOrExistUserPanel_desc") );
          
        
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 2;
        gbc.insets = new Insets( 5, 10, 5, 10 );
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;

        panelLayout.setConstraints( nameLabel, gbc);
        add( nameLabel );

        // Next section labels the user name and password fields
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.gridheight = 2;
        gbc.weightx = 0;
        gbc.weighty = 2.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets( 5, 10, 5,  5 );


        final WhLabel label2 =
          new WhLabel( AssistantUtil.translate("username_repos_owner"));

        gbc.gridx = 0;
        gbc.gridy = 1;

        panelLayout.setConstraints( label2, gbc );
        add( label2 );

        final WhLabel label3  =
          new WhLabel( AssistantUtil.translate("password_repos_owner"));

        gbc.gridx = 0;
        gbc.gridy = 3;
        
        panelLayout.setConstraints( label3, gbc );
        add( label3 );

        // Dummy label
        gbc.insets = new Insets( 80, 10, 80,  10 );
        // An empty label with 80-pixel top and bottom insets pushes the "click next" label toward
        // the bottom of the page.
        WhLabel filler1 = new WhLabel();
        gbc.gridx = 0;
        gbc.gridy = 9;

        panelLayout.setConstraints( filler1, gbc );
        this.add(filler1);

        gbc.insets = new Insets( 5, 10, 0, 5 );
        final WhLabel label6 =
        new WhLabel( AssistantUtil.translate("clicknext") );
        
        gbc.gridx = 0;
        gbc.gridy = 12;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.gridheight = 2;
        gbc.weightx = 0;
        gbc.weighty = 2;
        gbc.anchor = GridBagConstraints.LAST_LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        
        panelLayout.setConstraints( label6, gbc );
        this.add( label6 );
        // Next section holds the user name and password fields
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridheight = 2;
        gbc.weightx = 2.0;
        gbc.weighty = 2.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets( 5,  5,  5,  10);
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.anchor = GridBagConstraints.WEST;

        // The text fields sit in column 2 with weightx 2.0 and horizontal fill, so they stretch
        // while their labels in column 0 do not.
        ExistUsernameTextField = new JTextField();
        label2.setLabelFor(ExistUsernameTextField);
        gbc.gridx = 2;
        gbc.gridy = 1;

        panelLayout.setConstraints( ExistUsernameTextField, gbc );
        this.add( ExistUsernameTextField );

        ExistPasswordTextField = new JPasswordField();
        label3.setLabelFor(ExistPasswordTextField);
        gbc.gridx = 2;
        gbc.gridy = 3;

        panelLayout.setConstraints( ExistPasswordTextField, gbc );
        this.add( ExistPasswordTextField );
        
        this.setMandatory(ExistUsernameTextField);
        this.setMandatory(ExistPasswordTextField);
     }

    /**
    * Returns the default component for this panel.
    * @return   the default component for this panel
    */
    public Component getDefaultComponent()
    {
        // Selects the existing text so typing replaces it.
        ExistUsernameTextField.selectAll();
        return ExistUsernameTextField;
    }


    /**
     * Sets repository owner name
     * @param existUserName repository owner name
     */
    public void setExistUserName( String existUserName )
    {
        // The name is stored upper-cased; a null argument makes toUpperCase throw
        // NullPointerException.
        this.ExistUsernameTextField.setText( existUserName.toUpperCase() );
    }


    /**
     * Returns repository owner name
     */
    public String getExistUserName()
    {
        // Upper-cases on read as well, so text typed in mixed case is always returned upper-case.
        return ExistUsernameTextField.getText().toUpperCase();
    }

    /**
     * Sets repository owner password
     * @param existpassword repository owner password
     */
    public void setExistPassword( String existpassword )
    {
        // The password is upper-cased the same way as the name.
        this.ExistPasswordTextField.setText( existpassword.toUpperCase() );
    }

    /**
     * Returns repository owner password
     */
    public String getExistPassword()
    {
        return ExistPasswordTextField.getText().toUpperCase();
    }

    /*
     * Clear the UserName and Password input fields
     */
    public void emptyUserFields() {
        this.ExistUsernameTextField.setText("");
        this.ExistPasswordTextField.setText("");
    }
    
    
    public void updateUserInfo() {
       // Takes the user and password from the shared user info as the remembered credentials and
       // shows the password. It then marks the dialog as already run and repeats onExit; any
       // exception from onExit and its result are dropped.
       puser = _asistantDef.getDBUserInfo().getUser();  
       ppswd = _asistantDef.getDBUserInfo().getPassword();
        
      this.setExistPassword( ppswd );
      updateUI();
      _invokePasswordDialogFirstTime = false;
      try {
         onExit();
      }
      catch( Exception e ) {
      }
              
      // Restores the default cursor after onExit, which sets the wait cursor when it starts.
      this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));            
    }
        
    
    public void setInvokeDialogFirstTimeFlag( boolean flag ) {
        _invokePasswordDialogFirstTime = flag;
    }
        
    public void setUserRecord( String name ) {
        // Records the given name and the password currently in the field as the last accepted
        // credentials.
        puser = name;
        ppswd = getExistPassword();
    }
    
    /**
     * Fills in the user fields from the stored user info on first entry
     * @exception CMPException
     */
    public void onEnter() throws CMPException
    {
        // The Finish button is disabled while this page is shown.
        _asistantDef.enableFinishButton( false );
        
        // If the tablespace panel needs a reset, the next new-user exit opens the dialog again.
        if (_asistantDef.needResetTablespacePanel()) {
            _invokePasswordDialogFirstTime = true;
        }
        
        // Only on first entry or after a successful exit, the fields are loaded from user info. A
        // null user clears the remembered credentials instead; in the non-null branch ppswd is
        // left unchanged.
        if (_initUIEntry) {
            puser = _asistantDef.getDBUserInfo().getUser(); 
            
            if (puser != null) {
                this.setExistUserName(puser);
                this.setExistPassword( _asistantDef.getDBUserInfo().getPassword() );
                updateUI();
            }
            else {
                puser = "";
                ppswd = "";
            }
        }         
        
        _initUIEntry = false;
        
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));       
    }


    /**
     * Validates the repository owner name and password
     * @return  boolean true if validiation was successful
     */
    public boolean onExit() throws CMPException
    {
        DebugUtility.debug( "[ValidateNewOrExistUserpage] ... I am in NewOrExistUserPage ..." );              
        
        // The wait cursor stays on during the database checks; every path that shows a dialog or
        // alert switches back to the default cursor first.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));    

        // The entered password is passed for both of setUserInfo's password arguments.
        _asistantDef.getDBUserInfo().setUserInfo( this.getExistUserName(),
            this.getExistPassword(),
            this.getExistPassword());
        
            
        try
        {
            // The inner catch chooses the existing-user path when validateNewUsrPwd throws; the
            // outer catch handles failures from either path.
            try
            {
                // Validate new user's existence in database
                _asistantDef.getValidationEngine().validateNewUsrPwd(_asistantDef.getDBUserInfo());

                // Validation passed, so the account is treated as new and the confirmation
                // password is cleared.
                _asistantDef.getDBUserInfo().setIsExistUser( false );
                _asistantDef.getDBUserInfo().setPasswordRe("");
                
                try {
                    // The dialog opens when forced by the flag or when the name differs from
                    // puser. Example: puser "SCOTT" with "scott" typed reads as "SCOTT", so the
                    // dialog is skipped unless the flag is set.
                    if ( _invokePasswordDialogFirstTime || !puser.equals( getExistUserName() )) {
           
                        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));    
                                           
                        NewUserPanel pDialog = new NewUserPanel(_asistantDef, this);
          
                        try {
                            pDialog.runDialog(this);
                        }
                        catch (Exception e) {
                            error( e );
                        }
          
                        // If the dialog did not succeed, the wizard stays on this page.
                        if (!pDialog.isSucceed())
                            return false;
                    }
                }
                catch (Exception ex) {
                    // Exceptions from this dialog step are printed, and the exit then continues as
                    // if the dialog had passed.
                    ex.printStackTrace();
                }
            }
            catch( Exception e )
            {
                // Validate old user's existence in database
                _asistantDef.getValidationEngine().validateExistUsr( _asistantDef.getDBUserInfo() );
                // The role check runs only after validateExistUsr passes; an exception from either
                // check goes to the outer catch.
                _asistantDef.getValidationEngine().checkingIfRoleExist( this.getExistUserName() );
                _asistantDef.getDBUserInfo().setIsExistUser( true );
                // For an existing user the confirmation password is set to the entered password.
                _asistantDef.getDBUserInfo().setPasswordRe( this.getExistPassword() );
            }
        }
        catch( Exception e )
        {
            _report = _asistantDef.getValidationEngine().getReport();

            // If the report does not call for a confirmation, a plain error alert is shown and the
            // page stays.
            if( !_report.ifConfirmNo() ) {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                WhAlert errorAlert = new WhAlert( WindowUtils.parentFrame( this ), 
                                                  _report.getResultDesc(),
                                                  0, 8);
                errorAlert.runAlert( _report.getResultTitle() );   
                return false;            
            }
             
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));                                              
            WhAlert errorAlert = new WhAlert( WindowUtils.parentFrame( this ), 
                                              _report.getResultDesc(),
                                              1, 24);
            int ret = errorAlert.runAlert( _report.getResultTitle() );
             
            // Otherwise a confirmation alert is shown; a return of 16 keeps the page, and any
            // other value lets the exit continue.
            switch (ret) {
                case 16:
                    return false;

                default:
                    break;
            }
        }   
        
        // Check the system DBMS lock for this action
        if( _asistantDef.getDBUserInfo().getActionFlag() == 0 ) {
            try {
                _asistantDef.getValidationEngine().checkOnSysDbmsLock( _asistantDef.getDBUserInfo() );                                                                 
            } 
            catch( Exception e ) {
                _report = _asistantDef.getValidationEngine().getReport();
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));                  
                WhAlert errorAlert = new WhAlert( WindowUtils.parentFrame( this ),
                                                  _report.getResultDesc(),
                                                  1, 24);               
                int ret = errorAlert.runAlert( _report.getResultTitle() );
                
                    switch (ret) {
                    case 16:
                    return false;
                
                    default:
                    break;

                   }  
               }  
            _asistantDef.setCleanMLSLanguagesFlag(true);
            _asistantDef.setTablespaceFlag(true);  
         }
                 
         // If the fields still match the remembered credentials, the next exit skips the dialog;
         // otherwise the dialog is forced.
         if (puser.equals( this.getExistUserName()) && ppswd.equals( this.getExistPassword())) {
            this.setInvokeDialogFirstTimeFlag( false );            
         }
         else {
            this.setInvokeDialogFirstTimeFlag( true );
         }
         
         // Setting this makes the next onEnter reload the fields from user info.
         _initUIEntry = true;
         
         // Every successful exit overwrites the tablespaces and base language with defaults, the
         // latter being the locale's default language name.
         _asistantDef.getDBUserInfo().setTablespaces( _asistantDef.getValidationEngine().getDefaultTablespaceNamesForNewUser() ); 
         _asistantDef.getDBUserInfo().setBaseLanguage( MLSDictionary.getInstance().getDefaultLanguageNameByLocale() );

         this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));                 
         DebugUtility.debug( "[validateNewOrExistUserPage] ... complete ..." );
         
        return true;
    }
}
