/*
 * Final upgrade wizard page that shows, as titled nodes of label/value pairs, what the wizard is
 * acting on. onEnter rebuilds the nodes from the DBUserInfo held by the wizard definition: the
 * current connection, the original runtime repository connection, the actions string and, after an
 * upgrade, a count of valid locations. onExit runs an extra user check in one case and may keep
 * the user on the page on error.
 */
package oracle.wh.ui.install.assistant.wizards.upgrade;

import java.awt.BorderLayout;
import java.awt.Cursor;

import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.DBUserInfo;
import oracle.wh.service.impl.assistant.ValidationEngine;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.jcommon.deprecated.WizardSummaryPanel;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;
import oracle.wh.ui.owbcommon.OWBWizardPanel;

public class UpgradeModelSummaryPanel extends OWBWizardPanel {

	/**
	 * Holds the summary nodes; the wizard reaches it through getSummaryPanel.
	 */
	private WizardSummaryPanel _finishContent;
	private UpgradeAssistantWizardDefinition _asistantDef;
	private ValidationReport _report;
	/**
	 * Captured in onEnter and read again in onExit, so onExit relies on onEnter having run first.
	 */
	private DBUserInfo _userInfo;

	public UpgradeModelSummaryPanel(OWBWizardDefinition def, 
		HelpTopicDataItem helpTopicKey) {
		super(def, "summaryTitle", "summaryTitle", helpTopicKey, 9);

		_asistantDef = (UpgradeAssistantWizardDefinition)def;

		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() {
		setLayout(new BorderLayout());

		_finishContent = 
				new WizardSummaryPanel();
		add(_finishContent, "Center");
	}

	public WizardSummaryPanel getSummaryPanel() {
		return _finishContent;
	}

	public void onEnter() throws CMPException {
		String defReposOwner = "";
		boolean isSimpliedVersion = false;

		_userInfo = _asistantDef.getDBUserInfo();
		// Finish is enabled every time the page is entered.
		_asistantDef.enableFinishButton(true);

		if ((_asistantDef.getInstallType() == 0)) {
			// standard
			isSimpliedVersion = true;

			if (_asistantDef.doesCreatDefRepository()) {
				defReposOwner = _asistantDef.getDefReposUserInfo()
								   .getUser();
			}
		}

		// All nodes are cleared first, so the page shows only the nodes built in this pass.
		_finishContent.clearNodes();

		// control center node
		String nodeName = 
			AssistantUtil.translate("summary_control_center");
		// Each inner pair is a translated label and its value, here taken from the current
		// connection details.
		String[][] propertyNames1 = {
				{
					AssistantUtil.translate("username_sum"), 
					_userInfo.getUser()
				},
				{
					AssistantUtil.translate("hostname_sum"), 
					_userInfo.getHost()
				},
				{
					AssistantUtil.translate("portnum_sum"), 
					_userInfo.getPort()
				},
				{
					AssistantUtil.translate("oraServiceName_sum"), 
					_userInfo.getServiceName()
				}
			};
		_finishContent.addOrReplaceNode(nodeName, propertyNames1);

		// runtime repository node
		nodeName = 
			AssistantUtil.translate("summary_runtime_repos");
		// Same labels, filled from the original connection values held in DBUserInfo.
		String[][] propertyNames2 = {
				{
					AssistantUtil.translate("username_sum"), 
					_userInfo.getOrigUser()
				},
				{
					AssistantUtil.translate("hostname_sum"), 
					_userInfo.getOrigHost()
				},
				{
					AssistantUtil.translate("portnum_sum"), 
					_userInfo.getOrigPort()
				},
				{
					AssistantUtil.translate("oraServiceName_sum"), 
					_userInfo.getOrigServiceName()
				}
			};
		_finishContent.addOrReplaceNode(nodeName, propertyNames2);

		String actionsDone = _asistantDef.getActionsDoneString();
		String[][] actionPropertyNames = {
				{
					AssistantUtil.translate("action_sum"), 
					actionsDone
				}
			};
		_finishContent.addOrReplaceNode(
			AssistantUtil.translate("operation_action_sum"), 
			actionPropertyNames);

		// The location node appears only after the upgrade has run and when a runtime repository
		// exists, so the count calls below never run on a null repository.
		if (_asistantDef.isUpgradeDone()
				&& (_asistantDef.getRuntimeRepos() != null)) {
			nodeName = 
				AssistantUtil.translate("summary_location_status");

			// Count the valid stores
			String statusMsg = null;
			// params[0] is the valid store count and params[1] the total; for example, three valid
			// stores out of five give 3 and 5.
			String[] params = new String[2];
			params[0] = new String(
					"" + _asistantDef.getRuntimeRepos().getValidStoresCount());
			params[1] = new String(
					"" + _asistantDef.getRuntimeRepos().getStoresCount());
			statusMsg = 
					AssistantUtil.translate("summary_location_known", params);

			String[][] statusPropertyNames = {
					{
						statusMsg, ""
					}
				};
			_finishContent.addOrReplaceNode(nodeName, statusPropertyNames);
		}

		// The grid is resized once, after all nodes are in place.
		_finishContent.resizeGrid();
	}


	/**
	 * Runs checkMoreForUser only when both the action flag and the user type in DBUserInfo are 0;
	 * any other combination leaves the page at once.
	 */
	public boolean onExit() throws CMPException {

		if ((_asistantDef instanceof UpgradeAssistantWizardDefinition)) {
			if ((_userInfo.getActionFlag() == 0)
					&& (_userInfo.getUserType() == 0)) {
				ValidationEngine vEngine = _asistantDef.getValidationEngine();

				try {
					vEngine.checkMoreForUser(_asistantDef.getDBUserInfo());

				} catch (Exception e) {
					// The check signals problems by throwing, and the report tells whether the
					// problem is an error or a notice.
					_report = vEngine.getReport();

					if (!_report.getResultStatus()) // errors
					{
						// A false status shows an alert and keeps the user on the page.
						setCursor(Cursor.getPredefinedCursor(
								Cursor.DEFAULT_CURSOR));

						WhAlert errorAlert = 
							new WhAlert(WindowUtils.parentFrame(this), 
								_report.getResultDesc(), 
								0, 
								8);
						errorAlert.runAlert(_report.getResultTitle());
						
						return false;
					} else if ((_report.getResultStatus())
							&& (_report.getResultType() == 2)) {
						// A passing status with result type 2 shows an alert with a different
						// style, and the page is still left afterwards.
						setCursor(Cursor.getPredefinedCursor(
								Cursor.DEFAULT_CURSOR));

						WhAlert errorAlert = 
								new WhAlert(WindowUtils.parentFrame(this), 
									_report.getResultDesc(), 
									1, 
									8);
							errorAlert.runAlert(_report.getResultTitle());
					}
				}
			}
		}

		return true;
	}
}
