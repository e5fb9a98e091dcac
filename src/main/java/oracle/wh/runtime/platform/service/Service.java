/*
 * The runtime service. Started with the repository login (host port service user password; what
 * the arguments leave out is read from the first line of standard input), it initialises
 * PropertiesManager and TraceManager, marks its service node available, and then serves the
 * requests queued in the repository: each task execution of wb_rt_audit_executions runs the
 * operator registered for it in wb_rt_def_execution_operators, each deployment of
 * wb_rt_audit_deployments the adapter registered in wb_rt_def_adapters, both created by class name
 * and run on their own thread and connection. A request whose command becomes 22002 is aborted.
 * The service stops when its node's stop_requested is set, and marks the node unavailable.
 */
package oracle.wh.runtime.platform.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.wh.runtime.common.constants.PlatformConstants;
import oracle.wh.runtime.platform.adapter.DeploymentAdapter;
import oracle.wh.runtime.platform.adapter.UndoAdapter;
import oracle.wh.runtime.platform.adapter.UpgradeAdapter;
import oracle.wh.runtime.platform.adapter.rtp.operator.NativeOperator;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;
import oracle.wh.runtime.platform.service.util.PropertiesManager;
import oracle.wh.runtime.platform.service.util.TraceManager;

/**
 * Serves queued requests from one shared polling connection while each request runs on its own
 * thread. main gets the login and calls run. run registers this node, then repeats a pass every
 * POLL_INTERVAL: stop check, executions, deployments, abort commands. Rows are claimed by a
 * conditional status update, so a row another node already took is skipped. Each claimed row
 * becomes a Request thread, kept in m_running under table name plus id until its status is
 * written. On stop, every running request is aborted and joined for up to STOP_WAIT each.
 */
public class Service implements PlatformConstants
{
    public static void main(String[] args)
    {
        // Only 0, 4 or 5 arguments are accepted; any other count prints the usage and exits with
        // 1.
        if (args.length != 0 && args.length != 4 && args.length != 5)
        {
            System.out.println("Usage: Service [host port service user [password]]");
            System.exit(1);
        }
        try
        {
            String[] _login = args;
            // Fewer than five arguments means one line is read from standard input. With no
            // arguments it is split on whitespace into all five login words; a line of fewer words
            // fails on the index and exits with 1. With four arguments the whole line, untrimmed,
            // is the password.
            if (args.length < 5)
            {
                String _line = new BufferedReader(new InputStreamReader(System.in)).readLine();
                _login = (args.length == 0) ? _line.trim().split("\\s+") : new String[] { args[0], args[1], args[2], args[3], _line };
            }
            new Service(_login[0], _login[1], _login[2], _login[3], _login[4]).run();
            // run returns only once the node is asked to stop; exit ends the process even if a
            // request thread outlived its join.
            System.exit(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * The environment the operators' processes start from: this process's own, as a map they may
     * change.
     */
    public static Map getEnvironmentVariables()
    {
        // A copy, because the map System.getenv returns cannot be modified.
        return new HashMap(System.getenv());
    }

    public Service(String host, String port, String service, String user, String password)
    {
        m_host = host;
        m_port = port;
        m_service = service;
        m_user = user;
        m_password = password;
    }

    String getHost()
    {
        return m_host;
    }

    String getPort()
    {
        return m_port;
    }

    String getService()
    {
        return m_service;
    }

    String getUser()
    {
        return m_user;
    }

    String getPassword()
    {
        return m_password;
    }

    /**
     * Each call opens a new connection. run keeps one for polling, and each Request opens its own.
     */
    Connection openConnection() throws SQLException
    {
        return DatabaseConnectionFactory.connectUsingNVP(m_host, m_port, m_service, m_user, m_user, m_password);
    }

    /**
     * Serves requests until the node is asked to stop.
     */
    public void run() throws SQLException, InterruptedException
    {
        // This connection is also used by request threads, but only when their own connection
        // could not be opened.
        m_connection = openConnection();
        try
        {
            // The node id is needed by PropertiesManager and by every later query, so findNode
            // must come first.
            m_nodeId = findNode();
            PropertiesManager.initialize(m_nodeId, m_user);
            TraceManager.initialize(m_connection);
            // Clearing stop_requested keeps a stop left over from an earlier run from ending the
            // loop at once.
            update(m_connection, "update wb_rt_service_nodes set is_available = 1, stop_requested = 0 where node_id = ?",
                   new Object[] { Integer.valueOf(m_nodeId) });
            TraceManager.trace("Runtime service node " + m_nodeId + " available");

            // Each pass makes one stop query, then claims and starts new work, then checks abort
            // commands, and then sleeps 500 ms.
            while (!isStopRequested())
            {
                serveExecutions();
                serveDeployments();
                abortRequested();
                Thread.sleep(POLL_INTERVAL);
            }

            // abort is called under the map's lock; join below works on a copy, so ending threads
            // can still remove themselves from m_running.
            synchronized (m_running)
            {
                for (Iterator i = m_running.values().iterator(); i.hasNext();)
                    ((Request) i.next()).abort();
            }
            // Each request gets up to 30 s, so stopping can take 30 s times the number still
            // running.
            for (Iterator i = runningRequests().iterator(); i.hasNext();)
                ((Request) i.next()).join(STOP_WAIT);
        }
        finally
        {
            // The node is marked unavailable even when the loop fails, and the connection is
            // closed even if that update fails.
            try
            {
                update(m_connection, "update wb_rt_service_nodes set is_available = 0 where node_id = ?",
                       new Object[] { Integer.valueOf(m_nodeId) });
                TraceManager.trace("Runtime service node " + m_nodeId + " stopped");
            }
            finally
            {
                m_connection.close();
            }
        }
    }

    /**
     * The node serving the login's service name, else the first node.
     */
    private int findNode() throws SQLException
    {
        // Nodes whose service name matches the login's, ignoring case, sort first, then by
        // node_id. Example: with nodes 1 (SVC_A) and 2 (SVC_B), login service svc_b gives 2; with
        // no match it gives 1. An empty table fails.
        PreparedStatement stmt = m_connection.prepareStatement(
            "select node_id from wb_rt_service_nodes order by case when upper(service_name) = upper(?) then 0 else 1 end, node_id");
        try
        {
            stmt.setString(1, m_service);
            ResultSet rs = stmt.executeQuery();
            if (!rs.next())
                throw new SQLException("No service node in the repository");
            int _nodeId = rs.getInt(1);
            rs.close();
            return _nodeId;
        }
        finally
        {
            stmt.close();
        }
    }

    private boolean isStopRequested() throws SQLException
    {
        PreparedStatement stmt = m_connection.prepareStatement("select stop_requested from wb_rt_service_nodes where node_id = ?");
        try
        {
            stmt.setInt(1, m_nodeId);
            ResultSet rs = stmt.executeQuery();
            // A missing node row reads as not stopped.
            boolean _stop = rs.next() && rs.getInt(1) != 0;
            rs.close();
            return _stop;
        }
        finally
        {
            stmt.close();
        }
    }

    private void serveExecutions() throws SQLException
    {
        // Takes rows that are ready and either unassigned or assigned to this node, lowest id
        // first; queryIds binds the node id.
        List _ready = queryIds("select audit_execution_id from wb_rt_audit_executions where audit_status = " + AUDIT_READY +
                               " and (node_id is null or node_id = ?) order by audit_execution_id");
        for (Iterator i = _ready.iterator(); i.hasNext();)
        {
            final long _id = ((Long) i.next()).longValue();
            // A request is started only if this node's claim changed the row.
            if (claim("wb_rt_audit_executions", "audit_execution_id", _id))
                start(new Request(_id, "wb_rt_audit_executions", "audit_execution_id") {
                    void serve(Connection connection) throws Exception
                    {
                        String[] _operator = queryRow(connection,
                            "select o.operator_name, o.operator_class from wb_rt_audit_executions e, wb_rt_def_execution_operators o " +
                            "where e.execution_operator_id = o.execution_operator_id and e.audit_execution_id = ?", _id, 2);
                        // The context is published before the operator exists, so an abort
                        // arriving now can still reach the execution.
                        ServiceExecutionContext _context = new ServiceExecutionContext(Service.this, connection, _id, _operator[0]);
                        m_context = _context;
                        // Delivers an abort that came before the context was set.
                        super.forwardAbort();
                        // The class named in the repository must implement NativeOperator and have
                        // a no-argument constructor; otherwise the request fails with status
                        // 15004.
                        NativeOperator _op = (NativeOperator) Class.forName(_operator[1]).getDeclaredConstructor().newInstance();
                        m_worker = _op;
                        // Delivers an abort that came before the operator was set.
                        super.forwardAbort();
                        _op.execute(_context);
                    }

                    // Called only after m_worker is set, as abort checks it first.
                    void abortWorker()
                    {
                        ((NativeOperator) m_worker).abort();
                    }
                });
        }
    }

    private void serveDeployments() throws SQLException
    {
        List _ready = queryIds("select audit_deployment_id from wb_rt_audit_deployments where audit_status = " + AUDIT_READY +
                               " and (node_id is null or node_id = ?) order by audit_deployment_id");
        for (Iterator i = _ready.iterator(); i.hasNext();)
        {
            final long _id = ((Long) i.next()).longValue();
            if (claim("wb_rt_audit_deployments", "audit_deployment_id", _id))
                start(new Request(_id, "wb_rt_audit_deployments", "audit_deployment_id") {
                    void serve(Connection connection) throws Exception
                    {
                        // The adapter is matched by name ignoring case; with no matching adapter
                        // queryRow throws and the request fails.
                        String[] _adapter = queryRow(connection,
                            "select d.adapter_name, d.store_uoid, d.operation, a.adapter_class " +
                            "from wb_rt_audit_deployments d, wb_rt_def_adapters a " +
                            "where upper(d.adapter_name) = upper(a.adapter_name) and d.audit_deployment_id = ?", _id, 4);
                        ServiceDeploymentContext _context = new ServiceDeploymentContext(Service.this, connection, _id, _adapter[0], _adapter[1]);
                        m_context = _context;
                        super.forwardAbort();
                        Object _worker = Class.forName(_adapter[3]).getDeclaredConstructor().newInstance();
                        m_worker = _worker;
                        super.forwardAbort();
                        // A null operation is treated as DEPLOY. PREPARE and UNPREPARE need an
                        // UpgradeAdapter, UNDO and FINALIZE an UndoAdapter; a class lacking that
                        // interface fails the cast and the request. Any other operation deploys,
                        // preferring DeploymentAdapter.
                        String _operation = (_adapter[2] == null) ? "DEPLOY" : _adapter[2].toUpperCase();
                        if (_operation.equals("PREPARE"))
                            ((UpgradeAdapter) _worker).prepare(_context);
                        else if (_operation.equals("UNPREPARE"))
                            ((UpgradeAdapter) _worker).unprepare(_context);
                        else if (_operation.equals("UNDO"))
                            ((UndoAdapter) _worker).undo(_context);
                        else if (_operation.equals("FINALIZE"))
                            ((UndoAdapter) _worker).finalize(_context);
                        else if (_worker instanceof DeploymentAdapter)
                            ((DeploymentAdapter) _worker).deploy(_context);
                        else
                            ((UpgradeAdapter) _worker).deploy(_context);
                    }

                    void abortWorker()
                    {
                        // An adapter of neither interface gets no abort call; only its context is
                        // told.
                        if (m_worker instanceof DeploymentAdapter)
                            ((DeploymentAdapter) m_worker).abort();
                        else if (m_worker instanceof UpgradeAdapter)
                            ((UpgradeAdapter) m_worker).abort();
                    }
                });
        }
    }

    /**
     * Aborts the running requests whose command was set to stop.
     */
    private void abortRequested() throws SQLException
    {
        List _running = runningRequests();
        for (Iterator i = _running.iterator(); i.hasNext();)
        {
            Request _request = (Request) i.next();
            // One query per running request on each pass, through the polling connection.
            String[] _command = queryRow(m_connection, "select command from " + _request.m_table + " where " +
                                         _request.m_idColumn + " = ?", _request.m_id, 1);
            // A null command is ignored. While the command stays 22002 this repeats on each pass,
            // but Request's flags make the repeat forward nothing new.
            if (_command[0] != null && Integer.parseInt(_command[0]) == COMMAND_STOP)
                _request.abort();
        }
    }

    private List runningRequests()
    {
        synchronized (m_running)
        {
            // A snapshot, so callers can iterate while requests add or remove themselves.
            return new ArrayList(m_running.values());
        }
    }

    private List queryIds(String sql) throws SQLException
    {
        List _ids = new ArrayList();
        PreparedStatement stmt = m_connection.prepareStatement(sql);
        try
        {
            // Every query given here must have exactly one placeholder, the node id.
            stmt.setInt(1, m_nodeId);
            ResultSet rs = stmt.executeQuery();
            while (rs.next())
                _ids.add(Long.valueOf(rs.getLong(1)));
            rs.close();
        }
        finally
        {
            stmt.close();
        }
        return _ids;
    }

    private boolean claim(String table, String idColumn, long id) throws SQLException
    {
        // The row moves from ready to busy only if it is still ready. An update count of 1 means
        // this node owns it; 0 means another node took it first or its status changed.
        return update(m_connection, "update " + table + " set audit_status = " + AUDIT_BUSY + ", node_id = ?, updated_on = ? where " +
                      idColumn + " = ? and audit_status = " + AUDIT_READY,
                      new Object[] { Integer.valueOf(m_nodeId), ServiceContext.now(), Long.valueOf(id) }) == 1;
    }

    private void start(Request request)
    {
        synchronized (m_running)
        {
            // The key joins table name and id, e.g. "wb_rt_audit_executions42", so an execution
            // and a deployment with the same id don't collide. Putting it in before start
            // guarantees the thread's removal comes after it.
            m_running.put(request.m_table + request.m_id, request);
        }
        request.start();
    }

    /**
     * Binds the key as the single placeholder, reads only the first row as strings, and throws
     * when there is none.
     */
    static String[] queryRow(Connection connection, String sql, long key, int columns) throws SQLException
    {
        PreparedStatement stmt = connection.prepareStatement(sql);
        try
        {
            stmt.setLong(1, key);
            ResultSet rs = stmt.executeQuery();
            if (!rs.next())
                throw new SQLException("No row for " + key + ": " + sql);
            String[] _row = new String[columns];
            for (int i = 0; i < columns; i++)
                _row[i] = rs.getString(i + 1);
            rs.close();
            return _row;
        }
        finally
        {
            stmt.close();
        }
    }

    static int update(Connection connection, String sql, Object[] values) throws SQLException
    {
        PreparedStatement stmt = connection.prepareStatement(sql);
        try
        {
            for (int i = 0; i < values.length; i++)
            {
                // null binds as a VARCHAR null and any Number as a long; any other type fails the
                // cast.
                if (values[i] == null)
                    stmt.setNull(i + 1, Types.VARCHAR);
                else if (values[i] instanceof String)
                    stmt.setString(i + 1, (String) values[i]);
                else if (values[i] instanceof byte[])
                    stmt.setBytes(i + 1, (byte[]) values[i]);
                else if (values[i] instanceof Timestamp)
                    stmt.setTimestamp(i + 1, (Timestamp) values[i]);
                else
                    stmt.setLong(i + 1, ((Number) values[i]).longValue());
            }
            return stmt.executeUpdate();
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * Each call consumes one value of wb_rt_audit_seq.
     */
    static long nextAuditId(Connection connection) throws SQLException
    {
        PreparedStatement stmt = connection.prepareStatement("select wb_rt_audit_seq.nextval from dual");
        try
        {
            ResultSet rs = stmt.executeQuery();
            rs.next();
            long _id = rs.getLong(1);
            rs.close();
            return _id;
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * One request served on its own thread and connection: it ends with audit status 15002, or
     * 15004 when the operator or adapter fails.
     */
    abstract class Request extends Thread
    {
        Request(long id, String table, String idColumn)
        {
            m_id = id;
            m_table = table;
            m_idColumn = idColumn;
        }

        abstract void serve(Connection connection) throws Exception;

        abstract void abortWorker();

        /**
         * Called by the polling thread, and through forwardAbort by the request thread. The flags
         * make sure the context and the worker are each told at most once, and only once they
         * exist.
         */
        synchronized void abort()
        {
            m_aborted = true;
            if (m_context != null && !m_contextAborted)
            {
                m_contextAborted = true;
                m_context.requestAbort();
            }
            if (m_worker != null && !m_workerAborted)
            {
                m_workerAborted = true;
                abortWorker();
            }
        }

        /**
         * serve calls this right after setting m_context and again after m_worker. An abort that
         * arrived while either was still null is replayed then.
         */
        private synchronized void forwardAbort()
        {
            if (m_aborted)
                abort();
        }

        public void run()
        {
            Connection _connection = null;
            // Stays 15002 unless serve throws.
            int _status = AUDIT_COMPLETE;
            try
            {
                _connection = openConnection();
                serve(_connection);
            }
            catch (Throwable t)
            {
                _status = AUDIT_FAILED;
                TraceManager.trace(t);
                // The message is written on the request's connection, or on the polling connection
                // when opening failed. Its parameters are the id, error level, the throwable's
                // text and the time.
                try
                {
                    // also when the request failed before its context existed
                    update(_connection != null ? _connection : m_connection, ServiceContext.MESSAGE_INSERT,
                           new Object[] { Long.valueOf(m_id), Integer.valueOf(MESSAGE_ERROR), String.valueOf(t), ServiceContext.now() });
                }
                catch (Exception e)
                {
                    TraceManager.trace(e);
                }
            }
            finally
            {
                try
                {
                    try
                    {
                        // The final status is written even when serve failed. A failure here is
                        // only traced, and the connection is still closed.
                        update(_connection != null ? _connection : m_connection,
                               "update " + m_table + " set audit_status = ?, updated_on = ? where " + m_idColumn + " = ?",
                               new Object[] { Integer.valueOf(_status), ServiceContext.now(), Long.valueOf(m_id) });
                    }
                    finally
                    {
                        if (_connection != null)
                            _connection.close();
                    }
                }
                catch (SQLException e)
                {
                    TraceManager.trace(e);
                }
                // Removal comes last, so the stop loop sees this request until its status is
                // written.
                synchronized (m_running)
                {
                    m_running.remove(m_table + m_id);
                }
            }
        }

        long m_id;
        String m_table;
        String m_idColumn;
        /**
         * volatile because the request thread sets these while the polling thread reads them in
         * abort.
         */
        volatile ServiceContext m_context;
        volatile Object m_worker;
        /**
         * These flags are guarded by the Request's own lock.
         */
        private boolean m_aborted = false;
        private boolean m_contextAborted = false;
        private boolean m_workerAborted = false;
    }

    /**
     * Milliseconds between polling passes.
     */
    private static final long POLL_INTERVAL = 500;
    /**
     * Milliseconds to wait for each request when the service stops.
     */
    private static final long STOP_WAIT = 30000;

    private String m_host;
    private String m_port;
    private String m_service;
    private String m_user;
    private String m_password;
    private int m_nodeId;
    private Connection m_connection;
    /**
     * Running requests keyed by table name plus id. Guarded by synchronizing on the map itself.
     */
    private Map m_running = new HashMap();
}
