/*
 * Shows a grant or revoke choice and, on leaving the page, writes it into the shared wizard
 * definition as action flag 0 or 1. The constructor builds the buttons and layout once through
 * jbInit. onEnter only resets the cursor, and onExit does the work. onExit compares the new choice
 * with the one saved on the previous exit and raises the two reload flags only when they differ.
 * The existing-user flag follows the choice every time: true for revoke, false for grant.
 */
package oracle.wh.ui.install.assistant.wizards;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.DebugUtility;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.WhLabel;
import oracle.wh.ui.jcommon.WhMultiLineLabel;
import oracle.wh.ui.jcommon.WhRadioButton;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;
import oracle.wh.ui.owbcommon.OWBWizardPanel;

/**
 * GrantOrRevokePanel provides GUI for collecting the grantor
 * action (grant or revoke)
 *
 */
public class GrantOrRevokePanel extends OWBWizardPanel {

  //RT type
  private int _rtType       = 0;
  /**
   * Choice saved by the last onExit, 0 or 1. Starting at 0 matches the grant button selected at
   * start, so a first exit on grant raises no reload flag, while a first exit on revoke does (1 !=
   * 0).
   */
  private int _previousSelection;


  private ButtonGroup           group;
  private WhRadioButton         grant_choice;
  private WhRadioButton         revoke_choice;
  private ValidationReport      _report;
  private AssistantWizardDefinition  _asistantDef;


  public GrantOrRevokePanel(OWBWizardDefinition def, HelpTopicDataItem helpTopicKey) {
    super(def, "grantOrRevoke_title",
          "grantOrRevoke_title",
          helpTopicKey, 9);
    // The cast throws ClassCastException unless the definition is an AssistantWizardDefinition,
    // whose flag setters onExit needs.
    _asistantDef = (AssistantWizardDefinition) def;
    _rtType      = 0;
    _previousSelection = 0;
    try {
      jbInit();
    } catch (Exception e) {
      // Layout errors are only printed, so construction never fails here, but the panel may lack
      // some components.
      e.printStackTrace();
    }
  }

  private void jbInit() {
    group            = new ButtonGroup();
    grant_choice      = new WhRadioButton(AssistantUtil.translate("grant_option_label"), true);
    revoke_choice = new WhRadioButton(AssistantUtil.translate("revoke_option_label"), false);

    WhMultiLineLabel nameLabel_grant_choice      = new WhMultiLineLabel(AssistantUtil.translate("grant_option_label_desc"));

    group.add(grant_choice);
    group.add(revoke_choice);
    // One constraints object is reused for every component, so any field not reassigned before a
    // setConstraints call keeps the previous component's value.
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
    gbc.fill      = GridBagConstraints.BOTH;
    gbc.insets    = new Insets(5, 10, 5, 10);
    panelLayout.setConstraints(nameLabel_instDeinst, gbc);
    add(nameLabel_instDeinst);

    //add bottom filler
    gbc.insets         = new Insets(100, 10, 100, 10);
    WhLabel filler1   = new WhLabel();
    gbc.gridx  = 0;
    // The filler keeps gridwidth 1, weights 1 and fill BOTH from the heading. GridBagLayout gives
    // empty rows no height, so the 100-pixel insets, not the gap in row numbers, make the space
    // above the click-next label.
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
    // Rows 4, 5 and 6 hold the grant button, its description and the revoke button. They sit
    // between the heading and the filler at row 9 because only the order of row numbers matters.
    gbc.gridy  = 4;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx  = 1;
    gbc.weighty  = 1;
    gbc.anchor    = GridBagConstraints.WEST;
    gbc.fill      = GridBagConstraints.NONE;

    panelLayout.setConstraints(grant_choice, gbc);
    add(grant_choice);
    // Grant must start selected, because _previousSelection starts at 0.
    grant_choice.setSelected(true);


    gbc.gridx  = 0;
    gbc.gridy  = 5;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.anchor    = GridBagConstraints.WEST;
    gbc.fill      = GridBagConstraints.BOTH;;
    panelLayout.setConstraints(nameLabel_grant_choice, gbc);
    add(nameLabel_grant_choice);


    gbc.gridx  = 0;
    gbc.gridy  = 6;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.anchor    = GridBagConstraints.WEST;
    gbc.fill      = GridBagConstraints.NONE;

    panelLayout.setConstraints(revoke_choice, gbc);
    add(revoke_choice);

  }

  public Component getDefaultComponent() {
    return grant_choice;
    
  }

  //0 = install (grant), 1 = deinstall (revoke)
  public int getSelectedInstOrDeinst() {
    if (grant_choice.isSelected()) {
       return 0;
    } else if (revoke_choice.isSelected()) {
      return 1;
    }
    // Reached only if neither button is selected, for example after the group's selection is
    // cleared, and that case counts as grant.
    return 0;
  }

  /**
   *   This method will be called every time the wizard page is visited.
   *   Restores the default cursor.
   */
  public void onEnter() throws CMPException {
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    
  }

  /**
   *   This method will be called every time we leave this wizard page.
   *   It stores the selected action and, if users change the grant/revoke
   *   option, flags the existing user information and the OWB repository
   *   information to be loaded again.
   */
  public boolean onExit() throws CMPException {
     DebugUtility.debug("[validateGrantOrRevokePage] ... I am in GrantOrRevokePage ...");
     setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

     // Compared before _previousSelection is updated below. For example, grant on the last exit
     // (0) and revoke now (1) raises the flag.
     if (getSelectedInstOrDeinst()!=_previousSelection) {
       /** Users change from install to deinstall or vice versa:
        *  reload the available existing user information
        */
       _asistantDef.setLoadAvailableExistUserFlag(true);
     }

     //set the action = selection from user
     _asistantDef.getDBUserInfo().setActionFlag(getSelectedInstOrDeinst());

     if (_asistantDef.getDBUserInfo().getActionFlag()==
         1) {
       DebugUtility.debug("ActionFlag = AssistantUtil.DEINSTALL");
       //deinstall action:
       _asistantDef.getDBUserInfo().setIsExistUser(true);
      

     } else {
       DebugUtility.debug("ActionFlag = AssistantUtil.INSTALL");
       //install action
       _asistantDef.getDBUserInfo().setIsExistUser(false);
     }


     // Same change test as above, for the second flag. Neither flag is ever set back to false in
     // this class.
     if (getSelectedInstOrDeinst()!=_previousSelection) {
       _asistantDef.setInitOwbReposFlag(true);
     }


     // Must run after both change tests. If it ran earlier, the current choice would always equal
     // the saved one and no flag would be raised.
     _previousSelection=getSelectedInstOrDeinst();


     setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
     DebugUtility.debug("[validateGrantOrRevokePage] ... complete ...");
   return true;
  }


 

}
