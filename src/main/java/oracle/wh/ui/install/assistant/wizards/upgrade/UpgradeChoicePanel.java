/*
 * The upgrade assistant's hub: a button per action with what has been done. Move runs the move
 * wizard (the source repository's login, then Finish moves its audit data), Upgrade opens the
 * list of the locations registered in the repository, Generate and Associate run their actions at
 * once. onEnter shows again which actions are done.
 */
package oracle.wh.ui.install.assistant.wizards.upgrade;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.ui.common.CommonUtils;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.WhButton;
import oracle.wh.ui.jcommon.WhLabel;
import oracle.wh.ui.jcommon.WhMultiLineLabel;
import oracle.wh.ui.owbcommon.IdeUtils;
import oracle.wh.ui.owbcommon.OWBWizard;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;
import oracle.wh.ui.owbcommon.OWBWizardPanel;

/**
 * The panel is the single listener for all four buttons, and actionPerformed tells them apart by
 * event source.
 */
public class UpgradeChoicePanel extends OWBWizardPanel implements ActionListener {

  /**
   * The done flags and the wizard mode live in this definition, not in the panel, so they survive
   * the panel being left and entered again.
   */
  private UpgradeAssistantWizardDefinition _asistantDef;
  private WhButton _moveButton = new WhButton(AssistantUtil.translate("migrate_button_move"));
  private WhButton _upgradeButton = new WhButton(AssistantUtil.translate("migrate_button_upgrade"));
  private WhButton _generateButton = new WhButton(AssistantUtil.translate("migrate_button_generate"));
  private WhButton _associateButton = new WhButton(AssistantUtil.translate("migrate_button_assoc"));
  /**
   * The labels are index-aligned with the buttons array in jbInit and the done array in onEnter: 0
   * move, 1 upgrade, 2 generate, 3 associate; reordering one of them without the others puts the
   * done text beside the wrong button.
   */
  private WhLabel[] _doneLabels = {new WhLabel(), new WhLabel(), new WhLabel(), new WhLabel()};

  public UpgradeChoicePanel(OWBWizardDefinition def, HelpTopicDataItem helpTopicKey) {
    super(def, "upgrade_choice_title", "upgrade_choice_desc", helpTopicKey, 9);
    // The cast throws ClassCastException when the panel is built with any other kind of
    // definition.
    _asistantDef = (UpgradeAssistantWizardDefinition) def;
    jbInit();
  }

  /**
   * One GridBagConstraints is reused for every row, so each field a row needs must be set again
   * before each add.
   */
  private void jbInit() {
    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridwidth = 2;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5, 10, 15, 10);
    add(new WhMultiLineLabel(AssistantUtil.translate("upgrade_choice_desc")), gbc);

    WhButton[] buttons = {_moveButton, _upgradeButton, _generateButton, _associateButton};
    for (int i = 0; i < buttons.length; i++) {
      buttons[i].addActionListener(this);
      // Row 0 holds the description, so button i goes on row i + 1, giving rows 1 to 4.
      gbc.gridy = i + 1;
      gbc.gridx = 0;
      // Resets the two-column span left over from the description row.
      gbc.gridwidth = 1;
      gbc.weightx = 0.0;
      gbc.insets = new Insets(3, 10, 3, 10);
      add(buttons[i], gbc);
      gbc.gridx = 1;
      gbc.weightx = 1.0;
      add(_doneLabels[i], gbc);
    }
    // A filler in row 5 with weighty 1.0 takes the spare height, which keeps the rows at the top
    // of the panel.
    gbc.gridy = buttons.length + 1;
    gbc.weighty = 1.0;
    add(new WhLabel(), gbc);
  }

  public void onEnter() throws CMPException {
    // The labels are rebuilt from the definition's flags every time, so work done in another
    // dialog shows up here once onEnter runs.
    boolean[] done = {_asistantDef.isMoveDone(), _asistantDef.isUpgradeDone(),
                      _asistantDef.isGenerateDone(), _asistantDef.isAssociateDone()};
    for (int i = 0; i < done.length; i++) {
      _doneLabels[i].setText(done[i] ? AssistantUtil.translate("upgrade_action_done") : "");
    }
  }

  public void actionPerformed(ActionEvent e) {
    try {
      if (e.getSource() == _moveButton) {
        _asistantDef.setWizardMode(UpgradeAssistantWizardDefinition.WIZARD_MOVE);
        OWBWizard wizard = IdeUtils.showWizard(_asistantDef, null, null, null);
        // Move counts as done only when the wizard came back, was not cancelled and the definition
        // reports success.
        if (wizard != null && !wizard.isCancelled() && _asistantDef.isOperationSuccessful()) {
          _asistantDef.setMoveDone(true);
        }
      } else if (e.getSource() == _upgradeButton) {
        // Shows itself; each location upgraded from it marks the upgrade done.
        new UpgradeRuntimeReposStoresPanel(_asistantDef, HelpTopicDataItem.MA_UPGRADE);
      } else if (e.getSource() == _generateButton) {
        _asistantDef.setWizardMode(UpgradeAssistantWizardDefinition.WIZARD_GENERATE);
        _asistantDef.doGenerateAction();
        // The OR keeps an action done after a later failed run: a success followed by a failure
        // gives true || false = true.
        _asistantDef.setGenerateDone(_asistantDef.isGenerateDone() || _asistantDef.isOperationSuccessful());
        // The mode goes back to the assistant's own mode after the action.
        _asistantDef.setWizardMode(UpgradeAssistantWizardDefinition.WIZARD_UPGRADE_ASSIST);
      } else if (e.getSource() == _associateButton) {
        _asistantDef.setWizardMode(UpgradeAssistantWizardDefinition.WIZARD_ASSOCIATE);
        _asistantDef.doAssociateAction();
        _asistantDef.setAssociateDone(_asistantDef.isAssociateDone() || _asistantDef.isOperationSuccessful());
        _asistantDef.setWizardMode(UpgradeAssistantWizardDefinition.WIZARD_UPGRADE_ASSIST);
      }
      // The done labels are refreshed after whichever button was handled.
      onEnter();
    } catch (Exception ex) {
      // On an exception the alert is shown and onEnter is skipped, so the labels keep their
      // previous state.
      CommonUtils.error(this, ex);
    }
  }
}
