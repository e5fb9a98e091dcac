/*
 * Stand-in for the change-management client's exemplar: an object of the plan as it is to be,
 * kept in CM_PLAN_ITEMS with its DDL and, for a table, its columns.
 */
package oracle.sysman.vbo.vboz;

import java.util.List;

import oracle.sysman.vbo.VboDBObjectImpl;
import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vdb.VdbAutoCommitSession;

public class VbozExemplarImpl
{
    private VdbAutoCommitSession m_repository;
    private VdbAutoCommitSession m_source;
    private int m_planId;
    private int m_type;
    private String m_schema;
    private String m_name;
    private VboDBObjectImpl m_object;

    public void initCreating(String locale, VdbAutoCommitSession repository)
    {
        m_repository = repository;
    }

    public void setSourceSession(VdbAutoCommitSession source)
    {
        m_source = source;
    }

    public void initFromVbo(int planId, int type, String schema, String name, VboDBObjectImpl object)
    {
        m_planId = planId;
        m_type = type;
        m_schema = schema;
        m_name = name;
        m_object = object;
    }

    public void addToDataSource() throws VboDataSourceUpdateException
    {
        StringBuffer columns = new StringBuffer();
        List list = m_object.getColumns();
        for (int i = 0; i < list.size(); i++)
            columns.append(list.get(i)).append('\n');
        VbozRepository.update(m_repository,
            "insert into cm_plan_items (plan_id, position, item_kind, object_type, object_schema, object_name, item_text, column_list) " +
            "select ?, coalesce(max(position), 0) + 1, 'E', ?, ?, ?, ?, ? from cm_plan_items where plan_id = ?",
            new Object[] { Integer.valueOf(m_planId), Integer.valueOf(m_type), m_schema, m_name, m_object.getDDL(),
                           columns.toString(), Integer.valueOf(m_planId) });
    }
}
