/*
 * Two processes cooperate through this class. In the calling runtime, runTclJob and runSQLPlusJob
 * gather OEM login details from the context's store, add length fields and the job type as one
 * NUL-separated argument string, and call spawnOemProcess. That method launches a new JVM running
 * this class's main, writes the OEM password, runtime home, parameters, script and, for SQL*Plus,
 * the database password to its stdin, so no password is on its command line, copies its stderr
 * to the trace, and returns its exit code. In the child, main reads those pieces back using the
 * lengths, logs in to the management server, commits a single-task job that runs
 * immediately, and polls a status field that a notification listener sets. The argument order
 * built here must match the indexes main reads.
 */
package oracle.wh.runtime.platform.adapter.oem;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import oracle.sysman.emSDK.client.omsClient.ApplicationName;
import oracle.sysman.emSDK.client.omsClient.Client;
import oracle.sysman.emSDK.client.omsClient.ImmediateScheduleDetails;
import oracle.sysman.emSDK.client.omsClient.Job;
import oracle.sysman.emSDK.client.omsClient.JobManager;
import oracle.sysman.emSDK.client.omsClient.JobNotification;
import oracle.sysman.emSDK.client.omsClient.JobNotificationListener;
import oracle.sysman.emSDK.client.omsClient.ObjectID;
import oracle.sysman.emSDK.client.omsClient.OmsClientException;
import oracle.sysman.emSDK.client.omsClient.Schedule;
import oracle.sysman.emSDK.client.omsClient.SingleTaskDependency;
import oracle.sysman.emSDK.client.omsClient.TaskDependencies;
import oracle.sysman.emSDK.common.target.Target;
import oracle.sysman.emSDK.common.taskLibrary.database.RunSQLPlus;
import oracle.sysman.emSDK.common.taskLibrary.host.RunTCL;
import oracle.sysman.emSDK.common.tasks.Task;
import oracle.wh.runtime.common.constants.PlatformConstants;
import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.service.util.TraceManager;

/**
 * This class provides an interface to oracle enterprise manager.
 * It allows OWB to submit jobs (executables such as scripts)
 * to OEM for execution on a managed target.
 * Input parameters to the script may also be supplied.
 */
public class OemController implements PlatformConstants {

  /**
   * Submits a script for execution on a remote machine via the
   * Oracle Enterprise Manager (OEM) scheduling facility.
   *
   * This method takes as inputs a Tcl script and parameters that should be
   * supplied to that script and submits it to the OEM scheduler for execution.
   *
   * @param context               the current execution context
   * @param script                Tcl script
   * @param parameters            parameters to pass to the TCL script
   * @param showScript            specifies whether the script should be shown
   * @return                      exit status of the script (0 = success)
   * @throws InfrastructureException   if unable to run the script.
   */
  public static int runTclJob(ExecutionContext context, String script, String parameters, boolean showScript) throws InfrastructureException {

    // A null parameters string counts as length 0, so the child reads no parameter characters and
    // only the OEM password, runtime home and script go to stdin.
    int paramsLen = parameters != null ? parameters.length() : 0;
    int scriptLen = script.length();
    // The runtime home is sent on stdin after the OEM password. Its length tells the child where
    // the parameters begin, and the child uses it to place its log file.
    String rtHomeDir = context.getPlatformPropertyValue("runtime_home");
    if (rtHomeDir == null) {
      rtHomeDir = "";
    }
    int rtHomeDirLen = rtHomeDir.length();

    // Every appendArg call puts the separator before its value, so the finished string starts with
    // a separator and spawnOemProcess splits on each one.
    StringBuffer args = new StringBuffer(2048);

    // connection information for OEM; the OEM password goes on stdin ahead of the runtime home
    String oemPassword = appendOemConnectionInfo(args, context);

    // These become main's args 5 to 8, after the five connection fields. Example: home "/rt" (3),
    // parameters "x=1" (3), a 40-character script give "3", "40", "3", and stdin carries the OEM
    // password, then "/rtx=1", then the script.
    appendArg(args, Integer.toString(paramsLen));                // length of parameters
    appendArg(args, Integer.toString(scriptLen));                // length of script
    appendArg(args, Integer.toString(rtHomeDirLen));             // length of rtHomeDir
    appendArg(args, "tcl");                                      // job type
    appendArg(args, showScript ? "show" : "hide");               // show/hide job

    // create the process based on the executable type, with stdin input
    return spawnOemProcess(context, args.toString(),
      oemPassword + (parameters != null ? (rtHomeDir + parameters + script) : (rtHomeDir + script)) );
  }

  /**
   * Submits a script for execution on a remote machine via the
   * Oracle Enterprise Manager (OEM) scheduling facility.
   *
   * This method takes as inputs a SQL script and parameters that should be
   * supplied to that script and submits it to the OEM scheduler for execution.
   *
   * @param context                the current execution context
   * @param script                 SQL script
   * @param parameters             parameters to pass to the SQL script
   * @param userName               username required to execute the SQLPlus job
   * @param password               password required to execute the SQLPlus job
   * @return                       exit status of the script (0 = success)
   * @throws InfrastructureException    if unable to run the script.
   */
  public static int runSQLPlusJob(ExecutionContext context, String script, String parameters,
                                  String userName, String password) throws InfrastructureException {

    int paramsLen = parameters != null ? parameters.length() : 0;
    int scriptLen = script.length();
    String rtHomeDir = context.getPlatformPropertyValue("runtime_home");
    // Here a missing runtime home becomes empty, giving length 0, so the child's log path starts
    // at "/owb/temp/".
    if (rtHomeDir == null) {
      rtHomeDir = "";
    }
    int rtHomeDirLen = rtHomeDir.length();

    StringBuffer args = new StringBuffer(2048);

    // connection information for OEM; the OEM password goes on stdin ahead of the runtime home
    String oemPassword = appendOemConnectionInfo(args, context);

    appendArg(args, Integer.toString(paramsLen));   // length of parameters
    appendArg(args, Integer.toString(scriptLen));   // length of script
    appendArg(args, Integer.toString(rtHomeDirLen)); // length of rtHomeDir
    // main checks for the exact text "tcl". Any other job type takes the SQL*Plus branch, which
    // reads args 9 and 10 as the database user and the length of the password that follows the
    // script on stdin. A null password is sent as the text "null".
    appendArg(args, "sql");                         // job type
    appendArg(args, userName);                      // the username to execute the job with
    appendArg(args, Integer.toString(String.valueOf(password).length())); // length of the password of the user account

    // create the process based on the executable type, with stdin input
    return spawnOemProcess(context, args.toString(),
      oemPassword + (parameters != null ? (rtHomeDir + parameters + script) : (rtHomeDir + script)) + password);
  }

  /**
   * Appends the standard input parameters to the stringBuffer for runTclJob and runSQLPlusJob.
   * These are user, password length, domain, jobName (task name), and the agent. Returns the
   * password, which the caller sends on stdin.
   */

  private static String appendOemConnectionInfo(StringBuffer buffer, ExecutionContext context)
                                throws InfrastructureException {
    //
    // Get the OEM user/password.
    //
    Store store = context.getStore();
    // The Agent value becomes main's targetName (arg 4), and the task name becomes the OEM job
    // name (arg 3).
    String user = store.getParameter("User");
    String password = store.getParameter("Password");
    String domain = store.getParameter("Domain");
    String jobName = context.getTaskName();
    String agent = store.getParameter("Agent");
    // A null password is sent as the text "null".
    password = String.valueOf(password);

    appendArg(buffer, user);                                     // OEM user for login
    appendArg(buffer, Integer.toString(password.length()));      // length of the password for OEM user
    appendArg(buffer, domain);                                   // OEM domain to login to
    appendArg(buffer, jobName);                                  // name of OEM job (task name)
    appendArg(buffer, agent);                                    // name of the target the job runs on
    return password;
  }

  /** separates the args in the stringbuffer, so that each one is passed to the process as a single argument */
  private static final char ARG_SEPARATOR = '\0';

  /** properly append an arg to the stringbuffer.  each arg is kept whole (spaces and quotes included) */
  private static void appendArg(StringBuffer buffer, String arg) {
    // StringBuffer.append turns a null arg into the text "null", so every one of the five
    // connection slots always produces an argument.
    buffer.append(ARG_SEPARATOR);
    buffer.append(arg);
  }

  /** creates/runs a java process that accesses the OMS to create/run an OEM job */
  private static int spawnOemProcess(ExecutionContext context, String args, String input) throws InfrastructureException {

    // Stays -1 if building, launching or waiting on the process throws. The exception is reported
    // as message 7003, not rethrown.
    int result = -1;

    try {
      String javaExe   = context.getPropertyValue("java_path");
      String classPath = context.getPropertyValue("class_path");
      String oraHome   = context.getPropertyValue("oracle_home");
      String bootClassPath = context.getPropertyValue("class_boot");

      // Each property value is later passed to the process as a single argument, so it may contain
      // spaces.
      String javaCommand =
        javaExe +
        " -classpath " + classPath +
        " -DORACLE_HOME=" + oraHome +
        " -Xbootclasspath/a:" + bootClassPath +
        " oracle.wh.runtime.platform.adapter.oem.OemController";

      // the arguments carry credentials, so they are left out of the trace
      TraceManager.trace("OEM command: " + javaCommand + " ");

      // The java command parts come first, then each NUL-separated arg is added whole,
      // spaces and quotes included.
      List command = new ArrayList();
      command.add(javaExe);
      command.add("-classpath");
      command.add(classPath);
      command.add("-DORACLE_HOME=" + oraHome);
      command.add("-Xbootclasspath/a:" + bootClassPath);
      command.add("oracle.wh.runtime.platform.adapter.oem.OemController");
      // Example with args "\0alice\0\0dom": pos 0 and next 6 give "alice"; pos 6 and next 7 give
      // ""; pos 7 finds no further separator, so next becomes the length and "dom" is taken. pos
      // then equals the length and the loop ends.
      int pos = args.indexOf(ARG_SEPARATOR);
      while (pos >= 0 && pos < args.length()) {
        int next = args.indexOf(ARG_SEPARATOR, pos + 1);
        if (next < 0) {
          next = args.length();
        }
        command.add(args.substring(pos + 1, next));
        pos = next;
      }

      // All of stdin is written before stderr is drained, and waitFor comes last. The child's
      // stdout is never read.
      Process process = Runtime.getRuntime().exec ((String[])command.toArray(new String[command.size()]));
      try {
        pipeInput(process, input);
        pipeOutput(process);
        // The child's exit code is main's result: 0 on success, 1 on failure, -1 if it threw.
        result = process.waitFor();
      }
      finally {
        process.getOutputStream().close();
        process.getInputStream().close();
        process.getErrorStream().close();
      }
    }
    catch (Exception except) {
      context.reportMessage(7003, except);
    }
    return result;
  }

  /** pipes data to the stdin of the specified process */
  private static void pipeInput(Process process, String input) throws IOException {
    StringBuffer buffer = new StringBuffer(1024);
    OutputStream out = process.getOutputStream();
    // The input is encoded as UTF-8, and the child decodes it back as UTF-8 characters.
    out.write(input.getBytes("UTF-8"));
    out.flush();
  }

  /** pipes stderr of the specified process to the current trace stream */
  private static void pipeOutput(Process process) throws IOException {
    StringBuffer buffer = new StringBuffer(1024);
    InputStream in = process.getErrorStream();

    // read returns -1 only when the child closes stderr, normally when it exits, so this loop
    // blocks for the whole remote job. The collected text is traced once at the end.
    int ch = in.read();
    while (ch >= 0) {
      buffer.append((char)ch);
      ch = in.read();
    }

    if (buffer.length() > 0) {
      TraceManager.trace(buffer.toString());
    }
  }

  /**
   * !! This method is actually called to run the OWB job in the spawned java OEM process. !!
   * !! It should NOT be used by the ODB runtime code for the OWB runtime platform. !!
   *
   * This is the main method that is run in a new process in order to to do the following:
   *   1. connect to the Oracle Management Server (OMS)
   *   2. create a OEM job using the passed data
   *   3. wait for the job to complete
   *   4. exit with the completion status of the job as the exit code
   *
   * @param args   command line arguments
   * 0: user               OEM user for login
   * 1: passwordLen        length of the password for OEM user
   * 2: domain             OEM domain to login to
   * 3: jobName            name of OEM job
   * 4: targetName         node where the script should be run
   * 5: paramsLen          length of parameters
   * 6: scriptLen          length of script
   * 7: rtHomeDirLen       length of the runtime home dir
   * 8: job type           tcl or SQL
   *    if job type == tcl
   * 9: show/hide          show or hide the script
   *    if job type == sql
   * 9: username           the username to execute the job with
   * 10: passwordLen       length of the password of the user account
   *
   * followed by a stdin stream of the OEM password, runtime home dir, parameters and script,
   * and for sql the password of the user account, of the lengths above
   */
  public static void main(String[] args) {

    // Stays -1 if anything below throws, including a missing argument or a length that isn't a
    // number.
    int result = -1;

    try {
      String user         = args[0];
      String password     = readInput(Integer.parseInt(args[1]));
      String domain       = args[2];
      String jobName      = args[3];
      String targetName   = args[4];
      int paramsLen       = Integer.parseInt(args[5]);
      int scriptLen       = Integer.parseInt(args[6]);
      int rtHomeDirLen    = Integer.parseInt(args[7]);

      // The reads must follow the parent's write order: OEM password (read above), runtime home,
      // parameters, script, then for sql the password of the user account.
      String rtHomeDir = readInput(rtHomeDirLen);
      String parameters = readInput(paramsLen);
      String script = readInput(scriptLen);

      // This must run before the first log call. If it fails, m_logger stays null and every log
      // call silently does nothing.
      setLog(rtHomeDir);
      log("job controller started");
      log("user="+user);
      log("password=********");
      log("domain="+domain);
      log("jobName="+jobName);
      log("targetName="+targetName);
      log("rtHomeDir="+rtHomeDir);
      log("parameters="+parameters);
      log("script="+script);

      OemController controller = new OemController();

      log("attempting to connect to OEM...");

      controller.connectToOem(user, password, domain);
      log("connected");

      log("attempting to submit OEM job...");

      // args[9] means different things by job type: the show/hide flag for Tcl, the database user
      // for SQL.
      if (args[8].equals("tcl")) {
        boolean showScript = args[9].equals("show");
        result = controller.doTclJob(jobName, targetName, script, parameters, showScript);
      }
      else {
        String sqlUser         = args[9];
        String sqlPassword     = readInput(Integer.parseInt(args[10]));
        result = controller.doSQLPlusJob(jobName, targetName, script, parameters, sqlUser, sqlPassword);
      }

      log("completed with status "+result);
    }
    catch (Exception except) {
      log("exception");
      log(except.getMessage());
      except.printStackTrace(System.err);
    }
    // The exit status is what spawnOemProcess gets back from waitFor in the parent.
    System.exit(result);
  }

  private static Reader m_stdin = null;

  /**
   * Read "inputLen" characters from stdin and return them as a string.
   */

  private static String readInput(int inputLen) {
    // Reads exactly inputLen UTF-8 decoded chars. A length of 0 returns an empty string,
    // and an exception stops the loop and keeps what was read so far.
    StringBuffer buffer = new StringBuffer(inputLen);
    try {
      if (m_stdin == null) {
        m_stdin = new InputStreamReader(System.in, "UTF-8");
      }
      int ch;
      for (int c = 0; c < inputLen; c++) {
        ch = m_stdin.read();
        buffer.append((char)ch);
      }
    }
    catch (Exception except) {
      // nothing
    }
    return buffer.toString();
  }

  /**
   * Reacts only to notifications whose ID matches the committed job, and hands the result to the
   * controller waiting in waitForJobCompletion.
   */
  private static class OemJobNotificationListener extends JobNotificationListener {

    private OemController m_oemController;
    private ObjectID m_objectID;

    OemJobNotificationListener(final OemController owner, OemController oemController, ObjectID id) {
      super();
      this.owner = owner;
      m_oemController = oemController;
      m_objectID = id;
    }

    protected void notify(JobNotification notification) {
      try {
        // Status 9 marks success, and -1, 11 or 14 mark failure. Any other status changes nothing,
        // so the waiting loop keeps polling.
        if (notification.getID().equals(m_objectID)) {
          switch (notification.getStatus()) {
            case 9:
              m_oemController.setJobStatus(JOB_SUCCEEDED);
              break;
            case -1:
            case 11:
            case 14:
              m_oemController.setJobStatus(JOB_FAILED);
              break;
          }
        }
      }
      catch (Exception except) {
        System.out.println(except);
      }
    }
    /**
     * Each notification in a batch goes through the single-notification method, so the same ID
     * filter applies.
     */
    protected void notify(JobNotification[] notifications) {
      for (int n = 0; n < notifications.length; n++) {
        notify(notifications[n]);  // redirect to the above method.
      }
    }
    private final OemController owner;
  }

  /**
   * waitForJobCompletion loops while the status is JOB_PENDING and maps JOB_SUCCEEDED to 0 and
   * anything else to 1.
   */
  private static final int JOB_PENDING    = 0;
  private static final int JOB_SUCCEEDED  = 1;
  private static final int JOB_FAILED     = 2;

  private Client  m_omsClient;
  /**
   * The listener's thread writes this and the waiting thread reads it, through the synchronized
   * accessors below.
   */
  private int     m_jobStatus;

  private OemController() {
  }

  private void connectToOem(String user, String password, String domain) throws OmsClientException {
    // Must run before doTclJob or doSQLPlusJob, since both use m_omsClient for the job manager and
    // the listener.
    ApplicationName app = new ApplicationName("oracle.com", "owbrp");
    m_omsClient = new Client(app);
    m_omsClient.silentLogin(user, password, domain);
  }

  /**
   * Create and run an OEM scheduler job that executes a remote TCL script.
   */
  private int doTclJob(String jobName, String targetName, String script, String parameters,
                       boolean showScript)
      throws OmsClientException {

    JobManager jobMgr     = m_omsClient.getJobManager();
    Job        job        = jobMgr.createNewJob();
    job.setName(jobName);
    // The Tcl job targets a node. The SQL*Plus job uses the database target type instead.
    job.setTargetType("oracle_sysman_node");

    //
    // Tasks.
    //
    Target  target  = new Target(targetName, "oracle_sysman_node");
    job.setTargets(new Target[] { target });

    RunTCL task = new RunTCL();
    task.setTCLScript(script);
    task.setParameters(parameters);
    task.setShowScript(showScript);
    job.setTasks(new Task[] { task });

    //
    // Task dependencies: a single task.
    //
    SingleTaskDependency singleTaskDependency = new SingleTaskDependency();
    TaskDependencies     dependencies         = new TaskDependencies(singleTaskDependency);

    job.setTaskDependencies(dependencies);

    //
    // Schedule. The job runs immediately.
    //
    ImmediateScheduleDetails details = new ImmediateScheduleDetails();
    Schedule schedule = new Schedule(details);

    job.setSchedule(schedule);
    // Only the Tcl job sets immediate notification mode. The SQL*Plus job does not.
    job.setImmediateNotificationMode(true);

    job.setCommitMode(true);

    // Pending is set before the commit. The listener is registered after the commit, because it is
    // keyed by the ID that job.getID returns.
    setJobStatus(JOB_PENDING);
    job.commit();

    // register to listen for job completion.
    ObjectID id = job.getID();

    // The same controller is passed as both owner and notification target. Status updates go
    // through m_oemController.
    OemJobNotificationListener listener =
      new OemJobNotificationListener(this, this, id);

    m_omsClient.addNotificationListener(listener);

    // There is no timeout. This returns only after a notification with status 9, -1, 11 or 14
    // arrives for this job.
    int result = waitForJobCompletion();
    // The job is released only after completion has been observed.
    job.release();
    return result;
  }

  /**
   * Create and run an OEM scheduler job that executes a remote sqlplus script.
   */
  private int doSQLPlusJob(String jobName, String targetName, String script, String parameters,
                           String userName, String password)
      throws OmsClientException {

    JobManager jobMgr     = m_omsClient.getJobManager();
    Job        job        = jobMgr.createNewJob();
    job.setName(jobName);
    job.setTargetType("oracle_sysman_database");

    //
    // Tasks.
    //
    Target  target  = new Target(targetName, "oracle_sysman_database");
    job.setTargets(new Target[] { target });

    RunSQLPlus task = new RunSQLPlus();
    task.setScript(script);
    task.setUsername(userName);
    task.setPassword(password);
    task.setParameters(parameters);
    job.setTasks(new Task[] { task });

    //
    // Task dependencies: a single task.
    //
    SingleTaskDependency singleTaskDependency = new SingleTaskDependency();
    TaskDependencies     dependencies         = new TaskDependencies(singleTaskDependency);

    job.setTaskDependencies(dependencies);

    //
    // Schedule. The job runs immediately.
    //
    ImmediateScheduleDetails details = new ImmediateScheduleDetails();
    Schedule schedule = new Schedule(details);

    job.setSchedule(schedule);

    job.setCommitMode(true);

    // Same order as the Tcl job: pending before commit, listener after the commit using the job's
    // ID.
    setJobStatus(JOB_PENDING);
    job.commit();

    // register to listen for job completion.
    ObjectID id = job.getID();

    OemJobNotificationListener listener =
      new OemJobNotificationListener(this, this, id);

    m_omsClient.addNotificationListener(listener);

    int result = waitForJobCompletion();

    job.release();

    return result;
  }

  private synchronized void setJobStatus(int status) {
    m_jobStatus = status;
  }

  private synchronized int getJobStatus() {
    return m_jobStatus;
  }

  /**
   * Waits until the job completes that is currently running remotely.
   * @return 0 for success, 1 for failure.
   */

  private int waitForJobCompletion() {

    // wait for the job to complete
    while (getJobStatus() == JOB_PENDING) {
      try {
        // Polls every 100 ms. An interrupt is printed and the loop goes on.
        Thread.sleep((long)100);
      }
      catch (Exception except) {
        System.out.println(except);
      }
    }
    // Any non-success terminal status, that is JOB_FAILED, becomes exit code 1.
    return m_jobStatus == JOB_SUCCEEDED ? 0 : 1;
  }

  private static FileWriter m_logger = null;
  private static void setLog(String rtHomeDir) {
    try {
      // The directory is created when absent. The FileWriter replaces any earlier
      // oem_controller.log with a fresh one.
      File dirFile = new File(rtHomeDir + "/owb/temp/");
      dirFile.mkdirs();
      m_logger = new FileWriter(rtHomeDir + "/owb/temp/oem_controller.log");
    }
    catch (Exception except) {
      // nothing
    }
  }

  /**
   * Every line is flushed at once, so the log is complete even though main ends with System.exit
   * and never closes the writer.
   */
  private static void log(String text) {
    try {
      m_logger.write(text + "\n");
      m_logger.flush();
    }
    catch (Exception except) {
      // nothing
    }
  }

}
