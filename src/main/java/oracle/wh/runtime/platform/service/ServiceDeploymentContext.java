/*
 * The context of one deployment requested through wb_rt_audit_deployments: its object definitions
 * (wb_rt_audit_deployed_objects, sub-objects by parent) with their scripts and the runs of each
 * (wb_rt_audit_scripts, wb_rt_audit_script_runs), the prepared script of an upgrade, the state
 * the upgrade reached, and the statuses, messages and files the adapter reports.
 */
package oracle.wh.runtime.platform.service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.ObjectDefinition;
import oracle.wh.runtime.platform.adapter.ObjectDefinitions;
import oracle.wh.runtime.platform.adapter.Script;
import oracle.wh.runtime.platform.adapter.ScriptRun;
import oracle.wh.runtime.platform.adapter.ScriptRuns;
import oracle.wh.runtime.platform.adapter.Scripts;

/**
 * Exposes one deployment's audit rows to an adapter as object trees, scripts and script runs, and
 * writes back what the adapter reports. Top-level object definitions are read on first request and
 * cached in m_objects. Each ObjectDefinitionImpl loads its own scripts and sub-objects on first
 * access and caches them, so navigating the same tree again issues no further queries. Methods
 * that declare InfrastructureException wrap SQL failures into it, while getters without a throws
 * clause trace the failure and hand back empty collections. A script's run is opened by
 * reportOperationStart and closed by reportOperationEnd, which then copies the run's status to the
 * script.
 */
class ServiceDeploymentContext extends ServiceContext implements DeploymentContext
{
    ServiceDeploymentContext(Service service, Connection connection, long auditId, String adapterName, String storeUoid)
    {
        super(service, connection, auditId, "wb_rt_audit_deployments", "audit_deployment_id", adapterName, storeUoid);
    }

    public ObjectDefinitions getObjectDefinitions() throws InfrastructureException
    {
        // The result is cached only after a successful load; a failure throws and leaves m_objects
        // null, so the next call queries again.
        if (m_objects == null)
            m_objects = loadObjects(null);
        return m_objects;
    }

    /**
     * Loads the direct children of parent, or the top-level objects when parent is null, sorted by
     * position with the audit id breaking ties; each new definition keeps parent as its parent
     * link.
     */
    private ObjectDefinitionsImpl loadObjects(ObjectDefinitionImpl parent) throws InfrastructureException
    {
        ObjectDefinitionsImpl _objects = new ObjectDefinitionsImpl();
        try
        {
            // The filter switches between "is null" and an equality test because comparing with a
            // bound null matches no rows in SQL, so the second placeholder exists only when there
            // is a parent.
            PreparedStatement stmt = m_connection.prepareStatement(
                "select audit_object_id, object_name, object_uoid, object_type_name, impl_type_name " +
                "from wb_rt_audit_deployed_objects where audit_deployment_id = ? and " +
                (parent == null ? "parent_audit_object_id is null" : "parent_audit_object_id = ?") +
                " order by position, audit_object_id");
            try
            {
                stmt.setLong(1, m_auditId);
                // Bound only when the statement text built above has the second placeholder.
                if (parent != null)
                    stmt.setLong(2, parent.m_id);
                ResultSet rs = stmt.executeQuery();
                while (rs.next())
                    _objects.m_list.add(new ObjectDefinitionImpl(rs.getLong(1), rs.getString(2), rs.getString(3),
                                                                 rs.getString(4), rs.getString(5), parent));
                rs.close();
            }
            finally
            {
                // Closing in finally releases the statement even when executing or reading throws.
                stmt.close();
            }
        }
        catch (SQLException e)
        {
            // Every SQL failure reaches the caller as InfrastructureException.
            throw new InfrastructureException(e);
        }
        return _objects;
    }

    /**
     * The caller's where fragment must hold exactly one placeholder, which is bound to key; object
     * becomes each script's owner and is null for prepared scripts.
     */
    private List loadScripts(String where, long key, ObjectDefinitionImpl object) throws InfrastructureException
    {
        List _scripts = new ArrayList();
        try
        {
            PreparedStatement stmt = m_connection.prepareStatement(
                "select audit_script_id, script_name, action, audit_status from wb_rt_audit_scripts where " + where +
                " order by position, audit_script_id");
            try
            {
                stmt.setLong(1, key);
                ResultSet rs = stmt.executeQuery();
                while (rs.next())
                    _scripts.add(new ScriptImpl(rs.getLong(1), rs.getString(2), rs.getInt(3), rs.getInt(4), object));
                rs.close();
            }
            finally
            {
                stmt.close();
            }
        }
        catch (SQLException e)
        {
            throw new InfrastructureException(e);
        }
        return _scripts;
    }

    public void reportFile(String name, String text, int kind) throws InfrastructureException
    {
        // Files are recorded under the deployment's own audit id rather than under any object's
        // id.
        reportFile(m_auditId, name, text, kind);
    }

    public void enable(int state) throws InfrastructureException
    {
        // Records the upgrade state on the deployment row and stamps updated_on with the value of
        // now().
        update("update wb_rt_audit_deployments set upgrade_state = ?, updated_on = ? where audit_deployment_id = ?",
               new Object[] { Integer.valueOf(state), now(), Long.valueOf(m_auditId) });
    }

    /**
     * Prepared scripts are the deployment's scripts that belong to no object; the latest is the
     * one defined last.
     */
    public Script getLatestPreparedScript() throws InfrastructureException
    {
        // Rows without an audit_object_id come back sorted by position and then id, so the last
        // element of the list is the one returned.
        List _scripts = loadScripts("audit_deployment_id = ? and audit_object_id is null", m_auditId, null);
        // An empty list, when nothing has been prepared yet, gives null rather than an exception.
        return _scripts.isEmpty() ? null : (Script) _scripts.get(_scripts.size() - 1);
    }

    public void definePreparedScript(String script, boolean valid, String impactReport, int kind) throws InfrastructureException
    {
        try
        {
            // One new audit id serves as both the script's key and its position, so prepared
            // scripts sort among themselves in the order of the ids they were given.
            long _id = Service.nextAuditId(m_connection);
            // No audit_object_id is written, which keeps the row out of every object's scripts and
            // inside getLatestPreparedScript's filter; the script starts as a create action in
            // ready status.
            update("insert into wb_rt_audit_scripts (audit_script_id, audit_deployment_id, position, script_name, action, " +
                   "script_kind, script_text, impact_report, is_valid, audit_status) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                   new Object[] { Long.valueOf(_id), Long.valueOf(m_auditId), Long.valueOf(_id), "PreparedScript",
                                  Integer.valueOf(ACTION_CREATE), Integer.valueOf(kind), script, impactReport,
                                  Integer.valueOf(valid ? 1 : 0), Integer.valueOf(AUDIT_READY) });
        }
        catch (SQLException e)
        {
            throw new InfrastructureException(e);
        }
    }

    /**
     * Holds object definitions in load order; getObjectDefinition indexes straight into the list,
     * so an index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    class ObjectDefinitionsImpl implements ObjectDefinitions
    {
        public int getNumberOfObjects()
        {
            return m_list.size();
        }

        public ObjectDefinition getObjectDefinition(int index)
        {
            return (ObjectDefinition) m_list.get(index);
        }

        List m_list = new ArrayList();
    }

    /**
     * An object definition or script, whose messages are recorded under its own audit id.
     */
    abstract class AuditedItem
    {
        /**
         * Each overload records the message under this item's audit id and returns whatever the
         * context's reportMessage returns.
         */
        public int reportMessage(int severity, String message) throws InfrastructureException
        {
            return ServiceDeploymentContext.this.reportMessage(m_id, severity, message);
        }

        public int reportMessage(int severity, String messageKey, Object[] parameters) throws InfrastructureException
        {
            // The key and parameters are turned into text by formatMessage before anything is
            // recorded.
            return ServiceDeploymentContext.this.reportMessage(m_id, severity, formatMessage(messageKey, parameters));
        }

        public int reportMessage(int severity, Throwable exception) throws InfrastructureException
        {
            // String.valueOf gives the exception's toString, usually its class name and message,
            // or the text "null" for a null exception.
            return ServiceDeploymentContext.this.reportMessage(m_id, severity, String.valueOf(exception));
        }

        /**
         * Set by the subclass constructors; it keys the messages, the final status and the script
         * run rows.
         */
        long m_id;
    }

    /**
     * One deployed object row; scripts and sub-objects are fetched on first access and cached per
     * instance.
     */
    class ObjectDefinitionImpl extends AuditedItem implements ObjectDefinition
    {
        ObjectDefinitionImpl(long id, String name, String uoid, String typeName, String implTypeName, ObjectDefinitionImpl parent)
        {
            m_id = id;
            m_name = name;
            m_uoid = uoid;
            m_typeName = typeName;
            m_implTypeName = implTypeName;
            m_parent = parent;
        }

        public String getName()
        {
            return m_name;
        }

        public String getUoid()
        {
            return m_uoid;
        }

        public long getAuditId()
        {
            return m_id;
        }

        public String getTypeName()
        {
            return m_typeName;
        }

        public String getImplTypeName()
        {
            return m_implTypeName;
        }

        public Scripts getScripts()
        {
            if (m_scripts == null)
            {
                try
                {
                    // Passing this makes each loaded script report this object from
                    // getObjectDefinition.
                    m_scripts = new ScriptsImpl(loadScripts("audit_object_id = ?", m_id, this));
                }
                catch (InfrastructureException e)
                {
                    // The empty list returned on failure is not cached, so a later call tries the
                    // query again.
                    trace(e);
                    return new ScriptsImpl(new ArrayList());
                }
            }
            return m_scripts;
        }

        public ObjectDefinitions getSubObjectDefinitions()
        {
            if (m_subObjects == null)
            {
                try
                {
                    // Sub-objects get this object as their parent, so getParentObject leads back
                    // up the tree.
                    m_subObjects = loadObjects(this);
                }
                catch (InfrastructureException e)
                {
                    trace(e);
                    return new ObjectDefinitionsImpl();
                }
            }
            return m_subObjects;
        }

        public ObjectDefinition getParentObject()
        {
            return m_parent;
        }

        public DeploymentContext getContext()
        {
            return ServiceDeploymentContext.this;
        }

        public void setFinalStatus(int status) throws InfrastructureException
        {
            // Sets only this object's final status; its scripts and sub-objects keep their own.
            update("update wb_rt_audit_deployed_objects set final_status = ? where audit_object_id = ?",
                   new Object[] { Integer.valueOf(status), Long.valueOf(m_id) });
        }

        private String m_name;
        private String m_uoid;
        private String m_typeName;
        private String m_implTypeName;
        private ObjectDefinitionImpl m_parent;
        private ScriptsImpl m_scripts;
        private ObjectDefinitionsImpl m_subObjects;
    }

    /**
     * Wraps a list from loadScripts, or an empty list after a failed load; an index outside the
     * list throws IndexOutOfBoundsException.
     */
    class ScriptsImpl implements Scripts
    {
        ScriptsImpl(List scripts)
        {
            m_list = scripts;
        }

        public int getNumberOfScripts()
        {
            return m_list.size();
        }

        public Script getScript(int index)
        {
            return (Script) m_list.get(index);
        }

        private List m_list;
    }

    /**
     * A script; each reportOperationStart adds a run, reportOperationEnd sets the run's and the
     * script's audit status.
     */
    class ScriptImpl extends AuditedItem implements Script
    {
        ScriptImpl(long id, String name, int action, int auditStatus, ObjectDefinitionImpl object)
        {
            m_id = id;
            m_name = name;
            m_action = action;
            m_auditStatus = auditStatus;
            m_object = object;
        }

        public String getName()
        {
            return m_name;
        }

        public int getAction()
        {
            return m_action;
        }

        public String getText() throws InfrastructureException
        {
            // The text is read from the table on every call, since loadScripts does not select the
            // script_text column.
            return queryString("select script_text from wb_rt_audit_scripts where audit_script_id = ?", Long.valueOf(m_id));
        }

        public int getRunAuditStatus()
        {
            // Returns the status read at load time or the one set by the latest reportOperationEnd
            // on this instance; it is not re-read from the table.
            return m_auditStatus;
        }

        public ObjectDefinition getObjectDefinition()
        {
            return m_object;
        }

        /**
         * Runs are queried afresh on each call, ordered by run number; a SQL failure is traced and
         * leaves only the runs read before it, possibly none.
         */
        public ScriptRuns getRuns()
        {
            final List _runs = new ArrayList();
            try
            {
                PreparedStatement stmt = m_connection.prepareStatement(
                    "select audit_status from wb_rt_audit_script_runs where audit_script_id = ? order by run_number");
                try
                {
                    stmt.setLong(1, m_id);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next())
                    {
                        // Copied into a final local so that the anonymous ScriptRun can capture
                        // it.
                        final int _status = rs.getInt(1);
                        _runs.add(new ScriptRun() {
                            public int getAuditStatus()
                            {
                                return _status;
                            }
                        });
                    }
                    rs.close();
                }
                finally
                {
                    stmt.close();
                }
            }
            catch (SQLException e)
            {
                trace(e);
            }
            return new ScriptRuns() {
                public int getNumberOfRuns()
                {
                    return _runs.size();
                }

                public ScriptRun getRun(int index)
                {
                    return (ScriptRun) _runs.get(index);
                }
            };
        }

        public void reportOperationStart() throws InfrastructureException
        {
            // The new run number is one more than the number of runs already stored: with two runs
            // recorded, the next is 3. It is kept in m_run so that reportOperationEnd updates the
            // same row.
            m_run = Integer.parseInt(queryString("select count(*) from wb_rt_audit_script_runs where audit_script_id = ?",
                                                 Long.valueOf(m_id))) + 1;
            update("insert into wb_rt_audit_script_runs (audit_script_id, run_number, audit_status, started_on) values (?, ?, ?, ?)",
                   new Object[] { Long.valueOf(m_id), Integer.valueOf(m_run), Integer.valueOf(AUDIT_BUSY), now() });
        }

        public void reportOperationEnd(int status) throws InfrastructureException
        {
            // An end without a matching start first opens a run, so the update below always has a
            // row to change.
            if (m_run == 0)
                reportOperationStart();
            update("update wb_rt_audit_script_runs set audit_status = ?, ended_on = ? where audit_script_id = ? and run_number = ?",
                   new Object[] { Integer.valueOf(status), now(), Long.valueOf(m_id), Integer.valueOf(m_run) });
            // The script row takes the status of its latest run, and m_auditStatus mirrors it for
            // getRunAuditStatus.
            update("update wb_rt_audit_scripts set audit_status = ? where audit_script_id = ?",
                   new Object[] { Integer.valueOf(status), Long.valueOf(m_id) });
            m_auditStatus = status;
            // Zero means no open run, so a later end without a start opens a fresh run.
            m_run = 0;
        }

        private String m_name;
        private int m_action;
        private int m_auditStatus;
        private int m_run = 0;
        private ObjectDefinitionImpl m_object;
    }

    private ObjectDefinitionsImpl m_objects = null;
}
