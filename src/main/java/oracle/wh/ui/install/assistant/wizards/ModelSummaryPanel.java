/*
 * Builds the summary page of an install assistant wizard from the choices held in the wizard
 * definition's DBUserInfo. On entry it clears the panel and adds titled property tables through
 * addOrReplaceNode; each table is a two-column array of translated label and value. Which tables
 * appear depends on the user type, the action flag, install type 0 and whether a default
 * repository is created. On exit, for user type 0 with action flag 0, it runs one more validation
 * that can block leaving the page or raise a warning. onExit reads _userInfo, which is only set in
 * onEnter, so onEnter must run first.
 */
package oracle.wh.ui.install.assistant.wizards;

import java.awt.Cursor;

import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.service.impl.assistant.AssistantUtil;
import oracle.wh.service.impl.assistant.DBUserInfo;
import oracle.wh.service.impl.assistant.ValidationEngine;
import oracle.wh.service.impl.assistant.ValidationReport;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.WhAlert;
import oracle.wh.ui.owbcommon.OWBWizardDefinition;
import oracle.wh.ui.owbcommon.OWBWizardSummaryPanel;

public class ModelSummaryPanel extends OWBWizardSummaryPanel
{
  /**
   * Holds the constructor's definition after the cast; all wizard state is read through it.
   */
  private AssistantWizardDefinition _asistantDef;
  /**
   * Assigned only in onExit's catch block, from the validation engine's report.
   */
  private ValidationReport          _report;
  /**
   * Captured from the definition on each onEnter and reused by onExit.
   */
  private DBUserInfo                _userInfo;

  public ModelSummaryPanel(OWBWizardDefinition def,
                           HelpTopicDataItem helpTopicKey)
  {
    super(def, helpTopicKey, "summaryTitle", null, null,
          null, null, 250, 9);

    // The cast throws ClassCastException unless def is an AssistantWizardDefinition, so this panel
    // works only with that definition type.
    this._asistantDef = ((AssistantWizardDefinition) def);
  }

  public void onEnter() throws CMPException
  {
    String defReposOwner = "";
    boolean isSimplifiedVersion = false;
    this._userInfo = this._asistantDef.getDBUserInfo();
    // Finish is enabled as soon as the summary is shown, before onExit validates anything.
    this._asistantDef.enableFinishButton(true);

    String[][] properties;
    String nodeName;
    String[][] rtValidationProps;
    String[][] userRoleProperties = new String[0][];

    // Install type 0 may also create a default repository owner
    if (this._asistantDef.getInstallType() == 0)
    {
      // defReposOwner stays empty unless install type is 0 and a default repository is created;
      // its length later decides whether the extra role and server nodes appear.
      isSimplifiedVersion = true;
      if (this._asistantDef.doesCreatDefRepository())
      {
        DBUserInfo dbUserInfo = this._asistantDef.getDefReposUserInfo();
        // The owner is upper-cased before it goes into role names, so a user entered as "rep"
        // yields OWB_O_REP.
        defReposOwner = dbUserInfo.getUser().toUpperCase();
      }
    }

    // Starts from an empty node list, so nodes added on an earlier entry under other choices do
    // not linger.
    clearNodes();

    String[][] databaseProperties = new String[4][2];
    databaseProperties[0][0] = AssistantUtil.translate("hostname_sum");
    databaseProperties[0][1] = this._userInfo.getHost();

    databaseProperties[1][0] = AssistantUtil.translate("portnum_sum");
    databaseProperties[1][1] = this._userInfo.getPort();

    databaseProperties[2][0] = AssistantUtil.translate("oraServiceName_sum");
    databaseProperties[2][1] = this._userInfo.getServiceName();

    databaseProperties[3][0] = AssistantUtil.translate("alert_nsn_title");
    // The TNS row is always present, and its value is an empty string when the TNS connect flag is
    // false.
    databaseProperties[3][1] = (this._userInfo.getTNSConnectFlag() ? this._userInfo
        .getTNSName() : "");

    addOrReplaceNode(AssistantUtil.translate("databse_sum"), databaseProperties);

    properties = new String[1][2];
    properties[0][0] = AssistantUtil.translate("username_sum");
    properties[0][1] = this._userInfo.getSysUser();

    addOrReplaceNode(AssistantUtil.translate("sys_user_info"), properties);

    String action = "";

    // For user type below 2, action flag 0 maps to action_sum_1, 1 to action_sum_2 and any other
    // value to action_sum_3. User type 2 or more always gets action_sum_4.
    if (this._userInfo.getUserType() < 2)
    {
      if (this._userInfo.getActionFlag() == 0)
        action = AssistantUtil.translate("action_sum_1");
      else if (this._userInfo.getActionFlag() == 1)
        action = AssistantUtil.translate("action_sum_2");
      else
        action = AssistantUtil.translate("action_sum_3");

    }

    else
    {
      action = AssistantUtil.translate("action_sum_4");
    }

    String[][] actionProperties = new String[1][2];
    actionProperties[0][0] = AssistantUtil.translate("action_sum");
    actionProperties[0][1] = action;
    addOrReplaceNode(AssistantUtil.translate("operation_action_sum"), actionProperties);

    // Everything below applies only to user type below 2. For higher types the summary ends with
    // the action node.
    if (this._userInfo.getUserType() < 2)
    {
      rtValidationProps = new String[1][2];
      rtValidationProps[0][0] = AssistantUtil.translate("username_sum");

      // If the user type is neither 0 nor 1, the node is added with an empty title and a null
      // value.
      nodeName = "";
      if (this._userInfo.getUserType() == 0)
      {
        nodeName = AssistantUtil.translate("option_rep_sum");
        rtValidationProps[0][1] = this._userInfo.getUser();
      }
      else if (this._userInfo.getUserType() == 1)
      {
        if (isSimplifiedVersion)
          nodeName = AssistantUtil.translate("option_usr_sum_simple");
        else
          nodeName = AssistantUtil.translate("option_usr_sum");
        rtValidationProps[0][1] = this._userInfo.getAccessUserToString();
      }

      addOrReplaceNode(nodeName, rtValidationProps);

      if (this._userInfo.getActionFlag() == 0)
      {
        // For type 0 with action 0, an access-user node is added only when an access user box
        // exists.
        if ((this._userInfo.getUserType() == 0)
            && (this._userInfo.getAccessUserBox() != null))
        {
          properties = new String[1][2];
          properties[0][0] = AssistantUtil.translate("username_sum");
          properties[0][1] = this._userInfo.getAccessUserToString();
          addOrReplaceNode(AssistantUtil.translate("option_usr_sum"), properties);
        }

        if (this._userInfo.getUserType() == 0)
        {
          properties = new String[4][2];
          properties[0][0] = AssistantUtil.translate("def_tablespace_sum");
          properties[0][1] = this._userInfo.getTablespaceData();

          properties[1][0] = AssistantUtil.translate("index_tablespace_sum");
          properties[1][1] = this._userInfo.getTablespaceIndex();

          properties[2][0] = AssistantUtil.translate("temp_tablespace_sum");
          properties[2][1] = this._userInfo.getTablespaceTemp();

          properties[3][0] = AssistantUtil.translate("snapshot_tablespace");
          properties[3][1] = this._userInfo.getTablespaceSnapshots();

          addOrReplaceNode(AssistantUtil.translate("tablespace_name"), properties);
        }

      }

      // Language nodes depend on the action. Flag 0 shows base and other languages, flag 2 adds a
      // third row, and flag 1 shows no language node.
      if (this._userInfo.getUserType() == 0)
      {
        if (this._userInfo.getActionFlag() == 0)
        {
          String[][] mlsProperties = new String[2][2];
          mlsProperties[0][0] = AssistantUtil.translate("sum_base_mls");
          mlsProperties[0][1] = this._userInfo.getBaseLanguage();
          mlsProperties[1][0] = AssistantUtil.translate("sum_other_mls");
          mlsProperties[1][1] = this._userInfo.getOtherLanguagesToString();

          addOrReplaceNode(AssistantUtil.translate("sum_mls"), mlsProperties);
        }
        else if (this._userInfo.getActionFlag() == 2)
        {
          String[][] addMlsProperties = new String[3][2];
          addMlsProperties[0][0] = AssistantUtil.translate("sum_base_mls");
          addMlsProperties[0][1] = this._userInfo.getBaseLanguage();
          addMlsProperties[1][0] = AssistantUtil.translate("sum_other_mls");
          addMlsProperties[1][1] = this._userInfo.getOtherLanguagesToString();

          addMlsProperties[2][0] = AssistantUtil.translate("sum_other_mlsa");
          addMlsProperties[2][1] = this._userInfo.getOtherLanguagesMoreToString();

          addOrReplaceNode(AssistantUtil.translate("sum_mls"), addMlsProperties);
        }
      }
      // Role names are derived by prefixing the user, so user REP gives OWB_O_REP, OWB_D_REP,
      // OWB_A_REP, OWB_REP and OWBR_REP. The label column is left empty so only the names show.
      if ((this._userInfo.getActionFlag() == 0) && (this._userInfo.getUserType() == 0))
      {
        String[][] roleProperties = new String[5][2];
        roleProperties[0][0] = "";
        roleProperties[0][1] = ("OWB_O_" + this._userInfo.getUser());
        roleProperties[1][0] = "";
        roleProperties[1][1] = ("OWB_D_" + this._userInfo.getUser());
        roleProperties[2][0] = "";
        roleProperties[2][1] = ("OWB_A_" + this._userInfo.getUser());
        roleProperties[3][0] = "";
        roleProperties[3][1] = ("OWB_" + this._userInfo.getUser());
        roleProperties[4][0] = "";
        roleProperties[4][1] = ("OWBR_" + this._userInfo.getUser());

        addOrReplaceNode(AssistantUtil.translate("roles_summary"), roleProperties);
        userRoleProperties = roleProperties;
      }
      // Type 1 also shows the user from getRtReposUser under its own node.
      if (this._userInfo.getUserType() == 1)
      {
        rtValidationProps = new String[1][2];
        rtValidationProps[0][0] = AssistantUtil.translate("username_sum");
        rtValidationProps[0][1] = this._userInfo.getRtReposUser();

        addOrReplaceNode(AssistantUtil.translate("owb_reposinfo_summary"),
                         rtValidationProps);
      }

      // Uses the same roles_summary title as the user-role node above, so when both apply the
      // user's roles are kept ahead of these in one node.
      if (defReposOwner.length() > 0)
      {
        rtValidationProps = new String[5][2];
        rtValidationProps[0][0] = "";
        rtValidationProps[0][1] = ("OWB_O_" + defReposOwner);
        rtValidationProps[1][0] = "";
        rtValidationProps[1][1] = ("OWB_D_" + defReposOwner);
        rtValidationProps[2][0] = "";
        rtValidationProps[2][1] = ("OWB_A_" + defReposOwner);
        rtValidationProps[3][0] = "";
        rtValidationProps[3][1] = ("OWB_" + defReposOwner);
        rtValidationProps[4][0] = "";
        rtValidationProps[4][1] = ("OWBR_" + defReposOwner);

        String[][] allRoles = new String[userRoleProperties.length + rtValidationProps.length][];
        System.arraycopy(userRoleProperties, 0, allRoles, 0, userRoleProperties.length);
        System.arraycopy(rtValidationProps, 0, allRoles, userRoleProperties.length, rtValidationProps.length);
        addOrReplaceNode(AssistantUtil.translate("roles_summary"), allRoles);
      }

      // The host test is a case-insensitive match on the literal "localhost", so a host given as
      // an IP address does not qualify.
      if ((defReposOwner.length() > 0)
          || ((this._userInfo.getActionFlag() == 0)
              && (this._userInfo.getUserType() == 0) && (this._userInfo.getHost()
              .equalsIgnoreCase("localhost"))))
      {

        rtValidationProps = new String[1][2];
        rtValidationProps[0][0] = AssistantUtil.translate("username_sum");
        // This value and the port below are fixed in code, not read from the user info.
        rtValidationProps[0][1] = "OWBRT_SYS";
        addOrReplaceNode(AssistantUtil.translate("summary_versioning_user"),
                         rtValidationProps);

        rtValidationProps = new String[1][2];
        rtValidationProps[0][0] = AssistantUtil.translate("portnum_sum");
        rtValidationProps[0][1] = "4040";

        addOrReplaceNode(AssistantUtil.translate("summary_nas_server"),
                         rtValidationProps);
      }

    }

  }

  /**
   * Returns false only when the extra validation throws and its report status is false. Every
   * other outcome lets the wizard leave the page.
   */
  public boolean onExit()
  {
    boolean result = true;

    // Given the field's declared type, the instanceof test holds whenever the field is non-null.
    if ((this._asistantDef instanceof AssistantWizardDefinition)
        && (this._userInfo.getActionFlag() == 0) && (this._userInfo.getUserType() == 0))
    {
      ValidationEngine validationEngine = this._asistantDef.getValidationEngine();
      try
      {
        // The report is consulted only when this call throws. A normal return leaves result true
        // without reading it.
        validationEngine.checkMoreForUser(this._asistantDef.getDBUserInfo());
      }
      catch (Exception e)
      {
        this._report = validationEngine.getReport();
        if (!this._report.getResultStatus())
        {
          // Resets the cursor to the default before the modal alert, so a busy cursor is not left
          // showing while the user reads it.
          setCursor(Cursor
              .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this), this._report
              .getResultDesc(), 0, 8);

          errorAlert.runAlert(this._report.getResultTitle());
          // A failed status keeps the wizard on this page.
          result = false;
        }
        else if ((this._report.getResultStatus())
            && (this._report.getResultType() == 2))
        {
          setCursor(Cursor
              .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          WhAlert errorAlert = new WhAlert(WindowUtils.parentFrame(this), this._report
              .getResultDesc(), 1, 8);

          errorAlert.runAlert(this._report.getResultTitle());
        }

      }

    }

    return result;
  }
}
