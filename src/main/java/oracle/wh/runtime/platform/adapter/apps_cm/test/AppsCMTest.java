/*
 * Drives one end-to-end test run against a concurrent manager database, with every setting read
 * from the property file named on the command line. initalise opens a single apps connection,
 * checks that the application, responsibility and user are valid, and builds the helpers that
 * share that connection. test then runs a fixed order of steps, each switched on by its own flag:
 * drop the test request set, drop and recreate the activity runner registrations, build and
 * register a staged request set, and submit it. Progress goes to the console and to the output
 * file, and main always closes the connection and the writer before exiting.
 */
package oracle.wh.runtime.platform.adapter.apps_cm.test;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;
import oracle.wh.runtime.platform.adapter.apps_cm.RequestSet;
import oracle.wh.runtime.platform.adapter.apps_cm.Stage;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Set;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Utils;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.RTP_Utils;
import oracle.wh.runtime.platform.adapter.apps_cm.runner.ActivityRunner;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;

public class AppsCMTest 
{
  /**
   * All of these settings are filled in by loadProperties. Each string flag counts as enabled only
   * when its value equals "TRUE" ignoring case, so "true" and "True" both switch a step on and any
   * other text leaves it off.
   */
  private String        m_apps_username                 = null;
  private String        m_apps_password                 = null;
  private String        m_connect_string                = null;
  private String        m_application                   = null;
  private String        m_cpe_schema_name               = null;
  private String        m_output_file                   = null;
  private String        m_rtrUsername                   = null;
  private String        m_rtrPassword                   = null;
  private String        m_rtrHost                       = null;
  private String        m_rtrPort                       = null;
  private String        m_rtrServiceName                = null;
  private String        m_exec_apps_user                = null;
  private String        m_exec_apps_responsibility      = null;
  private String        m_sql_trace                     = "FALSE";
  private String        m_java_source_filename          = null;
  private String        m_drop_activity_runner          = "FALSE";
  private String        m_create_activity_runner        = "FALSE";
  private String        m_drop_test_set                 = "FALSE";
  private String        m_create_test_set               = "FALSE";
  private String        m_execute_test_set              = "FALSE";
  private String        m_object_uoid                   = null;
  private String        m_location_uoid                 = null;

  /**
   * These names are fixed here and are not read from the properties. The drop, deploy and submit
   * steps all refer to the set through m_requestSetShortName.
   */
  private String        m_requestSetName                = "OWB_APPS_CM_TEST_PKG1.PFLOW1";
  private String        m_requestSetShortName           = "OWB_APPS_CM_TEST_PKG1.PFLOW1";
  private String        m_requestSetDescription         = "An AppsCMTest Request Set";

  private static final String   SUBMITTED_BY_OWB        = "SUBMITTED_BY_OWB";
  private static final String   SUBMITTED_BY_CM         = "SUBMITTED_BY_CM";

  /**
   * The one apps connection shared by FND_Set, FND_Utils, RTP_Utils, ActivityRunner and
   * RequestSet. It is opened in initalise and closed by closeConnections.
   */
  private Connection    m_appsConn                      = null;

  private FND_Set       m_fnd_Set                       = null;
  private FND_Utils     m_fndUtils                      = null;
  private RTP_Utils     m_rtpUtils                      = null;

  private FileWriter    m_writer                        = null;
  private ActivityRunner m_activityRunner               = null;
  private String        m_javaSource                    = null;
  private String        m_exec_apps_responsibility_key  = null;
  private String        m_application_short_name        = null;

  /**
   * Initialise for the tests
   * 
   * @param args
   * @throws SQLException
   * @throws IOException
   * @throws Exception
   */
  private void initalise(String[] args) throws SQLException, IOException, Exception
  {
    // Properties are loaded first because every later step, including the output file path and the
    // connect details, comes from them. main has already checked that args holds exactly one
    // element.
    loadProperties(args[0]);

    // Without an append flag FileWriter creates or truncates the file, so each run replaces the
    // previous log.
    m_writer = new FileWriter(m_output_file);

    DriverManager.registerDriver(new OracleDriver());

    // The thin-driver URL is the prefix followed by the configured connect string. For example, a
    // connect string of "host:1521:SID" gives "jdbc:oracle:thin:@host:1521:SID".
    m_appsConn = DriverManager.getConnection(new StringBuffer().append("jdbc:oracle:thin:@").append(m_connect_string).toString(), m_apps_username, m_apps_password);

    m_fnd_Set                       = new FND_Set(m_appsConn);
    m_fndUtils                      = new FND_Utils(m_appsConn);
    m_rtpUtils                      = new RTP_Utils(m_appsConn);

    println(new StringBuffer().append("Base language code= ").append(m_fndUtils.getBaseLanguageCode()).toString());
    println(new StringBuffer().append("Installed language code= ").append(m_fndUtils.getInstalledLanguageCode()).toString());
    try
    {
      // A SQLException from the lookup is replaced by a plain Exception naming the application,
      // which loses the original SQL error. The short name found here is used by every later call
      // that takes m_application_short_name.
      m_application_short_name = m_fndUtils.getApplicationShortName(m_application);
    }
    catch(SQLException e)
    {
      throw new Exception(new StringBuffer().append("Invalid Application = ").append(m_application).toString());
    }
    try
    {
      // This lookup also fails with a message naming both the application and the responsibility.
      // The key it returns is what the credential check and executeSet use, not the display name.
      m_exec_apps_responsibility_key  = m_fndUtils.getReponsibilityKey(m_application, m_exec_apps_responsibility);
    }
    catch(SQLException e)
    {
      throw new Exception(new StringBuffer().append("Invalid Responsibility = ").append(m_application).append(" ").append(m_exec_apps_responsibility).toString());
    }

    // Each check depends on values resolved above, so the user is confirmed to exist before the
    // user, responsibility key and application are checked together.
    if( m_fndUtils.isUser(m_exec_apps_user) == false )
    {
      throw new Exception(new StringBuffer().append("Invalid User= ").append(m_exec_apps_user).toString());
    }

    if( m_fndUtils.isValidUserCredentials(m_exec_apps_user, m_exec_apps_responsibility_key, m_application_short_name) == false )
    {
      throw new Exception("Invalid UserCredentials");
    }

    // SQL tracing is switched on for the shared apps connection, so it applies to every statement
    // run afterwards in this test.
    if( m_sql_trace.compareToIgnoreCase("TRUE") == 0 )
    {
      m_rtpUtils.alterSessionToTrace();
      println("SQL_TRACE is set to TRUE");
    }

    if( m_java_source_filename != null )
    {
      // The file named by m_java_source_filename is read in full and later passed to
      // ActivityRunner.registerAll. When no file is configured, m_javaSource stays null.
      BufferedReader buff   = new BufferedReader(new FileReader(m_java_source_filename));
      String input          = null;

      m_javaSource          = "";
      while( (input = buff.readLine()) != null )
      {
	// Each line is appended with "\n" added back, so a file with lines "a" and "b" gives "a\nb\n".
	m_javaSource = new StringBuffer().append(m_javaSource).append(input).append("\n").toString();
      }
      buff.close();
    }

    // The runner is created last because it needs the resolved application short name.
    m_activityRunner = new ActivityRunner(m_appsConn, m_application_short_name, m_cpe_schema_name);
  }

  /**
   * Print throwable to m_writer
   * 
   * @param t
   */
  private void println(Throwable t)
  {
    // The stack trace always goes to the console. It goes to the output file only once the writer
    // exists, so failures that happen before the file is opened are still shown.
    if( m_writer != null )
    {
      t.printStackTrace(new PrintWriter(m_writer));
    }
    t.printStackTrace();
  }

  /**
   * Print string with a newline on the end. The string is written to the m_writer 
   * @param str
   */
  private void println(String str)
  {
    print(new StringBuffer().append(str).append("\n").toString());
  }

  /**
   * Print string without a newline on the end. The string is written to the m_writer 
   * 
   * @param str
   */
  private void print(String str)
  {
    // Every message is mirrored to stdout and to the output file. A write error on the file is
    // printed instead of thrown, so console output carries on.
    System.out.print(str);

    try
    {
      m_writer.write(str);
    }
    catch(IOException ioe)
    {
      ioe.printStackTrace();
    }
  }

  /**
   * 
   * @throws SQLException
   */
  private void closeConnections() throws SQLException
  {
    if( m_appsConn != null )
    {
      DatabaseConnectionFactory.close(m_appsConn);
    }
  }

  /**
   * 
   * @throws SQLException
   */
  private void printWhatsRegistered() throws SQLException
  {
    // Each of the three registrations is checked and reported on its own line, so a partly
    // registered runner is visible.
    if( m_activityRunner.isCPEProcedureRegistered()== true )
    {
      println("CPEProcedure is registered");
    }
    else
    {
      println("CPEProcedure is NOT registered");
    }
    if( m_activityRunner.isConcProgExeRegistered() == true )
    {
      println("ConcProgExe is registered");
    }
    else
    {
      println("ConcProgExe is NOT registered");
    }
    if( m_activityRunner.isConcProgRegistered() == true )
    {
      println("ConcProg is registered");
    }
    else
    {
      println("ConcProg is NOT registered");
    }
  }

  /**
   * 
   * @param requestSet
   * 
   * @throws SQLException
   */
  private void deployOneActivity(RequestSet requestSet) throws SQLException
  {
    Stage                       St_Start;
    Stage                       St_A1;
    Stage                       St_End;

    // The start stage is the only one flagged as a start stage and the only one that passes "0" as
    // its first parameter value. It carries the object and location uoids for flow "PFLOW1".
    St_Start                            = new Stage("St_Start_long", "St_Start_short", "St_Start description", true /* start stage */, ActivityRunner.getConcProgParamValues("0", m_rtrUsername, m_rtrPassword, m_rtrHost, m_rtrPort, m_rtrServiceName, "ACTIVITY_TYPE_START", m_object_uoid, m_location_uoid, "PFLOW1", "{0}", "", ""));

    St_A1                               = new Stage("St_File_Exists_long", "St_File_Exists_short", "St_File_Exists description", false /* start stage */, ActivityRunner.getConcProgParamValues("", m_rtrUsername, m_rtrPassword, m_rtrHost, m_rtrPort, m_rtrServiceName, "ACTIVITY_TYPE_ACTIVITY", m_object_uoid, m_location_uoid, "PFLOW1:FILE_EXISTS", "{0}", "", ""));

    // The end stage passes empty uoids and names, with "1" and "0" as its last two values.
    St_End                              = new Stage("St_End_long", "St_End_short", "St_End description", false /* start stage */, ActivityRunner.getConcProgParamValues("", m_rtrUsername, m_rtrPassword, m_rtrHost, m_rtrPort, m_rtrServiceName, "ACTIVITY_TYPE_END", "", "", "", "", "1", "0"));

    // Transitions: if Start fails it goes straight to End, and on success or warning it runs A1.
    // A1 goes to End whatever its outcome.
    St_Start.setSuccessStage(St_A1);
    St_Start.setErrorStage(St_End);
    St_Start.setWarningStage(St_A1);

    St_A1.setSuccessStage(St_End);
    St_A1.setErrorStage(St_End);
    St_A1.setWarningStage(St_End);

    // All stages must be added before register() is called, because register writes the set as it
    // stands.
    requestSet.addStage(St_Start);
    requestSet.addStage(St_A1);
    requestSet.addStage(St_End);

    requestSet.register();

    println(new StringBuffer().append("Registered Result Set = ").append(m_requestSetShortName).toString());

  }

  /**
   * 
   * @param requestSet
   * 
   * @throws SQLException
   */
  private void deployTwoActivity(RequestSet requestSet) throws SQLException
  {
    Stage                       St_Start;
    Stage                       St_A1;
    Stage                       St_A2;
    Stage                       St_End;

    St_Start                            = new Stage("St_Start_long", "St_Start_short", "St_Start description", true /* start stage */, ActivityRunner.getConcProgParamValues("0", m_rtrUsername, m_rtrPassword, m_rtrHost, m_rtrPort, m_rtrServiceName, "ACTIVITY_TYPE_START", m_object_uoid, m_location_uoid, "PFLOW1", "{0}", "", ""));

    // Same parameter layout as the one-activity start and activity stages. A second activity
    // stage, "PFLOW1:FILE_EXISTS_1", is chained after the first.
    St_A1                               = new Stage("St_File_Exists_long", "St_File_Exists_short", "St_File_Exists description", false /* start stage */, ActivityRunner.getConcProgParamValues("", m_rtrUsername, m_rtrPassword, m_rtrHost, m_rtrPort,m_rtrServiceName, "ACTIVITY_TYPE_ACTIVITY", m_object_uoid, m_location_uoid, "PFLOW1:FILE_EXISTS", "{0}", "", ""));

    St_A2                               = new Stage("St_File_Exists_1_long", "St_File_Exists_1_short", "St_File_Exists_1 description", false /* start stage */, ActivityRunner.getConcProgParamValues("", m_rtrUsername, m_rtrPassword, m_rtrHost, m_rtrPort, m_rtrServiceName, "ACTIVITY_TYPE_ACTIVITY", m_object_uoid, m_location_uoid, "PFLOW1:FILE_EXISTS_1", "{0}", "", ""));

    St_End                              = new Stage("St_End_long", "St_End_short", "St_End description", false /* start stage */, ActivityRunner.getConcProgParamValues("", m_rtrUsername, m_rtrPassword, m_rtrHost, m_rtrPort, m_rtrServiceName, "ACTIVITY_TYPE_END", "", "", "", "", "1", "0"));

    St_Start.setSuccessStage(St_A1);
    St_Start.setErrorStage(St_End);
    St_Start.setWarningStage(St_A1);

    // The chain runs Start, then A1, then A2, then End on success or warning. An error in any
    // stage jumps straight to End.
    St_A1.setSuccessStage(St_A2);
    St_A1.setErrorStage(St_End);
    St_A1.setWarningStage(St_A2);

    St_A2.setSuccessStage(St_End);
    St_A2.setErrorStage(St_End);
    St_A2.setWarningStage(St_End);

    requestSet.addStage(St_Start);
    requestSet.addStage(St_A1);
    requestSet.addStage(St_A2);
    requestSet.addStage(St_End);

    requestSet.register();

    println(new StringBuffer().append("Registered Result Set = ").append(m_requestSetShortName).toString());

  }

  /**
   * 
   * @param requestSet
   * 
   * @throws SQLException
   */
  private void deploySet(RequestSet requestSet) throws SQLException
  {
// Only the one-activity layout is deployed. Calling deployTwoActivity here instead registers the
// four-stage chain under the same set name.
deployOneActivity(requestSet);
  }

  /**
   * Execute request set
   * 
   * @throws SQLException
   */
  private void executeSet() throws SQLException
  {
    long                        requestId;

    // The set is submitted as the configured executing user and responsibility key, and the
    // returned concurrent request id identifies the submission.
    requestId = RequestSet.submit(m_appsConn, m_application_short_name, m_requestSetShortName, m_exec_apps_user, m_exec_apps_responsibility_key, false, 0L);
    
    // The request id is written only to stdout, not to the output file.
    System.out.println(new StringBuffer().append("staticExecuteSet requestId= ").append(requestId).toString());
  }

  /**
   * 
   * @param propFileName
   * 
   * @throws Exception
   */
  private void loadProperties(String propFileName) throws Exception
  {
    FileInputStream             propFile        = new FileInputStream(propFileName);
    // The loaded file values sit on top of the existing system properties as defaults. Installing
    // the result as the system properties lets each lookup below find the file's value first and
    // fall back to a system property of the same name.
    Properties                  p               = new Properties(System.getProperties());

    try
    {
      p.load(propFile);
    }
    finally
    {
      propFile.close();
    }
    System.setProperties(p);

    // The property keys are spelled exactly like the field names, for example "m_apps_username".
    m_apps_username                     = System.getProperty("m_apps_username");
    m_apps_password                     = System.getProperty("m_apps_password");
    m_application                       = System.getProperty("m_application");
    m_connect_string                    = System.getProperty("m_connect_string");
    m_cpe_schema_name                   = System.getProperty("m_cpe_schema_name");
    m_output_file                       = System.getProperty("m_output_file");
    m_rtrUsername                       = System.getProperty("m_rtrUsername");
    m_rtrPassword                       = System.getProperty("m_rtrPassword");
    m_rtrHost                           = System.getProperty("m_rtrHost");
    m_rtrPort                           = System.getProperty("m_rtrPort");
    m_rtrServiceName                    = System.getProperty("m_rtrServiceName");
    m_exec_apps_user                    = System.getProperty("m_exec_apps_user");
    m_exec_apps_responsibility          = System.getProperty("m_exec_apps_responsibility");
    m_sql_trace                         = System.getProperty("m_sql_trace", m_sql_trace);
    m_java_source_filename              = System.getProperty("m_java_source_filename");
    m_drop_activity_runner              = System.getProperty("m_drop_activity_runner", m_drop_activity_runner);
    m_create_activity_runner            = System.getProperty("m_create_activity_runner", m_create_activity_runner);
    m_drop_test_set                     = System.getProperty("m_drop_test_set", m_drop_test_set);
    m_create_test_set                   = System.getProperty("m_create_test_set", m_create_test_set);
    m_execute_test_set                  = System.getProperty("m_execute_test_set", m_execute_test_set);
    m_object_uoid                       = System.getProperty("m_object_uoid");
    m_location_uoid                     = System.getProperty("m_location_uoid");
  }

  /**
   * 
   * @param args
   * 
   * @throws Exception
   */
  public void test(String[] args) throws Exception
  {
    initalise(args);

    println("\nInitial ActivityRunner state");
    printWhatsRegistered();

    // Drop Test Set
    if( m_drop_test_set.compareToIgnoreCase("TRUE") == 0 )
    {
      // Any failure while checking for or deleting the set is swallowed, so the remaining steps
      // still run.
      try
      {
	// The set is deleted only if it is currently deployed. The second check then reports whether
	// it still exists afterwards.
	if( m_fndUtils.isRequesSetDeployed(m_requestSetShortName, m_application_short_name) == true )
	{
	  println("\nDropping Test Set");
	  m_fnd_Set.deleteSet(m_requestSetShortName, m_application_short_name);
	}
	if( m_fndUtils.isRequesSetDeployed(m_requestSetShortName, m_application_short_name) == true )
	{
	  println(new StringBuffer().append("Request Set exists= ").append(m_requestSetShortName).append(" ").append(m_application_short_name).toString());
	}
	else
	{
	  println(new StringBuffer().append("Request Set does not exists= ").append(m_requestSetShortName).append(" ").append(m_application_short_name).toString());
	}
      }
      catch( Throwable t )
      {
	// Ignore
      }
    }

    // Drop ActivityRunner
    if( m_drop_activity_runner.compareToIgnoreCase("TRUE") == 0 )
    {
      println("\nDropping ActivityRunner");
      // The registrations are removed and then the new state is printed, so the effect of the drop
      // is visible.
      m_activityRunner.removeAll();
      printWhatsRegistered();
    }

    // Create ActivityRunner
    if( m_create_activity_runner.compareToIgnoreCase("TRUE") == 0 )
    {
      println("\nCreating ActivityRunner");
      // Registration uses the source text read in initalise, which is null when no source file was
      // configured. Because the drop step runs first, enabling both flags recreates the runner
      // from scratch.
      m_activityRunner.registerAll(m_javaSource);
      printWhatsRegistered();
    }

    // A disabled concurrent program is only reported. Creating and executing the set still go
    // ahead.
    if( m_activityRunner.isConcurrentProgEnabled() == false )
    {
      println("\nConcurrent Program is not enabled");
    }

    if( m_create_test_set.compareToIgnoreCase("TRUE") == 0 )
    {
      println("\nCreating Test Set");
      // The set is valid from the current time until the fixed end date.
      Date                      start_date      = new Date(System.currentTimeMillis());
      Date                      end_date        = Date.valueOf("2573-02-22");
      RequestSet                requestSet      = new RequestSet(m_appsConn, m_requestSetName, m_requestSetShortName, m_requestSetDescription, m_application_short_name, "SYSADMIN", start_date, end_date);

      deploySet(requestSet);
    }

    if( m_execute_test_set.compareToIgnoreCase("TRUE") == 0 )
    {
      println("\nExecuting Test Set");
      // Submission looks the set up by short name, so it needs a set deployed either in this run
      // or in an earlier one.
      executeSet();
    }
  }

  /**
   * 
   * @param args
   */
  public static void main(String[] args)
  {
    // A wrong argument count prints usage and exits with status 0.
    if( args.length != 1 )
    {
      System.out.println("Usage: AppsCMTest PropertyFilename");
      System.exit(0);
    }

    AppsCMTest                     appsCMTest               = new AppsCMTest();

    try
    {
      appsCMTest.test(args);
    }
    catch(Throwable t)
    {
      appsCMTest.println(t);
      // Returning here still runs the finally block, so cleanup happens after a failure too.
      return;
    }
    finally
    {
      // Closing the connection and closing the writer each have their own catch, so a failure in
      // one does not skip the other.
      try
      {
	appsCMTest.closeConnections();
      }
      catch( Throwable t )
      {
	appsCMTest.println(t);
      }
      try
      {
	appsCMTest.m_writer.close();
      }
      catch( Throwable t )
      {
	appsCMTest.println(t);
      }

      // The process exits with status 0 on every path, so a failure shows only in the printed
      // output.
      System.exit(0);
    }
  }
}
