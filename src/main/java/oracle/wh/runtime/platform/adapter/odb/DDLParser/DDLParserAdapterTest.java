/*
 * Command-line harness that exercises DDLParserAdapter with settings read from a properties file.
 * main loads the file; if m_grammarOnly is set it only parses the DDL, otherwise init checks the
 * environment (oratclsh and JDBC connections through several driver URLs), builds a CMClient, a
 * uniquely named plan, a destination and the adapter, and testParserAdapter then translates,
 * writes the script and impact report to files and executes twice. init must run before
 * testParserAdapter, since the latter uses the client, plan, session, stream and adapter that init
 * creates.
 */
package oracle.wh.runtime.platform.adapter.odb.DDLParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import oracle.jdbc.driver.OracleDriver;
import oracle.sysman.cmSDK.CMClient;
import oracle.sysman.cmSDK.CMDestination;
import oracle.sysman.cmSDK.CMPlan;
import oracle.sysman.vbo.vboz.VbozPlanImpl;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxTargetCredentials;
import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;

public class DDLParserAdapterTest
{
    /**
     * Built by init; null until then.
     */
    private CMDestination          m_destination = null;
    private DDLParserAdapter       m_ddlParserAdapter = null;
    private ByteArrayInputStream   m_ios = null;
    private CMClient               m_client = null;
    private CMPlan                 m_plan = null;
    private VxxTargetCredentials   m_destCred = null;
    private VxxTargetCredentials   m_sourceCred = null;
    private VdbAutoCommitSession   m_sourceSess = null;

    /**
     * Made unique per run in init by adding the current time in milliseconds.
     */
    private String                 m_planName = null;

    /**
     * Connection settings for the CMClient repository database, taken from the properties file.
     */
    private String                 m_CMUserName = null;
    private String                 m_CMPassword = null;
    private String                 m_CMHost = null;
    private String                 m_CMPort = null;
    private String                 m_CMService = null;

    /**
     * Connection settings for the target schema; m_targetSchema also supplies the current schema
     * and target user name.
     */
    private String                 m_targetSchema = null;
    private String                 m_targetPassword = null;
    private String                 m_targetHost = null;
    private String                 m_targetPort = null;
    private String                 m_targetService = null;
    private String                 m_currentSchema = null;

    private String                 m_targetUserName = null;
    private String                 m_OMSUser = null;

    /**
     * Holds the DDL text itself, not a file name; getCreationScripts turns it into the parser's
     * input stream.
     */
    private String                 m_ddl = "";
    private String                 m_impactReportFileName = null;
    private String                 m_scriptFileName = null;
    /**
     * When true, main runs only testParserOnly and never connects to a database.
     */
    private boolean                m_grammarOnly = false;


    /**
     * Only loads properties; no connection is made until init.
     */
    public DDLParserAdapterTest(String propertiesFileName) throws Exception
    {
        loadProperties(propertiesFileName);

    }

    public void init() throws Exception
    {
        // These probes only report: testTCL and testJDBCConnection print failures and return
        // normally, so init continues even when a driver URL fails.
        testTCL();
        testJDBCConnection(m_CMUserName, m_CMPassword, "jdbc:oracle:thin:@"+getDescriptor(m_CMHost, m_CMPort, m_CMService));
        testJDBCConnection(m_targetSchema, m_targetPassword, "jdbc:oracle:thin:@"+getDescriptor(m_targetHost, m_targetPort, m_targetService));
        
        testJDBCConnection(m_CMUserName, m_CMPassword, "jdbc:oracle:oci8:@"+getDescriptor(m_CMHost, m_CMPort, m_CMService));
        testJDBCConnection(m_targetSchema, m_targetPassword, "jdbc:oracle:oci8:@"+getDescriptor(m_targetHost, m_targetPort, m_targetService));

        testJDBCConnection(m_CMUserName, m_CMPassword, "jdbc:oracle:oci:@"+getDescriptor(m_CMHost, m_CMPort, m_CMService));
        testJDBCConnection(m_targetSchema, m_targetPassword, "jdbc:oracle:oci:@"+getDescriptor(m_targetHost, m_targetPort, m_targetService));

        m_client = getCMClient();
        // A millisecond timestamp keeps repeated runs from reusing a plan name.
        m_planName = "DDLParserAdapterTest_" + System.currentTimeMillis();
        m_plan = m_client.createPlan(m_planName, m_CMService);
        VbozPlanImpl planImpl = m_plan.getPlanImpl();
        // Plan options are set before the destination is added below.
        planImpl.setIgnoreTablespace(false);
        planImpl.updateDataSource(true);
        System.out.println("planId= " + m_plan.getPlanId() + 
                           " m_planName= " + m_planName);
        m_destCred = getDestinationCredentials();
        // Source and destination share credentials, so the source session connects to the target
        // schema itself.
        m_sourceCred = m_destCred;
        m_sourceSess = m_client.getDBSession(m_sourceCred);

        m_destination = m_plan.addDestination(m_targetSchema, m_sourceCred, m_destCred);
        // A fresh stream; the parser reads it once, so a second run needs a new one.
        m_ios = getCreationScripts(m_ddl);
        m_ddlParserAdapter = new DDLParserAdapter(m_destination);
    }

    public void testParserOnly() throws Exception
    {
        // Parses without any client or session; success means StatementList threw nothing.
        m_ios = getCreationScripts(m_ddl);
        DDLParser parser = new DDLParser(m_ios);
        Vector infoList = null;
        try
        {
            infoList = parser.StatementList(m_currentSchema);
        }
        catch (TokenMgrError error)
        {
            String msg = error.getMessage();
            // Lexer errors are turned into the checked ParseException so main prints them like
            // other failures.
            throw new ParseException(msg);
        }
    }

    private void testJDBCConnection(String userName, 
                                  String password,
                                  String connectString)
    {
        // The password is replaced by asterisks so it never reaches the console.
        String debugStr = userName+"/********"+" with "+connectString;
        PreparedStatement stmt;
        try
        {
            // Registers the driver on every call before connecting.
            DriverManager.registerDriver(new OracleDriver());
            Connection connection = 
                DriverManager.getConnection(connectString, userName, password);
            // Make sure we get a cursor back - we do a PreparedStatement. 
            stmt = connection.prepareStatement("select 'DUMMY' from dual");
            try
            {
                stmt.executeQuery();
                System.out.println("testJDBCConnection success for "+debugStr);
            }
            finally
            {
                // The statement is closed before the connection; a close failure is printed,
                // rethrown and then printed again by the outer handler.
                stmt.close();
                try
                {
                    DatabaseConnectionFactory.close(connection);
                }
                catch (Exception e)
                {
                    System.out.println("testJDBCConnection failed for "+debugStr);
                    throw e;
                }
            }
        }
        catch (Throwable t)
        {
            // Catching Throwable keeps one failed URL from stopping the remaining probes.
            System.out.println("testJDBCConnection failed for "+debugStr+" due to -> "+t.getMessage());
        }
        System.out.println();
    }

    private void testTCL()
    {
        // Paths are built from the OCM_HOME system property; if it is unset, concatenation makes
        // them start with "null".
        String strFileSeparator = System.getProperty("file.separator") ; 
        String ocm_home = System.getProperty("OCM_HOME") ; 
        String ocmTclPath = ocm_home + strFileSeparator + "Temp.tcl" ; 
        String ocmBinPath = ocm_home + strFileSeparator + "bin" ; 
        String orarclshFileString = null;
        String tclString = null;

        // Only a "/" separator counts as UNIX; any other separator takes the Windows branch.
        if (strFileSeparator.compareToIgnoreCase("/") == 0) // UNIX
        {
            orarclshFileString = ocmBinPath + strFileSeparator + "oratclsh";
            // The script runs a shell to print its environment, so the output shows the variables
            // oratclsh sees.
            tclString = "puts [exec /bin/csh -c setenv]";
        }
        else//  windows
        {
            orarclshFileString = ocmBinPath + strFileSeparator + "oratclsh.exe";
            tclString = "puts [exec c:/winnt/system32/cmd.exe /c set]";
        }

        // A missing executable is only reported; the method returns without running anything.
        if (!(new File(orarclshFileString).exists()))
            System.out.println("testTCL no oratclsh at "+orarclshFileString);
        else
        {
            System.out.println("testTCL found oratclsh at "+orarclshFileString);
            // create a tcl file
            //
            String tclFileName = ocm_home + strFileSeparator + "DDLParserAdapterTest.tcl";
            try
            {
                // Writes the one-line script into OCM_HOME, overwriting any earlier file of that
                // name.
                FileWriter writer = new FileWriter(tclFileName);
                writer.write(tclString);
                writer.close();
            }
            catch (IOException e)
            {
                System.out.println("testTCL could not create file "+tclFileName+" due to "+e.getMessage());
                return;
            }

            String[] commandarr1 = { orarclshFileString, tclFileName };
            //launch oratclsh and feed the commands vi commandarr1
            Process m_ocmTclProcess = null;
            try
            {
                Runtime r = Runtime.getRuntime();
                // Runs oratclsh with the script path as its only argument.
                m_ocmTclProcess = r.exec(commandarr1);
            }
            catch (IOException e)
            {
                System.out.println("testTCL could not execute command "+commandarr1[0]+" "+commandarr1[1]+" due to "+e.getMessage());
                return;
            }

            BufferedReader inputStreamBuff = new BufferedReader (new InputStreamReader ( m_ocmTclProcess.getInputStream () ) );
            BufferedReader errorStreamBuff = new BufferedReader (new InputStreamReader ( m_ocmTclProcess.getErrorStream () ) );
            String inputStreamResult = "";
            String errorStreamResult = "";
            String resultLine = "";
            try 
            {
                resultLine = "";
                // Standard output is read to end of stream before standard error is read.
                while (resultLine != null) {
                    resultLine = inputStreamBuff.readLine() ;
                    if (resultLine != null)
                        inputStreamResult += resultLine + "\n";
                }
                resultLine = "";
                while (resultLine != null) {
                    resultLine = errorStreamBuff.readLine() ;
                    if (resultLine != null)
                        errorStreamResult += resultLine + "\n";
                }
            }
            catch (IOException e)
            {
                System.out.println("testTCL could not read output "+e.getMessage());
                return;
            }
            System.out.println ("testTCL inputStreamResult= \n" + inputStreamResult);
            System.out.println ("testTCL errorStreamResult= \n" + errorStreamResult);
        }
    }

    /**
     * Writes the DDL through a PrintWriter into a byte buffer, so bytes use the platform default
     * charset; 2048 is only the starting capacity and grows for longer DDL.
     */
    private ByteArrayInputStream getCreationScripts(String ddl)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
        PrintWriter pw = new PrintWriter(bos);
        pw.write(ddl);
        // Flushing is required before toByteArray, or buffered characters would be missing from
        // the stream.
        pw.flush();
        return new ByteArrayInputStream(bos.toByteArray());
    }

    private VxxTargetCredentials getDestinationCredentials()
    {

        String targetDescriptor =
            getDescriptor(m_targetHost, m_targetPort, m_targetService);
        // The user name is upper-cased before use; the descriptor comes from the target host,
        // port and service.
        VxxTargetCredentials destCred =
            new VxxTargetCredentials(m_targetSchema.toUpperCase(),
                                 m_targetPassword, 
                                 targetDescriptor, 
                                 "NORMAL", 
                                 Locale.getDefault().toString());
        return destCred;
    }

    
    private CMClient getCMClient() throws Exception
    {
        CMClient client = null;
        try
        {
            // Failures surface as the two Vdb exceptions below and are rewrapped with connection
            // details.
            client =
                new CMClient(m_CMUserName,
                             m_CMPassword, 
                             getDescriptor(m_CMHost, m_CMPort, m_CMService),
                             "ORACLE");

        }
        catch (VdbSQLException e)
        {
            // Masks the password while naming user, host, port and service in the message.
            String connectStr =
                m_CMUserName+ "/********@"+ m_CMHost+ ":"+ m_CMPort+ ":"+ m_CMService;
            throw new Exception("oracleError="+
                                e.oracleError + " reason=" + 
                                e.reason + " errorCode="+ 
                                e.errorCode+ " sqlStmt=" + 
                                e.sqlStmt+ " connectStr=" + 
                                connectStr);
        }
        catch (VdbLostConnectionException e)
        {
            String connectStr =
                m_CMUserName+ "/********@"+ m_CMHost+ ":"+ m_CMPort+ ":"+ m_CMService;
            throw new Exception("oracleError="+
                                e.oracleError+ " reason="+ 
                                e.reason+ " connectStr="+ connectStr);
        }
        return client;
    }

    private static String getDescriptor(String host, String port, String Service)
    {
        // For host h, port 1521 and service s this gives "(DESCRIPTION = (ADDRESS_LIST = (ADDRESS
        // =  (PROTOCOL = TCP)(Host = h)(Port = 1521)))(CONNECT_DATA = (SERVICE_NAME = s)))".
        return ("(DESCRIPTION = (ADDRESS_LIST = (ADDRESS =  (PROTOCOL = TCP)(Host = " +
                              host + ")(Port = " + port + 
                              ")))(CONNECT_DATA = (SERVICE_NAME = " +
                              Service + ")))");
    }

    private void loadProperties(String propFileName)
        throws Exception
    {
        FileInputStream propFile = new FileInputStream(propFileName);
        // File values overlay existing system properties and are installed as the system
        // properties, so later System.getProperty calls, including OCM_HOME in testTCL, see both.
        Properties p = new Properties(System.getProperties());
        try
        {
            p.load(propFile);
        }
        finally
        {
            propFile.close();
        }
        System.setProperties(p);
        m_CMUserName = System.getProperty("m_CMUserName");
        m_CMPassword = System.getProperty("m_CMPassword");
        m_CMHost = System.getProperty("m_CMHost");
        m_CMPort = System.getProperty("m_CMPort");
        m_CMService = System.getProperty("m_CMService");
        m_targetSchema = System.getProperty("m_targetSchema");
        m_targetPassword = System.getProperty("m_targetPassword");
        m_targetHost = System.getProperty("m_targetHost");
        m_targetPort = System.getProperty("m_targetPort");
        m_targetService = System.getProperty("m_targetService");
        // This property must be present; a null value throws NullPointerException out of the
        // constructor. Any case of "true" enables grammar-only mode.
        m_grammarOnly = (System.getProperty("m_grammarOnly").compareToIgnoreCase("true") == 0) ;
        m_ddl = System.getProperty("m_ddl");
        m_impactReportFileName = System.getProperty("m_impactReportFileName");
        m_scriptFileName = System.getProperty("m_scriptFileName");
        // The target schema doubles as the parse schema and target user name, and the repository
        // user doubles as the execution user.
        m_currentSchema = m_targetSchema;
        m_targetUserName = m_targetSchema;
        m_OMSUser = m_CMUserName;
    }
    

    private void testParserAdapter()
        throws Exception
    {
        boolean result = false;
        // A null context is passed straight through to ExecutionCallback.
        DeploymentContext context = null;
        StringBuffer buff = null;
        FileWriter reportWriter = null;
        
        try
        {
            result = m_ddlParserAdapter.generateAndTranslate(m_ios, m_currentSchema, 
                                                             m_client, m_plan, 
                                                             m_sourceSess, m_targetUserName);
        } 
        catch (Exception e)
        {
            // Prints the parser's error report before rethrowing; getErrorString relies on the
            // parser that generateAndTranslate created.
            System.out.println("Cannot parse "+m_ddlParserAdapter.getErrorString());
            throw e;
        }
        System.out.println("generateAndTranslate= " + result);

        // getScript and getImpactReport are each called twice and rebuild their text from the
        // destination on each call.
        System.out.println("getScript()= " + m_ddlParserAdapter.getScript());
        reportWriter = new FileWriter(m_scriptFileName);
        reportWriter.write(m_ddlParserAdapter.getScript());
        reportWriter.close();

        System.out.println("getImpactReport()= " + m_ddlParserAdapter.getImpactReport());
        reportWriter = new FileWriter(m_impactReportFileName);
        reportWriter.write(m_ddlParserAdapter.getImpactReport());
        reportWriter.close();

        buff = new StringBuffer();
        // Runs direction 2, then direction 4 below; the boolean results are ignored and only the
        // collected logs are printed.
        m_ddlParserAdapter.executeScript(m_destCred, 
                                                             m_OMSUser,
                                                             2, 
                                                             context, 
                                                             buff);
        System.out.println("buff= " + buff.toString());

        // A fresh buffer keeps the second run's log apart from the first.
        buff = new StringBuffer();
        m_ddlParserAdapter.executeScript(m_destCred, 
                                                             m_OMSUser,
                                                             4, 
                                                             context, 
                                                             buff);
        System.out.println("buff= " + buff.toString());
    }

    public static void main(String[] args)
    {
        try
        {
            // A missing argument throws ArrayIndexOutOfBoundsException, which the handler below
            // prints.
            String propertiesFileName = args[0];
            DDLParserAdapterTest ddlParserAdapterTest = new DDLParserAdapterTest(propertiesFileName);
            // Grammar-only mode skips init entirely, so no database or oratclsh is needed.
            if (ddlParserAdapterTest.m_grammarOnly)
                ddlParserAdapterTest.testParserOnly();
            else
            {
                ddlParserAdapterTest.init();
                ddlParserAdapterTest.testParserAdapter();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
