create or replace procedure WB_APPS_SCHED_TASK_RUNNER_PROC(errbuf out varchar2, retcode out varchar2,
  p_audit_execution_id varchar2, p_job_object_type_name varchar2, p_job_object_name varchar2,
  p_job_dep_loc_name varchar2, p_job_task_name varchar2, p_job_exec_loc_name varchar2,
  p_activity_task_name varchar2, p_activity_exec_loc_name varchar2)
is
  l_result number;
begin
  l_result := WB_TASK_RUNNER_SYNONYM.run_task(p_job_task_name, p_job_exec_loc_name, p_activity_task_name,
                                              p_activity_exec_loc_name);
  retcode := l_result - 1;
  errbuf := 'Task ' || p_activity_task_name || ' of scheduled job ' || p_job_task_name || ' ended with result ' ||
            l_result;
end;
