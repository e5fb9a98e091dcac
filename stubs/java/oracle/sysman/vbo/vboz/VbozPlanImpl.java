/*
 * Stand-in for the change-management client's comparison plan: a row of CM_PLANS in the
 * repository; removing it removes its exemplars, directives and destinations.
 */
package oracle.sysman.vbo.vboz;

import java.sql.SQLException;
import java.util.List;

import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vdb.VdbAutoCommitSession;

public class VbozPlanImpl
{
    private VdbAutoCommitSession m_repository;
    private int m_planId;
    private boolean m_ignoreTablespace = true;

    private VbozPlanImpl(VdbAutoCommitSession repository, int planId)
    {
        m_repository = repository;
        m_planId = planId;
    }

    public static VbozPlanImpl create(VdbAutoCommitSession repository, String name, String service)
        throws VboDataSourceUpdateException
    {
        try
        {
            String[] id = (String[]) VbozRepository.query(repository.getConnection(), "select cm_plan_seq.nextval from dual",
                                                          new Object[0]).get(0);
            VbozPlanImpl plan = new VbozPlanImpl(repository, Integer.parseInt(id[0]));
            VbozRepository.update(repository, "insert into cm_plans (plan_id, plan_name, service_name, ignore_tablespace) values (?, ?, ?, 1)",
                                  new Object[] { Integer.valueOf(plan.m_planId), name, service });
            return plan;
        }
        catch (SQLException e)
        {
            throw new VboDataSourceUpdateException(e.getMessage(), e.getErrorCode(), new String[] { "cm_plan_seq" });
        }
    }

    public static VbozPlanImpl load(VdbAutoCommitSession repository, int planId) throws VboInitFailureException
    {
        try
        {
            List rows = VbozRepository.query(repository.getConnection(), "select ignore_tablespace from cm_plans where plan_id = ?",
                                             new Object[] { Integer.valueOf(planId) });
            if (rows.isEmpty())
                throw new VboInitFailureException("No plan " + planId);
            VbozPlanImpl plan = new VbozPlanImpl(repository, planId);
            plan.m_ignoreTablespace = "1".equals(((String[]) rows.get(0))[0]);
            return plan;
        }
        catch (SQLException e)
        {
            throw new VboInitFailureException(e.getMessage());
        }
    }

    public int getPlanId() throws VboInsufficientInitException
    {
        return m_planId;
    }

    public void setIgnoreTablespace(boolean ignore)
    {
        m_ignoreTablespace = ignore;
    }

    public boolean getIgnoreTablespace()
    {
        return m_ignoreTablespace;
    }

    public void updateDataSource(boolean commit) throws VboDataSourceUpdateException
    {
        VbozRepository.update(m_repository, "update cm_plans set ignore_tablespace = ? where plan_id = ?",
                              new Object[] { Integer.valueOf(m_ignoreTablespace ? 1 : 0), Integer.valueOf(m_planId) });
    }

    public void removeFromDataSource() throws VboDataSourceUpdateException
    {
        String[] tables = { "cm_destination_lines", "cm_destinations", "cm_plan_items", "cm_plans" };
        for (int i = 0; i < tables.length; i++)
            VbozRepository.update(m_repository, "delete from " + tables[i] + " where plan_id = ?", new Object[] { Integer.valueOf(m_planId) });
    }
}
