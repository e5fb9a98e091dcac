/*
 * Builds the job-runner arguments by scanning task rows. A row whose object type name is
 * ScheduledJob, in any case, supplies the job task and its two locations. Any other row supplies
 * the activity task. Later rows overwrite earlier rows of the same kind. Both constructors do the
 * same scan over different iterator types and then call processParams.
 */
package oracle.wh.runtime.platform.adapter.dbms_scheduler;

import java.sql.SQLException;

public class JobRunnerParams
{  
  
  // scheduled job task
  public String job_object_type_name = null;
  public String job_object_name = null;
  public String job_dep_loc_name = null;
  public String job_task_name = null;
  public String job_exec_loc_name = null;

  // activity task
  public String activity_task_name = null;
  public String activity_exec_loc_name = null;

  
  /* derive/fetch parameterization
   * 
   */                     
  public JobRunnerParams(AuditTasksIter it) throws SQLException 
  {
    
    
        // Reads the iterator to the end but does not close it; the caller still owns it.
        while( it.next() )
        {
          if( it.get_OBJECT_TYPE_NAME().equalsIgnoreCase("ScheduledJob") )
          {
            job_task_name = it.get_TASK_NAME();
            // The deployment location is the object's store, while the execution location is the
            // store that runs the task.
            job_dep_loc_name = it.get_EXECUTION_OBJECT_STORE_NAME();
            job_exec_loc_name = it.get_EXECUTION_STORE_NAME();
          }
          else
          {
            activity_task_name = it.get_TASK_NAME();
            activity_exec_loc_name = it.get_EXECUTION_STORE_NAME();
          } 
        }                          
     
     processParams();              
  }
  

  /* derive/fetch parameterization
   * 
   */                     
  public JobRunnerParams(TasksIter it) throws SQLException 
  {    
        while( it.next() )
        {
          if( it.get_OBJECT_TYPE_NAME().equalsIgnoreCase("ScheduledJob") )
          {
            job_task_name = it.get_TASK_NAME();
            job_dep_loc_name = it.get_EXECUTION_OBJECT_STORE_NAME();
            job_exec_loc_name = it.get_EXECUTION_STORE_NAME();
          }
          else
          {
            activity_task_name = it.get_TASK_NAME();
            activity_exec_loc_name = it.get_EXECUTION_STORE_NAME();
          } 
        }                          
     
     processParams();              
  }
  
  
  /**
   * Runs after the scan so that the job object name copies the final job task name. It stays null
   * if no ScheduledJob row was seen.
   */
  private void processParams()
  {
     // the job object is the scheduled job task itself
     job_object_type_name = "ScheduledJob";
     job_object_name = job_task_name;
  }


}
