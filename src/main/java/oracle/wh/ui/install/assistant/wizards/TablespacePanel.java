/*
 * Wizard page where the user picks four tablespaces: default data, index, temporary and snapshot.
 * The lists are filled from names supplied by the assistant's validation engine. On entry, when
 * the wizard definition asks for a reset, initTablespaceValues loads the permanent and temporary
 * name vectors and the new-user defaults, and the four setTableSpaceItems methods fill the choices
 * with each default moved to the front. Every entry and exit copies the current selections into
 * the shared DBUserInfo, and onExit then asks the validation engine to check them, turning a
 * failure report into an alert that can keep the user on the page. The data, index and snapshot
 * lists all reorder one shared permanent vector, so the order of those calls matters.
 */
package oracle.wh.ui.install.assistant.wizards;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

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

public class TablespacePanel extends OWBWizardPanel {

	private int _rtType;

	private WbChoice _tableSpaceListDefault = new WbChoice();
	private WbChoice _tableSpaceListTemp = new WbChoice();
	private WbChoice _tableSpaceListIndex = new WbChoice();
	private WbChoice _tableSpaceListSS = new WbChoice();

	/**
	 * Candidate names for the data, index and snapshot lists; one vector shared by all three and
	 * reordered in place by each of their setters.
	 */
	private Vector _tablespace_names_permanent;
	/**
	 * Candidate names for the temporary list only, so reordering it never disturbs the other three
	 * lists.
	 */
	private Vector _tablespace_names_temporary;
	/**
	 * Defaults taken from the validation engine's new-user tablespace names; _def_tbsp_perm seeds
	 * both the data and the snapshot lists.
	 */
	private String _def_tbsp_perm;
	private String _def_tbsp_indx;
	private String _def_tbsp_temp;
	/**
	 * Report fetched after a failed validation in onExit and read by displayErrorAlert, so it must
	 * be set before that call.
	 */
	private ValidationReport _report;
	private AssistantWizardDefinition _asistantDef;

	public TablespacePanel(OWBWizardDefinition def, 
		HelpTopicDataItem helpTopicKey) {
		super(def, "tablespace_title", "tablespace_title", helpTopicKey, 9);

		_asistantDef = (AssistantWizardDefinition)def;

		// Layout errors are printed rather than thrown, so construction of the panel completes
		// even if jbInit fails part way.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a two-column grid with translated labels in column 0 and the matching choices in
	 * column 2, on rows 2, 4, 6 and 8, each two rows tall. One GridBagConstraints object is reused
	 * throughout, so every field not reset (gridx, gridwidth, weights, insets) carries over to the
	 * next component; reorder these blocks with care.
	 */
	private void jbInit() {
		GridBagLayout panelLayout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(panelLayout);

		WhMultiLineLabel modelCreatedLabel = 
			new WhMultiLineLabel(AssistantUtil.translate("tablespace_desc"));
		gbc.gridx = 0;
		gbc.gridy = 0;
		// A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the description spans the whole
		// first row.
		gbc.gridwidth = 0;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 2.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 10, 5, 10);
		panelLayout.setConstraints(modelCreatedLabel, gbc);
		add(modelCreatedLabel);

		// TABLESPACE
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.gridheight = 2;
		gbc.weightx = 0.0;
		gbc.weighty = 2.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 10, 5, 5);
		WhLabel TableSpaceLebelDefault = 
			new WhLabel(AssistantUtil.translate("deftablespacedata"));
		gbc.gridy = 2;
		panelLayout.setConstraints(TableSpaceLebelDefault, gbc);
		add(TableSpaceLebelDefault);

		WhLabel TableSpaceLebelIndex = 
			new WhLabel(AssistantUtil.translate("deftablespaceindex"));
		gbc.gridy = 4;
		panelLayout.setConstraints(TableSpaceLebelIndex, gbc);
		add(TableSpaceLebelIndex);

		WhLabel TableSpaceLebelTemp = 
			new WhLabel(AssistantUtil.translate("temptablespacemsg"));
		gbc.gridx = 0;
		gbc.gridy = 6;
		panelLayout.setConstraints(TableSpaceLebelTemp, gbc);
		add(TableSpaceLebelTemp);

		WhLabel TableSpaceLabelSS = 
			new WhLabel(AssistantUtil.translate("snapshottablespacemsg"));
		gbc.gridy = 8;
		panelLayout.setConstraints(TableSpaceLabelSS, gbc);
		add(TableSpaceLabelSS);

		// Empty label at row 10 pads the grid between the last choice and the closing hint.
		WhLabel filler = new WhLabel();
		gbc.gridx = 0;
		gbc.gridy = 10;
		panelLayout.setConstraints(filler, gbc);
		add(filler);

		WhLabel clickNextLabel = 
			new WhLabel(AssistantUtil.translate("clicknext"));
		gbc.gridy = 13;
		// The large top inset and the LAST_LINE_START anchor push the hint toward the lower left
		// of its cell.
		gbc.insets = new Insets(70, 10, 0, 10);
		gbc.anchor = GridBagConstraints.LAST_LINE_START;
		panelLayout.setConstraints(clickNextLabel, gbc);
		add(clickNextLabel);

		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.gridheight = 2;
		gbc.weightx = 2.0;
		gbc.weighty = 2.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 10, 5, 10);
		panelLayout.setConstraints(_tableSpaceListDefault, gbc);
		add(_tableSpaceListDefault);
		TableSpaceLebelDefault.setLabelFor(_tableSpaceListDefault);

		gbc.gridy = 4;
		panelLayout.setConstraints(_tableSpaceListIndex, gbc);
		add(_tableSpaceListIndex);
		TableSpaceLebelIndex.setLabelFor(_tableSpaceListIndex);

		gbc.gridy = 6;
		panelLayout.setConstraints(_tableSpaceListTemp, gbc);
		add(_tableSpaceListTemp);
		TableSpaceLebelTemp.setLabelFor(_tableSpaceListTemp);

		gbc.gridy = 8;
		// Only the snapshot choice gets an explicit accessible name, in addition to the label link
		// set below.
		_tableSpaceListSS.getAccessibleContext()
						 .setAccessibleName(AssistantUtil.translate("deftablespacesschoice"));
		panelLayout.setConstraints(_tableSpaceListSS, gbc);
		add(_tableSpaceListSS);
		TableSpaceLabelSS.setLabelFor(_tableSpaceListSS);
	}

	public Component getDefaultComponent() {
		return _tableSpaceListDefault;
	}

	/**
	 * Moves tbname to the front of the shared permanent vector, then empties the data choice and
	 * refills it in vector order. Example: with [A, B, C] and tbname C, indexOf gives 2, insertion
	 * makes [C, A, B, C], and removing index 3 leaves [C, A, B]. A name already first, or one that
	 * is absent (indexOf -1, contains false), leaves the order unchanged; with duplicates only the
	 * first copy moves.
	 */
	public void setTableSpaceItemsDefault(String tbname) {
		Vector itemList = _tablespace_names_permanent;
		int index = itemList.indexOf(tbname);

		if (index != 0) {
			if (itemList.contains(tbname)) {
				itemList.insertElementAt(tbname, 0);
				// The insertion shifted the old entry one place to the right, hence index + 1.
				itemList.removeElementAt(index + 1);
			}
		}

		int count = _tableSpaceListDefault.getItemCount();

		if (count > 0) {
			// Items are removed from the end backwards, so each removal leaves the lower indexes
			// valid.
			for (int i = count - 1; i >= 0; i--) {
				_tableSpaceListDefault.removeItemAt(i);
			}
		}

		for (int j = 0; j < itemList.size(); j++) {
			_tableSpaceListDefault.addItem((String)itemList.elementAt(j));
		}
	}

	public String getSelectedTableSpaceDefault() {
		return (String)_tableSpaceListDefault.getSelectedItem();
	}

	// Index
	public void setTableSpaceItemsIndex(String tbname) {
		Vector itemList = _tablespace_names_permanent;
		int index = itemList.indexOf(tbname);

		if (index != 0) {
			if (itemList.contains(tbname)) {
				itemList.insertElementAt(tbname, 0);
				itemList.removeElementAt(index + 1);
			}
		}

		int count = _tableSpaceListIndex.getItemCount();

		if (count > 0) {
			for (int i = count - 1; i >= 0; i--) {
				_tableSpaceListIndex.removeItemAt(i);
			}
		}

		for (int j = 0; j < itemList.size(); j++) {
			_tableSpaceListIndex.addItem((String)itemList.elementAt(j));
		}
	}

	public String getSelectedTableSpaceIndex() {
		return (String)_tableSpaceListIndex.getSelectedItem();
	}

	// Temporary
	public void setTableSpaceItemsTemp(String tbname) {
		Vector itemList = _tablespace_names_temporary;
		int index = itemList.indexOf(tbname);

		if (index != 0) {
			if (itemList.contains(tbname)) {
				itemList.insertElementAt(tbname, 0);
				itemList.removeElementAt(index + 1);
			}
		}

		int count = _tableSpaceListTemp.getItemCount();

		if (count > 0) {
			for (int i = count - 1; i >= 0; i--) {
				_tableSpaceListTemp.removeItemAt(i);
			}
		}

		for (int i = 0; i < itemList.size(); i++) {
			_tableSpaceListTemp.addItem((String)itemList.elementAt(i));
		}
	}

	public String getSelectedTableSpaceTemp() {
		return (String)_tableSpaceListTemp.getSelectedItem();
	}

	// Snapshot
	public void setTableSpaceItemsSS(String tbname) {
		Vector itemList = _tablespace_names_permanent;
		int index = itemList.indexOf(tbname);

		if (index != 0) {
			if (itemList.contains(tbname)) {
				itemList.insertElementAt(tbname, 0);
				itemList.removeElementAt(index + 1);
			}
		}

		int count = _tableSpaceListSS.getItemCount();

		if (count > 0) {
			for (int i = count - 1; i >= 0; i--) {
				_tableSpaceListSS.removeItemAt(i);
			}
		}

		for (int j = 0; j < itemList.size(); j++) {
			_tableSpaceListSS.addItem((String)itemList.elementAt(j));
		}
	}

	public String getSelectedTableSpaceSS() {
		return (String)_tableSpaceListSS.getSelectedItem();
	}

	/**
	 * Reloads both name vectors and the defaults from the validation engine; onEnter runs it only
	 * when a reset is requested, so these fields stay null until the first reset.
	 */
	private void initTablespaceValues() {
		_tablespace_names_permanent = _asistantDef.getValidationEngine()
												  .getTableSpaceNames_permanent();
		_tablespace_names_temporary = _asistantDef.getValidationEngine()
												  .getTableSpaceNames_temporary();

		String dbVersion = 
			_asistantDef.getDBUserInfo().getDatabaseVersion();

		// On 8.x databases permanent tablespaces are offered for temporary use too
		if (dbVersion.startsWith("8")) {
			// Permanent names are appended after the temporary ones, so the temporary entries stay
			// at the front of the list.
			for (int i = 0; i < _tablespace_names_permanent.size(); i++) {
				_tablespace_names_temporary.add((String)_tablespace_names_permanent.elementAt(i));
			}
		}

		String[] tbs = _asistantDef.getValidationEngine()
								   .getDefaultTablespaceNamesForNewUser();
		// Entries 0, 1 and 3 of the returned array become the data, index and temporary defaults,
		// so the array must hold at least four entries.
		_def_tbsp_perm = tbs[0];
		_def_tbsp_indx = tbs[1];

		_def_tbsp_temp = tbs[3];
	}

	/**
	 * Rebuilds the lists only when the definition flags a reset, then clears the flag so that
	 * returning to the page keeps the user's picks. Either way the current selections are copied
	 * into DBUserInfo, so later pages see values even if the user never touches the lists, and
	 * Finish is enabled.
	 */
	public void onEnter() throws CMPException {
		if (_asistantDef.needResetTablespacePanel()) {
			initTablespaceValues();

			// Order matters here: the index setter moves its default ahead of the data default in
			// the shared vector, and the snapshot setter then moves the data default back to the
			// front.
			setTableSpaceItemsDefault(_def_tbsp_perm);
			setTableSpaceItemsIndex(_def_tbsp_indx);
			setTableSpaceItemsSS(_def_tbsp_perm);
			setTableSpaceItemsTemp(_def_tbsp_temp);

			_asistantDef.setTablespaceFlag(false);
		}

		_asistantDef.getDBUserInfo()
					.setTablespaces(getSelectedTableSpaceDefault(), 
			getSelectedTableSpaceIndex(), getSelectedTableSpaceTemp(), 
			getSelectedTableSpaceSS());

		_asistantDef.enableFinishButton(true);

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Returns false to keep the user on this page and true to let the wizard move on.
	 */
	public boolean onExit() throws CMPException {
		DebugUtility.debug("[validateTableSpacePage] ... I am in TableSpacePage ... ");

		// Selections are copied again so validation checks what is shown now, not what was stored
		// on entry.
		_asistantDef.getDBUserInfo()
					.setTablespaces(getSelectedTableSpaceDefault(), 
			getSelectedTableSpaceIndex(), getSelectedTableSpaceTemp(), 
			getSelectedTableSpaceSS());

		try {
			_asistantDef.getValidationEngine()
						.validateTableSpace(_asistantDef.getDBUserInfo());
		} catch (Exception e) {
			// Validation signals a problem by throwing, and the details are read from the engine's
			// report; if the report's status is true, the page proceeds despite the exception.
			_report = _asistantDef.getValidationEngine().getReport();

			if (!_report.getResultStatus()) {
				// Without the confirm option this is a hard error; with it, the user is asked
				// whether to continue.
				if (!_report.ifConfirmNo()) {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					displayErrorAlert();

					return false;
				} else {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

					WhAlert errorAlert = 
						new WhAlert(WindowUtils.parentFrame(this), 
							_report.getResultDesc(), 
							1, 
							24);

					// A result of 16 keeps the page; any other result falls through and the page
					// is left.
					switch (errorAlert.runAlert(_report.getResultTitle())) {
					case 16:
						return false;
					default:
						break;
					}
				}
			}
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		DebugUtility.debug("[validateTableSpacePage] ... complete ... ");

		return true;
	}

	/**
	 * Relies on _report having been set by onExit before this is called.
	 */
	private void displayErrorAlert() {
		WhAlert errorAlert = 
			new WhAlert(WindowUtils.parentFrame(this), 
				_report.getResultDesc(), 0, 
				8);
		errorAlert.runAlert(_report.getResultTitle());
	}
}
