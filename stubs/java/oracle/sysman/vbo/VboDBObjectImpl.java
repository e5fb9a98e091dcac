/*
 * Stand-in for the change-management client's database object: its type, schema and name, the
 * session of the schema it was read from, its definition (the DDL that creates it and, for a
 * table, its columns) and the differences to apply to it.
 */
package oracle.sysman.vbo;

import java.util.ArrayList;
import java.util.List;

import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vdb.VdbAutoCommitSession;

public class VboDBObjectImpl
{
    private VdbAutoCommitSession m_session;
    private int m_type;
    private String m_schema;
    private String m_name;
    private String m_ddl = null;
    private List m_columns = new ArrayList();
    private VbzuDiffCollection m_modifications = new VbzuDiffCollection();

    public VboDBObjectImpl(VdbAutoCommitSession session, int type, String schema, String name)
    {
        m_session = session;
        m_type = type;
        m_schema = schema;
        m_name = name;
    }

    public VdbAutoCommitSession getSession()
    {
        return m_session;
    }

    public int getObjectType()
    {
        return m_type;
    }

    public String getSchemaName()
    {
        return m_schema;
    }

    public String getObjectName()
    {
        return m_name;
    }

    public void setDDL(String ddl)
    {
        m_ddl = ddl;
    }

    public String getDDL()
    {
        return m_ddl;
    }

    public void addColumn(String name, String datatype)
    {
        m_columns.add(name + " " + datatype);
    }

    /**
     * The columns as "NAME TYPE", in their order.
     */
    public List getColumns()
    {
        return m_columns;
    }

    public VbzuDiffCollection getModifications()
    {
        return m_modifications;
    }
}
