/*
 * What the concurrent-manager scheduler adapter registers: the placeholders of its runner
 * procedure's text (the platform property job_runner.sql of the AppsCMScheduler adapter), which
 * the adapter replaces as regular expressions, and the descriptions, execution method and value
 * set of the executable and program it registers for a job.
 */
package oracle.wh.runtime.common.constants;

public class AppsCMScheduler
{
  /** The synonym of the runtime repository's utility package, S followed by the job's name. */
  public static final String WB_TASK_RUNNER_SYNONYM = "WB_TASK_RUNNER_SYNONYM";

  /** The name of the runner procedure, P followed by the job's name. */
  public static final String WB_APPS_SCHED_TASK_RUNNER_PROC = "WB_APPS_SCHED_TASK_RUNNER_PROC";

  /** The value set of the program's parameters: text of up to 240 characters. */
  public static final String VALUE_SET = "FND_CHAR240";

  public static final String PROGRAM_DESCRIPTION = "Scheduled job of the warehouse runtime";

  /** The executable is the runner procedure, a PL/SQL stored procedure. */
  public static final String EXECUTION_METHOD = "PL/SQL Stored Procedure";

  public static final String EXECUTABLE_DESCRIPTION = "Runner of a scheduled job of the warehouse runtime";
}
