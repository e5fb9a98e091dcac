create or replace procedure WB_TASK_RUNNER_PROC(p_audit_execution_id varchar2, p_job_object_type_name varchar2,
  p_job_object_name varchar2, p_job_dep_loc_name varchar2, p_job_task_name varchar2, p_job_exec_loc_name varchar2,
  p_activity_task_name varchar2, p_activity_exec_loc_name varchar2)
is
  l_result number;
begin
  l_result := WB_TASK_RUNNER_SYNONYM.run_task(p_job_task_name, p_job_exec_loc_name, p_activity_task_name,
                                              p_activity_exec_loc_name);
  if l_result = 3 then
    raise_application_error(-20000, 'Task ' || p_activity_task_name || ' of scheduled job ' || p_job_task_name ||
                                    ' failed');
  end if;
end;
