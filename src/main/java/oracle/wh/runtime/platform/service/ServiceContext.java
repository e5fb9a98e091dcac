/*
 * The part of an adapter's or operator's context that the runtime service keeps the same for
 * deployments and executions: the request's audit row, the platform login and its connection,
 * platform and operator properties, stores and their parameters, messages and files written to the
 * audit tables, and context attributes kept by name in the repository.
 */
package oracle.wh.runtime.platform.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import oracle.wh.runtime.common.constants.PlatformConstants;
import oracle.wh.runtime.platform.adapter.AdapterContext;
import oracle.wh.runtime.platform.adapter.AuditableItem;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.common.AdapterUtils;
import oracle.wh.runtime.platform.service.util.PropertiesManager;
import oracle.wh.runtime.platform.service.util.TraceManager;

/**
 * Abstract base that holds the service, the platform connection, the audit id and the request
 * row's table and key column; a concrete subclass is constructed. The other members read from and
 * write to the repository through that one connection.
 */
abstract class ServiceContext implements AdapterContext, PlatformConstants
{
    /**
     * References are kept as given. requestTable and idColumn are spliced unquoted into the SQL
     * text of getCommand and getCreationDate, so they must be valid table and column identifiers.
     */
    ServiceContext(Service service, Connection connection, long auditId, String requestTable, String idColumn,
                   String adapterName, String defaultStoreUoid)
    {
        m_service = service;
        m_connection = connection;
        m_auditId = auditId;
        m_requestTable = requestTable;
        m_idColumn = idColumn;
        m_adapterName = adapterName;
        m_defaultStoreUoid = defaultStoreUoid;
    }

    //------------------------------------------------------------------ request and platform

    public boolean inRecoveryMode()
    {
        // No recovery state is kept here, so the answer is false.
        return false;
    }

    /**
     * Reads the command column of the request row whose key column equals the audit id, so each
     * call is a fresh query.
     */
    public int getCommand()
    {
        try
        {
            // queryLong yields 0 when no row matches, so a missing request row gives 0 rather than
            // an error.
            return (int) queryLong("select command from " + m_requestTable + " where " + m_idColumn + " = ?", m_auditId);
        }
        catch (SQLException e)
        {
            trace(e);
            // A failed read is traced and reported as COMMAND_RETRY, which is not COMMAND_STOP, so
            // a database error never latches the abort flag in isAbortRequested.
            return COMMAND_RETRY;
        }
    }

    public long getAuditId()
    {
        return m_auditId;
    }

    public Connection getPlatformConnection()
    {
        return m_connection;
    }

    public String getPlatformUser()
    {
        return m_service.getUser();
    }

    public String getPlatformPassword()
    {
        return m_service.getPassword();
    }

    public int getPlatformPasswordNotm()
    {
        // A fixed 0 is returned whatever the service holds.
        return 0;
    }

    public String getPlatformHost()
    {
        return m_service.getHost();
    }

    public String getPlatformPort()
    {
        return m_service.getPort();
    }

    public String getPlatformService()
    {
        return m_service.getService();
    }

    public String getPlatformNetServiceName() throws InfrastructureException
    {
        return null;
    }

    public String getPlatformNetHostName() throws InfrastructureException
    {
        // The configured host is passed through AdapterUtils.resolveHost, so the result depends on
        // that resolution and not only on the stored value.
        return AdapterUtils.resolveHost(getPlatformHost());
    }

    /**
     * An abort is asked by setting the request's command to 22002; once seen it stays.
     */
    public boolean isAbortRequested()
    {
        // The request row is queried only while the flag is false; once a stop is seen, or
        // requestAbort has set it, every later call returns true without touching the database.
        if (!m_abortRequested)
            m_abortRequested = (getCommand() == COMMAND_STOP);
        return m_abortRequested;
    }

    void requestAbort()
    {
        // Sets the flag in memory only, without writing the request row; the field is volatile, so
        // another thread calling isAbortRequested sees it.
        m_abortRequested = true;
    }

    public String getAdapterName()
    {
        return m_adapterName;
    }

    public void trace(String message)
    {
        TraceManager.trace(message);
    }

    public void trace(Exception ex)
    {
        TraceManager.trace(ex);
    }

    /**
     * Operator and adapter properties are kept under property.RuntimePlatform.0.NativeExecution;
     * one kept there under the adapter's (or operator's) name and the property's is its own.
     */
    public String getPropertyValue(String attributeName) throws InfrastructureException
    {
        try
        {
            // The adapter's own key is tried first. For adapter A and attribute x that is
            // property.RuntimePlatform.0.NativeExecution.A.x, and only then
            // property.RuntimePlatform.0.NativeExecution.x.
            String _own = PropertiesManager.getProperty(m_connection, "property.RuntimePlatform.0.NativeExecution." +
                                                        getAdapterName() + "." + attributeName);
            // A null for the adapter's key also falls through to the shared key.
            if (_own != null)
                return _own;
        }
        catch (SQLException e)
        {
            // not the adapter's own
        }
        // Unlike the first lookup, an SQLException here is not swallowed; getProperty wraps it in
        // an InfrastructureException.
        return getProperty("property.RuntimePlatform.0.NativeExecution." + attributeName);
    }

    public String getPlatformPropertyValue(String platformPropertyName) throws InfrastructureException
    {
        try
        {
            // runtime_home is answered by PropertiesManager.getRuntimeHome; any other name is
            // looked up under the property.RuntimePlatform.0. prefix.
            if (platformPropertyName.equals("runtime_home"))
                return PropertiesManager.getRuntimeHome(m_connection);
            return PropertiesManager.getProperty(m_connection, "property.RuntimePlatform.0." + platformPropertyName);
        }
        catch (SQLException e)
        {
            throw new InfrastructureException(e);
        }
    }

    private String getProperty(String path) throws InfrastructureException
    {
        try
        {
            return PropertiesManager.getProperty(m_connection, path);
        }
        catch (SQLException e)
        {
            throw new InfrastructureException(e);
        }
    }

    //------------------------------------------------------------------ stores

    public Store getStore() throws InfrastructureException
    {
        // Uses the store uoid given to the constructor.
        return getStore(m_defaultStoreUoid);
    }

    public Store getStore(String uoid) throws InfrastructureException
    {
        return findStore("store_uoid", uoid);
    }

    public Store getStoreByName(String name) throws InfrastructureException
    {
        // Both sides are upper-cased, so the name match ignores case. A null name is bound as SQL
        // null, which no row equals, so it ends in Store not found.
        return findStore("upper(store_name)", name == null ? null : name.toUpperCase());
    }

    private Store findStore(String column, String value) throws InfrastructureException
    {
        try
        {
            // The column expression is concatenated into the SQL, so only the fixed expressions
            // from getStore and getStoreByName are passed here.
            PreparedStatement stmt = m_connection.prepareStatement(
                "select store_id, store_uoid, store_name, store_type_version from wb_rt_stores where " + column + " = ?");
            try
            {
                stmt.setString(1, value);
                ResultSet rs = stmt.executeQuery();
                // This InfrastructureException is not an SQLException, so it passes the catch
                // below unchanged; the finally block still closes the statement.
                if (!rs.next())
                    throw new InfrastructureException("Store not found: " + value);
                // Only the first matching row is used when several stores match.
                StoreImpl store = new StoreImpl(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4));
                rs.close();
                PreparedStatement params = m_connection.prepareStatement(
                    "select parameter_name, parameter_value from wb_rt_store_parameters where store_id = ?");
                try
                {
                    params.setLong(1, store.getId());
                    rs = params.executeQuery();
                    while (rs.next())
                        store.m_parameters.put(rs.getString(1).toUpperCase(), rs.getString(2));
                    rs.close();
                }
                finally
                {
                    params.close();
                }
                return store;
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
     * Replaces each open..close token: {{Name.Param}} by the parameter of the store of that name,
     * {{Param}} by the parameter of the default store. Unknown tokens stay as they are.
     */
    public String replaceStoreParameters(String text, String open, String close) throws InfrastructureException
    {
        return replaceStoreParameters(null, text, open, close);
    }

    public String replaceStoreParameters(AuditableItem process, String text, String open, String close)
        throws InfrastructureException
    {
        // A null text gives null back, without any lookup.
        if (text == null)
            return null;
        StringBuffer _result = new StringBuffer();
        int _from = 0;
        int _start;
        // Example with open "{{" and close "}}" on "a{{S.P}}b". _start is 1 and _end is 6, so the
        // token is "S.P". If store S has parameter P equal to v, "a" and "v" are appended, _from
        // becomes 8, and the tail "b" gives "avb".
        while ((_start = text.indexOf(open, _from)) >= 0)
        {
            // The close marker is searched only after the open marker, so "{{}}" yields an empty
            // token instead of matching the open's own characters.
            int _end = text.indexOf(close, _start + open.length());
            // An open marker with no close after it stops the scan; everything from _from on is
            // copied verbatim.
            if (_end < 0)
                break;
            String _token = text.substring(_start + open.length(), _end);
            String _value = null;
            try
            {
                // The last dot splits the token, so "A.B.P" means store "A.B" and parameter "P".
                // With no dot, substring(_dot + 1) is the whole token, looked up in the default
                // store.
                int _dot = _token.lastIndexOf('.');
                Store _store = (_dot < 0) ? getStore() : getStoreByName(_token.substring(0, _dot));
                _value = _store.getParameter(_token.substring(_dot + 1));
            }
            catch (InfrastructureException e)
            {
                // Store lookup failures are traced, not thrown; _value stays null, so the token is
                // kept.
                trace(e);
            }
            _result.append(text.substring(_from, _start));
            // When no value was found, the original text is kept from the open marker through the
            // close marker.
            _result.append(_value != null ? _value : text.substring(_start, _end + close.length()));
            _from = _end + close.length();
        }
        _result.append(text.substring(_from));
        return _result.toString();
    }

    //------------------------------------------------------------------ messages and files

    public int reportMessage(int severity, String message) throws InfrastructureException
    {
        // Messages from these overloads go under this context's own audit id.
        return reportMessage(m_auditId, severity, message);
    }

    public int reportMessage(int severity, String messageKey, Object[] parameters) throws InfrastructureException
    {
        return reportMessage(m_auditId, severity, formatMessage(messageKey, parameters));
    }

    public int reportMessage(int severity, Throwable exception) throws InfrastructureException
    {
        // String.valueOf writes "null" for a null throwable, and the throwable's toString
        // otherwise.
        return reportMessage(m_auditId, severity, String.valueOf(exception));
    }

    static String formatMessage(String messageKey, Object[] parameters)
    {
        // Without parameters the key is returned as is, so no MessageFormat quoting rules apply to
        // it.
        if (parameters == null || parameters.length == 0)
            return messageKey;
        // Builds the pattern "key: {0} {1} …". For key "Loaded" with parameters 5 and "T", the
        // result is "Loaded: 5 T". Apostrophes or braces inside the key are read as pattern syntax
        // by MessageFormat.
        StringBuffer _pattern = new StringBuffer(messageKey).append(':');
        for (int i = 0; i < parameters.length; i++)
            _pattern.append(" {").append(i).append('}');
        return MessageFormat.format(_pattern.toString(), parameters);
    }

    /** Records a message: audit id, severity, text and time. */
    static final String MESSAGE_INSERT =
        "insert into wb_rt_audit_messages (audit_id, severity, message_text, created_on) values (?, ?, ?, ?)";

    /**
     * Records the message; the reply is the request's command, 22003 (continue) unless a stop
     * was asked.
     */
    int reportMessage(long auditId, int severity, String text) throws InfrastructureException
    {
        // The insert runs before the abort check, so the message is recorded even when the reply
        // is COMMAND_STOP. The check may query the request row.
        update(MESSAGE_INSERT, new Object[] { Long.valueOf(auditId), Integer.valueOf(severity), text, now() });
        return isAbortRequested() ? COMMAND_STOP : COMMAND_CONTINUE;
    }

    void reportFile(long auditId, String name, String text, int kind) throws InfrastructureException
    {
        // The file text goes into one row under the given audit id, which need not be this
        // context's own.
        update("insert into wb_rt_audit_files (audit_id, file_name, file_kind, file_text) values (?, ?, ?, ?)",
               new Object[] { Long.valueOf(auditId), name, Integer.valueOf(kind), text });
    }

    //------------------------------------------------------------------ context attributes

    public Reader getTextualContextAttribute(String id) throws InfrastructureException
    {
        String _text = getStringContextAttribute(id);
        // A missing attribute, or one with a null text value, gives null, not an empty reader.
        return _text == null ? null : new StringReader(_text);
    }

    public void setTextualContextAttribute(String name, Reader value) throws InfrastructureException
    {
        try
        {
            StringBuffer _text = new StringBuffer();
            // Reads one char at a time until read returns -1. The reader is not closed here, so it
            // stays the caller's to close.
            for (int ch = value.read(); ch >= 0; ch = value.read())
                _text.append((char) ch);
            setStringContextAttribute(name, _text.toString());
        }
        catch (java.io.IOException e)
        {
            throw new InfrastructureException(e);
        }
    }

    public InputStream getBinaryContextAttribute(String id) throws InfrastructureException
    {
        byte[] _bytes = getBytesAttribute(id);
        return _bytes == null ? null : new ByteArrayInputStream(_bytes);
    }

    public void setBinaryContextAttribute(String id, InputStream stream) throws InfrastructureException
    {
        try
        {
            // readAllBytes reads the stream to its end and does not close it.
            setBytesAttribute(id, stream.readAllBytes());
        }
        catch (java.io.IOException e)
        {
            throw new InfrastructureException(e);
        }
    }

    public Object getObjectContextAttribute(String id) throws InfrastructureException
    {
        byte[] _bytes = getBytesAttribute(id);
        if (_bytes == null)
            return null;
        try
        {
            // Any failure while reading the object is wrapped in an InfrastructureException,
            // including a class that cannot be found.
            return new ObjectInputStream(new ByteArrayInputStream(_bytes)).readObject();
        }
        catch (Exception e)
        {
            throw new InfrastructureException(e);
        }
    }

    public void setObjectContextAttribute(String id, Object value) throws InfrastructureException
    {
        try
        {
            ByteArrayOutputStream _out = new ByteArrayOutputStream();
            ObjectOutputStream _objects = new ObjectOutputStream(_out);
            _objects.writeObject(value);
            // Closing the object stream flushes its buffered data, so toByteArray must come after
            // this line to get complete bytes.
            _objects.close();
            setBytesAttribute(id, _out.toByteArray());
        }
        catch (java.io.IOException e)
        {
            throw new InfrastructureException(e);
        }
    }

    public void deleteTextualContextAttribute(String id) throws InfrastructureException
    {
        // Text and binary values share one row per attribute name, so this delete removes either
        // kind, and deleteBinaryContextAttribute reuses it.
        update("delete from wb_rt_context_attributes where attribute_name = ?", new Object[] { id });
    }

    public void deleteBinaryContextAttribute(String id) throws InfrastructureException
    {
        deleteTextualContextAttribute(id);
    }

    public String getStringContextAttribute(String id) throws InfrastructureException
    {
        // The result is null both when no row exists and when the row holds only a binary value.
        return queryString("select text_value from wb_rt_context_attributes where attribute_name = ?", id);
    }

    public String getStringContextAttribute(String id, long limit) throws InfrastructureException
    {
        String _value = getStringContextAttribute(id);
        // The limit is cast to int, and only the first limit characters are kept. For "abcdef"
        // with limit 3, the result is "abc".
        return (_value != null && _value.length() > limit) ? _value.substring(0, (int) limit) : _value;
    }

    public void setStringContextAttribute(String id, String value) throws InfrastructureException
    {
        // Deleting first keeps at most one row per name; a binary value stored under the same name
        // is replaced by this text.
        deleteTextualContextAttribute(id);
        update("insert into wb_rt_context_attributes (attribute_name, text_value) values (?, ?)", new Object[] { id, value });
    }

    public void setStringContextAttribute(String id, String value, long limit) throws InfrastructureException
    {
        // Truncates the same way as the reading overload before storing.
        setStringContextAttribute(id, (value != null && value.length() > limit) ? value.substring(0, (int) limit) : value);
    }

    private byte[] getBytesAttribute(String id) throws InfrastructureException
    {
        try
        {
            PreparedStatement stmt = m_connection.prepareStatement(
                "select binary_value from wb_rt_context_attributes where attribute_name = ?");
            try
            {
                stmt.setString(1, id);
                ResultSet rs = stmt.executeQuery();
                // The result is null when no row matches or when the row holds only text.
                byte[] _value = rs.next() ? rs.getBytes(1) : null;
                rs.close();
                return _value;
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

    private void setBytesAttribute(String id, byte[] value) throws InfrastructureException
    {
        // The same delete-then-insert pattern is used as for text, and the text column is left
        // unset.
        deleteTextualContextAttribute(id);
        update("insert into wb_rt_context_attributes (attribute_name, binary_value) values (?, ?)", new Object[] { id, value });
    }

    public Timestamp getCreationDate() throws InfrastructureException
    {
        try
        {
            PreparedStatement stmt = m_connection.prepareStatement(
                "select created_on from " + m_requestTable + " where " + m_idColumn + " = ?");
            try
            {
                stmt.setLong(1, m_auditId);
                ResultSet rs = stmt.executeQuery();
                // Reads created_on from the same request row that getCommand reads; the result is
                // null when no row matches.
                Timestamp _value = rs.next() ? rs.getTimestamp(1) : null;
                rs.close();
                return _value;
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

    //------------------------------------------------------------------ helpers

    static Timestamp now()
    {
        return new Timestamp(System.currentTimeMillis());
    }

    long queryLong(String sql, long key) throws SQLException
    {
        PreparedStatement stmt = m_connection.prepareStatement(sql);
        try
        {
            stmt.setLong(1, key);
            ResultSet rs = stmt.executeQuery();
            // Yields 0 when no row matches, and JDBC getLong also gives 0 for SQL null.
            // SQLException propagates unwrapped, so getCommand handles it there.
            long _value = rs.next() ? rs.getLong(1) : 0;
            rs.close();
            return _value;
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * The first column of the first row the query finds for the key, or null.
     */
    String queryString(String sql, Object key) throws InfrastructureException
    {
        try
        {
            PreparedStatement stmt = m_connection.prepareStatement(sql);
            try
            {
                // setObject lets the key be of any type the driver can bind.
                stmt.setObject(1, key);
                ResultSet rs = stmt.executeQuery();
                String _value = rs.next() ? rs.getString(1) : null;
                rs.close();
                return _value;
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

    int update(String sql, Object[] values) throws InfrastructureException
    {
        try
        {
            // Returns whatever Service.update returns; an SQLException becomes an
            // InfrastructureException.
            return Service.update(m_connection, sql, values);
        }
        catch (SQLException e)
        {
            throw new InfrastructureException(e);
        }
    }

    /**
     * A store as registered in wb_rt_stores, with its parameters (names case-insensitive).
     */
    static class StoreImpl implements Store
    {
        StoreImpl(long id, String uoid, String name, String typeVersion)
        {
            m_id = id;
            m_uoid = uoid;
            m_name = name;
            m_typeVersion = typeVersion;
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

        public String getTypeVersion()
        {
            return m_typeVersion;
        }

        public String getParameter(String name)
        {
            // The name is upper-cased to match the keys findStore stored, so the lookup ignores
            // case; a name with no entry gives null.
            return (String) m_parameters.get(name.toUpperCase());
        }

        private long m_id;
        private String m_uoid;
        private String m_name;
        private String m_typeVersion;
        /**
         * Filled only by findStore, through direct field access, after the store row is read.
         */
        private Map m_parameters = new HashMap();
    }

    protected Service m_service;
    protected Connection m_connection;
    protected long m_auditId;
    private String m_requestTable;
    private String m_idColumn;
    private String m_adapterName;
    private String m_defaultStoreUoid;
    /**
     * Volatile, so a flag set by requestAbort on one thread is visible to isAbortRequested on
     * another.
     */
    private volatile boolean m_abortRequested = false;
}
