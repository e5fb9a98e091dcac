/*
 * Names the database scheduler adapter puts into its runner procedure's text (the platform
 * property job_runner.sql of the DBMSScheduler adapter): the placeholders the adapter replaces,
 * as regular expressions, with the names of the job's runner procedure and synonym.
 */
package oracle.wh.runtime.common.constants;

public class DBMSScheduler
{
  /** The name of the runner procedure, P followed by the job's name. */
  public static final String WB_TASK_RUNNER_PROC = "WB_TASK_RUNNER_PROC";

  /** The synonym of the runtime repository's utility package, S followed by the job's name. */
  public static final String WB_TASK_RUNNER_SYNONYM = "WB_TASK_RUNNER_SYNONYM";
}
