/*
 * Runs a data profile: the execution object is the profile run, whose uoid names its tables in
 * the repository's wb_rtv_dp_tableinfo, and whose store is the schema holding them. Each table
 * becomes one ProfileThread (load, then the analyses its mask selects), run by a pool of
 * WorkerThreads with their own connections to that schema. The result is 1 when every table ends
 * profiled, else 3 with the number of tables that did not.
 */
package oracle.wh.runtime.platform.operator.data_profile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.wh.runtime.common.constants.PlatformConstants;
import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.rtp.operator.NativeOperator;
import oracle.wh.runtime.platform.adapter.rtp.operator.Recoverable;

public final class NativeDataProfileOperator implements NativeOperator, Recoverable
{
  /** At most this many tables are profiled at once. */
  private static final int MAX_WORKERS = 4;

  public void execute(ExecutionContext context) throws InfrastructureException
  {
    String profileUoid = context.getExecutionObject().getUoid();
    Store store = context.getExecutionObject().getStore();
    Connection platform = context.getPlatformConnection();
    try
    {
      PreparedStatement stmt = platform.prepareStatement(
        "select prf_id, tab_id, fk_reprofile, table_name, load_data, profile_mask from wb_rtv_dp_tableinfo " +
        "where invocation_uoid = ? order by tab_id");
      java.util.List tasks = new java.util.ArrayList();
      try
      {
        stmt.setString(1, profileUoid);
        ResultSet rs = stmt.executeQuery();
        while (rs.next())
          tasks.add(new ProfileThread(profileUoid, rs.getInt(1), rs.getInt(2), rs.getInt(3) != 0, rs.getString(4),
                                      rs.getInt(5) != 0, rs.getInt(6)));
      }
      finally
      {
        stmt.close();
      }

      ProfileThreadPool pool = new ProfileThreadPool(Math.max(1, Math.min(tasks.size(), MAX_WORKERS)),
        store.getParameter("NetServiceName"), store.getParameter("Host"), store.getParameter("Port"),
        store.getParameter("Service"), store.getParameter("Schema"), store.getParameter("Password"),
        platform.getMetaData().getUserName(), context);
      for (int i = 0; i < tasks.size(); i++)
        pool.assign((ProfileThread) tasks.get(i));
      m_pool = pool;
      if (context.isAbortRequested())
        pool.abort();
      pool.run();

      stmt = platform.prepareStatement("select count(*) from wb_rtv_dp_tableinfo where invocation_uoid = ? " +
                                       "and (profiled is null or profiled <> 2)");
      int unprofiled;
      try
      {
        stmt.setString(1, profileUoid);
        ResultSet rs = stmt.executeQuery();
        rs.next();
        unprofiled = rs.getInt(1);
      }
      finally
      {
        stmt.close();
      }
      if (unprofiled == 0 && !context.isAbortRequested())
        context.reportExecutionResult(1, 0);
      else
        context.reportExecutionResult(3, unprofiled);
    }
    catch (SQLException e)
    {
      context.reportMessage(PlatformConstants.MESSAGE_ERROR, e);
      context.reportExecutionResult(3, e.getErrorCode());
    }
    catch (InterruptedException e)
    {
      context.reportExecutionResult(3, 0);
    }
  }

  /**
   * Tables not yet started are dropped; the running ones stop after their current step, as they
   * check the context.
   */
  public void abort()
  {
    ProfileThreadPool pool = m_pool;
    if (pool != null)
      pool.abort();
  }

  private volatile ProfileThreadPool m_pool = null;
}
