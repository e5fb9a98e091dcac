/*
 * Offers a basic or an advanced install, read as 0 or 1, and on leaving the page hands that value
 * to the wizard definition through setInstallType. jbInit builds the layout once in the
 * constructor, and the two setSelectedInstallType methods let callers preselect a choice. onEnter
 * disables the finish button and resets the cursor. onExit performs no check, so leaving the page
 * always succeeds.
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
 * InstallTypePanel provides GUI to collect installation type for RT installation
 *
 */
public class InstallTypePanel extends OWBWizardPanel {


  private ButtonGroup           group;
  private WhRadioButton         basicChoice;
  private WhRadioButton         advancedChoice;
  private int pRtType=-1;
  private ValidationReport      _report;
  private AssistantWizardDefinition  _asistantDef;


  public InstallTypePanel(OWBWizardDefinition def, HelpTopicDataItem helpTopicKey) {
    super(def, "install_type_title", "install_type_title",
          helpTopicKey, 9);
    // The cast throws ClassCastException unless the definition is an AssistantWizardDefinition.
    _asistantDef = (AssistantWizardDefinition) def;
    try {
      jbInit();
    } catch (Exception e) {
      // Layout errors are only printed, so the panel may be shown with components missing.
      e.printStackTrace();
    }
  }

  private void jbInit() {
    group           = new ButtonGroup();

    basicChoice      = new WhRadioButton(AssistantUtil.translate("install_type_action1"), true);
    advancedChoice      = new WhRadioButton(AssistantUtil.translate("install_type_action2"), false);
    group.add(basicChoice);
    group.add(advancedChoice);
    // One constraints object is reused, so any field not reassigned keeps the previous component's
    // value.
    GridBagConstraints gbc    = new GridBagConstraints();
    GridBagLayout      panelLayout  = new GridBagLayout();
    setLayout(panelLayout);

    WhMultiLineLabel   nameLabel_instchoice =
      new WhMultiLineLabel(AssistantUtil.translate("rt_choice"));
    WhMultiLineLabel   nameLabel_basic =
      new WhMultiLineLabel(AssistantUtil.translate("install_type_action1_desc"));
    WhMultiLineLabel   nameLabel_advanced =
      new WhMultiLineLabel(AssistantUtil.translate("install_type_action2_desc"));
    new WhMultiLineLabel(AssistantUtil.translate("option_content_rac"));

    //layout the heading label
    gbc.insets    = new Insets(5, 10, 5, 10);
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx   = 1;
    gbc.weighty   = 1;
    gbc.fill      = GridBagConstraints.BOTH;
    panelLayout.setConstraints(nameLabel_instchoice, gbc);
    add(nameLabel_instchoice);

    //layout the "click next" label
    WhLabel label6 = new WhLabel(AssistantUtil.translate("clicknext"));
    gbc.gridx  = 0;
    gbc.gridy  = 16;
    gbc.gridwidth = 1;
    gbc.gridheight = 2;
    gbc.weightx   = 1;
    gbc.weighty   = 2;
    // These insets are never reassigned afterwards, so every component laid out after this label,
    // the filler included, uses them.
    gbc.insets    = new Insets(5, 10, 0, 10);
    gbc.anchor    = GridBagConstraints.LAST_LINE_START;
    gbc.fill      = GridBagConstraints.NONE;

    panelLayout.setConstraints(label6, gbc);
    add(label6);

    gbc.gridx  = 0;
    // Rows 3 and 4 hold the basic button and its description, and rows 7 and 8 the advanced pair.
    // Empty rows in between take no height, so only their order counts.
    gbc.gridy  = 3;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx   = 1;
    gbc.weighty   = 1;
    gbc.anchor    = GridBagConstraints.WEST;
    gbc.fill      = GridBagConstraints.NONE;

    panelLayout.setConstraints(basicChoice, gbc);
    add(basicChoice);
    

    gbc.gridx  = 0;
    gbc.gridy  = 4;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx   = 1;
    gbc.weighty   = 1;
    // Anchor WEST carries over from the button, but with fill BOTH the label fills its cell
    // regardless.
    gbc.fill      = GridBagConstraints.BOTH;
    panelLayout.setConstraints(nameLabel_basic, gbc);
    add(nameLabel_basic);

    gbc.gridx  = 0;
    gbc.gridy  = 7;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx   = 1;
    gbc.weighty   = 1;
    gbc.anchor    = GridBagConstraints.WEST;
    gbc.fill      = GridBagConstraints.NONE;

    panelLayout.setConstraints(advancedChoice, gbc);
    add(advancedChoice);
    

    gbc.gridx  = 0;
    gbc.gridy  = 8;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx   = 1;
    gbc.weighty   = 1;
    gbc.fill      = GridBagConstraints.BOTH;
    panelLayout.setConstraints(nameLabel_advanced, gbc);
    add(nameLabel_advanced);



    //add bottom filler
    WhLabel filler = new WhLabel("");
    gbc.gridx  = 0;
    gbc.gridy  = 15;
    gbc.gridwidth  = 10;
    gbc.gridheight = 10;
    gbc.weightx   = 1;
    // Weight 10 is the largest vertical weight on the page, against 1 or 2 for every other
    // component.
    gbc.weighty   = 10;
    gbc.fill      = GridBagConstraints.VERTICAL;
    gbc.anchor    = GridBagConstraints.WEST;
    panelLayout.setConstraints(filler, gbc);
    add(filler);

  }

  public Component getDefaultComponent() {
    return basicChoice;
  }

  //0 = basic install, 1 = advanced install
  public int getSelectedInstallType() {
    if (basicChoice.isSelected()){
      return 0;
    }
    // Any state other than basic being selected, including no selection, counts as advanced.
    return 1;
  }

  /**
   * Selects whatever button is passed. For one of this panel's buttons, the group then clears the
   * other. A null argument throws NullPointerException.
   */
  public void setSelectedInstallType(WhRadioButton box) {
     box.setSelected(true);
  }

  public void setSelectedInstallType(int rtchoice_flag) {

    // Only 0 selects basic. Any other value, for example 1 or -1, selects advanced.
    if (rtchoice_flag == 0 ) {
      basicChoice.setSelected(true);
    } else  {
      advancedChoice.setSelected(true);
    }
    
  }


  public void onEnter() throws CMPException {
    _asistantDef.enableFinishButton(false);
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  public boolean onExit() throws CMPException {
    DebugUtility.debug("[InstallTypePanel].. I am in InstallTypePage ..");
    //store the install type selected in the UI


   _asistantDef.setInstallType(getSelectedInstallType());


    return true;
  }

}
