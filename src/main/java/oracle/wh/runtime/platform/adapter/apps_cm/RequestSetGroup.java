/*
 * Turns a process-flow model into concurrent-manager request sets and deploys them into an
 * applications database. The constructor reads connection and execution settings from the
 * deployment store, opens one JDBC connection and checks the application, responsibility and user,
 * failing deployment early if any is invalid. Callers then pass the model through the overloaded
 * add methods: each workflow process becomes a RequestSet keyed "package.process", each activity a
 * Stage, each transition a link between stages by outcome. deployAll then drops and/or registers
 * every collected set after making sure the activity runner program exists. All sets share the one
 * connection, which close releases when deployment ends, or at once if the constructor fails.
 */
package oracle.wh.runtime.platform.adapter.apps_cm;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import oracle.jdbc.driver.OracleDriver;
import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Utils;
import oracle.wh.runtime.platform.adapter.apps_cm.runner.ActivityRunner;
import oracle.wh.runtime.platform.adapter.processflow.PFAActivity;
import oracle.wh.runtime.platform.adapter.processflow.PFAActivityAttribute;
import oracle.wh.runtime.platform.adapter.processflow.PFAConditionExpression;
import oracle.wh.runtime.platform.adapter.processflow.PFADataStore;
import oracle.wh.runtime.platform.adapter.processflow.PFADataType;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFAPackage;
import oracle.wh.runtime.platform.adapter.processflow.PFATransition;
import oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcess;
import oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcessAttribute;
import oracle.wh.runtime.platform.common.AdapterUtils;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;

public  class RequestSetGroup
{
    /**
     * Separates the package key from the process key in request set names, so package "PKG" and
     * process "FLOW" give "PKG.FLOW"; packageExists builds the same shape with a literal "." and
     * final keys.
     */
    public static final String REQUEST_SET_NAME_SEP = ".";

    /**
     * Maps request set name to RequestSet; entries are only added, and deployAll visits them in
     * HashMap order, which is unspecified.
     */
    private HashMap m_requestSetHashMap = null;

    /**
     * Start date is the construction time; both dates are handed unchanged to every RequestSet
     * created by add(PFAWorkflowProcess).
     */
    private Date m_start_date = null;
    private Date m_end_date = null;
    /**
     * Opened in the constructor and shared by FND_Utils, ActivityRunner and every RequestSet;
     * closed by close, or by the constructor when a check fails.
     */
    private Connection m_appsConn = null;
    private DeploymentContext m_deploymentContext = null;

    /**
     * Looked up from m_application in the constructor; passed to RequestSet, ActivityRunner and
     * the deployed-set check in packageExists.
     */
    private String m_application_short_name  = null;
    private String m_application             = null;
    private String m_apps_username           = null;
    private String m_apps_password           = null;
    /**
     * Built by getConnectString from the applications host, port and service read from the store.
     */
    private String m_connect_string          = null;
    private String m_apps_host               = null;
    private String m_apps_port               = null;
    private String m_apps_service_name       = null;

    // runtime platform user credentials, host, port and service
    private String m_rtrUsername             = null;
    private String m_rtrPassword             = null;
    private String m_rtrHost                 = null;
    private String m_rtrPort                 = null;
    private String m_rtrServiceName          = null;

    /**
     * The execution user becomes the owner passed to each RequestSet; the responsibility key is
     * looked up from the responsibility name and is needed for the credentials check.
     */
    private String m_exec_apps_user              = null;
    private String m_exec_apps_responsibility_key = null;
    private String m_exec_apps_responsibility    = null;

  /**
   * Each check needs the one before: the connection for FND_Utils, then the short name and
   * responsibility key, which isValidUserCredentials uses. Lookup failures map to specific error
   * keys; any other SQLException, from driver registration, connecting, isUser or the credentials
   * check, becomes "CannotConnect".
   */
  public RequestSetGroup(DeploymentContext deploymentContext)
    throws PFADeploymentException, InfrastructureException
    {
        m_deploymentContext = deploymentContext;
        Store store = m_deploymentContext.getStore();
        m_apps_host = store.getParameter("Host");
        m_apps_port = store.getParameter("Port");
        m_apps_service_name = store.getParameter("Service");
        m_apps_username     = store.getParameter("Schema");
        m_apps_password     = store.getParameter("Password");
        m_application       = store.getParameter("Application");
        m_exec_apps_user    = store.getParameter("ApplicationUser");
        m_exec_apps_responsibility  = store.getParameter("Responsibility");

        // runtime platform credentials, host, port and service
        m_rtrUsername = m_deploymentContext.getPlatformUser();
        m_rtrPassword = m_deploymentContext.getPlatformPassword();
        // The platform host goes through AdapterUtils.resolveHost before being stored, because it
        // is later embedded in every stage argument.
        m_rtrHost = AdapterUtils.resolveHost(m_deploymentContext.getPlatformHost());
        m_rtrPort = m_deploymentContext.getPlatformPort();
        m_rtrServiceName = m_deploymentContext.getPlatformService();


        m_connect_string    = getConnectString(m_apps_host, m_apps_port, m_apps_service_name);

        m_requestSetHashMap = new HashMap();

        Date date = new Date(System.currentTimeMillis());
        m_start_date = date;
        // Date.valueOf requires the yyyy-mm-dd form; a malformed literal would throw
        // IllegalArgumentException here.
        m_end_date = Date.valueOf("2573-02-22");
        boolean checked = false;
        try {
            // Register the Oracle specific database driver
            DriverManager.registerDriver ( new OracleDriver() );
            String jdbcUrl = new StringBuffer().append("jdbc:oracle:thin:@").
                append(m_connect_string).toString();
            // Connect to the Applications database
            m_appsConn = DriverManager.getConnection( jdbcUrl,
                                                      m_apps_username, m_apps_password);

            FND_Utils fndUtils = new FND_Utils(m_appsConn);

            try
            { // short name is used in API calls
              m_application_short_name = fndUtils.getApplicationShortName(m_application);
            }
            catch (SQLException sqle)
            {
                // The inner catch reports a failed lookup with the application name instead of
                // letting the outer catch report it as a connection failure.
                throw new AppsCMDeploymentException("InvalidApplication", new Object[]{m_application});
            }

            try
            { // responsibility key is used in credentials validation
              m_exec_apps_responsibility_key = fndUtils.getReponsibilityKey(m_application, m_exec_apps_responsibility);
            }
            catch (SQLException sqle)
            {
                throw new AppsCMDeploymentException("InvalidResponsibilty", new Object[]{m_application, m_exec_apps_responsibility});
            }

            // Checking that the user exists first gives a clearer "InvalidUser" error than the
            // combined credentials check would.
            if (fndUtils.isUser(m_exec_apps_user) == false)
            {
                throw new AppsCMDeploymentException("InvalidUser", new Object[]{m_exec_apps_user});
            }

            if (fndUtils.isValidUserCredentials( m_exec_apps_user, m_exec_apps_responsibility_key, m_application_short_name) == false)
            {
                throw new AppsCMDeploymentException("InvalidUserCredentials", new Object[]{m_exec_apps_user, m_exec_apps_responsibility_key, m_application_short_name});
            }
            checked = true;
        }
        catch (SQLException sqle)
        {
            throw new AppsCMDeploymentException("CannotConnect", sqle);
        }
        finally
        {
            if (!checked)
            {
                close();
            }
        }
    }

    /**
     * Closes the shared connection when deployment ends; close errors are dropped because the
     * deployment's own result is what gets reported.
     */
    public void close()
    {
        if (m_appsConn != null)
        {
            try
            {
                DatabaseConnectionFactory.close(m_appsConn);
            }
            catch (Throwable t)
            {
                // Ignore exception.
            }
            m_appsConn = null;
        }
    }

    /**
     * Closes the shared connection if close was never called.
     */
    protected void finalize()
    throws Throwable
    {
        close();
    }

    /**
     * For each collected set, drop runs before create, so calling with both true replaces a
     * deployed set. Nothing happens on an empty map. An SQLException from validateActivityRunner
     * or register is reported as "FlowAlreadyExists"; one from deleteSet becomes
     * "DeploymentError".
     */
    public void deployAll(boolean drop, boolean create)
    throws PFADeploymentException
    {
        RequestSet requestSet = null;

        try
        {
            if (m_requestSetHashMap.isEmpty() == false)
            {
                Iterator iterator = m_requestSetHashMap.values().iterator();
                while (iterator.hasNext())
                {
                    requestSet = (RequestSet)iterator.next();
                    if (drop)
                    {
                        //delete the RequestSet if exists
                        requestSet.deleteSet();
                    }

                    if (create)
                    {
                        // set-up the activity runner if required
                        try
                        {
                          // Runs once per set when create is true; each call builds a fresh
                          // ActivityRunner and repeats the registration checks.
                          validateActivityRunner();

                          requestSet.register();
                        }
                        catch (SQLException sqle)
                        {
                            // most likely raised because the RequestSet already exists
                            throw new AppsCMDeploymentException("FlowAlreadyExists");
                        }
                    }

                } // while
            } // if
        }
        catch (SQLException sqle)
        {
            throw new AppsCMDeploymentException("DeploymentError", sqle);
        }
    } // deployAll

    /**
     * Checks the stored procedure, the executable and the concurrent program in turn and registers
     * only the ones found missing, so calling it again on a complete setup registers nothing. A
     * failed registration becomes "CannotCreate_OWB_AR_RUNNER"; a disabled program stops
     * deployment even when all three pieces exist.
     */
    private void validateActivityRunner()
      throws PFADeploymentException, SQLException
    {
        ActivityRunner activityRunner = new ActivityRunner(m_appsConn, m_application_short_name, m_apps_username);
        if (activityRunner.isCPEProcedureRegistered() == false)
        {
            try
            {
                //register the OWB AR Java stored procedure
                String javaSrc = getResourceValue("OWB_AR_JAVA.sqlj");
                // The procedure source comes from a deployment-context property through
                // getResourceValue, with carriage returns already stripped; it is null if the
                // property is missing.
                activityRunner.registerCPEProcedure(javaSrc);
            }
            catch (SQLException sqle)
            {
                throw new AppsCMDeploymentException("CannotCreate_OWB_AR_RUNNER", sqle);
            }
        }

        if (activityRunner.isConcProgExeRegistered() == false)
        {
            try
            {
                //register the OWB AR executable
                activityRunner.registerConcProgExe();
            }
            catch (SQLException sqle)
            {
                throw new AppsCMDeploymentException("CannotCreate_OWB_AR_RUNNER", sqle);
            }
        }

        if (activityRunner.isConcProgRegistered() == false)
        {
            try
            {
                //register the OWB AR concurrent program
                activityRunner.registerConcProg();
            }
            catch (SQLException sqle)
            {
                throw new AppsCMDeploymentException("CannotCreate_OWB_AR_RUNNER", sqle);
            }
        }

        if (activityRunner.isConcurrentProgEnabled() == false)
        {
            throw new AppsCMDeploymentException("ActivityRunnerIsDisabled");
        }
    }


    /**
     * The set name and display name are both "package.process", and the description appends "
     * description."; for "PKG.FLOW" that is "PKG.FLOW description.". A duplicate is reported on
     * the console and the first set is kept, and the closing console line prints in both cases.
     */
    public void add(PFAWorkflowProcess workflowProcess)
    throws PFADeploymentException
    {
        String requestSetName = getRequestSetName(workflowProcess);

        if (m_requestSetHashMap.containsKey(requestSetName))
        { // already added, bail out
            System.out.println(new StringBuffer().append("RequestSetGroup Internal error: RequestSet already added ").append(requestSetName).toString());
        }
        else
        {
            try
            {
              RequestSet requestSet = new RequestSet(m_appsConn, requestSetName,
                                                   requestSetName, new StringBuffer().append(requestSetName).append(" description.").toString(),
                                                   m_application_short_name,
                                                   m_exec_apps_user,
                                                   m_start_date,
                                                   m_end_date);
              m_requestSetHashMap.put(requestSetName, requestSet);
            }
            catch (SQLException e)
            {
                throw new AppsCMDeploymentException("CannotConnect", e);
            }
        }
        System.out.println(new StringBuffer().append("RequestSet ").append(requestSetName).toString());
	} // add(PFAWorkflowProcess)

    /**
     * Process attributes need no handling here; getWorkflowAttributeValue reads them from the
     * process when activities are added.
     */
    public void add(PFAWorkflowProcessAttribute workflowProcessAttribute)
	{
        // intentional no-op
	} // add(PFAWorkflowProcessAttribute)

    /**
     * Builds one Stage from the activity's route type and attaches it to its parent process's set,
     * so add(PFAWorkflowProcess) must already have run for that process. START and other
     * activities carry the platform credentials, request and store UOIDs and a target name; END
     * carries only the result codes. The order argument is always "0".
     */
    public void add(PFAActivity activity)
    throws PFADeploymentException, InfrastructureException
    {
        Stage stage = null;
        String activityType = activity.getActivityType().getRouteType();
        RequestSet requestSet = null;

        String activityName = activity.getKey();
        String description = new StringBuffer().append(activityName).append(" description.").toString();
        String requestSetName = getRequestSetName(activity);
        DeploymentContext deploymentContext = activity.getDeploymentContext().getPlatformDeploymentContext();

        // The route type must match "START" or "END" exactly; every other value, including a
        // different letter case, takes the generic activity branch.
        if (activityType.compareTo("START") == 0)
        {
            //order, platform connection, type, requestUOID storeUOID package_workflow teRedAttr
            int order = 0;
            // Both attributes for START come from the parent workflow process; the store UOID
            // comes from the activity's platform deployment context instead.
            String request_uoid = getWorkflowAttributeValue(activity, "SYS:root_uoid".toUpperCase());
            String store_uoid = deploymentContext.getStore().getUoid();
            String package_workflow = getWorkFlowName(activity);
            String teRedAttr = getWorkflowAttributeValue(activity, "SYS:exec_store_uoid".toUpperCase());

            String[] argument = ActivityRunner.getConcProgParamValues(String.valueOf(order),
            m_rtrUsername, m_rtrPassword, m_rtrHost, m_rtrPort, m_rtrServiceName,
            "ACTIVITY_TYPE_START", request_uoid, store_uoid,
            package_workflow, teRedAttr,"", "");

            // The true flag appears only for START stages, marking the one stage that begins the
            // set.
            stage = new Stage(activityName, activityName, description, true, argument);
            System.out.println(new StringBuffer().append("START ").append(activityName).append(" ").append(request_uoid).append(" / ").append(store_uoid).append(" / ").append(package_workflow).append(" / ").append(teRedAttr).toString());
        }
        else if (activityType.compareTo("END") == 0)
        {
            //order, platform connection, type, returnResult returnCode
            String[] argument = null;
            String returnResult = activity.getDefaultResult().getKey();
            String returnCode = "0";

            // Maps the default result to the runner's code: "OK" gives "1", "OK_WITH_WARNINGS"
            // gives "2", "FAILURE" gives "3"; the return code stays "0" in every case.
            if (returnResult.compareTo("OK") == 0)
            {
                returnResult = "1";
            }
            else if (returnResult.compareTo("OK_WITH_WARNINGS") == 0)
            {
                returnResult = "2";
            }
            else if (returnResult.compareTo("FAILURE") == 0)
            {
                returnResult = "3";
            }
            else
            {
                // Any other default result key aborts deployment of the whole flow.
                throw new PFADeploymentException("InternalError", new Object[]{returnResult});
            }

            int order = 0;

            argument = ActivityRunner.getConcProgParamValues(String.valueOf(order),
            m_rtrUsername, m_rtrPassword, m_rtrHost, m_rtrPort, m_rtrServiceName,
            "ACTIVITY_TYPE_END", "" , "", "", "", returnResult, returnCode);

            stage = new Stage(activityName, activityName, description, false, argument);
            System.out.println(new StringBuffer().append("END ").append(activityName).append(" / ").append(returnResult).append(" / ").append(returnCode).toString());
        }
        else
        {
            //order, platform connection, type, requestUOID storeUOID package_workflow:activity teRedAttr
            int order = 0;
            String request_uoid = getWorkflowAttributeValue(activity, "SYS:root_uoid".toUpperCase());
            String store_uoid = deploymentContext.getStore().getUoid();
            // Targets the activity inside its process, so process "FLOW" and activity "LOAD" give
            // "FLOW:LOAD", where START uses only "FLOW".
            String package_workflow = getQualifiedActivityName(activity);
            // Unlike START, the execution store UOID is read from the activity's own attributes,
            // not the process's.
            String teRedAttr = getActivityAttributeValue(activity, "SYS:exec_store_uoid".toUpperCase());

            String[] argument = ActivityRunner.getConcProgParamValues(String.valueOf(order),
            m_rtrUsername, m_rtrPassword, m_rtrHost, m_rtrPort, m_rtrServiceName,
            "ACTIVITY_TYPE_ACTIVITY", request_uoid, store_uoid,
            package_workflow, teRedAttr,"", "");

            stage = new Stage(activityName, activityName, description, false, argument);
            System.out.println(new StringBuffer().append("ACTIVITY ").append(activityName).append(" ").append(request_uoid).append(" / ").append(store_uoid).append(" / ").append(package_workflow).append(" / ").append(teRedAttr).toString());
        }
        // The set is found by the parent's "package.process" name, the same key
        // add(PFAWorkflowProcess) stored it under.
        requestSet = (RequestSet)m_requestSetHashMap.get(requestSetName);
        requestSet.addStage(stage);
	} // add(PFAActivity)

    public void add(PFAActivityAttribute activityAttribute)
	{
        // intentional no-op
	} // add(PFAActivityAttribute)

    /**
     * Both endpoint activities must already be stages in the set, which is looked up through the
     * target activity's process. When the condition yields an exit value of "OK",
     * "OK_WITH_WARNINGS" or "FAILURE", only that outcome of the source stage leads to the target.
     * For example, a FAILURE condition sets only the error stage.
     */
    public void add(PFATransition transition)
    throws PFADeploymentException
    {
        PFAActivity toActivity = transition.getToActivity();
        PFAActivity fromActivity = transition.getFromActivity();

        String requestSetName = getRequestSetName(toActivity);

        RequestSet requestSet = (RequestSet)m_requestSetHashMap.get(requestSetName);

        Stage toStage = requestSet.getStage(toActivity.getKey());
        Stage fromStage = requestSet.getStage(fromActivity.getKey());

        PFAConditionExpression condition = transition.getCondition();
        boolean stageLinkSet = false;
        String debugTransitionType = "ALL";
        if (condition != null)
        {
            PFADataType sourceDatatype = fromActivity.getDataType();
            // The exit value can only be read against the source activity's data type, so without
            // one the transition falls back to linking every outcome.
            if (sourceDatatype != null)
            {
                PFADataStore exitValue = condition.getExitCodeValue(sourceDatatype);
                if (exitValue != null)
                {
                    String temp = exitValue.getDataValue();
                    if (temp != null)
                    {
                        if (temp.compareTo("OK") == 0)
                        {
                            fromStage.setSuccessStage(toStage);
                            stageLinkSet = true;
                            debugTransitionType = "SUCCESS";
                        }
                        else if (temp.compareTo("OK_WITH_WARNINGS") == 0)
                        {
                            fromStage.setWarningStage(toStage);
                            stageLinkSet = true;
                            debugTransitionType = "WARNING";
                        }
                        else if (temp.compareTo("FAILURE") == 0)
                        {
                            fromStage.setErrorStage(toStage);
                            stageLinkSet = true;
                            debugTransitionType = "ERROR";
                        }
                        else
                        {
                            // An unrecognised exit value is only logged; stageLinkSet stays false,
                            // so the transition is linked for all outcomes below.
                            System.out.println(new StringBuffer().append("add(PFATransition) Internal error:").append(temp).toString());
                        }
                    } // if exitCode has a value
                } // if exitCode found
            } // if dataType
        } // if Condition

        // Linking all three outcomes makes an unconditional transition fire whatever the source
        // stage returns.
        if (stageLinkSet == false)
        {
          // there is no Condition or have no got exit codes mapped, link to all codes
          fromStage.setSuccessStage(toStage);
          fromStage.setWarningStage(toStage);
          fromStage.setErrorStage(toStage);
        }

        System.out.println(new StringBuffer().append("PFATransition ").append(fromStage.getName()).append(" -> ").append(toStage.getName()).append(" for ").append(debugTransitionType).toString());
	} // add(PFATransition)


    /**
     * Scans the parent process's attribute children in order and takes the first whose key matches
     * exactly; callers pass upper-cased keys. The loop stops once a non-null value is found, so a
     * match with a null value keeps scanning. Returns null, after a console message, when nothing
     * matches.
     */
    private String getWorkflowAttributeValue(PFAActivity activity, String key)
    {
        String result = null;
        PFAWorkflowProcess workflowProcess = (PFAWorkflowProcess) activity.getParent();
        Iterator childElements = workflowProcess.getChildElements((pfaWorkflowProcessAttributeClass == null ? RequestSetGroup.pfaWorkflowProcessAttributeClass = RequestSetGroup.class$("oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcessAttribute") : pfaWorkflowProcessAttributeClass));

        PFAWorkflowProcessAttribute temp = null;
        while (result == null && childElements.hasNext())
        {
          temp = (PFAWorkflowProcessAttribute)childElements.next();
          if (temp.getKey().compareTo(key) == 0)
          {
            result = temp.getDataSource().getDataValue();
          }
        }
        if (result == null)
        {
            System.out.println("RequestSetGroup.getWorkflowAttributeValue() Internal Error");
        }
      return result;
    }

    /**
     * Same search as getWorkflowAttributeValue, but over the activity's own attribute children.
     */
    private String getActivityAttributeValue(PFAActivity activity, String key)
    {
      String result = null;
      Iterator childElements = activity.getChildElements((pfaActivityAttributeClass == null ? RequestSetGroup.pfaActivityAttributeClass = RequestSetGroup.class$("oracle.wh.runtime.platform.adapter.processflow.PFAActivityAttribute") : pfaActivityAttributeClass));

      PFAActivityAttribute temp = null;
      while (result == null && childElements.hasNext())
      {
        temp = (PFAActivityAttribute)childElements.next();
        if (temp.getKey().compareTo(key) == 0)
        {
          result = temp.getDataSource().getDataValue();
        }
      }
      if (result == null)
      {
          System.out.println("RequestSetGroup.getActivityAttributeValue() Internal Error");
      }
      return result;
    }

    /**
     * Returns only the parent process key, used as the START stage's target.
     */
    private String getWorkFlowName(PFAActivity activity)
    {
      PFAWorkflowProcess workflowProcess = (PFAWorkflowProcess)activity.getParent();
      return workflowProcess.getKey();
    }

    /**
     * Joins process and activity keys with ':', for example "FLOW" and "LOAD" give "FLOW:LOAD".
     */
    private String getQualifiedActivityName(PFAActivity activity)
    {
      PFAWorkflowProcess workflowProcess = (PFAWorkflowProcess)activity.getParent();
      return new StringBuffer().append(workflowProcess.getKey()).append(":").append(activity.getKey()).toString();
    }

	/**
	 * Must produce the same key as the activity overload, since add(PFAWorkflowProcess) stores
	 * sets under it and the other add methods look them up with it.
	 */
	private String getRequestSetName(PFAWorkflowProcess workflowProcess)
	{
        PFAPackage pfaPackage = (PFAPackage)workflowProcess.getParent();
        return new StringBuffer().append(pfaPackage.getKey()).append(REQUEST_SET_NAME_SEP).append(workflowProcess.getKey()).toString();
	}

	/**
	 * Walks activity to process to package; for package "PKG" and process "FLOW" it returns
	 * "PKG.FLOW".
	 */
	private String getRequestSetName(PFAActivity activity)
	{
        PFAWorkflowProcess workflowProcess = (PFAWorkflowProcess)activity.getParent();
        PFAPackage pfaPackage = (PFAPackage)workflowProcess.getParent();
        return new StringBuffer().append(pfaPackage.getKey()).append(REQUEST_SET_NAME_SEP).append(workflowProcess.getKey()).toString();
	}

    /**
     * Host "db1", port "1521" and service "SVC" give
     * "(DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(Host=db1)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME =
     * SVC)))", which the constructor appends to the thin-driver URL prefix.
     */
    private String getConnectString(String host, String port, String serviceName)
    {
        return new StringBuffer().append("(DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(Host=").append(host).
            append(")(PORT=").append(port).
            append("))(CONNECT_DATA=(SERVICE_NAME = ").append(serviceName).append(")))").toString();
    }

    /**
     * Returns the property text with every '\r' removed, or null when the property is missing or
     * reading it throws.
     */
    private String getResourceValue(String resourceKey)
        throws PFADeploymentException
    {
        String result = null;
        try
        {
            String _pValue = m_deploymentContext.getPropertyValue(resourceKey);

            if (_pValue != null)
            {// got a value

                // remove the unwanted CR's
                StringBuffer _sb = new StringBuffer(_pValue);
                // Walking from the end keeps deleteCharAt from shifting characters not yet
                // checked; "a\r\nb" becomes "a\nb".
                for (int i = _sb.length()-1; i >= 0; i--)
                {
                    if (_sb.charAt(i) == '\r')
                    {
                        _sb.deleteCharAt(i);
                    }
                }
                result = _sb.toString();
            }
        }
        catch (Exception e)
        {
            // ignore errors
        }

        return result;
    }

    /**
     * Returns true only when every workflow process in the package is deployed as a request set in
     * this application, stopping at the first one that is not; a package with no processes yields
     * true. Names use final keys, joined as "package.process".
     */
    public boolean packageExists(PFAPackage pfaPackage)
    throws PFADeploymentException, InfrastructureException, SQLException
    {
        Iterator it = pfaPackage.getChildElements((pfaWorkflowProcessClass == null ? RequestSetGroup.pfaWorkflowProcessClass = RequestSetGroup.class$("oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcess") : pfaWorkflowProcessClass));
        PFAWorkflowProcess process = null;
        String processName = null;
        FND_Utils fndUtils = new FND_Utils(m_appsConn);

        while (it.hasNext())
        {
          process = (PFAWorkflowProcess)it.next();
          processName = new StringBuffer().append(pfaPackage.getFinalKey()).append(".").append(process.getFinalKey()).toString();
          if  (fndUtils.isRequesSetDeployed(processName, m_application_short_name) == false)
          {
            return false;
          }
        }
        return true;
    }

    /**
     * Loads a class by name and rethrows a missing class as NoClassDefFoundError carrying the same
     * message.
     */
    static Class class$(String className)
    {
      try
      {
        return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }

    /**
     * Cached Class objects for the child-element filters, filled on first use by the attribute and
     * package lookups and reused after that.
     */
    static Class pfaWorkflowProcessAttributeClass;
    static Class pfaActivityAttributeClass;
    static Class pfaWorkflowProcessClass;
}
