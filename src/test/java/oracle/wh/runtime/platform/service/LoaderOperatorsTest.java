/*
 * Runs loader tasks through the runtime service. Setup registers a folder location FILES, a
 * deployed SQLLoaderMap whose script is CONTROL_FILE, an emp table in TGT and an OEM location with
 * its parameters, then processes the OemExecution profile. run() inserts an audit execution row
 * for a named operator plus its system parameters and waits through ServiceTest.waitFor. load()
 * first writes the data file into ServiceTest.s_dir and adds the location parameters. Tests check
 * results with assertResult, the target table and the wb_rt_audit view, and two of them inspect
 * the command lines a load starts.
 */
package oracle.wh.runtime.platform.service;

import static oracle.wh.runtime.platform.service.ServiceTest.ROOT;
import static oracle.wh.runtime.platform.service.ServiceTest.assertResult;
import static oracle.wh.runtime.platform.service.ServiceTest.login;
import static oracle.wh.runtime.platform.service.ServiceTest.query;
import static oracle.wh.runtime.platform.service.ServiceTest.setProperty;
import static oracle.wh.runtime.platform.service.ServiceTest.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import oracle.wh.runtime.platform.service.install.ProfileManager;
import oracle.wh.runtime.platform.service.install.profile.CdProfile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loads data files through the loader operators, run by the runtime service that ServiceTest
 * starts: SQL*Loader natively and through Enterprise Manager, and an SAP report's output.
 */
public class LoaderOperatorsTest
{
    /**
     * The control file has no INFILE clause, so the data file is named only by the data_file_*
     * parameters that load() passes.
     */
    private static final String CONTROL_FILE =
        "LOAD DATA\nAPPEND\nINTO TABLE emp\nFIELDS TERMINATED BY ','\n(id INTEGER EXTERNAL, name CHAR)\n";

    @BeforeClass
    public static void startService() throws Exception
    {
        ServiceTest.startService();
        // The password test swaps this executable out and restores this value in finally.
        setProperty("property.RuntimePlatform.0.NativeExecution.SQLLoader.sqlldr_exe_default", ROOT + "/stubs/bin/sqlldr");
        // a folder location for the data files, and the deployed map with its control file
        update("insert into wb_rt_stores (store_id, store_uoid, store_name) values (2, 'FILES_UOID', 'FILES')");
        // RootPath of FILES is ServiceTest.s_dir, the same folder load() writes data files into;
        // data, control and log locations all point at FILES.
        update("insert into wb_rt_store_parameters values (10, 2, 'RootPath', ?)", ServiceTest.s_dir.getPath());
        update("insert into wb_rt_warehouse_objects (warehouse_object_id, object_uoid, object_type_name, generated_script) " +
               "values (1, 'MAP_UOID', 'SQLLoaderMap', ?)", CONTROL_FILE);
        Connection _target = login("TGT", "tgt");
        // emp is created once per class and every test appends to it, so assertions pick rows by
        // id or id range rather than by total count.
        _target.createStatement().execute("create table emp (id number, name varchar2(20))");
        _target.close();
        // the Enterprise Manager location whose agent runs the tasks, and the properties of that path
        update("insert into wb_rt_stores (store_id, store_uoid, store_name) values (3, 'OEM_UOID', 'OEM')");
        // These become store parameters 20 to 23 of store 3.
        String[][] _params = { { "User", "sysman" }, { "Password", "oem" }, { "Domain", "example" }, { "Agent", "localhost" } };
        for (int i = 0; i < _params.length; i++)
            update("insert into wb_rt_store_parameters values (?, 3, ?, ?)", 20 + i, _params[i][0], _params[i][1]);
        // The OemExecution.xml profile is read as a class resource relative to ProfileManager and
        // processed against the RTSVC repository as RT.
        new ProfileManager("localhost", "1521", "RTSVC", "RT", "rt", false, false).processProfile(new CdProfile(
            new InputStreamReader(ProfileManager.class.getResourceAsStream("profile/OemExecution.xml")), true));
    }

    @AfterClass
    public static void stopService() throws Exception
    {
        ServiceTest.stopService();
    }

    /** Queues the task of an object as a client does, and waits until the service has run it. */
    private static long run(String operator, long objectId, String objectUoid, String objectType, String... systemParameters)
        throws Exception
    {
        long _id = Long.parseLong(query(ServiceTest.s_repos, "select wb_rt_audit_seq.nextval from dual"));
        // INSERT ... SELECT looks up execution_operator_id by operator name, so an unknown
        // operator inserts no row. Task name, object store TGT_UOID and execution store OEM_UOID
        // are the same for every task.
        update("insert into wb_rt_audit_executions (audit_execution_id, execution_operator_id, task_name, object_id, " +
               "object_uoid, object_name, object_type_name, object_store_uoid, execution_store_uoid) " +
               "select ?, execution_operator_id, 'LOAD_EMP', ?, ?, 'LOAD_EMP', ?, 'TGT_UOID', 'OEM_UOID' " +
               "from wb_rt_def_execution_operators where operator_name = ?", _id, objectId, objectUoid, objectType, operator);
        // systemParameters is read in name/value pairs; an odd count makes systemParameters[i + 1]
        // go out of bounds.
        for (int i = 0; i < systemParameters.length; i += 2)
            update("insert into wb_rt_audit_parameters (audit_execution_id, parameter_name, input_value) values (?, ?, ?)",
                   _id, systemParameters[i], systemParameters[i + 1]);
        return ServiceTest.waitFor(_id);
    }

    /** Loads a data file of these lines with the SQL*Loader map. */
    private static long load(String operator, String dataFile, String data, String... systemParameters) throws Exception
    {
        // The data is written with the platform default charset.
        Files.write(new File(ServiceTest.s_dir, dataFile).toPath(), data.getBytes());
        String[] _params = { "target_store_uoid", "TGT_UOID", "data_file_location", "FILES_UOID", "data_file_name", dataFile,
                             "control_file_location", "FILES_UOID", "log_file_location", "FILES_UOID" };
        // The fixed location parameters come first and the caller's extras follow, so "errors",
        // "0" become the 11th and 12th entries.
        String[] _all = new String[_params.length + systemParameters.length];
        System.arraycopy(_params, 0, _all, 0, _params.length);
        System.arraycopy(systemParameters, 0, _all, _params.length, systemParameters.length);
        return run(operator, 1, "MAP_UOID", "SQLLoaderMap", _all);
    }

    private static String audit(String column, long id) throws Exception
    {
        // column is concatenated into the SQL, so only the literal column names this class passes
        // reach it; rte_id is the id run() returned.
        return query(ServiceTest.s_repos, "select " + column + " from wb_rt_audit where rte_id = ?", id);
    }

    @Test
    public void sqlLoaderTaskLoadsDataFileAndRecordsLog() throws Exception
    {
        long _id = load("SQLLoader", "emp1.dat", "1,Smith\n2,Jones\n");
        assertResult("1/0", _id);
        Connection _target = login("TGT", "tgt");
        assertEquals("Jones", query(_target, "select name from emp where id = 2"));
        _target.close();
        // The sqlldr log is kept in the repository as the SQLLoaderLogFile audit file and is
        // expected to report both rows loaded.
        assertTrue(query(ServiceTest.s_repos, "select file_text from wb_rt_audit_files where audit_id = ? " +
                                              "and file_name = 'SQLLoaderLogFile'", _id).contains("2 Rows successfully loaded."));
        assertEquals("2", audit("rta_insert", _id));
        assertEquals("0", audit("rta_errors", _id));
    }

    @Test
    public void sqlLoaderTaskKeepsTargetPasswordOffCommandLine() throws Exception
    {
        File _args = new File(ServiceTest.s_dir, "sqlldr.args");
        String _path = "property.RuntimePlatform.0.NativeExecution.SQLLoader.sqlldr_exe_default";
        // ServiceTest.argumentRecorder replaces the executable and is expected to write its
        // arguments to sqlldr.args. The finally block restores stubs/bin/sqlldr for later tests.
        setProperty(_path, ServiceTest.argumentRecorder("sqlldr", _args));
        try
        {
            assertResult("1/0", load("SQLLoader", "emp5.dat", "10,Red\n"));
        }
        finally
        {
            setProperty(_path, ROOT + "/stubs/bin/sqlldr");
        }
        // The user/password pair TGT/tgt must not appear anywhere in the recorded arguments.
        assertFalse(new String(Files.readAllBytes(_args.toPath())).contains("TGT/tgt"));
    }

    @Test
    public void badRecordGivesWarningOrFailureAboveErrorsLimit() throws Exception
    {
        // One good and one bad line give one insert, one error, and an error row key of 2, the bad
        // record's line.
        long _id = load("SQLLoader", "emp2.dat", "3,Brown\nx,Bad\n");
        assertResult("2/2", _id);
        assertEquals("1", audit("rta_insert", _id));
        assertEquals("1", audit("rta_errors", _id));
        assertEquals("2", query(ServiceTest.s_repos, "select rte_rowkey from wb_rt_errors where rta_id = ?", _id));

        _id = load("SQLLoader", "emp3.dat", "x,Bad\n4,Green\n", "errors", "0");
        assertResult("3/2", _id);
        assertTrue(query(ServiceTest.s_repos, "select message_text from wb_rt_audit_messages where audit_id = ?", _id)
                   .startsWith("MappingExceededMaxErrorsRPE1039"));
    }

    @Test
    public void sqlLoaderTaskLoadsThroughEnterpriseManager() throws Exception
    {
        long _id = load("OemSQLLoader", "emp4.dat", "5,White\n6,Black\n7,Grey\n");
        assertResult("1/0", _id);
        Connection _target = login("TGT", "tgt");
        assertEquals("3", query(_target, "select count(*) from emp where id between 5 and 7"));
        _target.close();
        assertEquals("3", audit("rta_insert", _id));
    }

    @Test
    public void enterpriseManagerPasswordIsNotOnChildCommandLine() throws Exception
    {
        // the command lines of this build's process that submits the job, as any local user lists them
        AtomicBoolean _done = new AtomicBoolean();
        // A concurrent set is used because the watcher thread adds to it while the test thread
        // waits; identical argument lists collapse into one.
        Set<List<String>> _seen = ConcurrentHashMap.newKeySet();
        // Busy-polls every process until _done is set, keeping argument lists that hold the
        // OemController class and -DORACLE_HOME=ROOT. Processes with unreadable arguments give an
        // empty list and are filtered out.
        Thread _watch = new Thread(() -> {
            while (!_done.get())
                ProcessHandle.allProcesses().map(p -> Arrays.asList(p.info().arguments().orElse(new String[0])))
                    .filter(a -> a.contains("oracle.wh.runtime.platform.adapter.oem.OemController") &&
                                 a.contains("-DORACLE_HOME=" + ROOT)).forEach(_seen::add);
        });
        _watch.start();
        long _id = load("OemSQLLoader", "emp5.dat", "10,Red\n");
        // Setting the flag and then joining ensures _seen is complete before the assertions read
        // it.
        _done.set(true);
        _watch.join();
        assertResult("1/0", _id);
        // A non-empty set shows the watcher caught the child at least once; otherwise the password
        // check below would pass with nothing checked.
        assertFalse(_seen.isEmpty());
        for (List<String> _args : _seen)
            assertFalse(_args.toString(), _args.contains("oem"));
    }

    @Test
    public void sapTaskRunsReportAndLoadsItsFile() throws Exception
    {
        // the report writes a control file with its rows into the SAP host's FTP directory
        String _dir = "/" + ServiceTest.s_dir.getName();
        // The report writes a control file with inline data (INFILE * and BEGINDATA) holding rows
        // 8,Blue and 9 plus SY-UNAME. The test expects SY-UNAME to read SAPUSER, matching the User
        // parameter sapuser.
        String _report = "REPORT ZLOADEMP.\n" +
                         "DATA: FNAME(128) VALUE '" + _dir + "/ZLOADEMP.dat',\n      LINE(80).\n" +
                         "OPEN DATASET FNAME FOR OUTPUT IN TEXT MODE ENCODING DEFAULT.\n" +
                         "TRANSFER 'LOAD DATA' TO FNAME.\nTRANSFER 'INFILE *' TO FNAME.\nTRANSFER 'APPEND' TO FNAME.\n" +
                         "TRANSFER 'INTO TABLE emp' TO FNAME.\nTRANSFER 'FIELDS TERMINATED BY '',''' TO FNAME.\n" +
                         "TRANSFER '(id INTEGER EXTERNAL, name CHAR)' TO FNAME.\nTRANSFER 'BEGINDATA' TO FNAME.\n" +
                         "CONCATENATE '8' 'Blue' INTO LINE SEPARATED BY ','.\nTRANSFER LINE TO FNAME.\n" +
                         "CONCATENATE '9' SY-UNAME INTO LINE SEPARATED BY ','.\nTRANSFER LINE TO FNAME.\n" +
                         "CLOSE DATASET FNAME.\nWRITE: / 'Extracted to', FNAME.\n";
        update("insert into wb_rt_warehouse_objects (warehouse_object_id, object_uoid, object_type_name, generated_script) " +
               "values (2, 'SAPMAP_UOID', 'SAPMap', ?)", _report);
        update("insert into wb_rt_stores (store_id, store_uoid, store_name) values (4, 'SAP_UOID', 'SAP')");
        String[][] _params = { { "ApplicationServer", "localhost" }, { "SystemNumber", "00" }, { "Client", "800" },
                               { "User", "sapuser" }, { "Password", "sap" }, { "Language", "EN" }, { "HostLoginUser", "sapftp" },
                               { "HostLoginPassword", "ftp" }, { "FtpDirectory", _dir } };
        for (int i = 0; i < _params.length; i++)
            update("insert into wb_rt_store_parameters values (?, 4, ?, ?)", 30 + i, _params[i][0], _params[i][1]);

        // No data_file parameters are passed here, since the report's output carries its own rows.
        long _id = run("SAP", 2, "SAPMAP_UOID", "SAPMap", "target_store_uoid", "TGT_UOID", "sap_store_uoid", "SAP_UOID");
        assertResult("1/0", _id);
        Connection _target = login("TGT", "tgt");
        assertEquals("SAPUSER", query(_target, "select name from emp where id = 9"));
        _target.close();
        // The two BEGINDATA rows give rta_insert 2.
        assertEquals("2", audit("rta_insert", _id));

        // a target location named by its net service name alone
        update("insert into wb_rt_stores (store_id, store_uoid, store_name) values (5, 'TNS_UOID', 'TNS')");
        update("insert into wb_rt_store_parameters values (40, 5, 'NetServiceName', 'RTSVC')");
        update("insert into wb_rt_store_parameters values (41, 5, 'Schema', 'TGT')");
        update("insert into wb_rt_store_parameters values (42, 5, 'Password', 'tgt')");
        _id = run("SAP", 2, "SAPMAP_UOID", "SAPMap", "target_store_uoid", "TNS_UOID", "sap_store_uoid", "SAP_UOID");
        assertResult("1/0", _id);
        assertEquals("2", audit("rta_insert", _id));
    }
}
