/*
 * Watches a running request set and prints its tree of requests every time it changes. initalise
 * opens two connections from the property file, the apps connection for FND lookups and the
 * repository connection for RTP_Utils. monitor asks RTP_Utils for the current request id each
 * second and reads that request's data through FND_Utils. When the data differs from the previous
 * poll, it prints the set, its stages and their concurrent programs. When the request has
 * completed with a status other than "C", it reports that the execution audit needs closing. The
 * loop never ends by itself, so the program stops only on an error, an interruption or an outside
 * kill.
 */
package oracle.wh.runtime.platform.adapter.apps_cm.test;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Set;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Utils;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.RTP_Utils;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.SubmittedRequest;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;

public class RequestMonitor 
{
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

  private String        m_requestSetName                = "OWB_PFLOW_PKG1.PFLOW1";
  private String        m_requestSetShortName           = "OWB_PFLOW_PKG1.PFLOW1";
  private String        m_requestSetDescription         = "Pick Me Spuds";

  private static final String ACTIVITY_TYPE_START       = "ACTIVITY_TYPE_START";
  private static final String ACTIVITY_TYPE_ACTIVITY    = "ACTIVITY_TYPE_ACTIVITY";
  private static final String ACTIVITY_TYPE_END         = "ACTIVITY_TYPE_END";

  private static final String   SUBMITTED_BY_OWB        = "SUBMITTED_BY_OWB";
  private static final String   SUBMITTED_BY_CM         = "SUBMITTED_BY_CM";

  /**
   * Two connections are kept: m_appsConn serves FND_Set and FND_Utils, and m_rtpConn serves
   * RTP_Utils, which supplies the request id to watch.
   */
  private Connection    m_appsConn                      = null;
  private Connection    m_rtpConn                       = null;

  private FND_Set       m_fnd_Set                       = null;
  private FND_Utils     m_fndUtils                      = null;
  private RTP_Utils     m_rtpUtils                      = null;

  private FileWriter    m_writer                        = null;

  /**
   * Initialise for the tests
   * 
   * @param args
   * 
   * @throws SQLException
   * @throws IOException
   * @throws Exception
   */
  private void initalise(String[] args) throws SQLException, IOException, Exception
  {
    loadProperties(args[0]);

    m_writer = new FileWriter(m_output_file);

    DriverManager.registerDriver(new OracleDriver());

    m_appsConn = DriverManager.getConnection(new StringBuffer().append("jdbc:oracle:thin:@").append(m_connect_string).toString(), m_apps_username, m_apps_password);

    // The repository URL is built as a full descriptor from host, port and service. For example,
    // host h, port 1521 and service svc give
    // "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(Host=h)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME
    // = svc)))".
    m_rtpConn = DriverManager.getConnection(new StringBuffer().append("jdbc:oracle:thin:@").append("(DESCRIPTION=").append("(ADDRESS=(PROTOCOL=tcp)(Host=").append(m_rtrHost).append(")(PORT=").append(m_rtrPort).append("))").append("(CONNECT_DATA=(SERVICE_NAME = ").append(m_rtrServiceName).append(")))").toString(), m_rtrUsername, m_rtrPassword);

    m_fnd_Set                       = new FND_Set(m_appsConn);
    m_fndUtils                      = new FND_Utils(m_appsConn);
    m_rtpUtils                      = new RTP_Utils(m_rtpConn);
  }

  /**
   * Print throwable to m_writer
   * 
   * @param t
   */
  private void println(Throwable t)
  {
    // The stack trace always goes to the console. It goes to the output file only while the writer
    // is open, and main sets the writer to null once it is closed.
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
    // Output goes to stdout and to the output file. File write errors are printed rather than
    // thrown.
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
    if( m_rtpConn != null )
    {
      DatabaseConnectionFactory.close(m_rtpConn);
    }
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
    // File values are layered over the current system properties and then installed globally, so
    // each lookup below prefers the file's value.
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
  }

  /**
   * 
   * @param subReq
   * 
   * @throws SQLException
   */
  private void printRequestSet(SubmittedRequest subReq) throws SQLException
  {
    // Prints a three-level tree: the set request, its sub-requests (the stages), and each stage's
    // sub-requests (the concurrent programs), each indented further than the one above.
    long[]              stageRequestIds         = null;
    long[]              concProgRequestIds      = null;
    long                requestId               = subReq.getRequestId();
    SubmittedRequest       temp;

    println(new StringBuffer().append("SET     ").append(subReq.getDebugData()).toString());
    stageRequestIds   = m_fndUtils.getSubRequestData(requestId);
    for( int i=0; i<stageRequestIds.length; i++ )
    {
      temp = m_fndUtils.getRequestData(stageRequestIds[i]);
      println(new StringBuffer().append("  STAGE ").append(temp.getDebugData()).toString());
      concProgRequestIds      = m_fndUtils.getSubRequestData(stageRequestIds[i]);
      for( int j=0; j<concProgRequestIds.length; j++ )
      {
	temp = m_fndUtils.getRequestData(concProgRequestIds[j]);
	println(new StringBuffer().append("    CP  ").append(temp.getDebugData()).toString());
      }
    }
    println("");
  }

  /**
   * Polls forever, once a second. Only changes between consecutive polls are printed, apart from
   * one snapshot printed up front.
   */
  private void monitor() throws SQLException, InterruptedException
  {
    long                requestId       = -1;
    SubmittedRequest       subReq          = null;
    SubmittedRequest       oldSubReq       = null;
    boolean             aborted         = false;

    // An initial snapshot is printed because the loop below prints only when something changes.
    printRequestSet(m_fndUtils.getRequestData(m_rtpUtils.getRequestId()));

    while(true)
    {
      // The id is read again on every pass, so the monitor follows whatever request id RTP_Utils
      // currently reports.
      requestId   = m_rtpUtils.getRequestId();

      try
      {
	subReq = m_fndUtils.getRequestData(requestId);
	// On the first pass oldSubReq is null, so nothing is printed. After that, a snapshot is
	// printed only when equals reports a difference.
	if( oldSubReq != null && subReq.equals(oldSubReq) == false )
	{
	  printRequestSet(subReq);
	  // The abort hook is called at most once, on the first change the monitor sees.
	  if( aborted == false )
	  {
	    abort();
	    aborted = true;
	  }
	  // When the phase code is "C", a status code other than "C" calls closeExecutionAudit. The
	  // completed message is printed either way, and polling continues afterwards.
	  if( subReq.getPhaseCode().compareTo("C") == 0 )
	  {
	    if( subReq.getStatusCode().compareTo("C") != 0 )
	    {
	      closeExecutionAudit(requestId);
	    }
	    println(new StringBuffer().append("requestId: ").append(requestId).append(" has COMPLETED").toString());
	  }
	}
      }
      catch(Exception e)
      {
	// A failed lookup is reported and the loop goes on to the next poll.
	println(new StringBuffer().append("requestId: ").append(requestId).append(" ").append(e.getMessage()).toString());
      }

      // If the lookup threw, subReq still holds the last good data, so the next pass compares
      // against that.
      oldSubReq = subReq;
      Thread.sleep(1000);
    }
  }

  private void closeExecutionAudit(long requestId) 
  {
    // Only logs that the audit needs closing for this request id.
    println(new StringBuffer().append("requestId: ").append(requestId).append(" needs closeExecutionAudit").toString());
  }

  private void abort() 
  {
  }

  private void execute() 
  {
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
      System.out.println("Usage: RequestMonitor PropertyFilename");
      System.exit(0);
    }

    RequestMonitor                 requestMonitor               = new RequestMonitor();

    try
    {
      requestMonitor.initalise(args);

      // An interruption during the sleep in monitor ends the loop. It is logged, and cleanup then
      // runs in the finally block.
      try
      {
	requestMonitor.monitor();
      }
      catch(InterruptedException e)
      {
	requestMonitor.println(e);
      }
    }
    catch(Throwable t)
    {
      requestMonitor.println(t);
      return;
    }
    finally
    {
      try
      {
	requestMonitor.closeConnections();
      }
      catch( Throwable t )
      {
	requestMonitor.println(t);
      }
      try
      {
	requestMonitor.m_writer.close();
	// The writer is set to null after closing, so any later println(Throwable) writes only to the
	// console.
	requestMonitor.m_writer = null;
      }
      catch( Throwable t )
      {
	requestMonitor.println(t);
      }

      // The process exits with status 0 however monitoring ended.
      System.exit(0);
    }
  }
}
