/*
 * Stand-in for the change-management client's directive: differences to apply to an existing
 * object, kept in CM_PLAN_ITEMS one row a difference.
 */
package oracle.sysman.vbo.vboz;

import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbz.vbzu.VbzuDiffCollection;
import oracle.sysman.vdb.VdbAutoCommitSession;

public class VbozDirectiveImpl
{
    private VdbAutoCommitSession m_repository;
    private VdbAutoCommitSession m_source;
    private int m_planId;
    private int m_type;
    private String m_name;
    private String m_schema;
    private VbzuDiffCollection m_diffs;

    public void initCreating(String locale, VdbAutoCommitSession repository)
    {
        m_repository = repository;
    }

    public void setSourceSession(VdbAutoCommitSession source)
    {
        m_source = source;
    }

    public void setPlanId(int planId)
    {
        m_planId = planId;
    }

    public void setDbObjTypeId(int type)
    {
        m_type = type;
    }

    public void setDbObjName(String name)
    {
        m_name = name;
    }

    public void setDbObjSchema(String schema)
    {
        m_schema = schema;
    }

    public void setDiffCollection(VbzuDiffCollection diffs)
    {
        m_diffs = diffs;
    }

    public void addToDataSource() throws VboDataSourceUpdateException
    {
        for (int i = 0; i < m_diffs.size(); i++)
            VbozRepository.update(m_repository,
                "insert into cm_plan_items (plan_id, position, item_kind, object_type, object_schema, object_name, diff_kind, diff_name, item_text) " +
                "select ?, coalesce(max(position), 0) + 1, 'D', ?, ?, ?, ?, ?, ? from cm_plan_items where plan_id = ?",
                new Object[] { Integer.valueOf(m_planId), Integer.valueOf(m_type), m_schema, m_name, m_diffs.getKind(i),
                               m_diffs.getName(i), m_diffs.getStatement(i), Integer.valueOf(m_planId) });
    }
}
