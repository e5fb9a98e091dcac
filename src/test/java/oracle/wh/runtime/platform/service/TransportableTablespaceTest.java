/*
 * Deploys transportable tablespace sets through the service that ServiceTest.startService starts,
 * by writing a deployment, its objects and its scripts into the audit tables and polling the
 * deployment's status. Setup starts a local FTP server process on a free port and builds the
 * source tablespaces, users and rows in SRCDB as SYS. It also creates the TTSADM user in the
 * service's database and registers four stores. script builds a set's text section by section, and
 * deploy queues one or more such scripts. deploy records the deployment and first script ids in
 * shared fields that errors reads. Tests then check the target schemas, the source database and
 * the files in the temp folder.
 */
package oracle.wh.runtime.platform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Transportable tablespace sets deployed by the database object adapter on the runtime service
 * that ServiceTest starts: tablespaces of the source database SRCDB (SALES_TS of schema SHOP,
 * HIST_TS of HIST) move into the service's database, where the location TTS_TGT logs in as TTSADM.
 */
public class TransportableTablespaceTest
{
    /**
     * Temp folder holding the source data files, the work folders given to each set and the FTP
     * server log.
     */
    private static File s_dir;
    /** An FTP server (Debian's python3-pyftpdlib) serving this machine's files, and its port. */
    private static Process s_ftpServer;
    /**
     * Found by binding a ServerSocket to port 0, reading the port and closing it before the server
     * process binds it.
     */
    private static int s_ftpPort;
    /** The last deployment's id and its script's. */
    private static long s_id;
    /**
     * Both fields are overwritten by every deploy, so errors always refers to the latest
     * deployment's first script.
     */
    private static long s_script;

    /**
     * Every deployment, object and script id comes from the repository's audit sequence.
     */
    private static long nextId() throws Exception
    {
        return Long.parseLong(ServiceTest.query(ServiceTest.s_repos, "select wb_rt_audit_seq.nextval from dual"));
    }

    private static Connection source(String user, String password) throws Exception
    {
        Properties _props = new Properties();
        _props.put("user", user);
        _props.put("password", password);
        // Same host and port as the service's database, but service SRCDB, the source database of
        // the sets.
        return DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/SRCDB", _props);
    }

    /**
     * Runs the statements in order on one Statement; the first one that throws stops the rest.
     */
    private static void execute(Connection conn, String... statements) throws Exception
    {
        Statement stmt = conn.createStatement();
        for (int i = 0; i < statements.length; i++)
            stmt.execute(statements[i]);
        stmt.close();
    }

    /**
     * Parameter ids are id * 100 + i with i stepping by 2, so store 2 uses 200, 202 and up, clear
     * of ServiceTest's ids 1 to 7. The uoid is the name plus "_UOID", for example TTS_TGT_UOID,
     * which deploy targets.
     */
    private static void store(int id, String name, String version, String... params) throws Exception
    {
        ServiceTest.update("insert into wb_rt_stores (store_id, store_uoid, store_name, store_type_version) values (?, ?, ?, ?)",
                           id, name + "_UOID", name, version);
        for (int i = 0; i < params.length; i += 2)
            ServiceTest.update("insert into wb_rt_store_parameters values (?, ?, ?, ?)", id * 100 + i, id, params[i], params[i + 1]);
    }

    @BeforeClass
    public static void startService() throws Exception
    {
        ServiceTest.startService();
        s_dir = Files.createTempDirectory("tts-test").toFile();
        java.net.ServerSocket _socket = new java.net.ServerSocket(0);
        s_ftpPort = _socket.getLocalPort();
        _socket.close();
        // Serves the whole file system root with login srcftp, with its output and errors going to
        // ftp-server.log.
        s_ftpServer = new ProcessBuilder("/usr/bin/python3", "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", "" + s_ftpPort, "-d", "/",
                                         "-u", "srcftp", "-P", "srcftp").redirectErrorStream(true)
            .redirectOutput(new File(s_dir, "ftp-server.log")).start();
        // Tries to connect up to 51 times, 200 ms apart, about 10 s; it gives up early when the
        // server process has already exited.
        for (int i = 0; ; i++)
        {
            try
            {
                new java.net.Socket("127.0.0.1", s_ftpPort).close();
                break;
            }
            catch (java.io.IOException e)
            {
                // A dead process or the last try ends setup with the connect error attached.
                if (i == 50 || !s_ftpServer.isAlive())
                    throw new AssertionError("no FTP server (Debian packages ftp and python3-pyftpdlib)", e);
                Thread.sleep(200);
            }
        }
        String _sysPassword = System.getProperty("oracle.standin.sys.password", "change_on_install");
        Connection _sys = source("SYS", _sysPassword);
        // SHOP's three orders, 12.5 + 7.25 + 1, sum to 20.75, which the move test checks on the
        // target. HIST's table sits in its own tablespace for the 9i test.
        execute(_sys, "create tablespace sales_ts datafile '" + s_dir + "/sales_ts.dbf' size 10m",
                "create user srcadm identified by srcadm", "grant dba to srcadm",
                "create user shop identified by shop default tablespace sales_ts",
                "create table shop.customers (id number, name varchar2(30))",
                "create table shop.orders (id number, customer_id number, amount number(10,2))",
                "insert into shop.customers values (1, 'Ada')", "insert into shop.customers values (2, 'Bob')",
                "insert into shop.orders values (10, 1, 12.5)", "insert into shop.orders values (11, 2, 7.25)",
                "insert into shop.orders values (12, 2, 1)",
                "create tablespace hist_ts datafile '" + s_dir + "/hist_ts.dbf'",
                "create user hist identified by hist", "create table hist.prices (day date, price number) tablespace hist_ts",
                "insert into hist.prices values (date '2006-01-02', 3)", "commit",
                // the source runs on another platform, so the data files of 10g moves are converted
                "merge into sys.standin_meta key(name) values ('platform_name', 'Solaris[tm] OE (64-bit)')");
        _sys.close();
        // The TTSADM user is created in the service's own database, where location TTS_TGT logs
        // in.
        _sys = ServiceTest.login("SYS", _sysPassword);
        execute(_sys, "create user ttsadm identified by ttsadm", "grant dba to ttsadm");
        _sys.close();
        // TTS_SRC carries the FTP login used to fetch data files. SHOP_LOC only holds the password
        // that the created target schemas get through TARGET_SCHEMA_LOCATIONS. TTS_SRC9 has a 9.2
        // version and no FTP login.
        store(2, "TTS_SRC", "10.2", "Host", "localhost", "Port", "1521", "Service", "SRCDB", "Schema", "SRCADM",
              "ConnectAs", "SRCADM", "Password", "srcadm", "FTPUser", "srcftp", "FTPPassword", "srcftp");
        store(3, "TTS_TGT", "10.2", "Host", "localhost", "Port", "1521", "Service", "RTSVC", "Schema", "TTSADM",
              "ConnectAs", "TTSADM", "Password", "ttsadm");
        store(4, "SHOP_LOC", "10.2", "Password", "shop");
        // the same source database, registered as a 9i location
        store(5, "TTS_SRC9", "9.2", "Host", "localhost", "Port", "1521", "Service", "SRCDB", "Schema", "SRCADM",
              "ConnectAs", "SRCADM", "Password", "srcadm");
    }

    @AfterClass
    public static void stopService() throws Exception
    {
        // The service is stopped before the FTP server process is destroyed; the process is null
        // when setup failed before starting it.
        ServiceTest.stopService();
        if (s_ftpServer != null)
            s_ftpServer.destroy();
    }

    /**
     * The script of a set moving the tablespace (with the data file of that name in the test's
     * folder) of the schema and its tables into the target schema, the target's files in the work
     * folder; a set from a 9i source exports and imports, a 10g one imports over a database link.
     */
    private static String script(String source, String tablespace, String datafile, String schema, String tables,
                                 String targetSchema, File work)
    {
        // Each table becomes an item line, so "CUSTOMERS,ORDERS" gives two lines under TABLE.
        String _items = "";
        for (String _table : tables.split(","))
            _items = _items + "    - " + _table + "\n";
        // In Section 5, a TTS_SRC source gets the impdp block with remap_schema. Every other
        // source gets the imp block with fromuser/touser, reading tts.dmp from the work folder.
        return "Section 1: parameters\n" +
            "  - TRANSPORT_TABLESPACES: Yes\n  - DEPLOY_ALL_OBJECTS: YES\n  - SOURCE_LOCATION_NAME: " + source + "\n" +
            "  - SOURCE_HOST: localhost\n  - SOURCE_SERVICE: SRCDB\n  - SOURCE_PORT: 1521\n" +
            "  - SOURCE_TABLESPACES: " + tablespace + "\n  - SOURCE_DATAFILES: " + s_dir + "/" + datafile + "\n" +
            "  - SOURCE_SCHEMAS: " + schema + "\n  - TARGET_LOCATION_NAME: TTS_TGT\n  - TARGET_OS_TYPE: Linux\n" +
            "  - TARGET_WORK_DIRECTORY: " + work + "\n  - TARGET_TABLESPACES: " + tablespace + "\n" +
            "  - TARGET_TABLESPACES_DROP_EXISTING_TABLESPACES: No\n  - TARGET_DATAFILES: DEFAULT/" + datafile + "\n" +
            "  - TARGET_DATAFILES_REUSE_DATAFILES: No\n  - TARGET_SCHEMAS: " + targetSchema + "\n" +
            "  - TARGET_SCHEMA_DEFAULT_TABLESPACES: DEFAULT\n  - TARGET_SCHEMA_EXISTS_ACTIONS: Abort\n" +
            "  - TARGET_SCHEMA_DOESNT_EXIST_ACTIONS: Create\n  - TARGET_SCHEMA_COPY_SOURCE_SCHEMAS: No\n" +
            "  - TARGET_SCHEMA_LOCATIONS: SHOP_LOC\n" +
            "Section 2: objects\nSchema: " + schema + "\n  TABLE:\n" + _items +
            "Section 5: commands\n" +
            "# begin exp\nexp\ntransport_tablespace=y tablespaces=" + tablespace + " file=" + work + "/tts.dmp\n# end exp\n" +
            "# begin ftp\nftp -n 127.0.0.1 " + s_ftpPort + "\n# end ftp\n" +
            (source.equals("TTS_SRC")
             ? "# begin tts imp\nimpdp\ntransport_tablespaces=" + tablespace + "\ntransport_datafiles='<DEFAULT>/" + datafile + "'\n" +
               "remap_schema=" + schema + ":" + targetSchema + "\n# end tts imp\n"
             : "# begin tts imp\nimp\ntransport_tablespace=y\nfile=<DEFAULT>/tts.dmp\ndatafiles='<DEFAULT>/" + datafile + "'\n" +
               "tts_owners=" + schema + "\nfromuser=" + schema + "\ntouser=" + targetSchema + "\n# end tts imp\n") +
            "# begin non tts imp\nimpdp\nNO_PARAM\n# end non tts imp\n" +
            "# begin create directory\nNO_OP\n# end create directory\n" +
            "# begin dbms_file_transfer\nNO_OP\n# end dbms_file_transfer\n";
    }

    /** Adds the set's script (6001 create, 6002 drop) to the deployment at the position and gives the script's id. */
    private static long set(long id, int position, String name, int action, String text) throws Exception
    {
        // Two sequence values, one for the deployed object row and one for its script row.
        long _object = nextId();
        long _script = nextId();
        // The object sits at the given position within the deployment, with uoid name + "_UOID".
        ServiceTest.update("insert into wb_rt_audit_deployed_objects (audit_object_id, audit_deployment_id, position, " +
                           "object_name, object_uoid, object_type_name) values (?, ?, ?, ?, ?, 'TTSSet')",
                           _object, id, position, name, name + "_UOID");
        // Each set has one script, at position 1 under its object, inserted with status 15005.
        ServiceTest.update("insert into wb_rt_audit_scripts (audit_script_id, audit_deployment_id, audit_object_id, " +
                           "position, script_name, action, script_text, audit_status) values (?, ?, ?, 1, ?, ?, ?, 15005)",
                           _script, id, _object, name, action, text);
        return _script;
    }

    /**
     * Queues the set's script (6001 create, 6002 drop) on TTS_TGT, with further sets to create after it
     * (name and script text), waits until the deployment has run and gives the first script's status.
     */
    private static String deploy(String name, int action, String text, String... more) throws Exception
    {
        // The ids are kept in the shared fields before any row is written, so errors can still
        // find the script after a timeout.
        long _id = s_id = nextId();
        s_script = set(_id, 0, name, action, text);
        // more holds name, text pairs; each one is a create script at position 1, 2, and so on
        // after the first set.
        for (int i = 0; i < more.length; i += 2)
            set(_id, i / 2 + 1, more[i], 6001, more[i + 1]);
        // The deployment row goes in last, after its objects and scripts are present, and names
        // the Oracle Database adapter and the TTS_TGT store.
        ServiceTest.update("insert into wb_rt_audit_deployments (audit_deployment_id, adapter_name, store_uoid) " +
                           "values (?, 'Oracle Database', 'TTS_TGT_UOID')", _id);
        // Polls up to 240 times, 500 ms apart, about 2 minutes; once the deployment ends it
        // returns the first script's status, not the deployment's.
        for (int i = 0; i < 240; i++)
        {
            String _status = ServiceTest.query(ServiceTest.s_repos,
                                               "select audit_status from wb_rt_audit_deployments where audit_deployment_id = ?", _id);
            if ("15002".equals(_status) || "15004".equals(_status))
                return ServiceTest.query(ServiceTest.s_repos, "select audit_status from wb_rt_audit_scripts " +
                                         "where audit_script_id = ?", s_script);
            Thread.sleep(500);
        }
        throw new AssertionError("deployment " + _id + " did not end");
    }

    /** The errors reported on the last deployment's script. */
    private static String errors() throws Exception
    {
        // Only messages with severity 7003 are joined, newline-separated; listagg gives null when
        // there are none.
        return ServiceTest.query(ServiceTest.s_repos, "select listagg(message_text, '\n') from wb_rt_audit_messages " +
                                 "where severity = 7003 and audit_id = ?", s_script);
    }

    @Test
    public void setMovesTablesWithRowsAndSourceTablespaceIsReadWriteAgain() throws Exception
    {
        File _work = new File(s_dir, "work");
        // the source named by another address of this host: its data file comes by ftp
        assertEquals(errors(), "15002", deploy("MOVE_SALES", 6001, script("TTS_SRC", "SALES_TS", "sales_ts.dbf", "SHOP",
                                                                          "CUSTOMERS,ORDERS", "SHOP_COPY", _work)
                                                                   .replace("SOURCE_HOST: localhost", "SOURCE_HOST: ::1")));
        // SHOP_COPY was created by the set, and it logs in with the password from store SHOP_LOC.
        Connection _target = ServiceTest.login("SHOP_COPY", "shop");
        assertEquals("Ada,Bob", ServiceTest.query(_target, "select listagg(name, ',') within group (order by id) from customers"));
        assertEquals("20.75", ServiceTest.query(_target, "select to_char(sum(amount)) from orders"));
        assertEquals("SALES_TS", ServiceTest.query(_target, "select tablespace_name from user_tables where table_name = 'ORDERS'"));
        assertEquals("ONLINE", ServiceTest.query(_target, "select status from dba_tablespaces where tablespace_name = 'SALES_TS'"));
        // The moved data file lives in the work folder under its own name.
        assertEquals(_work + "/sales_ts.dbf", ServiceTest.query(_target, "select file_name from dba_data_files " +
                                                                 "where tablespace_name = 'SALES_TS'"));
        Connection _source = source("SHOP", "shop");
        // The source tablespace is back ONLINE and still holds all 3 orders after the move.
        assertEquals("ONLINE", ServiceTest.query(_source, "select status from dba_tablespaces where tablespace_name = 'SALES_TS'"));
        assertEquals("3", ServiceTest.query(_source, "select to_char(count(*)) from orders"));
        _source.close();
        assertTrue(new File(_work, "MOVE_SALES.log").exists());
        // rman converted the copied data file into its name and the copy was removed
        assertTrue(!new File(_work, "sales_ts.dbf.owbtmp").exists());
        String _log = ServiceTest.query(ServiceTest.s_repos, "select file_text from wb_rt_audit_files " +
                                        "where file_name = 'OdbLogFile' and audit_id = ?", s_id);
        assertTrue(_log, _log.contains("performing ftp ...") && _log.contains("step 11 end: import tts is successful"));

        // dropping the set drops the tablespace on the target, with its tables and data file
        assertEquals(errors(), "15002", deploy("MOVE_SALES", 6002, "  - TARGET_TABLESPACES: SALES_TS\n"));
        assertEquals(null, ServiceTest.query(_target, "select status from dba_tablespaces where tablespace_name = 'SALES_TS'"));
        // With its tablespace dropped, SHOP_COPY is left with no tables, and the data file is gone
        // from the work folder.
        assertEquals("0", ServiceTest.query(_target, "select to_char(count(*)) from user_tables"));
        assertTrue(!new File(_work, "sales_ts.dbf").exists());
        _target.close();
    }

    @Test
    public void setFrom9iSourceExportsAndImports() throws Exception
    {
        File _work = new File(s_dir, "work9");
        // The 9i location exports a dump file into the work folder and imports it with imp instead
        // of over a database link.
        assertEquals(errors(), "15002", deploy("MOVE_HIST", 6001, script("TTS_SRC9", "HIST_TS", "hist_ts.dbf", "HIST", "PRICES",
                                                                         "HIST_COPY", _work)));
        assertTrue(new File(_work, "tts.dmp").exists());
        Connection _target = ServiceTest.login("HIST_COPY", "shop");
        assertEquals("3", ServiceTest.query(_target, "select to_char(price) from prices where day = date '2006-01-02'"));
        assertEquals("HIST_TS", ServiceTest.query(_target, "select tablespace_name from user_tables"));
        _target.close();
    }

    @Test
    public void setOfMissingTablespaceFailsAndLeavesSourceUnchanged() throws Exception
    {
        // The tablespace does not exist on the source, so the first script must end with 15004.
        assertEquals("15004", deploy("MOVE_NONE", 6001, script("TTS_SRC", "NO_SUCH_TS", "sales_ts.dbf", "SHOP", "CUSTOMERS",
                                                               "SHOP_NONE", new File(s_dir, "work_none"))));
        assertTrue(errors(), errors().contains("Import failed: ORA-00959: tablespace 'NO_SUCH_TS' does not exist"));
        Connection _source = source("SHOP", "shop");
        assertEquals("ONLINE", ServiceTest.query(_source, "select status from dba_tablespaces where tablespace_name = 'SALES_TS'"));
        assertEquals("2", ServiceTest.query(_source, "select to_char(count(*)) from customers"));
        _source.close();
        // the user made for the set is dropped again, the copied and converted data files removed
        assertEquals(0, new File(s_dir, "work_none").list((dir, name) -> name.indexOf(".dbf") >= 0).length);
        assertEquals("0", ServiceTest.query(ServiceTest.s_repos, "select to_char(count(*)) from all_users where username = 'SHOP_NONE'"));
    }

    @Test
    public void failedSetKeepsEarlierSetOfItsDeployment() throws Exception
    {
        Connection _sys = source("SYS", System.getProperty("oracle.standin.sys.password", "change_on_install"));
        // STOCK_TS is created here, only for this test, so it does not affect the other sets.
        execute(_sys, "create tablespace stock_ts datafile '" + s_dir + "/stock_ts.dbf'",
                "create user stock identified by stock default tablespace stock_ts", "create table stock.items (id number)",
                "insert into stock.items values (1)", "commit");
        _sys.close();
        // The second set names LOST_TS, which does not exist, yet the deployment's first script
        // still ends with 15002.
        assertEquals(errors(), "15002", deploy("MOVE_STOCK", 6001, script("TTS_SRC", "STOCK_TS", "stock_ts.dbf", "STOCK", "ITEMS",
                                                                          "STOCK_COPY", new File(s_dir, "work_stock")),
                                               "MOVE_LOST", script("TTS_SRC", "LOST_TS", "stock_ts.dbf", "STOCK", "ITEMS",
                                                                   "LOST_COPY", new File(s_dir, "work_lost"))));
        // the second set's failure drops neither the first set's tablespace nor its user, and only the first is deployed
        Connection _target = ServiceTest.login("STOCK_COPY", "shop");
        assertEquals("1", ServiceTest.query(_target, "select to_char(count(*)) from items"));
        _target.close();
        // The two objects' final statuses are listed in position order and must differ, with the
        // second set's failure recorded only on the second object.
        assertEquals("10001,10002", ServiceTest.query(ServiceTest.s_repos, "select listagg(final_status, ',') within group " +
                                                      "(order by position) from wb_rt_audit_deployed_objects where audit_deployment_id = ?", s_id));
    }
}
