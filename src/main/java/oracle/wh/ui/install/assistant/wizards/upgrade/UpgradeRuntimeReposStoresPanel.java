/*
 * Shows a dialog that lists the stores of a runtime repository and lets the user open the location
 * upgrade dialog for one selected store. The constructor loads and sorts the language names first,
 * then builds the layout: a description label, a single-selection store table, and help, upgrade
 * and close buttons. It then calls init, which fills the table only when the wizard definition
 * asks for it. The upgrade button is enabled only while a row is selected. Pressing it sets wizard
 * mode 2 and opens UpgradeRegisteredLocationDialog for that row's runtimeStore, and close disposes
 * the dialog and sets mode 0.
 */
package oracle.wh.ui.install.assistant.wizards.upgrade;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import oracle.bali.ewt.button.ButtonBar;
import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.repos.sdk.DebugUtility;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.MLSDictionary;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.service.impl.runtime.store.runtimeRepos;
import oracle.wh.service.impl.runtime.store.runtimeStore;
import oracle.wh.ui.common.CommonUtils;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.DialogConstants;
import oracle.wh.ui.jcommon.WbChoice;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.jcommon.WhButton;
import oracle.wh.ui.jcommon.WhMultiLineLabel;
import oracle.wh.ui.owbcommon.IdeUtils;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;

/**
 * Dialog listing the stores of a runtime repository; the selected store can be
 * upgraded through the registered location dialog.
 */
public class UpgradeRuntimeReposStoresPanel
        extends JDialog
        implements ActionListener, WindowListener, KeyListener, ListSelectionListener {

    /**
     * Singleton fetched in initLangs; its language names are the only source for _allLanguages.
     */
    private MLSDictionary _dictionary;
    private Hashtable _hash;
    /**
     * Sorted language names; initLangs must fill this before initialBaseMLSLang reads it, which is
     * why the constructor calls initLangs ahead of jbInit.
     */
    private Vector _allLanguages;
    /**
     * initLangs resets this to an empty string, and initialBaseMLSLang has already used it by the
     * end of construction, so a later setBaseLanguage only matters if initialBaseMLSLang runs
     * again.
     */
    private String _baselanguage;//default to null value
    /**
     * Filled by initialBaseMLSLang and handed out by getDefaultComponent as the initial focus
     * target.
     */
    private WbChoice _newBaseMLSChoice = new WbChoice();
    private JTable m_storeTable;
    /**
     * Supplies the title and description shown by displayErrorAlert, so it must be non-null before
     * that method runs.
     */
    private ValidationReport _report;
    /**
     * Shared wizard state: it owns the wizard mode set by doShowLocationUpgrade and close, and
     * provides the runtime repository.
     */
    private UpgradeAssistantWizardDefinition _asistantDef;
    private String _selectedFrom;
    private String _selectedTo;
    /**
     * Assigned only in init when the wizard asks for initialisation, and passed on to the location
     * upgrade dialog.
     */
    private runtimeRepos m_runtimeRepos = null;
    private WhButton m_helpBtn;
    private WhButton m_okBtn;
    private WhButton m_cancelBtn;
    /**
     * Read once while the buttons are built during construction, so changing it afterwards does
     * not show or hide the close button.
     */
    protected boolean m_cancelAllowed = true;

    /**
     * Order matters: initLangs must run before jbInit, because jbInit ends in init, which reads
     * the language list. An exception from jbInit is printed, and the dialog is still titled and
     * shown.
     */
    public UpgradeRuntimeReposStoresPanel(OWBWizardDefinition def, HelpTopicDataItem helpTopicKey) {
        super(def.getWizardDialogFrame(), "newMLSTitle");
        // Throws ClassCastException if def is not an UpgradeAssistantWizardDefinition.
        _asistantDef = (UpgradeAssistantWizardDefinition) def;
        initLangs();

        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.setTitle(AssistantUtil.translate("repos_store_title"));
        this.setVisible(true);
    }//end constructor


    public void valueChanged(ListSelectionEvent event) {
        System.out.println("selection changed");
        // Keeps the upgrade button enabled exactly while a row is selected, so
        // doShowLocationUpgrade normally sees a valid row index rather than -1.
        m_okBtn.setEnabled(!m_storeTable.getSelectionModel().isSelectionEmpty());
    }

    //Component initialization
    private void jbInit() {

        //create the description panel
        JPanel labelPanel = new JPanel();
        GridBagLayout panelLayout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        //set layout to labelPanel
        labelPanel.setLayout(panelLayout);

        //set layout of the dialog content
        this.getContentPane().setLayout(new GridBagLayout());
        //create labels
        WhMultiLineLabel NewMLSDesc =
                new WhMultiLineLabel(AssistantUtil.translate("repos_store_mess"));

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        // The label spans three grid rows and fills both ways with full weights, so it takes the
        // spare space inside its own panel.
        gbc.gridheight = 3;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 10, 5, 10);
        panelLayout.setConstraints(NewMLSDesc, gbc);
        labelPanel.add(NewMLSDesc);

        //create Tables
        JPanel tablePanel = new JPanel();

        // Each sub-panel gets a fresh layout and constraints object; the label panel keeps the
        // earlier instances.
        panelLayout = new GridBagLayout();
        gbc = new GridBagConstraints();
        tablePanel.setLayout(panelLayout);

        m_storeTable = new JTable();
        // Single selection guarantees getSelectedRow names the one store the upgrade applies to.
        m_storeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        m_storeTable.getSelectionModel().addListSelectionListener(this);
        m_storeTable.setBackground(Color.white);

        JScrollPane scroll = new JScrollPane();
        scroll.getViewport().add(m_storeTable);
        scroll.getViewport().setBackground(Color.white);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 0, 0, 0);

        panelLayout.setConstraints(scroll, gbc);

        tablePanel.add(scroll);

        //create the button row
        JPanel buttonRow = new JPanel();
        panelLayout = new GridBagLayout();
        gbc = new GridBagConstraints();
        buttonRow.setLayout(panelLayout);

        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        // Zero vertical weight keeps the button row from stretching; horizontal fill lets the two
        // button bars spread to the edges.
        gbc.weighty = 0.0;
        JPanel buttonPanel = buildButtonPanel();
        panelLayout.setConstraints(buttonPanel, gbc);
        buttonRow.add(buttonPanel);

        //mainPanel JPanel
        JPanel centrePanel = new JPanel(new GridBagLayout());
        // The GridBagLayout passed to the constructor is replaced by a vertical BoxLayout,
        // stacking the label, table and button panels from top to bottom.
        BoxLayout boxLayout = new BoxLayout(centrePanel, BoxLayout.Y_AXIS);
        centrePanel.setLayout(boxLayout);
        centrePanel.add(labelPanel);
        centrePanel.add(tablePanel);
        centrePanel.add(buttonRow);
        this.getContentPane().add(centrePanel, DialogConstants.getGBC());

        // The fixed 460 by 500 size is set before centring so the position is computed from the
        // final size. init runs last because it touches m_storeTable and m_okBtn, which exist only
        // at this point.
        this.setSize(460, 500);
        WindowUtils.centerWindow(this, _asistantDef.getWizardDialogFrame());
        this.addWindowListener(this);
        init();

    }//end JbInit


    /*
     * Returns the component that should receive the focus when this panel
     * first appears.
     */
    public Component getDefaultComponent() {
        return _newBaseMLSChoice;
    }//end

    public void setBaseLanguage(String bLang) {
        _baselanguage = bLang;
    }

    //Add choices for the base language
    public void initialBaseMLSLang() {
        // Items are appended on every call, so calling this twice lists each language twice.
        System.out.println(".[initialBaseMLSLang()].. _allLanguages.size() = " + _allLanguages.size());
        for (int i = 0; i < _allLanguages.size(); i++) {
            _newBaseMLSChoice.addItem((String) _allLanguages.elementAt(i));
        }

        _newBaseMLSChoice.select(_baselanguage);
    }//end()

    public void initLangs() {
        DebugUtility.debug("... I'm in  initLangs()...");
        _baselanguage = "";
        _allLanguages = new Vector();
        //store all languages
        _dictionary = MLSDictionary.getInstance();
        // Copies every language name from the dictionary before sorting.
        Enumeration langs = _dictionary.getAllLanguageNames();
        while (langs.hasMoreElements())
            _allLanguages.add(langs.nextElement());

        //sorted all languages
        Object[] sortArray = new Object[_allLanguages.size()];
        _allLanguages.copyInto(sortArray);
        Arrays.sort(sortArray);
        for (int i = 0; i < sortArray.length; i++) {
            _allLanguages.setElementAt(sortArray[i], i);
        }
    }

    public void init() {
        // When the wizard does not ask for initialisation, the table keeps JTable's default empty
        // model, so no row can be selected and upgrade stays disabled.
        if (_asistantDef.needInitNewMLSPanel()) {
            /* initialize the repository and the store table model */
            m_runtimeRepos = _asistantDef.getRuntimeRepos();
            // The repository is initialised before the model is built because the model's
            // constructor reads getStores and validates each store.
            m_runtimeRepos.init(true);

            m_storeTable.setModel(new storeTableModel(m_runtimeRepos));

            initialBaseMLSLang();
        }

        // Starts disabled; only valueChanged enables it once a row is selected.
        m_okBtn.setEnabled(false);
    }//end init()


    private void displayErrorAlert() {
        // Parent frame is resolved from this dialog so the alert sits over it; the text comes from
        // _report.
        WhAlert errorAlert
                = new WhAlert(WindowUtils.parentFrame(this),
                _report.getResultDesc(),
                0,
                8);

        errorAlert.runAlert(_report.getResultTitle());
    }

    private JPanel buildButtonPanel() {
        JPanel buttonPan = new JPanel();

        buttonPan.setLayout(new BorderLayout());
        // Empty 10-pixel border on all sides around both button bars.
        buttonPan.setBorder
                (
                        BorderFactory.createEmptyBorder
                                (10,
                                        10,
                                        10,
                                        10));

        // Two bars: help alone on the left (WEST), upgrade and close together on the right (EAST).
        ButtonBar buttonBar1 = new ButtonBar();
        m_helpBtn = new WhButton(AssistantUtil.translate("HelpButton"));
        CommonUtils.setMnemonicAndAccelerator(m_helpBtn,
                AssistantUtil.translate("HelpButton"));
        m_helpBtn.addActionListener(this);
        buttonBar1.add(m_helpBtn);


        ButtonBar buttonBar2 = new ButtonBar();
        //create Ok button
        m_okBtn = new WhButton(AssistantUtil.translate("repos_store_button_upgrade"));
        CommonUtils.setMnemonicAndAccelerator(m_okBtn,
                AssistantUtil.translate("repos_store_button_upgrade"));

        m_okBtn.addActionListener(this);
        buttonBar2.add(m_okBtn);
        m_okBtn.requestFocus();

        m_cancelBtn = new WhButton(AssistantUtil.translate("OkButton"));
        CommonUtils.setMnemonicAndAccelerator(m_cancelBtn,
                AssistantUtil.translate("OkButton"));

        buttonBar2.add(m_cancelBtn);

        // When cancelling is not allowed the button is still created but hidden, so
        // actionPerformed's comparison against it stays valid.
        if (m_cancelAllowed) {
            m_cancelBtn.addActionListener(this);
        } else {
            m_cancelBtn.setVisible(false);
        }


        buttonPan.add
                (BorderLayout.WEST, buttonBar1);
        buttonPan.add
                (BorderLayout.EAST, buttonBar2);

        return buttonPan;
    }//end buildButtonPanel()

    /*
     Opens the location upgrade dialog for the selected store.
     */
    public boolean doShowLocationUpgrade() {
        try {
            // WIZARD_UPGRADE is set before the location dialog is built; close later resets it to WIZARD_UPGRADE_ASSIST.
            _asistantDef.setWizardMode(UpgradeAssistantWizardDefinition.WIZARD_UPGRADE);

            // With no selection getSelectedRow returns -1, and getRowObject would throw; the
            // exception is caught and printed here, the mode is reset to WIZARD_UPGRADE_ASSIST and the method returns false.
            runtimeStore rowObject = (runtimeStore) ((storeTableModel) m_storeTable.getModel()).getRowObject(m_storeTable.getSelectedRow());
            UpgradeRegisteredLocationDialog dlgUpgradeLocation = new UpgradeRegisteredLocationDialog(_asistantDef, null, rowObject, m_runtimeRepos);

        } catch (Exception ex) {
            ex.printStackTrace();
            _asistantDef.setWizardMode(UpgradeAssistantWizardDefinition.WIZARD_UPGRADE_ASSIST);
            return false;
        }
        return true;
    }

    public void actionPerformed(ActionEvent ev) {
        // Wait cursor for the duration of the handler; the reset comes after the try/catch so it
        // also runs when a handler throws.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            Object source = ev.getSource();


            if (source == m_okBtn) {
                doShowLocationUpgrade();
            } else if (source == m_cancelBtn) {
                close();
            } else {
                // Any source other than upgrade or close is treated as the help button.
                IdeUtils.showHelpTopic(HelpTopicDataItem.MA_UPGRADE);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }//end actionPerformed

    public void close() {
        // Disposes first, then returns the shared wizard mode to WIZARD_UPGRADE_ASSIST.
        this.dispose();
        _asistantDef.setWizardMode(UpgradeAssistantWizardDefinition.WIZARD_UPGRADE_ASSIST);
    }

    public void windowClosing(WindowEvent e) {
        close();
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            // Escape disposes directly without calling close, so the wizard mode is left
            // unchanged.
            case KeyEvent.VK_ESCAPE:
                this.dispose();
                break;
            default:
                System.out.println("key code is:" + e.getKeyCode());
        }//end switch
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * Read-only table model over the repository's store Vector; it stores listeners but never
     * fires events, so later store changes are not pushed to the table.
     */
    class storeTableModel implements TableModel {
        private Vector m_stores = null;
        private String[] m_columns = {
                AssistantUtil.translate("repos_store_col_name"),
                AssistantUtil.translate("repos_store_col_type"),
                AssistantUtil.translate("repos_store_col_con"),
                AssistantUtil.translate("repos_store_col_status")};
        private Vector m_listenerList;
        private runtimeRepos m_runtimeRepos;

        public storeTableModel(runtimeRepos runRepos) {
            m_listenerList = new Vector();
            m_runtimeRepos = runRepos;
            // A null store list is tolerated: getRowCount then reports 0 rows.
            m_stores = m_runtimeRepos.getStores();
            if (m_stores != null) {
                for (int i = 0; i < m_stores.size(); i++) {
                    runtimeStore theStore = (runtimeStore) m_stores.elementAt(i);
                    // Every store is validated once, up front, before any cell is read, so the
                    // status column reads results already computed.
                    theStore.initValidate(runRepos);
                }
            }
        }

        public int getRowCount() {
            if (m_stores == null) return 0;
            return m_stores.size();
        }

        public int getColumnCount() {
            // Fixed at 4, which must match the length of m_columns and the branches in
            // getCellValue.
            return 4;
        }

        public String getColumnName(int columnIndex) {
            return m_columns[columnIndex];
        }

        public Class getColumnClass(int columnIndex) {
            return String.class;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public Object getRowObject(int rowIndex) {
            // No bounds check; an index of -1 or past the end throws from Vector.elementAt.
            return m_stores.elementAt(rowIndex);
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return getCellValue((runtimeStore) m_stores.elementAt(rowIndex), columnIndex);
        }

        /**
         * Ignored, consistent with isCellEditable always returning false.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        }

        public void addTableModelListener(TableModelListener l) {
            m_listenerList.add(l);
        }

        public void removeTableModelListener(TableModelListener l) {
            m_listenerList.remove(l);
        }

        private Object getCellValue(runtimeStore store, int columnIndex) {
            if (columnIndex == 0) {
                return store.getName();
            } else if (columnIndex == 1) {
                // The version is appended unless it is exactly "0"; a null version is appended
                // too. For example, type X with version 10 gives "X 10", while version "0" gives
                // just "X".
                if (store.getRegisteredVersion() == null || !store.getRegisteredVersion().equals("0"))
                    return store.getType() + " " + store.getRegisteredVersion();
                else
                    return store.getType();

            } else if (columnIndex == 2) {
                return store.getConnectionDetails();
            } else if (columnIndex == 3) {
                Object result = store.getSummaryValidation();
                return result;
            }

            // Fallback for column indexes outside 0 to 3, which getColumnCount never reports.
            return new String("colIndex=" + columnIndex);
        }


    }

}
