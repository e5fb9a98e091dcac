/*
 * Stand-in for the change-management client: a login to the change-management repository (a
 * schema of the database stand-in, whose tables cm_repository.sql creates on the first login),
 * its plans, and sessions to the databases the plans compare.
 */
package oracle.sysman.cmSDK;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.VboInitFailureException;
import oracle.sysman.vbo.vboz.VbozPlanImpl;
import oracle.sysman.vbo.vboz.VbozRepository;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxTargetCredentials;

public class CMClient
{
    private VdbAutoCommitSession m_repository;

    public CMClient(String user, String password, String descriptor, String databaseKind)
        throws VdbSQLException, VdbLostConnectionException
    {
        m_repository = new VdbAutoCommitSession(user, password, descriptor);
        createRepository();
    }

    private void createRepository() throws VdbSQLException
    {
        String sql = null;
        try
        {
            if (!VbozRepository.query(m_repository.getConnection(), "select 1 from user_tables where table_name = 'CM_PLANS'",
                                      new Object[0]).isEmpty())
                return;
            InputStream in = CMClient.class.getResourceAsStream("cm_repository.sql");
            String script = new String(in.readAllBytes(), "UTF-8");
            in.close();
            Statement stmt = m_repository.getConnection().createStatement();
            try
            {
                String[] statements = script.replaceAll("(?m)^--.*$", "").split(";\\s*\n");
                for (int i = 0; i < statements.length; i++)
                {
                    sql = statements[i].trim();
                    if (sql.length() > 0)
                        stmt.execute(sql);
                }
            }
            finally
            {
                stmt.close();
            }
        }
        catch (SQLException e)
        {
            throw new VdbSQLException(e, sql);
        }
        catch (IOException e)
        {
            throw new VdbSQLException(new SQLException(e.toString()), "cm_repository.sql");
        }
    }

    public String getLocale()
    {
        return Locale.getDefault().toString();
    }

    public VdbAutoCommitSession getRepositorySession()
    {
        return m_repository;
    }

    public CMPlan createPlan(String name, String service) throws VboDataSourceUpdateException
    {
        return new CMPlan(VbozPlanImpl.create(m_repository, name, service), this);
    }

    public CMPlan getPlan(String planId) throws VboInitFailureException
    {
        return new CMPlan(VbozPlanImpl.load(m_repository, Integer.parseInt(planId)), this);
    }

    public VdbAutoCommitSession getDBSession(VxxTargetCredentials credentials) throws VdbSQLException, VdbLostConnectionException
    {
        return new VdbAutoCommitSession(credentials.getUser(), credentials.getPassword(), credentials.getDescriptor());
    }

    /**
     * Logs out of the repository.
     */
    public void finalize()
    {
        m_repository.close();
    }
}
