/*
 * Drives a multi-mode upgrade wizard: it builds the page sequence for the current mode, keeps
 * connection details in a DBUserInfo shared with its panels, persists settings to
 * install.properties and, on Finish, runs a move, upgrade, generate or associate operation through
 * a ProcessEngine. The mode set with setWizardMode decides which pages appear, whether a welcome
 * page exists, which action onFinish starts and which texts SuccessDialog shows. Each action opens
 * a ProgressDialog, runs the work as a TaskScheduler task and posts the success or failure dialogs
 * back to the AWT event queue, where m_succeed is set for isOperationSuccessful. Closing resets
 * the mode to WIZARD_UPGRADE_ASSIST, and closing while already in that mode ends the process
 * when the assistant was started from the command line.
 * Panels read and change shared state through the many flag accessors.
 */
package oracle.wh.ui.install.assistant.wizards.upgrade;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.PropertyResourceBundle;
import java.util.Vector;

import javax.swing.JTextField;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.bali.ewt.wizard.WizardValidateListener;
import oracle.bali.ewt.wizard.dWizard.ArraySequence;
import oracle.bali.ewt.wizard.dWizard.SequenceSeries;
import oracle.bali.ewt.wizard.dWizard.WizardSequence;
import oracle.ewt.thread.Task;
import oracle.ewt.thread.TaskEvent;
import oracle.ewt.thread.TaskScheduler;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.DebugUtility;
import oracle.wh.repos.sdk.WBElement;
import oracle.wh.repos.sdk.WBType;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.DBUserInfo;
import oracle.wh.service.impl.assistant.ProcessEngine;
import oracle.wh.service.impl.assistant.ValidationEngine;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.service.impl.runtime.store.runtimeRepos;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.install.assistant.wizards.ProgressDialog;
import oracle.wh.ui.jcommon.OWBSwingHelper;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;
import oracle.wh.ui.owbcommon.OWBWizardPanel;
import oracle.wh.ui.owbcommon.OWBWizardWelcomePage;

/**
 * Wizard definition for the Control Center Upgrade Assistant.
 */
public class UpgradeAssistantWizardDefinition extends OWBWizardDefinition {
  /**
   * Built from the compatibility version with every dot turned into an underscore, so a version
   * "1.2" would give "OWB_1_2".
   */
  private static final String OWB_DEF_REP_USER = "OWB_" + ValidationEngine.getCompatibilityVersion().replace('.', '_');
  /**
   * A relative name, so FileInputStream and FileWriter resolve it against the process working
   * directory, and reads and writes hit the same file only while that directory stays the same.
   */
  private final static String INSTALL_PROPERTY_FILE = "install.properties";
  /**
   * getShowWizardWelcome reads these keys bare, while writeToPropertyFile writes ShowWizardWelcome
   * bare and the connection keys with the SOURCE or TARGET prefix.
   */
  private final static String SHOWWELCOME_TOK = "ShowWizardWelcome";
  private final static String USERNAME_TOK = "SysUser";
  private final static String HOSTNAME_TOK = "HostName";
  private final static String PORTNUMBER_TOK = "PortNumber";
  private final static String ORACLESERVICENAME_TOK = "OracleServiceName";
  /**
   * Prefixes that split each connection key into a source-repository entry and a target-repository
   * entry in the property file.
   */
  private static final String SOURCE = "Source_";
  private static final String TARGET = "Target_";
  /**
   * Mode values are compared in getWizardSequence, getWelcomePage, onFinish, SuccessDialog and
   * onWizardCompleted; WIZARD_UPGRADE_ASSIST is the default and the mode every close returns to.
   */
  public static final int WIZARD_MOVE = 1;
  public static final int WIZARD_UPGRADE_ASSIST = 0;
  public static final int WIZARD_UPGRADE = 2;
  public static final int WIZARD_GENERATE = 3;
  public static final int WIZARD_ASSOCIATE = 4;

  /**
   * Completion flags set by callers; getActionsDoneString reads all four to build its summary
   * text.
   */
  private boolean _moveOp = false;
  private boolean _upgradeOp = false;
  private boolean _generateOp = false;
  private boolean _associateOp = false;
  /**
   * Replaced by each do...Action call, so SuccessDialog and UnSuccessDialog always act on the most
   * recent dialog; it stays null until the first action, which their null checks allow for.
   */
  private ProgressDialog prog_dlg;

  private boolean _showModelEditor = false;

  /**
   * setInstallType keeps _userType in step with this: install type 0 gives user type 1, any other
   * gives 0.
   */
  private int _installType = 0;

  private int _userType = 0;

  // owb home
  private String _oracleHome;
  /**
   * Keeps the home passed to the constructor; setOracleHome changes only _oracleHome.
   */
  private String OracleHome_in;
  /*
  * DBUserInfo :  contains the DBUserInfo of target repository
  *               origUser, orighost.... contains the user info for source repository
  */
  private DBUserInfo _userInfo;
  /**
   * Does all the repository work; on failure its getReport supplies the title and text of the
   * error alert.
   */
  private ProcessEngine _pEngine;
  private ValidationEngine _validationEngine;
  /**
   * Overwritten with the engine's report in each action's failure path before the error dialog is
   * posted.
   */
  private ValidationReport _report;

  //user and password for mls repositoy after logged in
  private String _runReposUser = "";
  /**
   * Both start as empty strings, so a getter called before its setter returns "" rather than null.
   */
  private String _runReposPswd = "";

  //identify whether repository should be upgraded in OWBUI
  private boolean _initOwbReposFlag;

  // used to seperate the flow of invoke install property file
  private boolean _invokeOWBHomeDialogFlag = true;

  // This is the flag to indicate whether the wizard operation is successful or not
  private boolean m_succeed = false;

  // a conditional flag to show if MLS panel should be initialized
  private boolean _initNewMLSFlag = false;

  private runtimeRepos m_runtimeRepos = null;

  /**
   * Registered as mandatory in the constructor; enableFinishButton toggles its text between empty
   * and "show".
   */
  private JTextField m_executionComplete = new JTextField();

  private DBUserInfo _defReposUserInfo;
  private boolean _doesCreatDefRepos = false;

  // a conditional flag to show if need to load available-to-select users
  // in the selected repository again
  private boolean _loadAvailableExistUserFlag = false;

  /**
   * Loaded by getShowWizardWelcome, changed by setShowWizardWelcome and written back by
   * writeToPropertyFile.
   */
  private boolean _isShowWelcomePageNextTime = true;
  private int _wizardMode = WIZARD_UPGRADE_ASSIST;

  /**
   * Holds the first choice panel ever built, so later page rebuilds do not replace the panel that
   * onFinish refreshes in move mode.
   */
  private OWBWizardPanel m_upgradeChoicePanel = null;

  /**
   * Seeds the shared DBUserInfo with the home, action flag 3 and the current _userType (0 at this
   * point), then builds the engines.
   */
  public UpgradeAssistantWizardDefinition(String oracleHome) {
    super( 9, false );

    _oracleHome = oracleHome;
    // Copy kept apart so getOracleHome_in still returns this value after setOracleHome.
    OracleHome_in = oracleHome;

    _userInfo = new DBUserInfo();
    _userInfo.setOracleHome(_oracleHome);
    _userInfo.setActionFlag(3);

    _userInfo.setUserType(_userType);

    // The engine gets the same home as _userInfo, and setPath is called once here before any
    // action uses it.
    _pEngine = new ProcessEngine(_oracleHome);
    _pEngine.setPath();

    // Taken from getInstance, so the same engine object may be shared with other code.
    _validationEngine = ValidationEngine.getInstance();
    _report = new ValidationReport();

    // Registering this field makes its text govern Finish, which enableFinishButton then controls.
    setMandatory(m_executionComplete);

  }

  public void setWizardMode(int m) {
    _wizardMode = m;
  }

  public int getWizardMode() {
    return _wizardMode;
  }

  public void setRuntimeRepos(runtimeRepos repos) {
    m_runtimeRepos = repos;
  }

  public runtimeRepos getRuntimeRepos() {
    return m_runtimeRepos;
  }

  /**
   * No element is created here: the method always returns null, as does getObjectType.
   */
  protected WBElement createObjectImpl(String name) throws CMPException {
    return null;
  }

  public WBType getObjectType() throws CMPException {
    return null;
  }

  public String getClassName() {
    return "CMPInstallation";
  }


  public String getWizardTitle() {
    return "Control Center Upgrade Assistant";
  }

  public DBUserInfo getDBUserInfo() {
    return _userInfo;
  }


  public ValidationEngine getValidationEngine() {
    return _validationEngine;
  }

  public boolean securityCheck(Frame parentFrame) {
    return true;
  }

  public boolean concurrencyStart( Frame parentFrame ) {
    return true;
  }

  public Image getWizardImage() {
    return getIconFromNLS( "UnifiedReposImage" );
  }

  public Image getWizardIcon() {
    return getIconFromNLS( "UnifiedReposIcon" );
  }

  /**
   * Returns null; the real panels come from the private _getWizardPanels, which only
   * getWizardSequence calls.
   */
  public OWBWizardPanel[] getWizardPanels() {
    return null;
  }

  //all Wizard Panels
  private OWBWizardPanel[] _getWizardPanels() {
    // Builds a fresh source panel, target panel and choice panel on every call, in that order,
    // which getWizardSequence relies on by index.
    OWBWizardPanel _sourceServerInfoPanel = new UpgradeServerInfoPanel( this, HelpTopicDataItem.MA_CONNECTION, UpgradeServerInfoPanel.SOURCE_REPOS );

    OWBWizardPanel _targetServerInfoPanel = new UpgradeServerInfoPanel( this, HelpTopicDataItem.MA_CONNECTION, UpgradeServerInfoPanel.TARGET_REPOS );

    OWBWizardPanel _choicePanel = new UpgradeChoicePanel( this, HelpTopicDataItem.MA_CHOOSE );

    // Only the first choice panel is kept; later calls still return a new choice panel in the
    // array, but getUpgradeChoicePanel keeps pointing at the first.
    if (m_upgradeChoicePanel == null) {
      m_upgradeChoicePanel = _choicePanel;
    }

    return new OWBWizardPanel[] {_sourceServerInfoPanel, _targetServerInfoPanel, _choicePanel}    ;
  }

  //create the wizard page sequence
  public SequenceSeries getWizardSequence(BaseWizard _bWizard, WizardValidateListener _wListener) {

    try {
      // Turns every panel into a page first, then groups pages by index: index 0 is the source
      // server page, 1 the target server page, 2 the choice page.
      OWBWizardPanel[] _allWizardPanels = _getWizardPanels();

      WizardPage[] _allWizardPages = new WizardPage[_allWizardPanels.length] ;

      for (int i = 0; i < _allWizardPanels.length; i++) {
        _allWizardPages[i] = makeWizardPage(false, _allWizardPanels[i], _bWizard, _wListener);
      }

      // Move mode shows only the source server page.
      ArraySequence _movePanels = new ArraySequence(new WizardPage[] {_allWizardPages[0]});
      SequenceSeries _moveSS = new SequenceSeries(new WizardSequence[] {_movePanels});

      // Every other mode shows the target server page followed by the choice page; the source page
      // built for index 0 goes unused then.
      ArraySequence _allPanels = new ArraySequence(new WizardPage[] {_allWizardPages[1],
                                                                     _allWizardPages[2]});

      SequenceSeries _wholeSS = new SequenceSeries(new WizardSequence[] {_allPanels});

      // Only WIZARD_MOVE gets its own sequence; assist, upgrade, generate and associate all fall
      // to the default.
      switch (getWizardMode()) {
        case (WIZARD_MOVE) :
             return _moveSS;
        default :
             return _wholeSS;
      }

    } catch (Exception ex) {
      // Any failure while building pages is printed and the method falls through to return null.
      ex.printStackTrace();
    }

    return null;

  }

  public WizardPage getWelcomePage() {

    // Only the top-level assistant mode has a welcome page; the sub-wizards start straight at
    // their first panel.
    if (getWizardMode() != WIZARD_UPGRADE_ASSIST) {
      return null;
    }

    // Two extra step lines shown in the welcome page's list, translated through translateNLS
    // rather than AssistantUtil.
    String[] additionalSteps = {
        translateNLS("migration_welcome_1"),
        translateNLS("migration_welcome_2")};

    return OWBWizardWelcomePage.makeWelcomePage(this,
                                  AssistantUtil.translate("migration_welcome_4"),
                                  AssistantUtil.translate("migration_welcome_5"),
                                  additionalSteps,
                                  AssistantUtil.translate("migration_welcome_6"),
                                  AssistantUtil.translate("wizard_checkboxText"),
                                  HelpTopicDataItem.MA_WELCOME
                                   );
  }

  public OWBWizardPanel getSummaryPanel() {
    OWBWizardPanel summaryPanel = new UpgradeModelSummaryPanel( this, HelpTopicDataItem.MA_SUMMARY );
    return summaryPanel;
  }

  /**
   * Joins translated names of the finished actions with commas; a comma goes only between entries,
   * so with only upgrade and generate done the result is upgrade text + "," + generate text.
   */
  public String getActionsDoneString() {
    String action = "";
    if (isMoveDone()) {
      action += AssistantUtil.translate("migrate_button_move");
    }
    if (isUpgradeDone()) {
      action += (action.length() > 0 ? "," : "") + AssistantUtil.translate("migrate_button_upgrade");
    }
    if (isGenerateDone()) {
      action += (action.length() > 0 ? "," : "") + AssistantUtil.translate("migrate_button_generate");
    }
    if (isAssociateDone()) {
      action += (action.length() > 0 ? "," : "") + AssistantUtil.translate("migrate_button_assoc");
    }
    return action;
  }

  public void setMoveDone(boolean b) {
    _moveOp = b;
  }

  public boolean isMoveDone() {
    return _moveOp;
  }

  public void setUpgradeDone(boolean b) {
    _upgradeOp = b;
  }

  public boolean isUpgradeDone() {
    return _upgradeOp;
  }

  public void setGenerateDone(boolean b) {
    _generateOp = b;
  }

  public boolean isGenerateDone() {
    return _generateOp;
  }


  public void setAssociateDone(boolean b) {
    _associateOp = b;
  }

  public boolean isAssociateDone() {
    return _associateOp;
  }

  public void produceRefresh() throws CMPException {
  }

  // tablespace
  boolean _resetTablespaceFlag = true;

  public boolean needResetTablespacePanel() {
    return _resetTablespaceFlag;
  }

  public void setTablespaceFlag(boolean tbFlag) {
    _resetTablespaceFlag = tbFlag;
  }

  // clean MLS languages checking
  boolean _cleanMLSLanguagesFlag = false;

  public boolean needCleanMLSLanguages() {
    return _cleanMLSLanguagesFlag;
  }

  public void setCleanMLSLanguagesFlag(boolean cleanMLSFlag) {
    _cleanMLSLanguagesFlag = cleanMLSFlag;
  }

  //loadAvailableExistUserFlag for cleanUP
  public boolean needloadAvailableExistUser() {
    return _loadAvailableExistUserFlag;
  }

  public void setLoadAvailableExistUserFlag(boolean loadFlag) {
    _loadAvailableExistUserFlag = loadFlag;
  }

  public boolean needInitNewMLSPanel() {
    return _initNewMLSFlag;
  }

  public void setInitNewMLSFlag(boolean initMLSFlag) {
    _initNewMLSFlag = initMLSFlag;
  }

  public void setRunReposUser(String user) {
    _runReposUser = user;
  }

  public String getRunReposUser() {
    return _runReposUser;
  }

  public void setRunReposPswd(String Pswd) {
    _runReposPswd = Pswd;
  }

  public String getRunReposPswd() {
    return _runReposPswd;
  }

  public void setOracleHome(String orahome) {
    _oracleHome = orahome;
  }

  public String getOracleHome() {
    return _oracleHome;
  }

  public String getOracleHome_in() {
    return OracleHome_in;
  }


  /**
   * Starts false, so home checking is not skipped unless setIfSkipOwbHomeChecking(true) is called.
   */
  boolean _ifSkipOWBHomeChecking = false;

  public void setIfSkipOwbHomeChecking(boolean ifskip) {
    _ifSkipOWBHomeChecking = ifskip;
  }

  public boolean getIfSkipOwbHomeChecking() {
    return _ifSkipOWBHomeChecking;
  }


  /*
   * Saves the property file and runs the action of the current wizard mode
   */
  public void onFinish() throws CMPException {
    // Settings are saved before the action starts, so they reach the property file even when the
    // action then fails.
    display("[wizardFinished] ... I am in wizardFinished ...");
    display("********* owb_home  ='" + _userInfo.getOracleHome() + "'");

    writeToPropertyFile();

    try {
      switch (getWizardMode()) {
        case (WIZARD_MOVE):
             doMoveAction();
             // Refreshes the choice panel captured by _getWizardPanels; getWizardSequence must
             // have run before, otherwise the field is null and this call throws, which is then
             // wrapped below.
             getUpgradeChoicePanel().onEnter();
             break;
        case (WIZARD_UPGRADE):
             doUpgradeAction();
             break;
        case (WIZARD_GENERATE):
             doGenerateAction();
             break;
        case (WIZARD_ASSOCIATE):
             doAssociateAction();
             break;
        // The top-level assistant has no action of its own; Finish there only saves the property
        // file.
        case (WIZARD_UPGRADE_ASSIST):
             break;
      }
    } catch (Exception x) {
      // Any failure while starting an action is rethrown as a CMPException carrying only the
      // original exception's toString text.
      display("onFinish(): " + x.toString());
      throw new CMPException(x.toString());
    }

  }

  /**
   * Shows the per-mode completion message; every action's success path calls it on the event
   * queue.
   */
  public void SuccessDialog() {
    display("Open SuccessDialog ...");
    String key_msg = "";
    String key_title = "";
    // Picks message and title keys by mode; in WIZARD_UPGRADE_ASSIST no case matches and both keys
    // stay empty.
    switch (getWizardMode()) {
      case (WIZARD_MOVE):
           key_msg = "move_message";
           key_title = "move_title";
           break;
      case (WIZARD_UPGRADE):
           key_msg = "upgrade_message";
           key_title = "upgrade_title";
           break;
      case (WIZARD_GENERATE):
           key_msg = "generate_message";
           key_title = "generate_title";
           break;
      case (WIZARD_ASSOCIATE):
           key_msg = "associate_message";
           key_title = "associate_title";
           break;
    }

    // Fills the bar to 100 and holds for one second so the finished bar is visible before the
    // alert covers it.
    if (prog_dlg != null) {
      try {
        prog_dlg.showProgressPercentage(100.0);
        prog_dlg.setVisible(true);
        Thread.sleep(1000);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    WhAlert errorAlert = new WhAlert(this.getWizardDialogFrame(),
        AssistantUtil.translate(key_msg),
        1,
        8);
    // Whatever the alert returns, the default branch is taken, so the operation is marked
    // successful.
    switch (errorAlert.runAlert(AssistantUtil.translate(key_title))) {
      default:
        m_succeed = true;
    }
  }

  /**
   * Failure counterpart of SuccessDialog, run after the report alert in each action's error path.
   */
  public void UnSuccessDialog() {
    display("Open UnSuccessDialog ...");
    String[] args = new String[1];
    // The engine's log directory path is the single argument inserted into the translated error
    // message.
    args[0] = _pEngine.getDirLogAbPath();
    if (prog_dlg != null) {
      try {
        prog_dlg.setVisible(true);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    WhAlert errorAlert = new WhAlert(this.getWizardDialogFrame(),
        AssistantUtil.translate("migrate_upgrade_error", args),
        0,
        8);

    errorAlert.runAlert();
    m_succeed = false;

    // Hides the progress dialog after the alert is dismissed; the caller then disposes it.
    OWBSwingHelper.makeVisible(prog_dlg, false);

  }


  /**
   * This method is used to check if the wizard operation is successfully completed or not.
   *
   * @return boolean a flag indicate if the wizard operation is successful. <code>true</code> indicates success
   */
  public boolean isOperationSuccessful() {
    return m_succeed;
  }

  private void display(String message) {
    DebugUtility.debug(message);
  }

  public boolean securityCheck() {
    return true;
  }

  /**
   * Fills or clears the mandatory field that enables the Finish button.
   */
  public void enableFinishButton(boolean isShow) {
    // Any non-empty text fills the mandatory field registered in the constructor; an empty string
    // clears it again.
    if (isShow) {
      m_executionComplete.setText("show");
    } else {
      m_executionComplete.setText("");
    }
  }

  public void setInitOwbReposFlag(boolean flag) {
    _initOwbReposFlag = flag;
  }

  public boolean getInitOwbReposFlag() {
    return _initOwbReposFlag;
  }

  public void setInvokeOWBHomeDialogFlag(boolean flag) {
    _invokeOWBHomeDialogFlag = flag;
  }

  public boolean getInvokeOWBHomeDialogFlag() {
    return _invokeOWBHomeDialogFlag;
  }

  /**
   * Also derives _userType: install type 0 gives 1, everything else gives 0.
   */
  public void setInstallType(int instType) {
    _installType = instType;
    if (_installType == 0) {
      _userType = 1;
    } else {
      _userType = 0;
    }
  }

  public int getInstallType() {
    return _installType;
  }

  /**
   * Creates the default-repository info on first call and updates the same object afterwards; the
   * one password fills both the password and its repeat, and the console line leaves the password
   * out.
   */
  public void setDefReposUserInfo(String username, String password, String databaseVersion, String databaseOption) {
    System.out.println("[setDefReposUserInfo:] username=" + username + "; databaseVersion=" + databaseVersion + "; databaseOption=" + databaseOption);
    if (_defReposUserInfo == null) {
      _defReposUserInfo = new DBUserInfo();
    }
    _defReposUserInfo.setUser(username);
    _defReposUserInfo.setPassword(password);
    _defReposUserInfo.setPasswordRe(password);

    _defReposUserInfo.setDatabaseVersion(databaseVersion);
    _defReposUserInfo.setDbOption(databaseOption);
  }

  public DBUserInfo getDefReposUserInfo() {
    return _defReposUserInfo;
  }

  public boolean doesCreatDefRepository() {
    return _doesCreatDefRepos;
  }

  /**
   * Loads defaults from the property file, pushes the connection parts into _userInfo as a side
   * effect and returns whether the welcome page should show.
   */
  public boolean getShowWizardWelcome() {
    String showWelcome = "TRUE";
    String sysUser = "SYS";
    String host = "LOCALHOST";
    String portNumber = "1521";
    String serviceName = "";
    try {
      // If the file cannot be opened, the IOException skips all reads and the defaults below stay
      // in place.
      FileInputStream prefStream = new FileInputStream(INSTALL_PROPERTY_FILE);
      PropertyResourceBundle _prefBundle;

      try {
        _prefBundle = new PropertyResourceBundle(prefStream);
      } finally {
        try {
          prefStream.close();
        } catch (IOException ce) {}
      }
      // Each key is read in its own try so a missing key keeps only its own default without
      // stopping the others.
      try {
        showWelcome = _prefBundle.getString(SHOWWELCOME_TOK);
      } catch (Exception e) {}
      try {
        sysUser = _prefBundle.getString(USERNAME_TOK);
      } catch (Exception e) {}
      try {
        host = _prefBundle.getString(HOSTNAME_TOK);
      } catch (Exception e) {}
      try {
        // Parsing checks that the value is numeric; a failure is swallowed and portNumber keeps the
        // default.
        String port = _prefBundle.getString(PORTNUMBER_TOK);
        Integer numPort = new Integer(port);
        portNumber = port;
      } catch (Exception e) {}
      try {
        serviceName = _prefBundle.getString(ORACLESERVICENAME_TOK);
      } catch (Exception e) {}

    } catch (IOException e) {
      display("[setLocaleByPreference]: Can not read " + INSTALL_PROPERTY_FILE + ". Using default.");
    }

    // Any case of "true" turns the welcome page on; every other value, including an empty one,
    // turns it off.
    if (showWelcome.equalsIgnoreCase("TRUE")) {
      _isShowWelcomePageNextTime = true;
    } else {
      _isShowWelcomePageNextTime = false;
    }

    // The user is set with an empty password, so the password is never taken from the file.
    _userInfo.setSysUserPswd(sysUser, "");
    _userInfo.setDatabaseInfo(host, portNumber, serviceName);
    return _isShowWelcomePageNextTime;
  }

  public void setShowWizardWelcome(boolean doesShowWelcomeNextTime) {
    _isShowWelcomePageNextTime = doesShowWelcomeNextTime;
  }

  /**
   * Rewrites the whole property file each time, replacing earlier contents, and logs an
   * IOException instead of throwing it.
   */
  public void writeToPropertyFile() {
    System.out.println("------->>>  in writeToPropertyFile() [AssistantWizardDefinition.java' ........");
    try {
      FileWriter fWriter = new FileWriter(INSTALL_PROPERTY_FILE);
      PrintWriter pWriter = new PrintWriter(fWriter);

      pWriter.println("## Installation Information is preserved in this file");

      if (_isShowWelcomePageNextTime) {
        pWriter.println("ShowWizardWelcome=TRUE");
      } else {
        pWriter.println("ShowWizardWelcome=FALSE");
      }
      // Source entries come from the orig... fields of _userInfo and Target entries from its
      // current fields; a null becomes an empty value.
      pWriter.println(SOURCE + USERNAME_TOK + "=" + ((_userInfo.getOrigUser() == null) ? "" : _userInfo.getOrigUser()));
      pWriter.println(SOURCE + HOSTNAME_TOK + "=" + ((_userInfo.getOrigHost() == null) ? "" : _userInfo.getOrigHost()));
      // A null port is written as 1521 rather than empty, the same default getShowWizardWelcome
      // uses when the key is missing.
      pWriter.println(SOURCE + PORTNUMBER_TOK +
                      "=" + ((_userInfo.getOrigPort() == null) ? "1521" : _userInfo.getOrigPort()));
      pWriter.println(SOURCE + ORACLESERVICENAME_TOK +
                      "=" +
                      ((_userInfo.getOrigServiceName() == null) ? "" : _userInfo.getOrigServiceName()));

      pWriter.println(TARGET + USERNAME_TOK + "=" + ((_userInfo.getUser() == null) ? "" : _userInfo.getUser()));
      pWriter.println(TARGET + HOSTNAME_TOK + "=" + ((_userInfo.getHost() == null) ? "" : _userInfo.getHost()));
      pWriter.println(TARGET + PORTNUMBER_TOK +
                      "=" + ((_userInfo.getPort() == null) ? "1521" : _userInfo.getPort()));
      pWriter.println(TARGET + ORACLESERVICENAME_TOK +
                      "=" + ((_userInfo.getServiceName() == null) ? "" : _userInfo.getServiceName()));

      pWriter.close();
    } catch (IOException e) {
      DebugUtility.debug("Unable to save value to file 'owb/bin/admin/install.properties' : " + e);
    }
  }


  /**
   * Starts true; only setOWBRTSysUserStatus changes it.
   */
  private boolean _ifOWBRTSysUserNewDBUser = true;

  public boolean getOWBRTSysUserStatus() {
    return _ifOWBRTSysUserNewDBUser;
  }

  public void setOWBRTSysUserStatus(boolean isNew) {
    _ifOWBRTSysUserNewDBUser = isNew;
  }

  /*
   *  do upgrade operation in thread
   */

  public void doMoveAction() throws Exception {

    // Opens a new progress dialog, runs the audit-data move as a scheduled task and shows the
    // dialog after scheduling; result dialogs are posted back to the event queue.
    prog_dlg = new ProgressDialog(this.getWizardDialogFrame());
    // A final array so the anonymous error Runnable can read the report title and text filled in
    // by the catch block.
    final String[] args = new String[3];
    display("Migrating Audit Data...");
    prog_dlg.setTitle(AssistantUtil.translate("migrate_move_data_progress_title"));
    prog_dlg.showProgressMessage(AssistantUtil.translate("migrate_move_data_progress_mess"));
    prog_dlg.setHelpTag(HelpTopicDataItem.DEINSTALL_REPOS);
    TaskScheduler scheduler = new TaskScheduler();
    scheduler.schedule(new Task() {
      public void runTask(TaskEvent e) {
        try {

          // The driver file is processed first, and the repositories it returns are the list the
          // audit data is migrated for.
          Vector vec_repos = _pEngine.processDriverFile(_userInfo);
          _pEngine.migrateAuditData(_userInfo, prog_dlg, vec_repos);
          prog_dlg.showProgressMessage(AssistantUtil.translate("process_complete"));
          // Success dialogs touch Swing, so they are handed to the event dispatch thread instead
          // of running on the task thread.
          Runnable dialogThread = new Runnable() {
            public void run() {
              SuccessDialog();
              prog_dlg.setVisible(true);
              prog_dlg.dispose();
            }
          };
          Toolkit.getDefaultToolkit().getSystemEventQueue();
          EventQueue.invokeLater(dialogThread);

        } catch (Exception x) {
          display("[doMoveAction]: Error occurred during Move Audit Data. Exception =" + x.toString());
          DebugUtility.debug(x);
          x.printStackTrace();
          // The report is read on the task thread before posting, so the Runnable shows the report
          // as it was at the moment of failure.
          _report = _pEngine.getReport();
          args[0] = _report.getResultTitle();
          args[1] = _report.getResultDesc();
          // Order on the event thread: the report alert, then the generic failure alert from
          // UnSuccessDialog, then the progress dialog is hidden and disposed.
          Runnable errorThread = new Runnable() {
            public void run() {
              System.out.println("  args[1] = " + args[1] + "; args[0]=" + args[0]);
              WhAlert errorAlert = new WhAlert(getWizardDialogFrame(),
                  args[1],
                  0,
                  8);
              errorAlert.runAlert(args[0]);

              UnSuccessDialog();
              prog_dlg.setVisible(false);
              prog_dlg.dispose();
            }
          };
          try {
            Toolkit.getDefaultToolkit().getSystemEventQueue();
            EventQueue.invokeLater(errorThread);
          } catch (Exception ex) {}
        }
      }
    }, 0);
    // Shown only after the task is scheduled, through the helper rather than a direct setVisible.
    OWBSwingHelper.makeVisible(prog_dlg, true);

  }

  /**
   * Same pattern as doMoveAction, but the task only processes the driver file before reporting
   * success.
   */
  public void doAssociateAction() throws Exception {

    prog_dlg = new ProgressDialog(this.getWizardDialogFrame());
    final String[] args = new String[3];
    display("Associating Users...");
    prog_dlg.setTitle(AssistantUtil.translate("associate_title"));
    prog_dlg.showProgressMessage(AssistantUtil.translate("migrate_assoc_data_progress_mess"));
    prog_dlg.setHelpTag(HelpTopicDataItem.DEINSTALL_REPOS);
    TaskScheduler scheduler = new TaskScheduler();
    scheduler.schedule(new Task() {
      public void runTask(TaskEvent e) {
        try {

          // The repository list returned here is not used by this action.
          _pEngine.processDriverFile(_userInfo);
          prog_dlg.showProgressMessage(AssistantUtil.translate("process_complete"));
          Runnable dialogThread = new Runnable() {
            public void run() {
              SuccessDialog();
              prog_dlg.setVisible(true);
              prog_dlg.dispose();
            }
          };
          Toolkit.getDefaultToolkit().getSystemEventQueue();
          EventQueue.invokeLater(dialogThread);

        } catch (Exception x) {
          display("[doAssociateAction]: Error occurred during Associate Users. Exception =" + x.toString());
          DebugUtility.debug(x);
          x.printStackTrace();
          _report = _pEngine.getReport();
          args[0] = _report.getResultTitle();
          args[1] = _report.getResultDesc();
          Runnable errorThread = new Runnable() {
            public void run() {
              System.out.println("  args[1] = " + args[1] + "; args[0]=" + args[0]);
              WhAlert errorAlert = new WhAlert(getWizardDialogFrame(),
                  args[1],
                  0,
                  8);
              errorAlert.runAlert(args[0]);
              System.out.println("before open 'UnSuccessDialog'");

              UnSuccessDialog();
              prog_dlg.setVisible(false);
              prog_dlg.dispose();
            }
          };
          try {
            Toolkit.getDefaultToolkit().getSystemEventQueue();
            EventQueue.invokeLater(errorThread);
          } catch (Exception ex) {}
        }
      }
    }, 0);
    OWBSwingHelper.makeVisible(prog_dlg, true);

  }



  /**
   * Same pattern as doMoveAction; the user type stored in _userInfo decides which upgrade the task
   * runs.
   */
  public void doUpgradeAction() throws Exception {

    prog_dlg = new ProgressDialog(this.getWizardDialogFrame());
    final String[] args = new String[3];
    display("Upgrading Location...");
    prog_dlg.setTitle(AssistantUtil.translate("upgrade_title"));
    prog_dlg.showProgressMessage(AssistantUtil.translate("migrate_upgrade_data_progress_mess"));
    prog_dlg.setHelpTag(HelpTopicDataItem.DEINSTALL_REPOS);
    TaskScheduler scheduler = new TaskScheduler();
    scheduler.schedule(new Task() {
      public void runTask(TaskEvent e) {
        try {
          // should set time to 0 , when finish we can get total time.
          _pEngine.setProcessTotalTime(0);
          _pEngine.resetProgressTime();

          Vector vec_repos = _pEngine.processDriverFile(_userInfo);

          // User type 5 upgrades the target schema, 6 the OWF schema, 7 or 12 another store
          // without the repository list; any other type only processes the driver file and still
          // reports success.
          if (_userInfo.getUserType() == 5) {
            prog_dlg.setTitle(AssistantUtil.translate("migrate_upgrade_data_progress_title"));
            prog_dlg.showProgressMessage(AssistantUtil.translate("migrate_upgrade_data_progress_mess"));
            _pEngine.upgradeTargetSchema(_userInfo, prog_dlg, vec_repos);
          } else if (_userInfo.getUserType() == 6) {
            prog_dlg.setTitle(AssistantUtil.translate("migrate_upgrade_data_progress_title"));
            prog_dlg.showProgressMessage(AssistantUtil.translate("migrate_upgrade_data_progress_mess"));
            _pEngine.upgradeOWFSchema(_userInfo, prog_dlg, vec_repos);
          } else if (_userInfo.getUserType() == 7 ||
                     _userInfo.getUserType() == 12) {
            prog_dlg.setTitle(AssistantUtil.translate("migrate_upgrade_data_progress_title"));
            prog_dlg.showProgressMessage(AssistantUtil.translate("migrate_upgrade_data_progress_mess"));
            _pEngine.upgradeOtherStore(_userInfo, prog_dlg);
          }

          // Reached only if no step threw, so this message and SuccessDialog mean the chosen
          // upgrade returned normally.
          prog_dlg.showProgressMessage(AssistantUtil.translate("process_complete"));
          Runnable dialogThread = new Runnable() {
            public void run() {
              SuccessDialog();
              prog_dlg.setVisible(true);
              prog_dlg.dispose();
            }
          };
          Toolkit.getDefaultToolkit().getSystemEventQueue();
          EventQueue.invokeLater(dialogThread);

        } catch (Exception x) {
          // Failure path matches doMoveAction: report alert, UnSuccessDialog, then hide and
          // dispose the progress dialog.
          display("[doUpgradeAction]: Error occurred during Upgrade Location Data. Exception =" + x.toString());
          DebugUtility.debug(x);
          x.printStackTrace();
          _report = _pEngine.getReport();
          args[0] = _report.getResultTitle();
          args[1] = _report.getResultDesc();
          Runnable errorThread = new Runnable() {
            public void run() {
              System.out.println("  args[1] = " + args[1] + "; args[0]=" + args[0]);
              WhAlert errorAlert = new WhAlert(getWizardDialogFrame(),
                  args[1],
                  0,
                  8);
              errorAlert.runAlert(args[0]);
              System.out.println("before open 'UnSuccessDialog'");
              UnSuccessDialog();
              prog_dlg.setVisible(false);
              prog_dlg.dispose();
            }
          };
          try {
            Toolkit.getDefaultToolkit().getSystemEventQueue();
            EventQueue.invokeLater(errorThread);
          } catch (Exception ex) {
          }
        }
      }
    }, 0);
    OWBSwingHelper.makeVisible(prog_dlg, true);

  }

  /**
   * Same pattern as the other actions; the task processes the driver file and, for user types 5
   * and 6, retitles the progress dialog.
   */
  public void doGenerateAction() throws Exception {

    prog_dlg = new ProgressDialog(this.getWizardDialogFrame());
    final String[] args = new String[3];
    display("Generating Upgrade Script...");
    prog_dlg.setTitle(AssistantUtil.translate("generate_title"));
    prog_dlg.showProgressMessage(AssistantUtil.translate("migrate_generate_data_progress_mess"));
    prog_dlg.setHelpTag(HelpTopicDataItem.DEINSTALL_REPOS);
    TaskScheduler scheduler = new TaskScheduler();
    scheduler.schedule(new Task() {
      public void runTask(TaskEvent e) {
        try {
          _pEngine.processDriverFile(_userInfo);

          if (_userInfo.getUserType() == 5) {
            prog_dlg.setTitle(AssistantUtil.translate("migrate_upgrade_data_progress_title"));
            prog_dlg.showProgressMessage(AssistantUtil.translate("migrate_upgrade_data_progress_mess"));
          } else if (_userInfo.getUserType() == 6) {
            prog_dlg.setTitle(AssistantUtil.translate("migrate_upgrade_data_progress_title"));
            prog_dlg.showProgressMessage(AssistantUtil.translate("migrate_upgrade_data_progress_mess"));
          }
          // This replaces the message set for types 5 and 6 just above, so only their title change
          // stays visible.
          prog_dlg.showProgressMessage(AssistantUtil.translate("process_complete"));

          Runnable dialogThread = new Runnable() {
            public void run() {
              SuccessDialog();
              prog_dlg.setVisible(true);
              prog_dlg.dispose();
            }
          };
          Toolkit.getDefaultToolkit().getSystemEventQueue();
          EventQueue.invokeLater(dialogThread);

        } catch (Exception x) {
          // Failure path matches the other actions: report alert, UnSuccessDialog, then hide and
          // dispose the progress dialog.
          display("[doGenerateAction]: Error occurred during Generate upgrade script. Exception =" + x.toString());
          DebugUtility.debug(x);
          x.printStackTrace();
          _report = _pEngine.getReport();
          args[0] = _report.getResultTitle();
          args[1] = _report.getResultDesc();
          Runnable errorThread = new Runnable() {
            public void run() {
              System.out.println("  args[1] = " + args[1] + "; args[0]=" + args[0]);
              WhAlert errorAlert = new WhAlert(getWizardDialogFrame(),
                  args[1],
                  0,
                  8);
              errorAlert.runAlert(args[0]);
              System.out.println("before open 'UnSuccessDialog'");

              UnSuccessDialog();
              prog_dlg.setVisible(false);
              prog_dlg.dispose();
            }
          };
          try {
            Toolkit.getDefaultToolkit().getSystemEventQueue();
            EventQueue.invokeLater(errorThread);
          } catch (Exception ex) {}
        }
      }
    }, 0);
    OWBSwingHelper.makeVisible(prog_dlg, true);

  }

  /**
   * Runs on every close, cancelled or not; only the top-level assistant started from the command
   * line ends the process, while a sub-wizard returns control with the mode reset.
   */
  public void onWizardCompleted(boolean wasCanceled) {
    // assistant has been closed. Set mode to default.
    if (getWizardMode() == WIZARD_UPGRADE_ASSIST && UpgradeAssistantWizard._isStandlone) {
      // Ends the whole JVM when started from the command line, so nothing after the
      // assistant's close runs.
      System.exit(0);
    }
    setWizardMode(WIZARD_UPGRADE_ASSIST);
  }

  /**
   * Leaves the mode as it is: onWizardCompleted, which runs after it, resets it, and would end
   * the process if a cancelled sub-wizard had already been put back in the assistant's mode.
   */
  public void onCancel() throws CMPException {
    System.out.println("Cancelled");
  }

  /**
   * Returns the first choice panel built by _getWizardPanels, or null if getWizardSequence has not
   * run yet.
   */
  private UpgradeChoicePanel getUpgradeChoicePanel() {
    return (UpgradeChoicePanel) m_upgradeChoicePanel;
  }

}
