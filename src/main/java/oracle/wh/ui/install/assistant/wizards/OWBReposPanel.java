/*
 * A wizard page where the user picks a runtime repository owner from a list read from the database
 * and enters its password. onEnter fills the list only while the definition's init flag is set,
 * clears that flag, and on the first entry restores the saved user and password. onExit copies the
 * selection into the DB user info and asks the validation engine to check it. Depending on the
 * report, it either blocks with an error or lets the user decide whether to go on. On success it
 * saves the owner and password to the definition and raises the load-existing-users flag when the
 * owner changed.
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

public class        OWBReposPanel extends OWBWizardPanel
{

    private  int _rtType=1;
    /**
     * The last list read from the database; cleanOWBReposUserChoice rebuilds the choice from it.
     */
    private Vector _reposFound;
    /**
     * True until the first onEnter finishes; saved values are restored only during that first
     * entry.
     */
    private boolean isFirstTimeIn;
    private WbChoice _owbReposUserChoice; 
    private JPasswordField RunReposInfoPwdTextField;
    
    private ValidationReport _report;
    private AssistantWizardDefinition _asistantDef;
    /**
     * The owner accepted at the last successful exit; it starts as "", so the first exit always
     * counts as a change.
     */
    private String rtReposUser="";

    public OWBReposPanel( OWBWizardDefinition asistantDef,HelpTopicDataItem helpKey)
    {
        

        super(asistantDef,"owbReposPanelTitle","owbReposPanelTitle",helpKey, 9);
        _asistantDef=(AssistantWizardDefinition)asistantDef;

	    isFirstTimeIn=true;
        _rtType=0;


        // Exceptions from building the layout are printed and swallowed, so the panel is still
        // constructed.
        try
        {
            jbInit();
        }
        catch ( Exception e)

        {
            e.printStackTrace();
        }

    }

    private void jbInit()
    {



        // One constraints object is reused for every component, so each setting carries over to
        // later components until it is changed; the order of the assignments matters.
        GridBagConstraints gbc=new GridBagConstraints();

        GridBagLayout panelLayout =new GridBagLayout();
        this.setLayout(panelLayout);


        //Description
        WhMultiLineLabel nameLabel_runRepos =new WhMultiLineLabel(AssistantUtil.translate("owbReposPanel_desc"));

        
        gbc.gridx=0;
        gbc.gridy=1;
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        gbc.gridheight=1;
        gbc.weightx=1;
        gbc.weighty=2;
        gbc.anchor=GridBagConstraints.WEST;
        gbc.fill=GridBagConstraints.BOTH;
        gbc.insets=new Insets(5,10,5,10);
        panelLayout.setConstraints(nameLabel_runRepos,gbc);
	    this.add(nameLabel_runRepos);

        
        // Labels and fields span two rows each, which is why the user and password rows sit at
        // gridy 2 and 4.
        gbc.gridwidth=GridBagConstraints.RELATIVE;
        gbc.gridheight=2;
        gbc.weightx=0;
        gbc.weighty=2;
        gbc.insets=new Insets(5,10,5,5);

        //Reposuser
        WhLabel label2 =new WhLabel(AssistantUtil.translate("username_repos_owner"));
        gbc.gridx=0;  gbc.gridy=2;
        gbc.anchor=GridBagConstraints.CENTER;
        gbc.fill=GridBagConstraints.NONE;
        panelLayout.setConstraints(label2,gbc);
        this.add(label2);


        //pwd
        WhLabel label3 = new WhLabel(AssistantUtil.translate("password_repos_owner"));
        gbc.gridx=0; gbc.gridy=4; 
        gbc.anchor=GridBagConstraints.CENTER;
        gbc.fill=GridBagConstraints.NONE;
        panelLayout.setConstraints(label3,gbc);
        this.add(label3);

        // The filler at row 9, with 90-pixel top and bottom insets, pushes the click-next hint at
        // row 12 toward the bottom.
        gbc.insets=new Insets(90,10,90,10);
        WhLabel filler1 = new WhLabel();
        gbc.gridx=0; gbc.gridy=9; 
        panelLayout.setConstraints(filler1,gbc);
        this.add(filler1);


        //Click next hint
        gbc.insets=new Insets(5,10,0,10);
        WhLabel label6 = new WhLabel(AssistantUtil.translate("clicknext"));
        gbc.gridx=0; gbc.gridy=12; 
        gbc.anchor=GridBagConstraints.LAST_LINE_START;
        gbc.fill=GridBagConstraints.NONE;
        panelLayout.setConstraints(label6,gbc);
        this.add(label6);


        
 
        // The controls go in column 2 with weightx 2, so extra width goes to them rather than to
        // the labels.
        gbc.fill=GridBagConstraints.HORIZONTAL;
        gbc.insets=new Insets(5,5,5,10);
        //set Username
        gbc.gridwidth=GridBagConstraints.RELATIVE;
        gbc.gridheight=2;
        gbc.weightx=2;
        gbc.weighty=2;
        _owbReposUserChoice = new WbChoice();
        _owbReposUserChoice.setMaximumRowCount(8);
        gbc.gridx=2; gbc.gridy=2;
        gbc.anchor=GridBagConstraints.WEST;
        panelLayout.setConstraints(_owbReposUserChoice,gbc);
        this.add( _owbReposUserChoice);
        
        

        label2.setLabelFor( _owbReposUserChoice);

        //set Pwd
        RunReposInfoPwdTextField = new JPasswordField(25);
        
        gbc.gridx=2; gbc.gridy=4; 
        gbc.anchor=GridBagConstraints.WEST;
        panelLayout. setConstraints(  RunReposInfoPwdTextField,gbc);
        this.add(RunReposInfoPwdTextField);
        

        label3.setLabelFor( RunReposInfoPwdTextField);

        // The choice copies the password field's preferred size so the two controls line up.
        _owbReposUserChoice.setPreferredSize(RunReposInfoPwdTextField.getPreferredSize());


    }
    


    public Component getDefaultComponent()
    {
        return RunReposInfoPwdTextField;
    }

    public String getRunReposInfoUserName()
    {
    	// Returns null when the choice has no selection, for example when the list is empty.
    	return (String)_owbReposUserChoice.getSelectedItem();
    }
    public void setRunReposInfoUserName(String name)
    {
    	_owbReposUserChoice.select(name);
    }

    public void setReposUserFounded(Vector hs_repos)
    {
        _reposFound=hs_repos;
    }
    
    public void initialOWBReposUserChoice(Vector hs_repos)
    {
    	// Needs a non-null vector whose elements are Strings, because of the size call and the
    	// cast.
    	System.out.println(".[initialOWBReposUsers()].. hs_repos.size() = "+hs_repos.size());
    	// Clearing first makes repeated calls replace the items rather than add to them.
    	_owbReposUserChoice.removeAllItems();
	    for(int i=0;i<hs_repos.size();i++)
	    {             	
	    	_owbReposUserChoice.addItem((String)(hs_repos.elementAt(i)));
        }
	   _owbReposUserChoice.setSize(300, 50);
    }
    
    public void cleanOWBReposUserChoice()
    {
    	System.out.println(". [cleanOWBReposUserChoice()] ...");
    	initialOWBReposUserChoice( _reposFound);
    	RunReposInfoPwdTextField.setText("");
    }
    	
    
    public String getRunReposInfoPwd()
    {
        // The setter below also uppercases, so "abc" set and read back gives "ABC".
        return RunReposInfoPwdTextField.getText().toUpperCase();
    }




    public void setRunReposInfoPwd(String pwd)
    {

        RunReposInfoPwdTextField.setText(pwd.toUpperCase());

    }



    ///////////////////////////////////////////////////////////
    //////// Overridden Methods of OWBWizardPanel
    ///////////////////////////////////////////////////////////

    public void onEnter() throws CMPException
    {
    	// The list is reloaded only while the flag is set; clearing it at once means later entries
    	// keep the current items and typed password.
    	if(_asistantDef.getInitOwbReposFlag())
    	{
    		_asistantDef.setInitOwbReposFlag(false);    		
    		try
    		{    			
    			_reposFound=_asistantDef.getValidationEngine().getOWBReposFoundFromDB();   
    			// A null result leaves the existing items in place.
    			if(_reposFound!=null)
    			{
    				initialOWBReposUserChoice(_reposFound);
    			}
    		}
    		catch(Exception e){
    			// A failed lookup is printed and the flag set again so the next entry reloads; the
    			// page still opens with whatever items it had.
    			_asistantDef.setInitOwbReposFlag(true);
    			e.printStackTrace();
    		}

            // After a reload the password is cleared, then refilled from the definition only on
            // the first entry and only when a saved user exists.
            RunReposInfoPwdTextField.setText("");
            if(isFirstTimeIn&&_asistantDef.getRunReposUser()!=null)
            {
    	       setRunReposInfoUserName(_asistantDef.getRunReposUser());
    	       setRunReposInfoPwd(_asistantDef.getRunReposPswd());
            }
        }
    	isFirstTimeIn=false;
        // Resets the cursor, which onExit may have left as a wait cursor.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        
    }

    public boolean onExit() throws CMPException
    {
        DebugUtility.debug("[validateOWBReposPage] ... I am in validateOWBReposPage ...");
        // A wait cursor is shown during validation and reset before every return.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The selection is stored before validation so the engine reads it from the DB user info.
        _asistantDef.getDBUserInfo().setRtReposUserInfo(getRunReposInfoUserName(),getRunReposInfoPwd());

        try
        {
           _asistantDef.getValidationEngine().validateRunReposInfo(_asistantDef.getDBUserInfo());
        }
        catch(Exception e)
        {
            _report = _asistantDef.getValidationEngine().getReport();

            // When the report is not a yes/no confirmation, the error is shown and the page does
            // not advance.
            if(!_report.ifConfirmNo())
            {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                WhAlert errorAlert=new WhAlert(WindowUtils.parentFrame(this),
                _report.getResultDesc(),
                0,
                8);
                errorAlert.runAlert(_report.getResultTitle());

                return false;
            }
            else
            {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                WhAlert errorAlert=new WhAlert(WindowUtils.parentFrame(this),
                _report.getResultDesc(),
                1,
                24);
                // In the confirmation case an alert result of 16 keeps the user on the page; any
                // other result continues as if validation had passed.
                switch( errorAlert.runAlert(_report.getResultTitle()) ) 
                {
                case 16: return false;
                }

            }


        }
        // For example, a first exit with "RT_OWNER" compares it against "" and raises the flag;
        // exiting again with the same owner leaves the flag alone.
        if(rtReposUser==null||!rtReposUser.equals(getRunReposInfoUserName()))
	    	_asistantDef.setLoadAvailableExistUserFlag(true);   	                    	
        
        
        // Remembered for the comparison on the next exit.
        rtReposUser=_asistantDef.getDBUserInfo().getRtReposUser();
        // Saves the owner and the uppercased password, which onEnter restores on a first entry.
        _asistantDef.setRunReposUser(getRunReposInfoUserName());
        _asistantDef.setRunReposPswd(getRunReposInfoPwd());
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        DebugUtility.debug("[validateOWBReposPage] ... complete ...");

        return true;
    }

}
