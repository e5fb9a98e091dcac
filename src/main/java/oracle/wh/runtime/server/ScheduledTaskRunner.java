/*
 * The part of the runtime repository's WB_RTI_WORKFLOW_UTIL package that a scheduled job's runner
 * procedure calls, in a target schema or an applications database, through the job's synonym (and
 * database link): it starts the job's activity, the task of that name deployed to that location,
 * as a task execution of the runtime service, waits for it to end and gives its result (1
 * success, 2 warning, 3 failure). The session is the caller's, so the repository's tables are
 * named with the schema that owns the package.
 */
package oracle.wh.runtime.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ScheduledTaskRunner
{
  private static String queryString(Connection conn, String sql, Object[] values) throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement(sql);
    try
    {
      for (int i = 0; i < values.length; i++)
        stmt.setObject(i + 1, values[i]);
      ResultSet rs = stmt.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    }
    finally
    {
      stmt.close();
    }
  }

  private static void update(Connection conn, String sql, Object[] values) throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement(sql);
    try
    {
      for (int i = 0; i < values.length; i++)
        stmt.setObject(i + 1, values[i]);
      stmt.executeUpdate();
    }
    finally
    {
      stmt.close();
    }
  }

  public static int run_task(String jobTaskName, String jobLocation, String taskName, String location)
    throws SQLException, InterruptedException
  {
    Connection conn = DriverManager.getConnection("jdbc:default:connection:");
    String owner = queryString(conn, "select owner from all_objects where object_name = 'WB_RTI_WORKFLOW_UTIL' " +
                                     "and object_type = 'PACKAGE'", new Object[0]);
    String task = queryString(conn, "select max(t.audit_task_id) from " + owner + ".wb_rt_audit_tasks t, " + owner +
                                    ".wb_rt_stores s where t.task_name = ? and s.store_uoid = t.execution_store_uoid " +
                                    "and s.store_name = ?", new Object[] { taskName, location });
    if (task == null)
      throw new SQLException("ORA-20000: Task " + taskName + " of scheduled job " + jobTaskName +
                             " is not deployed to " + location, "72000", 20000);
    Long id = Long.valueOf(queryString(conn, "select " + owner + ".wb_rt_audit_seq.nextval from dual", new Object[0]));
    update(conn, "insert into " + owner + ".wb_rt_audit_executions (audit_execution_id, execution_operator_id, " +
                 "task_name, task_input, object_uoid, object_store_uoid, execution_store_uoid, audit_status) select ?, " +
                 "execution_operator_id, task_name, task_input, execution_object_uoid, execution_object_store_uoid, " +
                 "execution_store_uoid, 0 from " + owner + ".wb_rt_audit_tasks where audit_task_id = ?",
           new Object[] { id, Long.valueOf(task) });
    update(conn, "insert into " + owner + ".wb_rt_audit_parameters (audit_execution_id, parameter_name, input_value) " +
                 "select ?, p.parameter_name, d.value from " + owner + ".wb_rt_audit_parameter_deflts d, " + owner +
                 ".wb_rt_def_system_parameters p where d.audit_task_id = ? and p.system_parameter_id = d.system_parameter_id",
           new Object[] { id, Long.valueOf(task) });
    // queued once its parameters are in
    update(conn, "update " + owner + ".wb_rt_audit_executions set audit_status = 15001 where audit_execution_id = ?",
           new Object[] { id });
    conn.commit();
    String status;
    while (!"15002".equals(status = queryString(conn, "select audit_status from " + owner + ".wb_rt_audit_executions " +
                                                       "where audit_execution_id = ?", new Object[] { id }))
           && !"15004".equals(status))
      Thread.sleep(500);
    String result = queryString(conn, "select return_result from " + owner + ".wb_rt_audit_executions " +
                                      "where audit_execution_id = ?", new Object[] { id });
    return result == null ? 3 : Integer.parseInt(result);
  }
}
