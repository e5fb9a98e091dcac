/*
 * The context of one task execution requested through wb_rt_audit_executions: the operator and
 * task, the task input, the executed object, the system and custom parameters of
 * wb_rt_audit_parameters (output values are written back there), and the result, messages and
 * files the operator reports.
 */
package oracle.wh.runtime.platform.service;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.adapter.ExecutionParameter;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.WarehouseObject;

/**
 * Reads one task execution's request row and parameter rows when constructed, then answers an
 * operator's questions from memory and writes results, files, output values and context attributes
 * back to the audit tables. The constructor runs two queries in order. The execution row supplies
 * the task name and input, the executed object and the execution store. The parameter rows are
 * split into system and custom maps keyed by lower-cased name and kept in the order the rows
 * arrive. Lookups are therefore case-insensitive and see only what was loaded at construction,
 * while output values go straight to the table.
 */
class ServiceExecutionContext extends ServiceContext implements ExecutionContext
{
    ServiceExecutionContext(Service service, Connection connection, long auditId, String operatorName)
        throws SQLException
    {
        // The operator name fills the adapter-name slot of the base context, and no store uoid is
        // given.
        super(service, connection, auditId, "wb_rt_audit_executions", "audit_execution_id", operatorName, null);

        PreparedStatement stmt = connection.prepareStatement(
            "select task_name, task_input, object_id, object_uoid, object_name, object_type_name, object_store_uoid, " +
            "object_script, execution_store_uoid from wb_rt_audit_executions where audit_execution_id = ?");
        try
        {
            stmt.setLong(1, auditId);
            ResultSet rs = stmt.executeQuery();
            rs.next();
            m_taskName = rs.getString(1);
            m_taskInput = rs.getString(2);
            // Columns 3 to 8 give the executed object's id, uoid, name, type name, store uoid and
            // script text.
            m_object = new WarehouseObjectImpl(rs.getLong(3), rs.getString(4), rs.getString(5), rs.getString(6),
                                               rs.getString(7), rs.getString(8));
            m_executionStoreUoid = rs.getString(9);
            rs.close();
        }
        finally
        {
            stmt.close();
        }

        stmt = connection.prepareStatement(
            "select parameter_kind, parameter_name, parameter_mode, parameter_type, input_value, audit_parameter_id " +
            "from wb_rt_audit_parameters where audit_execution_id = ?");
        try
        {
            stmt.setLong(1, auditId);
            ResultSet rs = stmt.executeQuery();
            while (rs.next())
            {
                // Any kind other than SYSTEM, compared without regard to case, is treated as
                // custom.
                boolean _system = "SYSTEM".equalsIgnoreCase(rs.getString(1));
                ParameterImpl _param = new ParameterImpl(_system, rs.getString(2), rs.getInt(3), rs.getInt(4), rs.getString(5));
                // The row's audit id is set after construction because the same constructor builds
                // parameters that have no row yet, and those keep id 0.
                _param.m_id = rs.getLong(6);
                (_system ? m_systemParameters : m_customParameters).put(_param.getName().toLowerCase(), _param);
            }
            rs.close();
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * The store (location) the task executes on, as the request names it.
     */
    public Store getStore() throws InfrastructureException
    {
        return getStore(m_executionStoreUoid);
    }

    public String getOperatorName()
    {
        // The operator name is the adapter name handed to the base context.
        return getAdapterName();
    }

    public String getTaskName()
    {
        return m_taskName;
    }

    public String getTaskInput()
    {
        return m_taskInput;
    }

    public WarehouseObject getTaskObject()
    {
        // Task object and execution object are the same single object read from the request row.
        return m_object;
    }

    public WarehouseObject getExecutionObject()
    {
        return m_object;
    }

    public String getSystemParameterValue(String name)
    {
        // The name is matched without regard to case; an unknown name gives null, and so does a
        // known parameter with no input value.
        ParameterImpl _param = (ParameterImpl) m_systemParameters.get(name.toLowerCase());
        return _param == null ? null : _param.getInputValue();
    }

    /**
     * A parameter the request doesn't carry is made as an output parameter, so that an operator
     * can always set its result there.
     */
    public ExecutionParameter getSystemParameter(String name)
    {
        ParameterImpl _param = (ParameterImpl) m_systemParameters.get(name.toLowerCase());
        if (_param == null)
            _param = new ParameterImpl(true, name, 3002, 0, null);
        return _param;
    }

    public Iterator getSystemParameterNames()
    {
        return names(m_systemParameters);
    }

    public ExecutionParameter getCustomParameter(String name)
    {
        // Unlike getSystemParameter, an unknown custom name yields null.
        return (ExecutionParameter) m_customParameters.get(name.toLowerCase());
    }

    public Iterator getCustomParameterNames()
    {
        return names(m_customParameters);
    }

    /**
     * Collects the names in their original case and in map insertion order, which is the order the
     * rows were read; the iterator runs over a copy, not over the map.
     */
    private static Iterator names(Map parameters)
    {
        java.util.List _names = new java.util.ArrayList();
        for (Iterator i = parameters.values().iterator(); i.hasNext();)
            _names.add(((ParameterImpl) i.next()).getName());
        return _names.iterator();
    }

    public void reportExecutionResult(int resultNumber, int resultCode) throws InfrastructureException
    {
        // Stores the result number and code on the execution row and stamps updated_on.
        update("update wb_rt_audit_executions set return_result = ?, return_code = ?, updated_on = ? where audit_execution_id = ?",
               new Object[] { Integer.valueOf(resultNumber), Integer.valueOf(resultCode), now(), Long.valueOf(m_auditId) });
    }

    public void reportFile(String type, String text, int mode) throws InfrastructureException
    {
        // Files are stored under the execution's audit id, where getFile looks them up by name.
        reportFile(m_auditId, type, text, mode);
    }

    public String getFile(String type) throws InfrastructureException
    {
        try
        {
            PreparedStatement stmt = m_connection.prepareStatement(
                "select file_text from wb_rt_audit_files where audit_id = ? and file_name = ?");
            try
            {
                stmt.setLong(1, m_auditId);
                stmt.setString(2, type);
                ResultSet rs = stmt.executeQuery();
                String _text = null;
                // When several rows share the name, the loop keeps the text of the last row the
                // query returns; with no row the result is null.
                while (rs.next())
                    _text = rs.getString(1);
                rs.close();
                return _text;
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
    }

    /**
     * The textual context attributes of a task execution are its own: a request id an operator
     * saved for one execution is not found by the next.
     */
    public String getStringContextAttribute(String id) throws InfrastructureException
    {
        // Example: id REQ read for audit id 42 is looked up as REQ#42.
        return super.getStringContextAttribute(id + "#" + m_auditId);
    }

    public void setStringContextAttribute(String id, String value) throws InfrastructureException
    {
        super.setStringContextAttribute(id + "#" + m_auditId, value);
    }

    /**
     * One parameter row, with its own audit id. Type 2001 is a PL/SQL BOOLEAN whose text is
     * TRUE/FALSE (or 1/0); the others pass as VARCHAR2.
     */
    class ParameterImpl implements ExecutionParameter
    {
        ParameterImpl(boolean system, String name, int mode, int type, String inputValue)
        {
            m_system = system;
            m_name = name;
            m_mode = mode;
            m_type = type;
            m_inputValue = inputValue;
        }

        public String getName()
        {
            return m_name;
        }

        public int getMode()
        {
            return m_mode;
        }

        public int getType()
        {
            return m_type;
        }

        public long getAuditId()
        {
            return m_id;
        }

        public String getInputValue()
        {
            return m_inputValue;
        }

        public void setOutputValue(String value) throws InfrastructureException
        {
            // The row is matched by kind and lower-cased name, the same case-insensitive rule the
            // maps use; the update returns how many rows changed.
            int _rows = update("update wb_rt_audit_parameters set output_value = ? where audit_execution_id = ? " +
                               "and parameter_kind = ? and lower(parameter_name) = ?",
                               new Object[] { value, Long.valueOf(m_auditId), kind(), m_name.toLowerCase() });
            // No matching row, as for a system parameter the request didn't carry, leads to a new
            // row with this parameter's mode and type and no audit_parameter_id.
            if (_rows == 0)
                update("insert into wb_rt_audit_parameters (audit_execution_id, parameter_kind, parameter_name, " +
                       "parameter_mode, parameter_type, output_value) values (?, ?, ?, ?, ?, ?)",
                       new Object[] { Long.valueOf(m_auditId), kind(), m_name, Integer.valueOf(m_mode),
                                      Integer.valueOf(m_type), value });
        }

        private String kind()
        {
            return m_system ? "SYSTEM" : "CUSTOM";
        }

        public String getPLSQLConstrainedType()
        {
            // Type 2001 maps to BOOLEAN; every other type maps to VARCHAR2 at the largest length
            // PL/SQL allows.
            return (m_type == 2001) ? "BOOLEAN" : "VARCHAR2(32767)";
        }

        public String getPLSQLToConversion(String expression)
        {
            // Example: for expression :v the result is (upper(:v) in ('1', 'TRUE')), which is true
            // for 'true', 'TRUE' or '1'.
            return (m_type == 2001) ? "(upper(" + expression + ") in ('1', 'TRUE'))" : expression;
        }

        public String getPLSQLFromConversion(String expression)
        {
            // A null boolean falls through to the else branch and gives 'FALSE'.
            return (m_type == 2001) ? "(case when " + expression + " then 'TRUE' else 'FALSE' end)" : expression;
        }

        /**
         * Values always cross the statement as strings; any boolean conversion happens in the
         * PL/SQL text that the conversion methods above produce.
         */
        public void setCallableObject(CallableStatement statement, int index) throws SQLException
        {
            statement.setString(index, m_inputValue);
        }

        public void registerCallableOutParameter(CallableStatement statement, int index) throws SQLException
        {
            statement.registerOutParameter(index, Types.VARCHAR);
        }

        public String getCallableObject(CallableStatement statement, int index) throws SQLException
        {
            return statement.getString(index);
        }

        private long m_id = 0;
        private boolean m_system;
        private String m_name;
        private int m_mode;
        private int m_type;
        private String m_inputValue;
    }

    /**
     * The object the task executes, as the request names it.
     */
    class WarehouseObjectImpl implements WarehouseObject
    {
        WarehouseObjectImpl(long id, String uoid, String name, String typeName, String storeUoid, String scriptText)
        {
            m_id = id;
            m_uoid = uoid;
            m_name = name;
            m_typeName = typeName;
            m_storeUoid = storeUoid;
            m_scriptText = scriptText;
        }

        public long getId()
        {
            return m_id;
        }

        public String getUoid()
        {
            return m_uoid;
        }

        public String getName()
        {
            return m_name;
        }

        public String getTypeName()
        {
            return m_typeName;
        }

        public Store getStore() throws InfrastructureException
        {
            // Uses the object's own store uoid, which can differ from the execution store returned
            // by the context's getStore.
            return ServiceExecutionContext.this.getStore(m_storeUoid);
        }

        public WarehouseObject getParentObject()
        {
            // The executed object is always treated as top-level.
            return null;
        }

        public String getScriptText()
        {
            return m_scriptText;
        }

        private long m_id;
        private String m_uoid;
        private String m_name;
        private String m_typeName;
        private String m_storeUoid;
        private String m_scriptText;
    }

    private String m_taskName;
    private String m_taskInput;
    private String m_executionStoreUoid;
    private WarehouseObject m_object;
    private Map m_systemParameters = new LinkedHashMap();
    private Map m_customParameters = new LinkedHashMap();
}
