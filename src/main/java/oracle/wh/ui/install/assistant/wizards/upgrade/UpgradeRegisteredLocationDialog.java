/*
 * Modal dialog for one registered location: it shows the location, takes the password of its
 * schema and tests the connection with UpgradeConnectionTestPanel. Upgrade, enabled once a test
 * found no error, sets the user type for the location's type and runs the definition's upgrade
 * action; a successful upgrade marks the upgrade done, checks the location again and closes the
 * dialog.
 */
package oracle.wh.ui.install.assistant.wizards.upgrade;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import oracle.bali.ewt.button.ButtonBar;
import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.DBUserInfo;
import oracle.wh.service.impl.runtime.store.runtimeRepos;
import oracle.wh.service.impl.runtime.store.runtimeStore;
import oracle.wh.ui.common.CommonUtils;
import oracle.wh.ui.jcommon.WhButton;
import oracle.wh.ui.jcommon.WhLabel;

/**
 * The dialog is modal, and its constructor shows it, so the constructor returns only after the
 * dialog has been disposed.
 */
public class UpgradeRegisteredLocationDialog extends JDialog implements ActionListener {

  private UpgradeAssistantWizardDefinition _asistantDef;
  private runtimeStore m_store;
  private runtimeRepos m_repos;
  private JPasswordField m_password = new JPasswordField();
  private WhButton m_upgradeBtn = new WhButton(AssistantUtil.translate("location_button_upgrade"));
  private WhButton m_closeBtn = new WhButton(AssistantUtil.translate("CancelButton"));

  public UpgradeRegisteredLocationDialog(UpgradeAssistantWizardDefinition def, Frame parent,
                                         runtimeStore store, runtimeRepos repos) {
    // With no parent given, the wizard's dialog frame becomes the owner.
    super(parent != null ? parent : def.getWizardDialogFrame(),
          AssistantUtil.translate("location_title", new Object[] {store.getName()}), true);
    _asistantDef = def;
    m_store = store;
    m_repos = repos;
    jbInit();
    // pack must come before centering so the window's size is known when it is centered.
    pack();
    WindowUtils.centerWindow(this, def.getWizardDialogFrame());
    // For a modal dialog this call blocks until dispose, which is why callers only construct the
    // dialog.
    setVisible(true);
  }

  private void jbInit() {
    JPanel details = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(3, 10, 3, 10);
    // A null registered version is shown as an empty string instead of the text "null".
    String version = m_store.getRegisteredVersion() == null ? "" : m_store.getRegisteredVersion();
    String[][] rows = {
        {"repos_store_col_name", m_store.getName()},
        {"repos_store_col_type", m_store.getType() + " " + version},
        {"repos_store_col_con", m_store.getConnectionDetails()}};
    for (int i = 0; i < rows.length; i++) {
      gbc.gridy = i;
      gbc.gridx = 0;
      gbc.weightx = 0.0;
      details.add(new WhLabel(AssistantUtil.translate(rows[i][0])), gbc);
      gbc.gridx = 1;
      gbc.weightx = 1.0;
      details.add(new WhLabel(rows[i][1]), gbc);
    }
    WhLabel passwordLabel = new WhLabel(AssistantUtil.translate("location_password"));
    passwordLabel.setLabelFor(m_password);
    gbc.gridy = rows.length;
    gbc.gridx = 0;
    gbc.weightx = 0.0;
    details.add(passwordLabel, gbc);
    gbc.gridx = 1;
    gbc.weightx = 1.0;
    details.add(m_password, gbc);
    gbc.gridy = rows.length + 1;
    gbc.gridx = 0;
    gbc.gridwidth = 2;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    // The test panel is handed this dialog, and setNErrors is the only place in the dialog that
    // enables Upgrade.
    details.add(new UpgradeConnectionTestPanel(_asistantDef, this), gbc);

    ButtonBar buttons = new ButtonBar();
    // Replaces the constructor's text with the same translation, using an ampersand in it, if
    // there is one, to set the mnemonic.
    CommonUtils.setMnemonicAndAccelerator(m_upgradeBtn, AssistantUtil.translate("location_button_upgrade"));
    m_upgradeBtn.addActionListener(this);
    // Upgrade starts disabled until a connection test reports zero errors.
    m_upgradeBtn.setEnabled(false);
    m_closeBtn.addActionListener(this);
    buttons.add(m_upgradeBtn);
    buttons.add(m_closeBtn);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(details, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
  }

  public runtimeStore getRuntimeStore() {
    return m_store;
  }

  public runtimeRepos getRuntimeRepos() {
    return m_repos;
  }

  public String getPassword() {
    return new String(m_password.getPassword());
  }

  /**
   * The number of errors the last connection test found; the location can be upgraded only
   * when there were none.
   */
  public void setNErrors(int nErrors) {
    // Any error count above zero disables Upgrade again, so a failed retest withdraws an earlier
    // success.
    m_upgradeBtn.setEnabled(nErrors == 0);
  }

  public void actionPerformed(ActionEvent e) {
    // Only the two buttons are registered, so any event that does not come from Close comes from
    // Upgrade.
    if (e.getSource() == m_closeBtn) {
      dispose();
      return;
    }
    DBUserInfo info = _asistantDef.getDBUserInfo();
    // The comparison calls equals on the constant, so a null store type does not fail here and
    // falls through to the last branch.
    if (runtimeStore.DATABASE_TYPE.equals(m_store.getType())) {
      info.setUserType(5);
    } else if (runtimeStore.WORKFLOW_TYPE.equals(m_store.getType())) {
      info.setUserType(6);
    } else {
      info.setUserType(7);
    }
    // The password comes from the field as it is now, not as it was when the test ran.
    info.setLocation(m_store.getName(), getPassword());
    try {
      // Returns when the progress dialog has closed.
      _asistantDef.doUpgradeAction();
    } catch (Exception ex) {
      // The dialog stays open after an error, so the user can change the password, test again and
      // retry.
      CommonUtils.error(this, ex);
      return;
    }
    // If the action did not succeed the dialog stays open and shows no message of its own.
    if (_asistantDef.isOperationSuccessful()) {
      _asistantDef.setUpgradeDone(true);
      // Checks the store again with the same password so that its status matches the new version;
      // the returned findings are not used here.
      m_store.validateViaRuntimeRepos(m_repos, getPassword());
      dispose();
    }
  }
}
