/*
 * Offers install, drop or upgrade as choices 0, 1 and 2, and on leaving the page stores the choice
 * as the action flag of the shared wizard definition, then checks that the wizard may move on. For
 * install it may test the runtime system user's connection and ask for credentials through
 * RTSysDialog. For drop or upgrade it requires a repository to be found in the database and shows
 * an alert when none is. Any failed check makes onExit return false. Only after every check passes
 * does a change from the last successful choice raise the repository-init and language-clean
 * flags.
 */
package oracle.wh.ui.install.assistant.wizards;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;

import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.DebugUtility;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.jcommon.WhLabel;
import oracle.wh.ui.jcommon.WhMultiLineLabel;
import oracle.wh.ui.jcommon.WhRadioButton;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;
import oracle.wh.ui.owbcommon.OWBWizardPanel;

/**
 * InstOrDeinstPanel provides GUI for collecting OWB repository owner (grantor)
 * actions (install, uninstall or upgrade)
 *
 */
public class InstOrDeinstPanel extends OWBWizardPanel {

  //RT type
  private int _rtType       = 0;


  private ButtonGroup           group;
  private WhRadioButton         install_choice;
  private WhRadioButton         deinstall_choice;
  private WhRadioButton         upgrade_mls_choice;
  private ValidationReport      _report;
  private AssistantWizardDefinition  _asistantDef;
  /**
   * Action stored by the last onExit that passed every check. The value -1 matches no choice, so
   * the first successful exit always raises both reset flags.
   */
  private int _paction=-1;


  public InstOrDeinstPanel(OWBWizardDefinition def, HelpTopicDataItem helpTopicKey) {
    super(def, "reposOwnerInstOrDeinstPanelTitle", 
          "reposOwnerInstOrDeinstPanelTitle", 
          helpTopicKey, 9);
    // The cast throws ClassCastException unless the definition is an AssistantWizardDefinition.
    _asistantDef = (AssistantWizardDefinition) def;
    _rtType      = 0;
    try {
      jbInit();
    } catch (Exception e) {
      // Layout errors are only printed, so the panel may be shown with components missing.
      e.printStackTrace();
    }
  }

  private void jbInit() {
    group            = new ButtonGroup();
    install_choice      = new WhRadioButton(AssistantUtil.translate("InstOrDeinstOption_install"), true);
    deinstall_choice = new WhRadioButton(AssistantUtil.translate("InstOrDeinstOption_drop"), false);
    upgrade_mls_choice = new WhRadioButton(AssistantUtil.translate("InstOrDeinstOption_upgrade"), false);

    group.add(install_choice);
    group.add(deinstall_choice);
    group.add(upgrade_mls_choice);
    // One constraints object is reused, so fields not reassigned carry over from the previous
    // component.
    GridBagConstraints gbc    = new GridBagConstraints();
    GridBagLayout      panelLayout  = new GridBagLayout();
    setLayout(panelLayout);
    WhMultiLineLabel   nameLabel_instDeinst =
      new WhMultiLineLabel(AssistantUtil.translate("rt_choice"));
    //layout the heading label
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx   = 1;
    gbc.weighty   = 1;
    gbc.insets    = new Insets(5, 10, 5, 10);
    gbc.fill      = GridBagConstraints.BOTH;

    panelLayout.setConstraints(nameLabel_instDeinst, gbc);
    add(nameLabel_instDeinst);

    //add bottom filler
    gbc.insets         = new Insets(90, 10, 90, 10);
    WhLabel filler1   = new WhLabel();
    gbc.gridx  = 0;
    // The filler inherits gridwidth, weights and fill BOTH from the heading. Because empty rows
    // take no height, its 90-pixel insets make the gap between the upgrade button and the
    // click-next label.
    gbc.gridy  = 9;

    panelLayout.setConstraints(filler1, gbc);
    add(filler1);

    //layout the "click next" label
    gbc.insets         = new Insets(5, 10, 0, 10);
    WhLabel label6 = new WhLabel(AssistantUtil.translate("clicknext"));
    gbc.gridx  = 0;
    gbc.gridy  = 12;
    gbc.gridwidth = 1;
    gbc.gridheight = 2;
    gbc.weightx   = 1;
    gbc.weighty   = 2;
    gbc.anchor    = GridBagConstraints.LAST_LINE_START;
    gbc.fill      = GridBagConstraints.NONE;

    panelLayout.setConstraints(label6, gbc);
    add(label6);


    gbc.gridx  = 0;
    // Rows 1 to 3 place the three choices directly under the heading and above the filler at row
    // 9.
    gbc.gridy  = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx   = 1;
    gbc.weighty   = 1;
    gbc.anchor    = GridBagConstraints.WEST;
    gbc.fill      = GridBagConstraints.NONE;


    panelLayout.setConstraints(install_choice, gbc);
    add(install_choice);
    install_choice.setSelected(true);


    gbc.gridx  = 0;
    gbc.gridy  = 2;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.anchor    = GridBagConstraints.WEST;
    gbc.fill      = GridBagConstraints.NONE;
    panelLayout.setConstraints(deinstall_choice, gbc);
    add(deinstall_choice);

    gbc.gridx  = 0;
    gbc.gridy  = 3;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.anchor    = GridBagConstraints.WEST;
    gbc.fill      = GridBagConstraints.NONE;
    panelLayout.setConstraints(upgrade_mls_choice, gbc);
    add(upgrade_mls_choice);
    
  }

  public Component getDefaultComponent() {
    return install_choice;

  }

  //0 = install, 1 = deinstall, 2 = upgrade MLS
  public int getSelectedInstOrDeinst() {
    if (install_choice.isSelected()) {
      return 0;
    } else if (deinstall_choice.isSelected()) {
      return 1;
    } else if (upgrade_mls_choice.isSelected()) {
      return 2;
    }

    // Reached only when no button is selected, which counts as install.
    return 0;
  }

  /**
   *   This method will be called every time the wizard page is visited.
   *   Disables the finish button and restores the default cursor.
   */
  public void onEnter() throws CMPException {
    // Finish stays disabled while this page is shown, and nothing in this class enables it again.
    _asistantDef.enableFinishButton(false);
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

  }

  /**
   *   This method will be called every time we leave this wizard page.
   *   It stores the selected action and performs page validation: for install
   *   the OWBRT_SYS connection is checked, for deinstall or upgrade an existing
   *   OWB repository is required. If users change the option, the OWB repository
   *   and MLS language information is flagged to be initialized again.
   */
  public boolean onExit() throws CMPException {
     DebugUtility.debug("[validateInstOrDesintPage] ... I am in InstOrDeinstPage ...");


     //set the action = selection from user
     _asistantDef.getDBUserInfo().setActionFlag(getSelectedInstOrDeinst());

     if (_asistantDef.getDBUserInfo().getActionFlag()==
         1) {
       DebugUtility.debug("ActionFlag = AssistantUtil.DEINSTALL");
       //deinstall action:
       _asistantDef.getDBUserInfo().setIsExistUser(true);
     }  else if (_asistantDef.getDBUserInfo().getActionFlag()==
         2) {
       DebugUtility.debug("ActionFlag = AssistantUtil.UPGRADE_MLS");
       //upgrade action:
       _asistantDef.getDBUserInfo().setIsExistUser(true);
     } else {
       DebugUtility.debug("ActionFlag = AssistantUtil.INSTALL");
       //install action
       _asistantDef.getDBUserInfo().setIsExistUser(false);

       // The connection is tested only when the home flag is set and the wizard does not already
       // mark the system user as usable. Any exception from the test is treated as a failed
       // connection.
       if((_asistantDef.getDBUserInfo().getRTPSHomeFlag()) && 
          (!_asistantDef.getOWBRTSysUserStatus())){

         try{
           _asistantDef.getValidationEngine().checkIfUseConnected(_asistantDef.getDBUserInfo().getOWBRTSysUser(),
           _asistantDef.getDBUserInfo().getOWBRTSysPassword(), true);
         }catch(Exception e){
           //can't connected, need user information for OWBRuntimeSys
           System.out.println("OWBRT_SYS cannot be connected. Need password information...");
           // An exception from running the dialog is passed to error, and the dialog's success
           // flag is still checked afterwards.
           RTSysDialog pDialog = new RTSysDialog(_asistantDef, this, false);
           try {
              pDialog.runDialog(this);
            } catch(Exception ex) {
                error(ex);
            }
            // A failed dialog ends the exit here, before _paction and the reset flags are touched.
            if(!pDialog.isSucceed()){
              return false;
            }
          }
       }
     }


     //validate repository for deinstall or upgrade

     if ((_asistantDef.getDBUserInfo().getActionFlag()==
         1)||(_asistantDef.getDBUserInfo().getActionFlag()==
         2)) {
        /** check if an existing OWB repository is found in the database
         */
        try{
           // Only the second element of the returned array is read, and it is used as the found
           // flag.
           boolean isFoundOWBRepositoryFlag =
              _asistantDef.getValidationEngine().foundOWBReposFoundFromDB(_asistantDef.getDBUserInfo(),false)[1];

           // When no repository is found, an alert shows the translated message under the report's
           // title, and the exit fails.
           if (!isFoundOWBRepositoryFlag) {
              _report = _asistantDef.getValidationEngine().getReport();
              WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this),
                AssistantUtil.translate("err_norepos_paris"), 0, 8);
              errorAlert.runAlert(_report.getResultTitle());
              return false;
           } else {
             DebugUtility.debug("Found existing OWB repository...");
           }
        }catch(Exception e){
           // Any exception from the lookup also fails the exit, this time showing the report's
           // description and title. The cursor is reset first.
           e.printStackTrace();
           _report = _asistantDef.getValidationEngine().getReport();
           setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
           WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this), _report.getResultDesc(), 0, 8);
           errorAlert.runAlert(_report.getResultTitle());
           return false;
        }
     }


     // Reached only after every check passes. For example, drop last time (1) and upgrade now (2)
     // raises both flags, while the same choice again raises neither. These flags are only ever
     // set to true here.
     if (getSelectedInstOrDeinst()!=_paction) {
       _asistantDef.setInitOwbReposFlag(true);

       _asistantDef.setCleanMLSLanguagesFlag(true);
     }


     // Taken from the action flag stored above. Failed exits return earlier and leave it
     // unchanged, so the next comparison is against the last successful choice.
     _paction=_asistantDef.getDBUserInfo().getActionFlag();



     DebugUtility.debug("[validateInstOrDesintPage] ... complete ...");
   return true;
  }

}
