/*
 * Connection page of the upgrade assistant: the login of a runtime repository's owner and the
 * database it is in. TARGET_REPOS is the repository the assistant works on (the control center);
 * its login goes into the shared DBUserInfo and becomes the wizard's runtime repository.
 * SOURCE_REPOS is the repository whose audit data is moved; its login goes into the orig fields.
 * Next logs in and checks that the schema holds a runtime repository.
 */
package oracle.wh.ui.install.assistant.wizards.upgrade;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.DBUserInfo;
import oracle.wh.service.impl.runtime.store.runtimeRepos;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.jcommon.WhLabel;
import oracle.wh.ui.jcommon.WhMultiLineLabel;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;
import oracle.wh.ui.owbcommon.OWBWizardPanel;

public class UpgradeServerInfoPanel extends OWBWizardPanel {

  public static final int SOURCE_REPOS = 0;
  public static final int TARGET_REPOS = 1;

  private UpgradeAssistantWizardDefinition _asistantDef;
  private int _repos;

  private JTextField _userTextField = new JTextField();
  private JPasswordField _passwordTextField = new JPasswordField();
  private JTextField _hostTextField = new JTextField();
  private JTextField _portTextField = new JTextField();
  private JTextField _serviceTextField = new JTextField();

  public UpgradeServerInfoPanel(OWBWizardDefinition def, HelpTopicDataItem helpTopicKey, int repos) {
    super(def, repos == SOURCE_REPOS ? "upgrade_source_title" : "upgrade_target_title",
          repos == SOURCE_REPOS ? "upgrade_source_desc" : "upgrade_target_desc", helpTopicKey, 9);
    _asistantDef = (UpgradeAssistantWizardDefinition) def;
    _repos = repos;
    jbInit();
  }

  private void jbInit() {
    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 2;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5, 10, 15, 10);
    add(new WhMultiLineLabel(AssistantUtil.translate(
        _repos == SOURCE_REPOS ? "upgrade_source_desc" : "upgrade_target_desc")), gbc);

    String[] labels = {"repositoryUserName", "repositoryUserPassword", "hostname", "portnum", "oraServiceName"};
    JTextField[] fields = {_userTextField, _passwordTextField, _hostTextField, _portTextField, _serviceTextField};
    for (int i = 0; i < fields.length; i++) {
      WhLabel label = new WhLabel(AssistantUtil.translate(labels[i]));
      label.setLabelFor(fields[i]);
      gbc.gridy = i + 1;
      gbc.gridx = 0;
      gbc.gridwidth = 1;
      gbc.weightx = 0.0;
      gbc.insets = new Insets(3, 10, 3, 5);
      add(label, gbc);
      gbc.gridx = 1;
      gbc.weightx = 1.0;
      add(fields[i], gbc);
      setMandatory(fields[i]);
    }
    // Keeps the fields at the top of the page.
    gbc.gridy = fields.length + 1;
    gbc.weighty = 1.0;
    add(new WhLabel(), gbc);
  }

  public Component getDefaultComponent() {
    return _userTextField;
  }

  /**
   * Fills the empty fields from the shared DBUserInfo: the login given before or, for the source,
   * the target's database.
   */
  public void onEnter() throws CMPException {
    DBUserInfo info = _asistantDef.getDBUserInfo();
    if (_repos == SOURCE_REPOS) {
      fill(_userTextField, info.getOrigUser());
      fill(_passwordTextField, info.getOrigPassword());
      fill(_hostTextField, info.getOrigHost());
      fill(_portTextField, info.getOrigPort());
      fill(_serviceTextField, info.getOrigServiceName());
    } else {
      fill(_userTextField, info.getUser());
      fill(_passwordTextField, info.getPassword());
    }
    fill(_hostTextField, info.getHost());
    fill(_portTextField, info.getPort());
    fill(_serviceTextField, info.getServiceName());
  }

  private static void fill(JTextField field, String value) {
    if (field.getText().length() == 0 && value != null) {
      field.setText(value);
    }
  }

  public boolean onExit() throws CMPException {
    String user = _userTextField.getText().trim().toUpperCase();
    String password = new String(_passwordTextField.getPassword());
    String host = _hostTextField.getText().trim();
    String port = _portTextField.getText().trim();
    String service = _serviceTextField.getText().trim();

    DBUserInfo server = new DBUserInfo();
    server.setDatabaseInfo(host, port, service);
    try {
      _asistantDef.getValidationEngine().validateServerInfo(server);
    } catch (CMPException e) {
      return error(_asistantDef.getValidationEngine().getReport().getResultDesc());
    }

    runtimeRepos repos = new runtimeRepos(null, host, port, service, user, password);
    if (!repos.init(false)) {
      return error(repos.getMessage());
    }

    DBUserInfo info = _asistantDef.getDBUserInfo();
    if (_repos == SOURCE_REPOS) {
      info.setOrigUser(user);
      info.setOrigPassword(password);
      info.setOrigHost(host);
      info.setOrigPort(port);
      info.setOrigServiceName(service);
    } else {
      info.setUserInfo(user, password, password);
      info.setDatabaseInfo(host, port, service);
      _asistantDef.setRuntimeRepos(repos);
      // The list of locations is read again when it is next shown.
      _asistantDef.setInitNewMLSFlag(true);
    }
    return true;
  }

  private boolean error(String message) {
    new WhAlert(WindowUtils.parentFrame(this), message, 0, WhAlert.OK).runAlert(AssistantUtil.translate("error_title"));
    return false;
  }
}
