/*
 * Stand-in for an SAP system reached over RFC: an in-process system per application server host
 * and system number, holding the repository of ABAP programs (TRDIR), background jobs (TBTCO),
 * their steps and job logs. It serves the function modules RFC_ABAP_INSTALL_AND_RUN (and
 * customer copies of it) and RFC_READ_TABLE to RFC callers, and BP_JOB_CREATE, JOB_CLOSE and
 * COMMON_LOG_READ_T100 to the ABAP programs it runs (AbapProgram).
 * The systems of the stand-in run on one SAP host, this machine: its files are kept in the folder
 * named by the system property standin.sap.dir (default sap-standin in the temporary folder), and
 * the first logon starts its FTP server (Apache FtpServer) on the FTP port 21, serving that folder
 * as the host's root to any user who gives a password, until the process's main thread ends.
 * When another process of the stand-in already serves port 21, that one serves the same folder.
 */
package standin.sap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.ojrfc.OJRfcException;
import oracle.ojrfc.SAPConnectHostCredentials;
import oracle.ojrfc.SAPTableParameter;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Holds in-memory SAP systems, one per lower-cased host and system number, each with TRDIR and
 * TBTCO rows, program sources, job steps and job logs. RFC callers reach callFunction, which
 * either stores and parses a program through insertReport and AbapProgram and copies its list
 * output into WRITES, or filters table rows for RFC_READ_TABLE. Running programs reach
 * callFromAbap to create jobs, close them (which may run their steps through _runJob) and read job
 * logs. Instance methods synchronize on the system, while logon synchronizes on the class and
 * tries to start the FTP server whenever no server object exists yet.
 */
public class SAPSystem
{
    private static final Map s_systems = new HashMap();
    private static FtpServer s_ftpServer;

    private static final String[] TRDIR_COLUMNS = { "NAME", "SUBC", "CNAM", "CDAT" };
    private static final String[] TBTCO_COLUMNS = { "JOBNAME", "JOBCOUNT", "JOBCLASS", "STATUS", "JOBLOG",
                                                    "SDLUNAME", "STRTDATE", "STRTTIME", "ENDDATE", "ENDTIME" };

    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*(?:=|EQ)\\s*'((?:[^']|'')*)'", Pattern.CASE_INSENSITIVE);

    private Map _tables  = new HashMap();   // table name -> List of rows (Map column -> value)
    private Map _columns = new HashMap();   // table name -> column names
    private Map _sources = new HashMap();   // program name -> List of source lines
    private Map _steps   = new HashMap();   // job key -> List of String[] {program, user}
    private Map _logs    = new HashMap();   // job log name -> List of Map (ENTERDATE, ENTERTIME, MSGTEXT)
    private int _jobSeq;

    private SAPSystem()
    {
        _defineTable("TRDIR", TRDIR_COLUMNS);
        _defineTable("TBTCO", TBTCO_COLUMNS);
    }

    /** The system named by the credentials' host and system number; created on first logon. */
    public static synchronized SAPSystem logon(SAPConnectHostCredentials c) throws OJRfcException
    {
        // Unlike a real SAP logon, this one checks only for a three-digit client, a non-blank user
        // and a host. No password or user master record is consulted, so any such user is
        // admitted.
        if (c.getClient() == null || !c.getClient().matches("\\d{3}"))
            throw new OJRfcException("Client " + c.getClient() + " is not available in this system");
        if (c.getUser() == null || c.getUser().trim().length() == 0)
            throw new OJRfcException("Name or password is incorrect (repeat logon)");
        if (c.getHost() == null || c.getHost().trim().length() == 0)
            throw new OJRfcException("No application server host given");
        String key = c.getHost().trim().toLowerCase() + "/" + c.getSystemNumber();
        SAPSystem system = (SAPSystem)s_systems.get(key);
        if (system == null)
        {
            system = new SAPSystem();
            s_systems.put(key, system);
        }
        if (s_ftpServer == null)
            _startFtpServer();
        return system;
    }

    /** A file of the SAP host, by its path there (absolute from the host's root, or relative to it). */
    public static File hostFile(String path)
    {
        return new File(_hostFolder(), path.startsWith("/") ? path.substring(1) : path);
    }

    private static File _hostFolder()
    {
        File folder = new File(System.getProperty("standin.sap.dir", new File(System.getProperty("java.io.tmpdir"), "sap-standin").getPath()));
        folder.mkdirs();
        return folder;
    }

    private static void _startFtpServer()
    {
        final String root = _hostFolder().getAbsolutePath();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        factory.setUserManager(new UserManager() {
            public User authenticate(Authentication authentication) throws AuthenticationFailedException
            {
                if (authentication instanceof UsernamePasswordAuthentication)
                {
                    UsernamePasswordAuthentication login = (UsernamePasswordAuthentication)authentication;
                    if (login.getUsername() != null && login.getUsername().length() > 0
                        && login.getPassword() != null && login.getPassword().length() > 0)
                        return getUserByName(login.getUsername());
                }
                throw new AuthenticationFailedException("Login incorrect");
            }

            public User getUserByName(String name)
            {
                BaseUser user = new BaseUser();
                user.setName(name);
                user.setHomeDirectory(root);
                List authorities = new ArrayList();
                authorities.add(new WritePermission());
                authorities.add(new ConcurrentLoginPermission(0, 0));
                user.setAuthorities(authorities);
                return user;
            }

            public String[] getAllUserNames()
            {
                return new String[0];
            }

            public void delete(String name)
            {
            }

            public void save(User user)
            {
            }

            public boolean doesExist(String name)
            {
                return true;
            }

            public String getAdminName()
            {
                return "";
            }

            public boolean isAdmin(String name)
            {
                return false;
            }
        });
        s_ftpServer = factory.createServer();
        try
        {
            s_ftpServer.start();
            for (final Thread main : Thread.getAllStackTraces().keySet())
                if (main.getName().equals("main"))
                {
                    Thread stopper = new Thread() {
                        public void run()
                        {
                            try
                            {
                                main.join();
                            }
                            catch (InterruptedException e)
                            {
                            }
                            s_ftpServer.stop();
                        }
                    };
                    stopper.setDaemon(true);
                    stopper.start();
                }
        }
        catch (Exception e)
        {
            System.err.println("SAP host stand-in: no FTP server started on port 21 (" + e + ")");
        }
    }

    private void _defineTable(String name, String[] columns)
    {
        _tables.put(name, new ArrayList());
        _columns.put(name, java.util.Arrays.asList(columns));
    }

    // ------------------------------------------------------------------ RFC function modules

    /** Runs an RFC-enabled function module; answers its export parameters, fills its tables. */
    public synchronized Map callFunction(String name, Map imports, Map tables, SAPConnectHostCredentials c)
        throws OJRfcException
    {
        // a customer copy (Y or Z name) with the same PROGRAM table does the same work
        if (name.equals("RFC_ABAP_INSTALL_AND_RUN")
            || ((name.startsWith("Z") || name.startsWith("Y")) && tables.containsKey("PROGRAM")))
            return _installAndRun(imports, tables, c);
        if (name.equals("RFC_READ_TABLE"))
            return _readTable(imports, tables);
        throw new OJRfcException("Function module \"" + name + "\" not found");
    }

    private Map _installAndRun(Map imports, Map tables, SAPConnectHostCredentials c) throws OJRfcException
    {
        Map exports = new HashMap();
        String programName = _upper((String)imports.get("PROGRAMNAME"));
        List source = new ArrayList(_table(tables, "PROGRAM").getLines());
        _table(tables, "WRITES").create();
        if (programName.length() == 0)
            programName = "<TEMP>";
        insertReport(programName, source, c.getUser());

        AbapProgram program;
        try
        {
            program = AbapProgram.parse(source);
        }
        catch (AbapProgram.SyntaxError e)
        {
            exports.put("ERRORMESSAGE", "Syntax error in line " + e.getLine() + ": " + e.getMessage());
            return exports;
        }
        try
        {
            List list = program.run(this, programName, c.getUser(), c.getClient());
            SAPTableParameter writes = _table(tables, "WRITES");
            for (int i = 0; i < list.size(); i++)
                writes.getLines().add(list.get(i));
        }
        catch (AbapProgram.RuntimeError e)
        {
            throw new OJRfcException("ABAP runtime error in program " + programName + ": " + e.getMessage());
        }
        exports.put("ERRORMESSAGE", "");
        return exports;
    }

    private Map _readTable(Map imports, Map tables) throws OJRfcException
    {
        // Real RFC_READ_TABLE also honours the ROWCOUNT and ROWSKIPS imports and sends FIELDS back
        // with offsets and lengths filled in. This stub reads neither import and leaves FIELDS as
        // the caller passed it.
        String name = _upper((String)imports.get("QUERY_TABLE"));
        String delimiter = (String)imports.get("DELIMITER");
        if (delimiter == null)
            delimiter = "";
        List rows = (List)_tables.get(name);
        if (rows == null)
            throw new OJRfcException("TABLE_NOT_AVAILABLE: " + name);
        List columns = (List)_columns.get(name);

        List fields = new ArrayList();
        Iterator it = _table(tables, "FIELDS").getLines().iterator();
        while (it.hasNext())
        {
            String field = _upper((String)it.next());
            if (!columns.contains(field))
                throw new OJRfcException("FIELD_NOT_VALID: " + field);
            fields.add(field);
        }
        if (fields.isEmpty())
            fields.addAll(columns);

        // Only column = 'literal' or column EQ 'literal' tests joined by AND are understood here,
        // and anything else, such as OR, LIKE or other comparison operators, is rejected as
        // OPTION_NOT_VALID. Real SAP passes the OPTIONS text on to dynamic Open SQL instead.
        StringBuffer where = new StringBuffer();
        it = _table(tables, "OPTIONS").getLines().iterator();
        while (it.hasNext())
            where.append((String)it.next());
        Map conditions = new LinkedHashMap();
        Matcher m = CONDITION.matcher(where.toString());
        String rest = where.toString();
        while (m.find())
        {
            String field = m.group(1).toUpperCase();
            if (!columns.contains(field))
                throw new OJRfcException("OPTION_NOT_VALID: " + field);
            conditions.put(field, m.group(2).replace("''", "'"));
            rest = rest.replace(m.group(0), "");
        }
        if (rest.replaceAll("(?i)\\bAND\\b", "").trim().length() != 0)
            throw new OJRfcException("OPTION_NOT_VALID: " + where.toString().trim());

        SAPTableParameter data = _table(tables, "DATA");
        data.create();
        for (int i = 0; i < rows.size(); i++)
        {
            Map row = (Map)rows.get(i);
            if (!_matches(row, conditions))
                continue;
            // Real RFC_READ_TABLE pads each field to its dictionary output length inside the work
            // area. Here values are joined unpadded with the delimiter, so row lengths vary and
            // values sit at no fixed offsets.
            StringBuffer wa = new StringBuffer();
            for (int j = 0; j < fields.size(); j++)
            {
                if (j > 0)
                    wa.append(delimiter);
                wa.append(_value(row, (String)fields.get(j)));
            }
            data.getLines().add(wa.toString());
        }
        return new HashMap();
    }

    // ------------------------------------------------------------------ services for ABAP programs

    /** INSERT REPORT: stores the source of a program and its TRDIR entry. */
    public synchronized void insertReport(String name, List source, String user)
    {
        name = _upper(name);
        _sources.put(name, new ArrayList(source));
        List trdir = (List)_tables.get("TRDIR");
        Map entry = _find(trdir, "NAME", name);
        if (entry == null)
        {
            entry = new LinkedHashMap();
            entry.put("NAME", name);
            trdir.add(entry);
        }
        entry.put("SUBC", "1");
        entry.put("CNAM", _upper(user));
        entry.put("CDAT", _date(new Date()));
    }

    /** SELECT COUNT(*): rows of a table whose columns equal the given values. */
    public synchronized int count(String table, Map conditions) throws AbapProgram.RuntimeError
    {
        List rows = (List)_tables.get(_upper(table));
        if (rows == null)
            throw new AbapProgram.RuntimeError("Table " + table + " is not known to this system");
        int n = 0;
        for (int i = 0; i < rows.size(); i++)
            if (_matches((Map)rows.get(i), conditions))
                n++;
        return n;
    }

    /** SUBMIT ... VIA JOB: adds a step running the program to a scheduled job; 0 or 4 as sy-subrc. */
    public synchronized int submitViaJob(String jobName, String jobCount, String program, String user)
        throws AbapProgram.RuntimeError
    {
        program = _upper(program);
        if (!_sources.containsKey(program))
            throw new AbapProgram.RuntimeError("LOAD_PROGRAM_NOT_FOUND: program " + program + " does not exist");
        Map job = _job(jobName, jobCount);
        if (job == null || !"P".equals(job.get("STATUS")))
            return 4;
        ((List)_steps.get(_jobKey(jobName, jobCount))).add(new String[] { program, _upper(user) });
        return 0;
    }

    /**
     * CALL FUNCTION from an ABAP program: reads the EXPORTING values, fills the IMPORTING map and
     * the TABLES rows; answers the name of the exception raised, or null.
     */
    public synchronized String callFromAbap(String name, Map exporting, Map importing, Map tables,
                                            String user, String client)
        throws AbapProgram.RuntimeError
    {
        if (name.equals("BP_JOB_CREATE"))
        {
            Map head = _record(exporting.get("JOB_CR_HEAD_INP"));
            String jobName = _upper((String)head.get("JOBNAME"));
            if (jobName.length() == 0)
                return "INVALID_JOB_DATA";
            String jobCount = String.valueOf(++_jobSeq);
            while (jobCount.length() < 8)
                jobCount = "0" + jobCount;
            Map job = new LinkedHashMap();
            job.put("JOBNAME", jobName);
            job.put("JOBCOUNT", jobCount);
            job.put("JOBCLASS", _upper((String)head.get("JOBCLASS")));
            job.put("STATUS", "P");
            job.put("JOBLOG", "JOBLGX" + jobCount + "X" + client);
            job.put("SDLUNAME", _upper(user));
            ((List)_tables.get("TBTCO")).add(job);
            _steps.put(_jobKey(jobName, jobCount), new ArrayList());
            _logs.put(job.get("JOBLOG"), new ArrayList());
            Map out = new LinkedHashMap(head);
            out.put("JOBNAME", jobName);
            out.put("JOBCOUNT", jobCount);
            out.put("STATUS", "P");
            importing.put("JOB_CR_HEAD_OUT", out);
            importing.put("JOB_CR_STDT_OUT", new LinkedHashMap());
            return null;
        }
        if (name.equals("JOB_CLOSE"))
        {
            String jobName = _upper(_scalar(exporting.get("JOBNAME")));
            String jobCount = _scalar(exporting.get("JOBCOUNT")).trim();
            if (jobName.length() == 0)
                return "JOBNAME_MISSING";
            Map job = _job(jobName, jobCount);
            if (job == null)
                return "JOB_NOTEX";
            List steps = (List)_steps.get(_jobKey(jobName, jobCount));
            if (steps.isEmpty())
                return "JOB_NOSTEPS";
            // In SAP, JOB_CLOSE with immediate start hands the job to a background work process
            // and returns at once. Here the steps run inside this call, so the caller already sees
            // the job finished or cancelled, with its log complete.
            job.put("STATUS", "S");
            // a job released for immediate start runs now, to its end
            if ("X".equals(_scalar(exporting.get("STRTIMMED")).trim()))
                _runJob(job, steps, client);
            return null;
        }
        if (name.equals("COMMON_LOG_READ_T100"))
        {
            String logName = _scalar(exporting.get("LOGNAME")).trim();
            if (logName.length() == 0)
                return "LOGNAME_MISSING";
            List log = (List)_logs.get(logName);
            if (log == null)
                return "LOG_NOT_FOUND";
            if (log.isEmpty())
                return "LOG_IS_EMPTY";
            List logTable = (List)tables.get("LOGTABLE");
            if (logTable != null)
                for (int i = 0; i < log.size(); i++)
                    logTable.add(new LinkedHashMap((Map)log.get(i)));
            return null;
        }
        throw new AbapProgram.RuntimeError("CALL_FUNCTION_NOT_FOUND: function module " + name + " does not exist");
    }

    private void _runJob(Map job, List steps, String client)
    {
        List log = (List)_logs.get(job.get("JOBLOG"));
        Date now = new Date();
        job.put("STATUS", "R");
        job.put("STRTDATE", _date(now));
        job.put("STRTTIME", new SimpleDateFormat("HHmmss").format(now));
        _log(log, "Job started");
        String status = "F";
        for (int i = 0; i < steps.size() && status.equals("F"); i++)
        {
            String[] step = (String[])steps.get(i);
            String number = String.valueOf(i + 1);
            while (number.length() < 3)
                number = "0" + number;
            _log(log, "Step " + number + " started (program " + step[0] + ", variant , user ID " + step[1] + ")");
            try
            {
                AbapProgram program = AbapProgram.parse((List)_sources.get(step[0]));
                program.run(this, step[0], step[1], client);
            }
            catch (AbapProgram.SyntaxError e)
            {
                _log(log, "Syntax error in program " + step[0] + " line " + e.getLine() + ": " + e.getMessage());
                status = "A";
            }
            catch (AbapProgram.RuntimeError e)
            {
                _log(log, "ABAP/4 processor: " + e.getMessage());
                status = "A";
            }
        }
        _log(log, status.equals("F") ? "Job finished" : "Job cancelled");
        now = new Date();
        job.put("ENDDATE", _date(now));
        job.put("ENDTIME", new SimpleDateFormat("HHmmss").format(now));
        job.put("STATUS", status);
    }

    private void _log(List log, String text)
    {
        Date now = new Date();
        Map entry = new LinkedHashMap();
        entry.put("ENTERDATE", _date(now));
        entry.put("ENTERTIME", new SimpleDateFormat("HHmmss").format(now));
        entry.put("MSGTEXT", text);
        log.add(entry);
    }

    // ------------------------------------------------------------------ helpers

    private Map _job(String jobName, String jobCount)
    {
        List tbtco = (List)_tables.get("TBTCO");
        for (int i = 0; i < tbtco.size(); i++)
        {
            Map row = (Map)tbtco.get(i);
            if (row.get("JOBNAME").equals(_upper(jobName)) && row.get("JOBCOUNT").equals(jobCount.trim()))
                return row;
        }
        return null;
    }

    private static String _jobKey(String jobName, String jobCount)
    {
        return _upper(jobName) + "/" + jobCount.trim();
    }

    private static Map _find(List rows, String column, String value)
    {
        for (int i = 0; i < rows.size(); i++)
            if (value.equals(((Map)rows.get(i)).get(column)))
                return (Map)rows.get(i);
        return null;
    }

    private static boolean _matches(Map row, Map conditions)
    {
        Iterator it = conditions.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry e = (Map.Entry)it.next();
            if (!_value(row, (String)e.getKey()).trim().equals(((String)e.getValue()).trim()))
                return false;
        }
        return true;
    }

    private static String _value(Map row, String column)
    {
        Object v = row.get(column);
        return (v == null) ? "" : v.toString();
    }

    private static SAPTableParameter _table(Map tables, String name)
    {
        SAPTableParameter t = (SAPTableParameter)tables.get(name);
        if (t == null)
        {
            t = new SAPTableParameter(name);
            tables.put(name, t);
        }
        return t;
    }

    private static Map _record(Object o)
    {
        return (o instanceof Map) ? (Map)o : new HashMap();
    }

    private static String _scalar(Object o)
    {
        return (o == null) ? "" : (o instanceof Map) ? AbapProgram.flat((Map)o) : o.toString();
    }

    private static String _upper(String s)
    {
        return (s == null) ? "" : s.trim().toUpperCase();
    }

    private static String _date(Date d)
    {
        return new SimpleDateFormat("yyyyMMdd").format(d);
    }
}
