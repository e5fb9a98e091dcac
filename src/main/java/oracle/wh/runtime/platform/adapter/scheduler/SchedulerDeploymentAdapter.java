/*
 * Deploys scheduler jobs: for each object definition with exactly one script, it creates or
 * removes a set of database objects whose names are derived from the object's name, then sets a
 * final status on the object and its sub-objects. The create path validates the name, then deploys
 * a synonym (with a database link when needed), a version function, a runner procedure and finally
 * the job, stopping at the first step that fails. The drop path runs the same steps in reverse
 * order and attempts every one. All work uses one connection, opened from the context's store
 * parameters and closed when deploy finishes. Subclasses supply the runner DDL and the job create
 * and drop logic through the public hooks.
 */
package oracle.wh.runtime.platform.adapter.scheduler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.wh.runtime.common.constants.PlatformConstants;
import oracle.wh.runtime.platform.adapter.DeploymentAdapter;
import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.ObjectDefinition;
import oracle.wh.runtime.platform.adapter.ObjectDefinitions;
import oracle.wh.runtime.platform.adapter.Script;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.owf.OWADeploymentException;
import oracle.wh.runtime.platform.common.AdapterUtils;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;
import oracle.wh.runtime.platform.common.DatabaseUtils;
import oracle.wh.runtime.platform.service.util.PropertiesManager;
import oracle.wh.runtime.platform.service.util.TraceManager;

/**
 * Instances keep no state between calls; everything a deployment needs travels through the context
 * and the connection.
 */
public class SchedulerDeploymentAdapter implements DeploymentAdapter {

  /**
   * This limit applies to each of the four derived names. Each name adds a one-letter prefix, so a
   * job name can have at most 29 characters.
   */
  private static final int NAME_MAX_LENGTH = 30;

  /**
   * Constructs a <code>SchedulerDeploymentAdapter</code> .
   */
  public SchedulerDeploymentAdapter() {}

  /**
   * Deploy the object definitions that must be deployed using the Real-Time Platform.
   *
   * @throws InfrastructureException If a catastrophic error condition warrants an
   *                                 immediate exception
   */
  public void deploy(DeploymentContext context) throws InfrastructureException {

    Connection conn = null;

    // In recovery mode the method returns before opening a connection, and it also skips the
    // enable(21001) call at the end.
    if (context.inRecoveryMode()) {
      TraceManager.trace("SchedulerDeploymentAdapter.deploy ignores RecoveryMode");
      return;
    }

    try {

      // If getConnection returns null, deployment is skipped, but enable below is still called.
      conn = this.getConnection(context);

      if (null != conn) {
        deploy(context, conn);
      }
    } catch (Exception e) {
      // Any failure from opening the connection or from the per-object loop is reported here with
      // 7003 rather than rethrown. The connection is then closed, and enable still runs
      // afterwards.
      context.reportMessage(7003, e);
    } finally {
      closeConnection(conn, context);
    }

    context.enable(21001);

  }

  /**
   * Called by the Real-Time Platform to abort the DeploymentAdapter.
   */
  public void abort() {}

  /**
   * Objects whose script count is not exactly one are skipped and get no final status from this
   * adapter. For action 6002, a successful deployAllDrop gives 10003. For action 6001, a
   * successful deployAllCreate gives 10001. Any other action, or a false result, leaves 10004.
   */
  private void deploy(DeploymentContext context,
                      Connection conn)
    throws InfrastructureException, SQLException {

    int action = -1;

    String jobName = null;
    ObjectDefinitions objDefns = context.getObjectDefinitions();
    ObjectDefinition objDef = null;
    Script script = null;

    if (objDefns != null) {

      for (int i = 0; i < objDefns.getNumberOfObjects(); i++) {

        // Process each object definition.
        objDef = objDefns.getObjectDefinition(i);
        jobName = objDef.getName();

        // Process only object definitions with exactly one script.
        if (objDef.getScripts().getNumberOfScripts() != 1) {
          continue;
        }

        action = objDef.getScripts().getScript(0).getAction();
        script = objDef.getScripts().getScript(0);

        try {

          int finalStatus = 10004;

          if (action == 6002) {
            if (deployAllDrop(context, objDef, conn, jobName, script)) {
              finalStatus = 10003;
            }
          } else if (action == 6001) {
            if (deployAllCreate(context, objDef, conn, jobName, script)) {
              finalStatus = 10001;
            }
          }

          // Set the final status for each object definition and its sub-objects.
          setFinalStatus(objDef, finalStatus);

        } catch (Exception e) {
          // An exception that escapes the create or drop sequence is reported, and the object and
          // its sub-objects are marked 10002.
          context.reportMessage(7003, e);
          setFinalStatus(objDef, 10002);
        }
      }
    }
  }

  /**
   * Deploy Version Function
   * @param context
   * @param conn
   * @param jobName
   * @param script
   * @return true if function is valid
   * @throws InfrastructureException
   */
  private boolean deployVersionFunction(DeploymentContext context, Connection conn,
                                        String jobName,
                                        Script script) throws InfrastructureException {

    String ddl = null;

    try {

      // For example, job name JOB1 gives function name VJOB1.
      String runnerName = getRunnerVersionName(jobName);

      // An existing function counts as success without a validity check and is not replaced.
      if (DatabaseUtils.isDatabaseObject(conn, runnerName, "FUNCTION")) {
        // already a function by this name, return true
        return true;
      }

      ddl = getVersionFunctionDDL(context, jobName);
      // The function is created from getVersionFunctionDDL and then checked for validity. An SQL
      // error and an invalid result both end in a reported message and a false return.
      DatabaseUtils.executeDDL(conn, ddl);

      if (DatabaseUtils.isDatabaseObjectValid(conn, runnerName, "FUNCTION")) {
        return true;
      }

      // trouble creating the version function, return false
      script.reportMessage(7003,
                           "VERSION_FUNCTION_NOT_VALID-02183",
                           new Object[] { runnerName });
      return false;
    } catch (SQLException e) {
      // trouble creating the version function, return false
      script.reportMessage(7003, e);

      return false;
    }
  }

  /**
   * Deploy Runner Procedure
   * @param context
   * @param conn
   * @param jobName
   * @param script
   * @return true if procedure is valid
   * @throws InfrastructureException
   */
  private boolean deployRunner(DeploymentContext context, Connection conn, String jobName,
                               Script script) throws InfrastructureException {

    String ddl = null;

    try {

      // For example, job name JOB1 gives procedure name PJOB1.
      String runnerName = getRunnerName(jobName);

      if (DatabaseUtils.isDatabaseObject(conn, runnerName, "PROCEDURE")) {
        // already a procedure by this name, return true
        return true;
      }

      // In this class getRunnerDDL returns an empty string, so what is executed here depends on
      // the subclass override.
      ddl = getRunnerDDL(context, jobName);
      DatabaseUtils.executeDDL(conn, ddl);

      if (DatabaseUtils.isDatabaseObjectValid(conn, runnerName, "PROCEDURE")) {
        return true;
      }
      // trouble creating the runner procedure, return false
      script.reportMessage(7003,
                           "TASK_RUNNER_PROC_NOT_VALID-02183",
                           new Object[] { runnerName });
      return false;

    } catch (SQLException e) {

      // trouble creating the runner procedure, return false
      script.reportMessage(7003, e);

      return false;
    }
  }

  /**
   * Deploy Synonym and optionally a Database Link
   * @param context
   * @param conn
   * @param jobName
   * @param script
   * @return true if synonym and DBLink is valid
   * @throws InfrastructureException
   */
  private boolean deploySynonymAndDBLink(DeploymentContext context, Connection conn,
                                         String jobName,
                                         Script script, int action) throws InfrastructureException {

    // Called with action 6003 when creating and 6002 when dropping, and the action is passed on to
    // the link and synonym helpers. Every failure, including the grant step, is caught at the end,
    // reported with 7003 and turned into a false return, so callers see false rather than an
    // exception.
    try {

      Store store = context.getStore();

      String tnsName = store.getParameter("NetServiceName");
      String host = store.getParameter("Host");
      String port = store.getParameter("Port");
      String service = store.getParameter("Service");
      String schema = store.getParameter("Schema");
      String connectAs = store.getParameter("ConnectAs");
      String passwd = store.getParameter("Password");

      // A missing or empty ConnectAs falls back to the store's Schema.
      if (connectAs == null || connectAs.length() == 0) {
        connectAs = schema;
      }

      // The synonym target is the upper-cased platform user followed by .WB_RTI_WORKFLOW_UTIL. For
      // example, platform user owbrt gives OWBRT.WB_RTI_WORKFLOW_UTIL.
      String _forValue =
        new StringBuffer().append(context.getPlatformUser().toUpperCase()).append(".").append("WB_RTI_WORKFLOW_UTIL".toUpperCase()).toString();

      // "S"
      String synName = getSynonymName(jobName);
      String proxyUser = null;
      String proxyPassword = null;

      // Proxy credentials come from the evaluation store found for this audit id, using its
      // ConnectAs or else its Schema. When that yields no user, the deployment store's own user
      // and password are used instead.
      Store _evalStore = getEvaluationStore(context, context.getAuditId());
      if (_evalStore != null) {
        proxyUser = _evalStore.getParameter("ConnectAs");
        if (proxyUser == null || proxyUser.length() == 0) {
          proxyUser = _evalStore.getParameter("Schema");
        }
        proxyPassword = _evalStore.getParameter("Password");
      }

      if (proxyUser == null || proxyUser.length() == 0) {
        proxyUser = connectAs;
        proxyPassword = passwd;
      }

      // After this block, either proxyUser is non-empty with a non-null (possibly empty) password,
      // or both values are null.
      if (proxyUser != null && proxyUser.length() > 0) {
        // it is possible that there is no password
        if (proxyPassword == null) {
          proxyPassword = "";
        }
      } else {
        proxyUser = null;
        proxyPassword = null;
      }

      boolean _connectionLocal = false;
      try {
        _connectionLocal =
            AdapterUtils.isConnectionLocal(context, tnsName, host, port, service);
      } catch (Exception ee) {
        // ignore since this only impacts whether we deploy link or not (default is do deploy
        // link)
      }
      // a link is needed unless the connection is local and the proxy credentials
      // match the store credentials
      boolean _dbLinkRequired =
        action == 6002 ||
        !_connectionLocal ||
        (proxyUser != null &&
         (connectAs == null || !proxyUser.equals(connectAs) ||
          ((passwd != null || proxyPassword != null) &&
           (passwd != null || proxyPassword == null || proxyPassword.length() != 0) &&
           (passwd == null || passwd.length() != 0 || proxyPassword != null) &&
           (passwd == null || proxyPassword == null || !proxyPassword.equals(passwd)))));

      // The password part of the link test treats null and the empty string as equal. For example,
      // passwd null with proxyPassword "" needs no link, while passwd null with proxyPassword "x"
      // does. Two non-null passwords must match exactly. Because action 6002 always makes the test
      // true, dropping always goes through the link helper.
      String ddLinkName = null;
      if (_dbLinkRequired) {
        // "L"
        ddLinkName =
            AdapterUtils.deployInboundDatabaseLink(conn, context, host, action,
                                                   getDBLinkName(jobName), proxyUser,
                                                   proxyPassword);
        // The target gains @ followed by the recomposed name of the link returned by
        // deployInboundDatabaseLink.
        _forValue =
            new StringBuffer().append(_forValue).append("@").append(DatabaseUtils.recomposeLinkName(ddLinkName)).toString();
      }

      AdapterUtils.deploySynonym(conn, action, synName, _forValue);
      // On create only, the deployed synonym is read back, and EXECUTE on the package in its
      // second element is granted to the proxy user. If the lookup fails, it is rethrown as a Not
      // Found exception naming the synonym.
      if (action == 6003) {
        String[] _elements = null;
        try {
          _elements = DatabaseUtils.querySynonym(conn, synName, null);
        } catch (Exception e) {
          throw new Exception(new StringBuffer().append("SYNONYM ").append(synName).append(" Not Found").toString());
        }
        // process synonym
        String _package = _elements[1];
        try {
          DatabaseConnectionFactory.grantPrivilege(context.getPlatformConnection(), "EXECUTE",
                                                   context.getPlatformUser().toUpperCase(),
                                                   _package, proxyUser);
        } catch (Exception e) {
          String _object =
            new StringBuffer().append(context.getPlatformUser().toUpperCase()).append(".").append(_package).toString();
          Object params[] = { "EXECUTE", _object, proxyUser };
          // The grant failure is wrapped together with the privilege, the object and the grantee,
          // then caught by the handler at the end of this method.
          throw new OWADeploymentException("CannotGrantPrivRPE2224", params, e);
        }
      }
      return true;
    } catch (Exception e) {
      context.reportMessage(7003, e);
      return false;
    }
  }

  /**
   * Deploy the scheduled job - override in subclasses.
   * @param context
   * @param conn
   * @param jobName this is the jobName for the runner
   * @param script
   * @return true if schedule job is created.
   * @throws Exception
   */
  public boolean deployJobCreate(DeploymentContext context, ObjectDefinition objectDefinition,
                                 Connection conn,
                                 String jobName, Script script) throws Exception {

    // Without an override this returns true, so the create sequence ends successfully after the
    // runner step.
    return true;
  }

  /**
   * Drop the scheduled job - override in subclasses.
   * @param context
   * @param conn
   * @param jobName this is the jobName for the runner
   * @param script
   * @return true if schedule job is dropped
   * @throws Exception
   */
  public boolean deployJobDrop(DeploymentContext context, ObjectDefinition objectDefinition,
                               Connection conn,
                               String jobName, Script script) throws Exception {

    // Without an override this returns true. deployAllDrop ignores the result either way and
    // counts only a thrown exception.
    return true;
  }

  /**
   * Runs the create steps in order: synonym and link, version function, runner, job. Each step
   * runs only while continueDeploying is true, so the first false result or exception skips the
   * rest. Exceptions are kept in e1 to e4 and reported after the operation end.
   */
  private boolean deployAllCreate(DeploymentContext context, ObjectDefinition objectDefinition,
                                  Connection conn,
                                  String jobName, Script script) throws InfrastructureException {

    Exception e1 = null;
    Exception e2 = null;
    Exception e3 = null;
    Exception e4 = null;

    // keep track of whether we should continue deploying
    boolean continueDeploying = true;

    int scriptRunStatus = 15002;

    script.reportOperationStart();

    // check if jobName can be used
    if (!isValidJobNameByLength(jobName)) {
      // The operation end is reported before the message. A name that fails either check stops
      // before any database work.
      script.reportOperationEnd(15004);
      script.reportMessage(7003,
                           "SCHEDULED_JOB_NAME_TOO_LONG-02242",
                           new Object[] { jobName });
      return false;
    }

    if (!isValidJobNameByName(jobName)) {
      script.reportOperationEnd(15004);
      script.reportMessage(7003,
                           "SCHEDULED_JOB_NAME_IS_NUM-02244",
                           new Object[] { jobName });
      return false;
    }

    // deploy synonym and link
    try {
      if (continueDeploying) {
        // deploySynonymAndDBLink catches its own failures, so a failure here normally arrives as
        // false rather than through this catch.
        continueDeploying =
            deploySynonymAndDBLink(context, conn, jobName, script, 6003);
      }
    } catch (Exception e) {
      e1 = e;
      continueDeploying = false;
    }

    // create version function
    try {
      if (continueDeploying) {
        continueDeploying = deployVersionFunction(context, conn, jobName, script);
      }
    } catch (Exception e) {
      e2 = e;
      continueDeploying = false;
    }

    // create runner
    try {
      if (continueDeploying) {
        continueDeploying = deployRunner(context, conn, jobName, script);
      }
    } catch (Exception e) {
      e3 = e;
      continueDeploying = false;
    }

    // create schedule job
    try {
      if (continueDeploying) {
        // A false result sets run status 15004. No exception is recorded, and the method returns
        // false.
        if (deployJobCreate(context, objectDefinition, conn, jobName, script)) {
          scriptRunStatus = 15002;
        } else {
          scriptRunStatus = 15004;
          continueDeploying = false;
        }
      }
    } catch (Exception e) {
      e4 = e;
      continueDeploying = false;
    }

    //
    // report status if no errors
    //
    if ((e1 == null) && (e2 == null) && (e3 == null) && (e4 == null)) {
      // This branch is also taken when a step returned false without throwing. In that case
      // reportOperationEnd receives 15004 and the method returns false, while the failing step
      // has already reported its own message.
      if (!continueDeploying) {
        scriptRunStatus = PlatformConstants.AUDIT_FAILED;
      }
      script.reportOperationEnd(scriptRunStatus);
      return continueDeploying;
    }

    //
    // report status for each error
    //

    script.reportOperationEnd(15004);

    // Messages are reported in step order, one for each recorded exception.
    if (e1 != null) {
      script.reportMessage(7003, e1);
    }

    if (e2 != null) {
      script.reportMessage(7003, e2);
    }

    if (e3 != null) {
      script.reportMessage(7003, e3);
    }

    if (e4 != null) {
      script.reportMessage(7003, e4);
    }

    return false;
  }

  /**
   * Removes the job, then the synonym and link, then the runner procedure, then the version
   * function. Unlike the create path, every step is attempted even if an earlier one failed. A
   * thrown exception, or a false return from deploySynonymAndDBLink (which reports its own
   * error), fails the drop; a false return from deployJobDrop is not recorded.
   */
  private boolean deployAllDrop(DeploymentContext context, ObjectDefinition objectDefinition,
                                Connection conn,
                                String jobName, Script script) throws InfrastructureException {

    Exception e1 = null;
    Exception e2 = null;
    Exception e3 = null;
    Exception e4 = null;

    script.reportOperationStart();

    // check if jobName can be used
    if (!isValidJobNameByLength(jobName)) {
      script.reportOperationEnd(15004);
      script.reportMessage(7003,
                           "SCHEDULED_JOB_NAME_TOO_LONG-02242",
                           new Object[] { jobName });
      return false;
    }

    if (!isValidJobNameByName(jobName)) {
      script.reportOperationEnd(15004);
      script.reportMessage(7003,
                           "SCHEDULED_JOB_NAME_IS_NUM-02244",
                           new Object[] { jobName });
      return false;
    }

    // remove schedule job
    try {
      deployJobDrop(context, objectDefinition, conn, jobName, script);
    } catch (Exception e) {
      e1 = e;
    }

    // remove synonym and link
    boolean _synonymAndLinkDropped = true;
    try {
      _synonymAndLinkDropped = deploySynonymAndDBLink(context, conn, jobName, script, 6002);
    } catch (Exception e) {
      e2 = e;
    }

    // remove runner
    try {
      // For example, job name JOB1 executes DROP PROCEDURE PJOB1.
      DatabaseUtils.executeDDL(conn,
                               new StringBuffer().append("DROP PROCEDURE ").append(getRunnerName(jobName)).toString());
    } catch (Exception e) {
      e3 = e;
    }

    // remove version function
    try {
      // For the same job name this executes DROP FUNCTION VJOB1.
      DatabaseUtils.executeDDL(conn,
                               new StringBuffer().append("DROP FUNCTION ").append(getRunnerVersionName(jobName)).toString());
    } catch (Exception e) {
      e4 = e;
    }

    //
    // report status if no errors
    //
    if ((e1 == null) && (e2 == null) && (e3 == null) && (e4 == null) && _synonymAndLinkDropped) {
      script.reportOperationEnd(15002);
      return true;
    }

    //
    // report status for each error
    //

    script.reportOperationEnd(15004);

    if (e1 != null) {
      script.reportMessage(7003, e1);
    }

    if (e2 != null) {
      script.reportMessage(7003, e2);
    }

    if (e3 != null) {
      script.reportMessage(7003, e3);
    }

    if (e4 != null) {
      script.reportMessage(7003, e4);
    }

    return false;
  }

  /**
   * Opens a connection to the deployment store.
   *
   * @return
   * @param context DeploymentContext
   */
  public Connection getConnection(DeploymentContext context) throws InfrastructureException,
                                                                    SQLException {

    // Connection parameters are read from the deployment store. The caller owns the returned
    // connection and releases it through closeConnection.
    Store store = context.getStore();

    String tnsName = store.getParameter("NetServiceName");
    String host = store.getParameter("Host");
    String port = store.getParameter("Port");
    String service = store.getParameter("Service");
    String schema = store.getParameter("Schema");
    String connectAs = store.getParameter("ConnectAs");
    String passwd = store.getParameter("Password");
    Connection conn = null;

    conn =
        DatabaseConnectionFactory.open(tnsName, host, port, service, schema, connectAs, passwd);

    return conn;
  }

  /**
   * The status is set on the object and on each of its direct sub-objects; deeper levels are not
   * visited.
   */
  private void setFinalStatus(ObjectDefinition objectDef, int finalStatus) throws InfrastructureException {
    ObjectDefinitions subObjectDefs = null;
    ObjectDefinition subObjectDef = null;
    objectDef.setFinalStatus(finalStatus);
    subObjectDefs = objectDef.getSubObjectDefinitions();
    for (int i = 0; i < subObjectDefs.getNumberOfObjects(); i++) {
      subObjectDef = subObjectDefs.getObjectDefinition(i);
      subObjectDef.setFinalStatus(finalStatus);
    }
  }

  /**
   * Closes the connection passed in
   *
   */
  public void closeConnection(Connection conn, DeploymentContext context) throws InfrastructureException {

    // A null connection is ignored. A close failure is reported with 7002 instead of being thrown.
    if (conn != null) {
      try {

        DatabaseConnectionFactory.close(conn);
      } catch (Exception e) {
        context.reportMessage(7002, e);
      }
    }
  }

  /**
   * Gets the value for the key from the context properties with all carriage
   * returns removed
   *
   * @param resourceKey
   * @return
   */
  public String getResourceValue(DeploymentContext context, String resourceKey) throws InfrastructureException {

    String result = null;

    // A missing property gives null. Otherwise the loop walks backwards, so deleting a character
    // never shifts a position still to be checked. For example, a, carriage return, line feed, b
    // becomes a, line feed, b.
    String _pValue = context.getPropertyValue(resourceKey);
    if (_pValue != null) {
      StringBuffer _sb = new StringBuffer(_pValue);
      for (int i = (_sb.length() - 1); i >= 0; i--) {
        if (_sb.charAt(i) == '\r') {
          _sb.deleteCharAt(i);
        }
      }

      result = _sb.toString();
    }

    return result;
  }

  /**
   * These helpers derive object names by adding a one-letter prefix. For JOB1 they give LJOB1,
   * SJOB1, PJOB1 and VJOB1.
   */
  public static String getDBLinkName(String jobName) throws InfrastructureException {
    return new StringBuffer().append("L").append(jobName).toString();
  }

  public static String getSynonymName(String jobName) throws InfrastructureException {
    return new StringBuffer().append("S").append(jobName).toString();
  }

  public static String getRunnerName(String jobName) throws InfrastructureException {
    return new StringBuffer().append("P").append(jobName).toString();
  }

  public static String getRunnerVersionName(String jobName) throws InfrastructureException {
    return new StringBuffer().append("V").append(jobName).toString();
  }

  public static boolean isValidJobNameByLength(String jobName) throws InfrastructureException {

    // For example, a 29-character job name gives 30-character derived names and passes, while a
    // 30-character name fails.
    return ((getDBLinkName(jobName).length() <= NAME_MAX_LENGTH) &&
            (getSynonymName(jobName).length() <= NAME_MAX_LENGTH) &&
            (getRunnerName(jobName).length() <= NAME_MAX_LENGTH) &&
            (getRunnerVersionName(jobName).length() <= NAME_MAX_LENGTH));

  }

  /**
   * Returns true exactly when parsing the first character as an integer throws. For example, JOB1
   * gives true and 1JOB gives false. An empty or null name also ends in the catch and returns
   * true.
   */
  public static boolean isValidJobNameByName(String jobName) throws InfrastructureException {

    boolean result = false;
    try {
      String str = jobName.substring(0, 1);
      Integer.parseInt(str);
    } catch (Exception e) {
      // we do not care at this point if we get this exception because that means
      // the first element is not a number. That is what we are looking for
      result = true;
    }

    return result;
  }

  //
  // methods to be overridden
  //

  public String getRunnerDDL(DeploymentContext context,
                             String jobName) throws InfrastructureException {
    // Returns an empty string unless overridden; deployRunner executes whatever this method
    // returns.
    return "";
  }

  public String getVersionFunctionDDL(DeploymentContext context,
                                      String jobName) throws InfrastructureException {
    // The template has two placeholders, one for the returned version text and one for the
    // function name.
    String ddl =
      "create or replace FUNCTION WB_TASK_RUNNER_VERSION return varchar2 is begin return 'VERSION_REPLACE_STRING'; end;";
    String platformVersion = "";
    try {
      // If the platform version cannot be read, the error is traced and the version stays empty,
      // so the function returns an empty string.
      platformVersion =
          PropertiesManager.getProperty(context.getPlatformConnection(),
                                        "property.RuntimePlatform.0.version");
    } catch (Exception e) {
      TraceManager.trace(e);
    }
    ddl =
        ddl.replaceFirst("VERSION_REPLACE_STRING",
                         platformVersion);
    // replaceFirst takes the placeholder as a regular expression, and neither placeholder contains
    // special characters. For example, job JOB1 with version x gives: create or replace FUNCTION
    // VJOB1 return varchar2 is begin return 'x'; end;
    ddl =
        ddl.replaceFirst("WB_TASK_RUNNER_VERSION", getRunnerVersionName(jobName));
    return ddl;

  }

  /**
   * Finds the store UOID held as the eval_location parameter default for any task of the audit
   * unit, then resolves it to a Store. Only the first row is used. Returns null when no row
   * matches, when the query fails, or when the store lookup throws.
   */
  private Store getEvaluationStore(DeploymentContext context,
                                   long auditId) {

    Store _evalStore = null;
    String _evalStoreUOID = null;
    String _queryEval =
      "select distinct " + "  v.value " + "from " + "  wb_rtv_audit_tasks t " + "  ,wb_rtv_audit_objects o " +
      "  ,wb_rtv_audit_parameter_deflts v " + "  ,wb_rtv_def_system_parameters sp " + "where " +
      "  t.audit_object_id = o.audit_object_id " + "  and t.execution_object_uoid = o.object_uoid " +
      "  and t.execution_object_type_id = o.object_type_id " + "  and t.audit_task_id = v.audit_task_id " +
      "  and v.system_parameter_id = sp.system_parameter_id " + "  and sp.parameter_name = upper(:1) " +
      "  and o.audit_unit_id = :2";
    PreparedStatement _evalStmt = null;

    try {
      _evalStmt = context.getPlatformConnection().prepareStatement(_queryEval);
      // The placeholders :1 and :2 are bound by position: first the parameter name, which the
      // query upper-cases, then the audit id.
      _evalStmt.setString(1, "eval_location");
      _evalStmt.setLong(2, auditId);
      ResultSet rs = null;
      try {
        rs = _evalStmt.executeQuery();
        if (rs.next()) {
          _evalStoreUOID = rs.getString(1);
        }

      } finally {
        // The result set is closed before the statement, and errors from either close are ignored.
        try {
          if (rs != null)
            rs.close();
        } catch (Throwable t) {
        }
      }
    } catch (SQLException e) {
      TraceManager.trace(e);
    } finally {
      if (_evalStmt != null) {
        try {
          _evalStmt.close();
        } catch (SQLException e) {
        }
      }
    }

    try {
      if (_evalStoreUOID != null) {
        _evalStore = context.getStore(_evalStoreUOID);
      }
    } catch (Exception ex) {
    }

    return _evalStore;

  }
}
