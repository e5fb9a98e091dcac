/*
 * Runs a multi-page installer that collects database connection, user and language settings into
 * one shared DBUserInfo, then on finish creates or drops repositories and access users, registers
 * a RAC instance, or adds MLS languages through a ProcessEngine. getWizardSequence builds the page
 * graph: the install-type page branches to a simple path (register user, then an existing or a
 * default repository page) or an enterprise path that branches on the runtime choice and on
 * install/deinstall. Panels exchange state with this definition through the flag getters and
 * setters. onFinish saves connection defaults to install.properties, then schedules the database
 * work on a TaskScheduler task behind a progress dialog, and posts a success or failure alert back
 * to the AWT event queue.
 */
package oracle.wh.ui.install.assistant.wizards;

import java.awt.Dimension;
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
import oracle.bali.ewt.wizard.dWizard.DynamicSequence;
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
import oracle.wh.service.impl.assistant.MLSDictionary;
import oracle.wh.service.impl.assistant.ProcessEngine;
import oracle.wh.service.impl.assistant.ValidationEngine;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;
import oracle.wh.ui.owbcommon.OWBWizardPanel;
import oracle.wh.ui.owbcommon.OWBWizardWelcomePage;

public class AssistantWizardDefinition extends OWBWizardDefinition {
  /**
   * Derived from the compatibility version with every dot replaced by an underscore, so a version
   * string "11.2" yields the user name "OWB_11_2"; ifCreateDefaultOWBRepository uses it as the
   * default repository user.
   */
  private static final String    OWB_DEF_REP_USER           = "OWB_"+ValidationEngine.getCompatibilityVersion().replace('.','_');
  private static final String    OWBRT_SYS_USER             = "OWBRT_SYS";

  /**
   * Relative name, so it resolves against the process working directory; getShowWizardWelcome
   * reads it and writeToPropertyFile rewrites a file of the same name.
   */
  private static final String    INSTALL_PROPERTY_FILE      = "install.properties";
  /**
   * Keys of the property file; each is read on its own, so a missing key falls back only to its
   * own default.
   */
  private static final String    SHOWWELCOME_TOK            = "ShowWizardWelcome";
  private static final String    USERNAME_TOK               = "SysUser";
  private static final String    HOSTNAME_TOK               = "HostName";
  private static final String    PORTNUMBER_TOK             = "PortNumber";
  private static final String    ORACLESERVICENAME_TOK      = "OracleServiceName";

  /**
   * Progress dialog of the current finish run, replaced by each execute method and later read by
   * SuccessDialog and UnSuccessDialog from the event thread.
   */
  private ProgressDialog prog_dlg;

  private boolean                _showModelEditor           = false;
  /**
   * 0 makes onFinish take the basic path and any other value the advanced path; setInstallType
   * also derives _userType from it.
   */
  private int                    _installType               = 0;
  private int                    _userType                  = 0;

  //owb_home related.
  private String                 _oracleHome;
  /**
   * Keeps the constructor argument; setOracleHome changes only _oracleHome, so getOracleHome_in
   * still returns the original home.
   */
  private String                 OracleHome_in;

  //user information used during runtime.
  private DBUserInfo             _userInfo;
  private ProcessEngine          _pEngine;
  private ValidationEngine       _validationEngine;
  private ValidationReport       _report;

  /**
   * Empty by default and filled by panels through setRunReposUser and setRunReposPswd.
   */
  private String                 _runReposUser              = "";
  private String                 _runReposPswd              = "";
  private boolean                _initOwbReposFlag;
  private boolean                _invokeOWBHomeDialogFlag   = true;
  /**
   * Set true only by SuccessDialog and false only by UnSuccessDialog; reported by
   * isOperationSuccessful.
   */
  private boolean                m_succeed                  = false;
  private boolean                _initNewMLSFlag            = false;

  /**
   * Never shown to the user; the constructor registers it with setMandatory, and
   * enableFinishButton switches its text between "show" and empty so the base class's mandatory
   * check follows that text.
   */
  private JTextField             m_executionComplete        = new JTextField();
  /**
   * Null unless ifCreateDefaultOWBRepository(true) has built it; setDefReposUserInfo dereferences
   * it without a check.
   */
  private DBUserInfo             _defReposUserInfo; //User info for default run-time repository

  /**
   * The basic path creates the default repository only when this is true.
   */
  private boolean                _doesCreatDefRepos         = false;
  private boolean                _loadAvailableExistUserFlag   = false;

  /**
   * Written to the property file as TRUE or FALSE by writeToPropertyFile and reloaded by
   * getShowWizardWelcome.
   */
  private boolean _isShowWelcomePageNextTime = true;

  /**
   * Builds the shared DBUserInfo with the given home and the current _userType (still 0 here), and
   * creates the ProcessEngine for the same home; setPath is called once here before any engine
   * work runs.
   */
  public AssistantWizardDefinition(String oracleHome) {
    super(9, false);

    _oracleHome = oracleHome;
    OracleHome_in = oracleHome;

    _userInfo = new DBUserInfo();
    _userInfo.setOracleHome(_oracleHome);
    _userInfo.setUserType(_userType);

    _userInfo.setOWBRTSysPassword("OWBRT_SYS");

    // Create a new engine
    _pEngine = new ProcessEngine(_oracleHome);
    _pEngine.setPath();
    // getInstance returns a shared validation engine rather than a new one per wizard.
    _validationEngine = ValidationEngine.getInstance();
    _report = new ValidationReport();

    setMandatory(m_executionComplete);
  }

  @Override
  protected WBElement createObjectImpl(String name) throws CMPException {
    // Returning null is the fixed result because this wizard creates no repository objects.
    return null; // used to create objects in the repository... Not needed in Assistant.
  }

  @Override
  public WBType getObjectType() throws CMPException {
    return null; // used to access types in the repository... Not needed in Assistant.
  }

  @Override
  public String getClassName() {
    return "CMPInstallation";
  }

  @Override
  public String getWizardTitle() {
    return AssistantUtil.translate("enterprise_wizard_title_bar");
  }

  public DBUserInfo getDBUserInfo() {
    return _userInfo;
  }

  public ValidationEngine getValidationEngine() {
    return _validationEngine;
  }

  @Override
  public boolean securityCheck(Frame parentFrame){
    return true;
  }

  @Override
  public boolean concurrencyStart(Frame parentFrame) {
    return true;
  }

  @Override
  public Image getWizardImage() {
    return getIconFromNLS("UnifiedReposImage");
  }

  @Override
  public Image getWizardIcon() {
    return getIconFromNLS("UnifiedReposIcon");
  }

  /**
   * Always null; the actual panels come from _getWizardPanels, which only getWizardSequence calls.
   */
  public OWBWizardPanel[] getWizardPanels() {
    return null;
  }

  /**
   * Creates a fresh set of panels on each call, all bound to this definition so they can read and
   * write the shared DBUserInfo and flags.
   */
  private OWBWizardPanel[] _getWizardPanels() {
    OWBWizardPanel _serverInfoPanel        = new ServerInfoPanel(this, HelpTopicDataItem.RA_SERVER_INFO);
    OWBWizardPanel _rtChoicePanel          = new RTChoicePanel(this, HelpTopicDataItem.RA_RUNTIME_CHOICE);
    OWBWizardPanel _rtReposPanel           = new OWBReposPanel(this, HelpTopicDataItem.SA_EXT_RUNTIME_REPOS);
    OWBWizardPanel _instOrDeinstPanel      = new InstOrDeinstPanel(this, HelpTopicDataItem.RA_INST_DEINST_REPOS);
    OWBWizardPanel _newOrExistUserPanel   = new NewOrExistUserPanel(this, HelpTopicDataItem.RA_NEW_EXIST_USER);
    OWBWizardPanel _existUserPanel    = new ExistUserPanel(this, HelpTopicDataItem.RA_EXIST_USER_REPOS);
    OWBWizardPanel _tablespacePanel        = new TablespacePanel(this, HelpTopicDataItem.RA_TABLESPACE);
    OWBWizardPanel _newMLSPanel          = new NewMLSPanel(this, HelpTopicDataItem.RA_NEW_MLS);
    OWBWizardPanel _addMLSPanel          = new AddMLSPanel(this, HelpTopicDataItem.RA_ADD_MLS);
    OWBWizardPanel _grantOrRevokePanel     = new GrantOrRevokePanel(this, HelpTopicDataItem.RA_INST_DEINST_TARGET);
    OWBWizardPanel _accessUserPanel     = new AccessUserPanel(this, "accessUserPanelTitle", HelpTopicDataItem.SA_NEW_USER);
    // A second AccessUserPanel with a different title key and help topic, used at index 11 in the
    // enterprise install path while the first one sits at index 9 in the grant/revoke path.
    OWBWizardPanel _accessUserReposPanel  = new AccessUserPanel(this, "accessUserPanelTitle_optional",HelpTopicDataItem.RA_NEW_REPOS_USER);

    //Simple Assistant Panels
    OWBWizardPanel _registerUserPanel      = new SimplifiedRegisterUserPanel(this, HelpTopicDataItem.SA_NEW_USER);
    OWBWizardPanel _owbReposPanel      = new SimplifiedOWBReposPanel(this, HelpTopicDataItem.SA_EXT_RUNTIME_REPOS);
    OWBWizardPanel _owbDefReposPanel   = new SimplifiedOWBDefReposPanel(this, HelpTopicDataItem.SA_DEF_RUNTIME_REPOS);

    OWBWizardPanel _installTypePanel       = new InstallTypePanel(this, HelpTopicDataItem.RA_INSTALL_TYPE);
    // The array order is an index contract with getWizardSequence: 0 server info, 1 runtime
    // choice, 2 install/deinstall, 3 new-or-existing user, 4 tablespace, 5 new MLS, 6 add MLS, 7
    // repository, 8 grant/revoke, 9 access user, 10 existing user, 11 optional access user, 12
    // register user, 13 simple repository, 14 install type, 15 default repository. Reordering
    // entries silently rewires the page flow.
    return new OWBWizardPanel[] {
      _serverInfoPanel,
      _rtChoicePanel,
      _instOrDeinstPanel,
      _newOrExistUserPanel,
      _tablespacePanel,
      _newMLSPanel,
      _addMLSPanel,
      _rtReposPanel,
      _grantOrRevokePanel,
      _accessUserPanel,
      _existUserPanel,
      _accessUserReposPanel,
      _registerUserPanel,
      _owbReposPanel,
      _installTypePanel,

      _owbDefReposPanel
    };
  }

  /** <b>Constructs the wizard sequence for this wizard.</b><br>
   * The first page chooses between the simple and the enterprise sequence; each of them is built from
   * array sequences, sequence series and dynamic sequences chosen by the state of a wizard panel.
   *
   * @see oracle.bali.ewt.wizard.dWizard.ArraySequence
   * @see oracle.bali.ewt.wizard.dWizard.SequenceSeries
   * @see oracle.bali.ewt.wizard.dWizard.DynamicSequence
   * @return a sequence of wizard pages for this wizard
   */
  @Override
  public SequenceSeries getWizardSequence(BaseWizard _bWizard, WizardValidateListener _wListener) {
    try {
      // Panels and pages are built together so page i always wraps panel i; the choosers below
      // receive both the panel and the page at the same index.
      OWBWizardPanel[] _allWizardPanels = _getWizardPanels();
      WizardPage[] _allWizardPages = new WizardPage[_allWizardPanels.length];
      //For every WizardPanel, make the corresponding WizardPage.
      for (int i=0; i<_allWizardPanels.length; i++)
        _allWizardPages[i] = makeWizardPage(false, _allWizardPanels[i], _bWizard, _wListener);

      //Install OWB Repository: Either new OWB Repository User or Existing OWB Repository user: Tablespace+User+MLS
      ArraySequence _newOrExistInstOwbReposAS        = new ArraySequence(new WizardPage[] {_allWizardPages[3],_allWizardPages[4], _allWizardPages[5], _allWizardPages[11] });
      ArraySequence _existInstOwbReposAS             = new ArraySequence(new WizardPage[] {_allWizardPages[10]});

      //No matter exist instOwbRepos or new instOwbRepos, if add MLS languages is checked, the Dynamic Sequence is:
      ArraySequence _addMlsRTAS                       = new ArraySequence(new WizardPage[] {_allWizardPages[6]});
      // Existing user page followed by the add-MLS page, for the case where languages are added to
      // an existing repository.
      SequenceSeries _existAddMlsRTAS                = new SequenceSeries(new WizardSequence[] {_existInstOwbReposAS, _addMlsRTAS});

      // Dynamic choice made on the install/de-install panel
      DynamicSequence _afterInstOrDeinstRTDS          = new AssistantSequenceChooser(_allWizardPanels[2], _allWizardPages[2], new WizardSequence[] {_newOrExistInstOwbReposAS, _existInstOwbReposAS, _existAddMlsRTAS});

      // Install/Drop OWB Repository Sequence
      ArraySequence _mainRtReposAS                    = new ArraySequence(new WizardPage[] {_allWizardPages[2]});
      // Page 2 is shown first and the chooser above then appends the branch it selects.
      SequenceSeries _afterInstOrDeinstRTSS           = new SequenceSeries(new WizardSequence[] {_mainRtReposAS, _afterInstOrDeinstRTDS});

      // Grant/Revoke Access to OWB Repository Sequence (NAS)
      ArraySequence _grantOrRevokeSS                  = new ArraySequence(new WizardPage[] {_allWizardPages[8], _allWizardPages[7], _allWizardPages[9]});


      // What-do-you-want-to-do-with-RT Sequence: Install/De-install OWB Repository, Grant/Revoke Access to OWB Repository (NAS)
      DynamicSequence _afterRTChoiceDS                = new AssistantSequenceChooser(_allWizardPanels[1], _allWizardPages[1], new WizardSequence[] {_afterInstOrDeinstRTSS,  _grantOrRevokeSS});

      // OWB Repository Sequence (including base task)
      ArraySequence _serverRtChoiceAS                 = new ArraySequence(new WizardPage[] {_allWizardPages[0], _allWizardPages[1]});
      // The enterprise flow is server info and runtime choice, then the branch selected on the
      // runtime choice page.
      SequenceSeries _wholeEnterpriseSS               = new SequenceSeries(new WizardSequence[] {_serverRtChoiceAS, _afterRTChoiceDS});

      //Simple Assistant Sequence
      ArraySequence _registerUserAS                  = new ArraySequence(new WizardPage[] {_allWizardPages[12]});
      ArraySequence _owbReposAS                      = new ArraySequence(new WizardPage[] {_allWizardPages[13]});

      ArraySequence _owbDefReposAS                   = new ArraySequence(new WizardPage[] {_allWizardPages[15]});

      //Owb Repository Dynamic Sequence
      DynamicSequence _owbReposDS                    = new AssistantSequenceChooser(_allWizardPanels[12], _allWizardPages[12], new WizardSequence[] {_owbReposAS, _owbDefReposAS});

      //Whole Simple Sequence
      SequenceSeries _wholeSimpleSS                   = new SequenceSeries(new WizardSequence[] {_registerUserAS, _owbReposDS});

      //Install Type Panel
      ArraySequence _installTypeAS                   = new ArraySequence(new WizardPage[] {_allWizardPages[14]});

      //Install Type Dynamic Sequence
      DynamicSequence _installTypeDS                 = new AssistantSequenceChooser(_allWizardPanels[14], _allWizardPages[14], new WizardSequence[] {_wholeSimpleSS, _wholeEnterpriseSS});


      //Whole Sequence
      SequenceSeries _wholeSS                        = new SequenceSeries(new WizardSequence[] {_installTypeAS, _installTypeDS});

      // The complete flow always starts with the install type page, followed by whichever of the
      // two flows it selects.
      return _wholeSS;
    }
    catch (Exception ex) {
      // Any failure while building panels or sequences is printed and null is returned, so the
      // caller receives no sequence at all.
      ex.printStackTrace();
      return null;
    }
  }

  @Override
  public WizardPage getWelcomePage() {
    // Two translated extra lines shown as additional steps on the welcome page.
    String[] additionalSteps = new String[] {
      translateNLS("enterprise_Wizard_welcome_header_1"),
      translateNLS("enterprise_Wizard_welcome_header_2")
    };

    return OWBWizardWelcomePage.makeWelcomePage(   this,
                                                   AssistantUtil.translate("enterprise_wizard_page_title"),
                                                   AssistantUtil.translate("enterprise_wizard_intro"),
                                                   additionalSteps,
                                                   AssistantUtil.translate("wizard_finish_text"),
                                                   AssistantUtil.translate("wizard_checkboxText"),
                                                   HelpTopicDataItem.RA_WELCOME);
  }

  @Override
  public OWBWizardPanel getSummaryPanel() {
    // A new summary panel is built on every call.
    OWBWizardPanel summaryPanel = new ModelSummaryPanel(this, HelpTopicDataItem.RA_SUMMARY);
    return summaryPanel;
  }

  @Override
  public void produceRefresh() throws CMPException {
  }

///////////// Several methods to communicate between wizard definition and other renderers inside panel!
  boolean _resetTablespaceFlag = true; //Reset tablespace information in TablespacePanel Only if this flag is true.
  /**
   * Defaults to true, so TablespacePanel resets its tablespace information until some panel clears
   * this flag.
   */
  public boolean needResetTablespacePanel(){
    return _resetTablespaceFlag;
  }
  public void setTablespaceFlag(boolean tbFlag){
    _resetTablespaceFlag = tbFlag;
  }

  //In NewMLSPanel, set target languages  to null! Initialize Source&Target Language is null to avoid check when language checked
  boolean _cleanMLSLanguagesFlag = false;
  /**
   * Defaults to false; when set, NewMLSPanel is expected to clear its language choices.
   */
  public boolean needCleanMLSLanguages(){
    return _cleanMLSLanguagesFlag;
  }
  public void setCleanMLSLanguagesFlag(boolean cleanMLSFlag){
    _cleanMLSLanguagesFlag = cleanMLSFlag;
  }

  //Whether the available existing users need to be loaded
  public boolean needloadAvailableExistUser(){
    // Defaults to false, so the list of existing users is not loaded until a panel requests it.
    return _loadAvailableExistUserFlag;
  }
  public void setLoadAvailableExistUserFlag(boolean loadFlag){
    _loadAvailableExistUserFlag = loadFlag;
  }

  //Whether NewMLSPanel needs to initialize its Source&Target Language Info
  public boolean needInitNewMLSPanel(){
    return _initNewMLSFlag;
  }
  public void setInitNewMLSFlag(boolean initMLSFlag){
    _initNewMLSFlag = initMLSFlag;
  }

  //Set repos user/pswd for deploy!
  public void setRunReposUser(String user){
    _runReposUser = user;
  }
  public String getRunReposUser(){
    return _runReposUser;
  }
  public void setRunReposPswd(String Pswd){
    _runReposPswd = Pswd;
  }
  public String getRunReposPswd(){
    return _runReposPswd;
  }

  //set oracle.home, get oracle.home & oracle.home_in
  public void setOracleHome(String orahome){
    // Updates only this field; _userInfo and _pEngine keep the home they were given in the
    // constructor.
    _oracleHome = orahome;
  }
  public String getOracleHome(){
    return _oracleHome;
  }
  public String getOracleHome_in(){
    return OracleHome_in;
  }
  //flag telling whether the oracle home has already been checked
  boolean _ifSkipOWBHomeChecking = false;
  /**
   * Defaults to false; panels set it once the home has been checked so the check can be skipped on
   * later visits.
   */
  public void setIfSkipOwbHomeChecking(boolean ifskip){
    _ifSkipOWBHomeChecking = ifskip;
  }
  public boolean getIfSkipOwbHomeChecking(){
    return _ifSkipOWBHomeChecking;
  }

  @Override
  public void onFinish() throws CMPException {
    display("[wizardFinished] ... I am in wizardFinished ...");
    display("********* owb_home  ="+"'"+_userInfo.getOracleHome()+"'");

    // The property file is written before any database work, so the entered connection defaults
    // are saved even if the install later fails.
    writeToPropertyFile();

    try {
      // Install type 0 runs the basic flow with default repository and access user; any other
      // value runs the advanced flow driven by the action flag and user type.
      if (getInstallType() == 0)
        executeOwbReposOrRuntime_basic();
      else
        executeOwbReposOrRuntime_advanced();

      // Returns once the work is scheduled and the progress dialog shown; the outcome reaches the
      // user through the alerts posted later, never through this return.
      return;
    }
    catch (Exception x) {
      display("onFinish(): " + x.toString());
      // Only failures raised before scheduling, such as driver file processing in the basic path,
      // arrive here, wrapped in a CMPException carrying just the message text; failures inside the
      // scheduled task are handled in the task itself.
      throw new CMPException(x.toString());
    }
  }

  /**
   * Creates the default repository if requested, then the access user.
   * @throws Exception
   */
  @SuppressWarnings("unchecked")
  public void executeOwbReposOrRuntime_basic() throws Exception {
    display("... I am in executeOwbReposOrRuntime_basic() ... ");
    final  String[] args = new String[3];
    // The driver files are processed on the calling thread before the task is scheduled, so a
    // failure here propagates to onFinish instead of the error alert. There is no default
    // repository to process when an existing one was chosen.
    final Vector vec_repos = _doesCreatDefRepos ? _pEngine.processDriverFile(_defReposUserInfo) : null;
    final Vector vec_user = _pEngine.processDriverFile(_userInfo);
    prog_dlg = new ProgressDialog(getWizardDialogFrame());
    prog_dlg.setTitle(AssistantUtil.translate("install_progress_title"));
    prog_dlg.showProgressMessage(AssistantUtil.translate("install_progress_message_repos"));

    prog_dlg.setHelpTag(HelpTopicDataItem.INSTALL_SIMPLE_USER);

    TaskScheduler scheduler = new TaskScheduler();
    // The database work runs inside the scheduled task while the progress dialog stays on screen.
    scheduler.schedule(
        new Task(){
          @Override
          public void runTask(TaskEvent e) {
            try {
              // The default repository is created before the access user because
              // ifCreateDefaultOWBRepository pointed _userInfo's runtime repository at that
              // default user.
              if (_doesCreatDefRepos){
                display("[AssistantWizardDefinition.java]  before createOWBRepository...");
                _pEngine.createOWBRepository(_defReposUserInfo, prog_dlg, vec_repos);
                display("[AssistantWizardDefinition.java]  after createOWBRepository...");
              }

              prog_dlg.showProgressMessage(AssistantUtil.translate("install_progress_message_user"));
              // The single access user created in the basic flow is _userInfo itself.
              Vector allusers = new Vector<DBUserInfo>();
              allusers.add(_userInfo);
              display("[AssistantWizardDefinition.java]  before createAccessUser...");
              _pEngine.createAccessUser(allusers, prog_dlg, vec_user);
              display("[AssistantWizardDefinition.java]  after createAccessUser...");

              // Dialogs are posted with invokeLater so they run on the event dispatch thread
              // rather than on the task thread.
              Runnable dialogThread = new Runnable() {
                @Override
                public void run() {
                  SuccessDialog();
                  prog_dlg.setVisible(true);
                  prog_dlg.dispose();
                }
              };
              EventQueue eQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
              eQueue.invokeLater(dialogThread);
            } catch (Exception x) {
              display("[executeOwbReposOrRuntime_basic]: Error occurred during installation. Exception ="+x.toString());
              DebugUtility.debug(x);
              // After a failure the engine's report supplies the alert title into args[0] and the
              // description into args[1]; the array is final so the runnable below can read it.
              _report = _pEngine.getReport();
              args[0] = _report.getResultTitle();
              args[1] = _report.getResultDesc();

              Runnable errorThread = new Runnable() {
                  public void run(){
                    WhAlert errorAlert = new WhAlert(getWizardDialogFrame(),args[1],0,8);
                    errorAlert.runAlert(args[0]);

                    UnSuccessDialog();
                    prog_dlg.setVisible(false);
                    prog_dlg.dispose();
                  }
              };
              // A failure to post the error runnable is ignored, so in that case no error alert
              // appears.
              try {
                EventQueue eQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
                eQueue.invokeLater(errorThread);
              }
              catch (Exception ex) { }

            }
        }
      }, 0);
    // Shown after scheduling, so the task may already be running when the dialog appears.
    prog_dlg.setVisible(true);
  }

  /**
   * Execute OWBREPOS advanced wizard
   * @throws Exception
   */
  @SuppressWarnings("unchecked")
  public void executeOwbReposOrRuntime_advanced() throws Exception {
    prog_dlg = new ProgressDialog(getWizardDialogFrame());
    final  String[] args = new String[3];
    // Action flag 0 installs, 1 de-installs and 2 adds MLS languages; any other value schedules
    // nothing and shows no dialog.
    if (_userInfo.getActionFlag() == 0){ //DB USER INSTALL
      System.out.println("installing...");
      String progMsg =""; String progTitle  ="";
      // User type 0 means repository, 1 access user, 2 RAC registration; any other type leaves the
      // title and message empty.
      if (_userInfo.getUserType() == 0){ //REPOS install:
        progMsg = AssistantUtil.translate("install_progress_message_repos");
        progTitle = AssistantUtil.translate("install_progress_title");
        prog_dlg.setHelpTag(HelpTopicDataItem.INSTALL_REPOS);
      }
      else if (_userInfo.getUserType() == 1){
        progMsg = AssistantUtil.translate("install_progress_message_user");
        progTitle = AssistantUtil.translate("install_progress_title");
        prog_dlg.setHelpTag(HelpTopicDataItem.INSTALL_USER);
      }
      else if (_userInfo.getUserType() == 2){
        progMsg = AssistantUtil.translate("register_progress_message_rac");
        progTitle = AssistantUtil.translate("register_rac_progress_title");
        prog_dlg.setHelpTag(HelpTopicDataItem.INSTALL_RAC);
      }

      prog_dlg.setTitle(progTitle);
      prog_dlg.showProgressMessage(progMsg);

      TaskScheduler scheduler = new TaskScheduler();
      scheduler.schedule(
          new Task(){
            @SuppressWarnings("unchecked")
            @Override
            public void runTask(TaskEvent e) {
              try {

                // The user type is read again inside the task, so it must not be changed by other
                // code while the task runs.
                if (_userInfo.getUserType() == 0){
                  //Case: Repository, with or without access users
                  if (_userInfo.getAccessUserBox() == null){
                    Vector vec_repos = _pEngine.processDriverFile(_userInfo);
                    System.out.println("[AssistantWizardDefinition.java]  before createOWBRepository...");
                    _pEngine.createOWBRepository(_userInfo, prog_dlg, vec_repos);
                    System.out.println("[AssistantWizardDefinition.java]  after createOWBRepository...");
                  }
                  else{
                    Vector vec_repos  = _pEngine.processDriverFile(_userInfo);

                    // The user type is switched to 1 around this call so a second driver list is
                    // produced for access users from the same DBUserInfo, then restored to 0
                    // before the repository is created.
                    _userInfo.setUserType(1);
                    Vector vec_user   = _pEngine.processDriverFile(_userInfo);
                    _userInfo.setUserType(0);

                    System.out.println("[AssistantWizardDefinition.java]  before createOWBRepository...");
                    _pEngine.createOWBRepository(_userInfo, prog_dlg, vec_repos);
                    System.out.println("[AssistantWizardDefinition.java]  after createOWBRepository...");

                    // The type is set to 1 again while access users are created and reset to 0
                    // afterwards, leaving _userInfo as a repository install for the success
                    // dialog.
                    _userInfo.setUserType(1);
                    prog_dlg.showProgressMessage(AssistantUtil.translate("install_progress_message_user"));
                    System.out.println("[AssistantWizardDefinition.java]  before createOWBRepositoryUser...");
                    _pEngine.createAccessUser(_userInfo.getAccessUserBox(), prog_dlg, vec_user);
                    System.out.println("[AssistantWizardDefinition.java]  after createOWBRepositoryUser...");
                    _userInfo.setUserType(0);
                  }
                }
                else if (_userInfo.getUserType() == 1){
                  //Case: ExistingDB ACCESS USER
                  Vector vec_user = _pEngine.processDriverFile(_userInfo);
                  System.out.println("[AssistantWizardDefinition.java]  before createOWBRepositoryUser...");
                  _pEngine.createAccessUser(_userInfo.getAccessUserBox(), prog_dlg, vec_user);
                  System.out.println("[AssistantWizardDefinition.java]  after createOWBRepositoryUser...");
                }
                else if (_userInfo.getUserType() == 2){
                  //Case:  ACCESS USER VIA RAC NODE
                  Vector vec_user = _pEngine.processDriverFile(_userInfo);
                  // A RAC instance registration with its own driver list.
                  _pEngine.registerRACInstance(_userInfo, prog_dlg, vec_user);
                }

                // Shown before posting the success runnable so the dialog reads complete during
                // the pause SuccessDialog adds.
                prog_dlg.showProgressMessage(AssistantUtil.translate("process_complete"));

                Runnable dialogThread = new Runnable() {
                  @Override
                  public void run() {
                    SuccessDialog();
                    prog_dlg.setVisible(true);
                    prog_dlg.dispose();
                  }
                };

                EventQueue eQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
                eQueue.invokeLater(dialogThread);
              } catch (Exception x) {
                display("[executeOwbReposOrRuntime_advanced]: Error occurred during installation. Exception ="+x.toString());
                DebugUtility.debug(x);
                x.printStackTrace();
                _report = _pEngine.getReport();
                args[0] = _report.getResultTitle();
                args[1] = _report.getResultDesc();

                Runnable errorThread = new Runnable() {
                    public void run(){
                      WhAlert errorAlert = new WhAlert(getWizardDialogFrame(),args[1],0,8);
                      errorAlert.runAlert(args[0]);

                      System.out.println("before open 'UnSuccessDialog'");
                      UnSuccessDialog();
                      prog_dlg.setVisible(false);
                      prog_dlg.dispose();
                    }
                };
                try {
                  EventQueue eQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
                  eQueue.invokeLater(errorThread);
                }
                catch (Exception ex) { }

              }
          }
        }, 0);
      prog_dlg.setVisible(true);
    }
    else if (_userInfo.getActionFlag() == 1){
      display("De-installing...");
      prog_dlg.setTitle(AssistantUtil.translate("deinstall_progress_title"));
      // Only user types 0 and 1 get a progress message and help tag here.
      if (_userInfo.getUserType() == 0){
        prog_dlg.showProgressMessage(AssistantUtil.translate("deinstall_progress_message_repos"));
        prog_dlg.setHelpTag(HelpTopicDataItem.DEINSTALL_REPOS);
      }
      else  if (_userInfo.getUserType() == 1){
        prog_dlg.showProgressMessage(AssistantUtil.translate("deinstall_progress_message_user"));
        prog_dlg.setHelpTag(HelpTopicDataItem.DEINSTALL_USER);
      }

      TaskScheduler scheduler = new TaskScheduler();
      scheduler.schedule(
          new Task(){
            @SuppressWarnings("unchecked")
            @Override
            public void runTask(TaskEvent e) {
              try {
                // Type 0 drops the repository and type 1 drops the users in the access user box;
                // for any other type nothing is dropped and the success alert is still posted.
                if (_userInfo.getUserType() == 0){
                  Vector vec_repos = _pEngine.processDriverFile(_userInfo);
                  _pEngine.dropOWBRepository(_userInfo, prog_dlg, vec_repos);
                }
                else if (_userInfo.getUserType() == 1){
                  Vector vec_repos = _pEngine.processDriverFile(_userInfo);
                  _pEngine.dropAccessUser(_userInfo.getAccessUserBox(), prog_dlg, vec_repos);
                }

                prog_dlg.showProgressMessage(AssistantUtil.translate("process_complete"));
                Runnable dialogThread = new Runnable() {
                  @Override
                  public void run() {
                    SuccessDialog();
                    prog_dlg.setVisible(true);
                    prog_dlg.dispose();
                  }
                };
                EventQueue eQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
                eQueue.invokeLater(dialogThread);
              } catch (Exception x) {
                display("[executeOwbReposOrRuntime_advanced]: Error occurred during de-installation. Exception ="+x.toString());
                DebugUtility.debug(x);
                x.printStackTrace();
                _report = _pEngine.getReport();
                args[0] = _report.getResultTitle();
                args[1] = _report.getResultDesc();

                Runnable errorThread = new Runnable() {
                    public void run(){
                      System.out.println("  args[1] = "+args[1]+"; args[0]="+args[0]);
                      WhAlert errorAlert = new WhAlert(getWizardDialogFrame(),args[1],0,8);
                      errorAlert.runAlert(args[0]);

                      System.out.println("before open 'UnSuccessDialog'");
                      UnSuccessDialog();
                      prog_dlg.setVisible(false);
                      prog_dlg.dispose();
                    }
                };
                try {
                  EventQueue eQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
                  eQueue.invokeLater(errorThread);
                }
                catch (Exception ex) { }

              }
          }
        }, 0);
      prog_dlg.setVisible(true);
    }
    else if (_userInfo.getActionFlag() == 2){
      // Action flag 2 adds MLS languages without a driver file and sets no help tag on the dialog.
      prog_dlg.setTitle(AssistantUtil.translate("upgrade_progress_title"));
      prog_dlg.showProgressMessage(AssistantUtil.translate("upgrade_progress_message_language"));

      TaskScheduler scheduler = new TaskScheduler();
      scheduler.schedule(
          new Task(){
            @SuppressWarnings("unchecked")
            @Override
            public void runTask(TaskEvent e) {
              try {
                // Works from the languages already stored in _userInfo and reports progress to the
                // same dialog.
                _pEngine.addMLSLanguages(_userInfo, prog_dlg);

                prog_dlg.showProgressMessage(AssistantUtil.translate("process_complete"));
                Runnable dialogThread = new Runnable() {
                  @Override
                  public void run() {
                    SuccessDialog();
                    prog_dlg.setVisible(false);
                    prog_dlg.dispose();
                  }
                };
                EventQueue eQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
                eQueue.invokeLater(dialogThread);
              } catch (Exception x) {
                display("[executeOwbReposOrRuntime_advanced]: Error occurred during installation. Exception ="+x.toString());
                DebugUtility.debug(x);
                x.printStackTrace();
                _report = _pEngine.getReport();
                args[0] = _report.getResultTitle();
                args[1] = _report.getResultDesc();

                Runnable errorThread = new Runnable() {
                    public void run(){
                      System.out.println("  args[1] = "+args[1]+"; args[0]="+args[0]);
                      WhAlert errorAlert = new WhAlert(getWizardDialogFrame(),args[1],0,8);
                      errorAlert.runAlert(args[0]);

                      System.out.println("before open 'UnSuccessDialog'");
                      UnSuccessDialog();
                      prog_dlg.setVisible(false);
                      prog_dlg.dispose();
                    }
                };
                try {
                  EventQueue eQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
                  eQueue.invokeLater(errorThread);
                }
                catch (Exception ex) { }

              }
          }
        }, 0);
      prog_dlg.setVisible(true);
    }
  }

  /**
   * Runs on the event thread after a completed task; closes the engine's database connection
   * first, then chooses the message key from the action flag and user type, for example action 0
   * with type 2 gives success_install_rac and action 1 with any nonzero type gives
   * success_deinstall_msg_user.
   */
  public void SuccessDialog() {
    display("Open SuccessDialog ...");
    _pEngine.cleanupDBConnection();

    String key_msg = ""; String key_title = "";
    if (_userInfo.getActionFlag() == 0){
      if (_userInfo.getUserType() == 0)
        key_msg  = "success_install_repos";
      else if (_userInfo.getUserType() == 2)
        key_msg  = "success_install_rac";
      else
        key_msg = "success_install_user";
      key_title = "success_install_title";
    }
    else if (_userInfo.getActionFlag() == 1){
      if (_userInfo.getUserType() == 0)
        key_msg = "success_deinstall_msg_repos";
      else
        key_msg = "success_deinstall_msg_user";
      key_title = "success_deinstall_title";
    }
    else{
      key_msg = "success_upgrade_repos";
      key_title = "success_upgrade_title";
    }

    // Forces the bar to 100 percent and pauses one second so the full bar is seen before the
    // alert; the pause blocks the event thread for that second.
    if (prog_dlg != null){
      try {
        prog_dlg.showProgressPercentage(100);
        prog_dlg.setVisible(true);
        java.lang.Thread.sleep(1000);
      }
      catch (Exception e) {e.printStackTrace();}
    }

    WhAlert errorAlert = new WhAlert(getWizardDialogFrame(),AssistantUtil.translate(key_msg),1,8);
    int status = errorAlert.runAlert(AssistantUtil.translate(key_title));

    // The switch has only a default branch, so m_succeed becomes true whatever button the alert
    // returns.
    switch (status)
    {
    default:
        m_succeed = true;
        break;
    }
  }

  /**
   * Closes the engine's database connection, then builds an error message that names the absolute
   * log directory as its only argument.
   */
  public void UnSuccessDialog() {
    display("Open UnSuccessDialog ...");
    _pEngine.cleanupDBConnection();

    String[] args = new String[1];
    args[0] = _pEngine.getDirLogAbPath();

    if (prog_dlg != null){
      try {
        prog_dlg.setVisible(true);
      }
      catch (Exception e) {e.printStackTrace();}
    }

    // The message key depends only on the action flag: 0 install, 1 de-install, anything else
    // upgrade.
    if (_userInfo.getActionFlag() == 0){
      WhAlert errorAlert = new WhAlert(getWizardDialogFrame(),AssistantUtil.translate("alert_install_error_INS0029",args),0,8);
      errorAlert.runAlert();
    }
    else if (_userInfo.getActionFlag() == 1){
      WhAlert errorAlert = new WhAlert(getWizardDialogFrame(),AssistantUtil.translate("alert_deinstall_error_INS0030",args),0,8);
      errorAlert.runAlert();
    }
    else{
      WhAlert errorAlert = new WhAlert(getWizardDialogFrame(),AssistantUtil.translate("alert_upgrade_error_INS0031",args),0,8);
      errorAlert.runAlert();
    }

    // Marks the run failed before stopping the progress dialog.
    m_succeed=false;
    prog_dlg.handleStop();
  }

  public boolean isOperationSuccessful() {
    return m_succeed;
  }

  /**
   * All debug output of this class goes through here, except the direct System.out prints.
   */
  private void display(String message) {
    DebugUtility.debug(message);
  }

  @Override
  public boolean securityCheck(){
    return true;
  }

  /**
   * true writes "show" and false clears the text of the hidden mandatory field.
   */
  public void enableFinishButton(boolean isShow){
    if(isShow){
      m_executionComplete.setText("show");
    }
    else{
      m_executionComplete.setText("");
    }
  }

  public void setInitOwbReposFlag(boolean flag){
    _initOwbReposFlag = flag;
  }
  public boolean getInitOwbReposFlag(){
    return _initOwbReposFlag;
  }
  public void setInvokeOWBHomeDialogFlag(boolean flag){
    _invokeOWBHomeDialogFlag = flag;
  }
  public boolean getInvokeOWBHomeDialogFlag(){
    return _invokeOWBHomeDialogFlag;
  }


  /**
   * Basic install (0) makes the user an access user (type 1); every other install type makes it a
   * repository (type 0). The derived type is pushed into _userInfo at once, replacing any type set
   * earlier.
   */
  public void setInstallType(int instType) {
    this._installType = instType;

    if ( _installType == 0){
      _userType = 1;
    }
    else{
      _userType = 0;
    }

    _userInfo.setUserType(_userType);
  }

 public int getInstallType() {
    return this._installType;
  }

  /**
   * true builds the default repository's user info from _userInfo's host, port, service name and
   * sys credentials, then links _userInfo to it; false clears both the flag and the info.
   */
  public void ifCreateDefaultOWBRepository(boolean ifCreate){
        if(ifCreate){
            _doesCreatDefRepos = true;
            String username = OWB_DEF_REP_USER;
            DebugUtility.debug("Create default OWB repository '"+username+"'. _oracleHome ="+_oracleHome);

            //1. customize '_defReposUserInfo'
            _defReposUserInfo = new DBUserInfo(_userInfo.getHost(), _userInfo.getPort(), _userInfo.getServiceName(), _userInfo.getSysUser(), _userInfo.getSysPassword(), 0, 0, _oracleHome);

            // The user name is fixed and the passwords stay empty until setDefReposUserInfo
            // supplies them.
            _defReposUserInfo.setUser(username);
            _defReposUserInfo.setPassword("");
            _defReposUserInfo.setPasswordRe("");
            _defReposUserInfo.setOracleHome(_oracleHome);
            _defReposUserInfo.setTNSConnectFlag(_userInfo.getTNSConnectFlag());
            _defReposUserInfo.setTNSName(_userInfo.getTNSName());

            try{
                // Tablespace lists are loaded first because the default names for a new user come
                // from them.
                _validationEngine.initTablespaceNameLists();
                _defReposUserInfo.setTablespaces(_validationEngine.getDefaultTablespaceNamesForNewUser());
                DebugUtility.debug("+++++++  def_tablespaces = "+_validationEngine.getDefaultTablespaceNamesForNewUser().toString());
            }
            catch(Exception e)
            {
                // If tablespace lookup fails, fixed tablespace names are used instead.
                _defReposUserInfo.setTablespaces("SYSTEM","SYSTEM","TEMP","SYSTEM");
            }

            // The base language follows the system locale.
            _defReposUserInfo.setBaseLanguage(MLSDictionary.getInstance().getDefaultLanguageNameByLocale()); //set default language based on system locale
            _defReposUserInfo.setNasPort("4040");

            // Marked as a repository install with action 0, matching the creation the basic flow
            // performs with it.
            _defReposUserInfo.setActionFlag(0);
            _defReposUserInfo.setUserType(0);
            _defReposUserInfo.setNasInstallFlag(true);
            _defReposUserInfo.setRTPSHomeFlag(true);

            //2. setRtReposUserInfo for '_userInfo'
            _userInfo.setRtReposUserInfo(username, _userInfo.getSysPassword());

            //3. Add '_userInfo' into '_userInfo.getAccessUserBox()'
            Vector vec = new Vector<DBUserInfo>();
            // _userInfo is added to its own access user box, which makes it an access user of the
            // default repository.
            vec.add(_userInfo);
            _userInfo.addAccessUserBox(vec);
        }
        else{
            // With the flag false, the basic flow skips repository creation and creates only the
            // access user.
            _doesCreatDefRepos = false;
            _defReposUserInfo = null;
        }
    }

    /**
     * Requires a prior ifCreateDefaultOWBRepository(true); with _defReposUserInfo still null the
     * first setter call throws a NullPointerException.
     */
    public void setDefReposUserInfo(String username, String password, String databaseVersion, String databaseOption){
        System.out.println("[setDefReposUserInfo:] username="+username+"; databaseVersion="+databaseVersion+"; databaseOption="+databaseOption);
        _defReposUserInfo.setUser(username);
        _defReposUserInfo.setPassword(password);
        _defReposUserInfo.setPasswordRe(password);
        _defReposUserInfo.setDatabaseVersion(databaseVersion);
        _defReposUserInfo.setDbOption(databaseOption);

        //Point the run-time repository of '_userInfo' at the default repository user
        _userInfo.setRtReposUserInfo(username, password);
    }

    public DBUserInfo getDefReposUserInfo(){
        return _defReposUserInfo;
    }

    public boolean doesCreatDefRepository(){
        return _doesCreatDefRepos;
    }

  /**
   * Reads from the property file whether to show the welcome page, and the saved connection defaults.
   */
  public boolean getShowWizardWelcome() {

    // Initialize default values
    String showWelcome = "TRUE";
    // Defaults stand in for any key that is missing or unreadable: user SYS, host LOCALHOST, port
    // 1521, empty service name.
    String sysUser = "SYS";
    String host = "LOCALHOST";
    String portNumber = "1521";
    String serviceName = "";
    PropertyResourceBundle _prefBundle;

    try {
      // A missing or unreadable file falls to the IOException handler below and every default is
      // kept.
      FileInputStream  prefStream = new FileInputStream(INSTALL_PROPERTY_FILE);
      try {
        _prefBundle = new PropertyResourceBundle(prefStream);
      } finally {
        prefStream.close();
      }
      //Read property for showWizard Welcome
      try{
        // Each key is read in its own try block so one missing key does not discard values already
        // read.
        showWelcome = _prefBundle.getString(SHOWWELCOME_TOK);
      }
      catch(Exception e){
        //For exception handling: Possibly file empty or key word missing
      }

      try{
          sysUser = _prefBundle.getString(USERNAME_TOK);
      }
      catch(Exception e){
          //using default user-name
      }

      try{
          host = _prefBundle.getString(HOSTNAME_TOK);
      }
      catch(Exception e){
          //using default host-name
      }

      try{
          String port = _prefBundle.getString(PORTNUMBER_TOK);
          new Integer(port);
          portNumber = port;
      }
      catch(Exception e){
          //using default port-number
      }

      try{
          serviceName = _prefBundle.getString(ORACLESERVICENAME_TOK);
      }
      catch(Exception e){
          //using default oracle service name
      }

    } catch (IOException e) {
      // Reached when the file cannot be opened; the defaults above are then used unchanged.
      display("[setLocaleByPreference]: Can not read " + INSTALL_PROPERTY_FILE +". Using default.");
    }

    // Any value other than TRUE in any case disables the welcome page, so "true" keeps it and
    // "yes" hides it.
    if (showWelcome.equalsIgnoreCase("TRUE")) {
      this._isShowWelcomePageNextTime = true;
    }
    else {
      this._isShowWelcomePageNextTime = false;
    }

    //Assign to WizardDataModel
    _userInfo.setSysUserPswd(sysUser, "");    //the password can never be reused, that's why it is set empty!
    // Host, port and service name go straight into _userInfo, overwriting whatever it held.
    _userInfo.setDatabaseInfo(host, portNumber, serviceName);

    return this._isShowWelcomePageNextTime;
  }

  public void setShowWizardWelcome(boolean doesShowWelcomeNextTime) {
    this._isShowWelcomePageNextTime = doesShowWelcomeNextTime;
  }

  //Write the welcome flag and sysuser/host/port/srvc to the property file
  public void writeToPropertyFile() {
    System.out.println("------->>>  in writeToPropertyFile() [AssistantWizardDefinition.java' ........");
    try {
      // The whole file is overwritten on every call, so any other keys it held are lost.
      FileWriter fWriter = new FileWriter("install.properties");
      PrintWriter pWriter = new PrintWriter(fWriter);
      pWriter.println("## Installation Information is preserved in this file");

      if (_isShowWelcomePageNextTime) {
        pWriter.println(SHOWWELCOME_TOK + "=TRUE");
      }
      else {
        pWriter.println(SHOWWELCOME_TOK + "=FALSE");
      }
      // Null values are written as empty strings and a null port as 1521; a null host thus writes
      // "HostName=" and reads back as an empty host rather than LOCALHOST.
      pWriter.println(USERNAME_TOK + "=" + (_userInfo.getSysUser()==null? "":_userInfo.getSysUser()));
      pWriter.println(HOSTNAME_TOK + "=" + (_userInfo.getHost()==null? "": _userInfo.getHost()));
      pWriter.println(PORTNUMBER_TOK + "=" + (_userInfo.getPort()==null? "1521": _userInfo.getPort()));
      pWriter.println(ORACLESERVICENAME_TOK + "=" + (_userInfo.getServiceName()==null? "": _userInfo.getServiceName()));
      pWriter.close();
    } catch (IOException e) {
      // A write failure is only logged, and onFinish goes on with the install.
      DebugUtility.debug("Unable to save value to file 'owb/bin/admin/"+INSTALL_PROPERTY_FILE+"' : " + e);
    }
  }

  //Whether OWBRT_SYS is a new database user
  private boolean _ifOWBRTSysUserNewDBUser = true;
  public boolean getOWBRTSysUserStatus(){
      return _ifOWBRTSysUserNewDBUser;
  }
  public void setOWBRTSysUserStatus(boolean isNew){
      _ifOWBRTSysUserNewDBUser = isNew;
  }

  /**
   * Fixed preferred size of 680 by 480 pixels.
   */
  public Dimension getPreferredSize(){
    return new Dimension(680,480);
  }
}
