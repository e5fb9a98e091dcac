/*
 * Creates and drops DBMS_Scheduler jobs for a deployed object. deployJobCreate reads the repeat
 * rule, start, end and time zone from the script's XML. It then creates a job that runs the stored
 * procedure named by getRunnerName, fills its eight arguments from the object's audit tasks, and
 * commits. Failures are reported on the script with code 7003 and give false rather than an
 * exception. getRunnerDDL builds that runner procedure's DDL from a resource template.
 */
package oracle.wh.runtime.platform.adapter.dbms_scheduler;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.TimeZone;

import oracle.wh.runtime.common.constants.DBMSScheduler;
import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.ObjectDefinition;
import oracle.wh.runtime.platform.adapter.Script;
import oracle.wh.runtime.platform.adapter.apps_cm_scheduler.AppsCMUtils;
import oracle.wh.runtime.platform.adapter.scheduler.SchedulerDeploymentAdapter;
import oracle.xml.parser.v2.XMLDocument;

public class DBMSSchedulerDeploymentAdapter extends SchedulerDeploymentAdapter
{
  
  /* create the scheduler job and set the job runner arguments
   */                                       
  public boolean deployJobCreate(DeploymentContext context,
                                 ObjectDefinition objectDefinition,
                                 Connection conn,
                                 String jobName,
                                 Script script
                                 ) throws InfrastructureException
  {                   
    XMLDocument xmlDocument = null;
    String rrule = null;
    String dtstart = null;
    String dtend = null;
    String tzid = null;

    try
    {
      // Any parse or extraction failure stops the method before any database work is done.
      xmlDocument = AppsCMUtils.getXMLDocument(script.getText());
      rrule = AppsCMUtils.getRRule(xmlDocument);
      dtstart = AppsCMUtils.getDTStart(xmlDocument);
      dtend = AppsCMUtils.getDTEnd(xmlDocument);
      tzid = AppsCMUtils.getTZId(xmlDocument);
    }
    catch (InfrastructureException e)
    {
      script.reportMessage(7003, e);                    
      return false;
    }       

    try
    {
      DBMS_Scheduler scheduler = new DBMS_Scheduler(conn); 

      Timestamp startDate = null;
      if( dtstart != null )
      {
        try
        {
          // The start is read as epoch milliseconds; for example "0" gives 1970-01-01 00:00 UTC.
          // Non-numeric text silently leaves the start null, and the null is then passed on to
          // createJob.
          startDate = new Timestamp(Long.parseLong(dtstart));
        }
        catch (NumberFormatException e)
        {
          startDate = null;
        }
      }

      Timestamp endDate = null;
      if( dtend != null )
      {
        try
        {
          // Parsed the same way as the start; an unparseable value gives a null end.
          endDate = new Timestamp(Long.parseLong(dtend));
        }
        catch (NumberFormatException e)
        {
          endDate = null;
        }
      }
                
      TimeZone timeZone = null;

      // A time zone is required, so without one no job is created.
      if( tzid == null )
      {
        script.reportMessage(7003, new Exception("Internal Error: No TimeZone specified"));
        return false;
      }

      // TimeZone.getTimeZone returns GMT for an id it does not recognise, so a misspelled id is
      // not reported.
      timeZone = TimeZone.getTimeZone(tzid);
             
      // a literal "NULL" repeat rule means no repetition
      if( rrule != null &&
          (rrule == null ||
         (rrule != null && rrule.compareToIgnoreCase("NULL")==0))
        )
      {       
        // The condition comes down to a case-insensitive match, so "null" or "Null" also clear the
        // rule. A rule that is already null stays null.
        rrule = null;
      }


      String jobType = "STORED_PROCEDURE";
      String jobAction = getRunnerName(jobName);
      // Must match the argument positions 1 to 8 set below.
      int numberOfArguments = 8;


      // retrieve the task info of the audit object
      long auditId = objectDefinition.getAuditId();
      // Task rows are read over the platform connection, not over conn, where the job itself is
      // created.
      Connection rtpConn = context.getPlatformConnection();
      AuditTasksIter it = new AuditTasksIter(rtpConn, auditId);
      try
      {
        // Reads every row before the job exists. Fields with no matching row stay null and are
        // passed on as null arguments.
        JobRunnerParams jrp = new JobRunnerParams(it);

        scheduler.createJob(jobName, jobType, jobAction, numberOfArguments, startDate, rrule, endDate, timeZone);

        // set parameter values
        scheduler.setJobArgumentValue(jobName, 1, "-1");
           
        scheduler.setJobArgumentValue(jobName, 2, jrp.job_object_type_name);
        scheduler.setJobArgumentValue(jobName, 3, jrp.job_object_name);

        scheduler.setJobArgumentValue(jobName, 4, jrp.job_dep_loc_name);
        scheduler.setJobArgumentValue(jobName, 5, jrp.job_task_name);
        
        scheduler.setJobArgumentValue(jobName, 6, jrp.job_exec_loc_name);
        
        scheduler.setJobArgumentValue(jobName, 7, jrp.activity_task_name);        
        scheduler.setJobArgumentValue(jobName, 8, jrp.activity_exec_loc_name);

        // Only conn is committed, and only after all arguments are set. An exception before this
        // point skips the commit.
        conn.commit();
      }
      finally
      {
        try
        {
          // Close errors are swallowed so they cannot replace an exception already leaving the try
          // block.
          if (it != null)
            it.close();
        }
        catch (Throwable t)
        {
        }
      }
    }
    catch (InfrastructureException e)
    {
      script.reportMessage(7003, e);                    
      return false;
    }
    catch (java.sql.SQLException e)
    {
      script.reportMessage(7003, e);                    
      return false;
    }

    return true;          
  }

  
  /* drop the scheduler job
   */                                       
  public boolean deployJobDrop(DeploymentContext context,
                               ObjectDefinition objectDefinition,
                               Connection conn,
                               String jobName,
                               Script script
                               ) throws Exception
  {                   
    // Unlike create, failures here propagate to the caller instead of being reported on the
    // script.
    DBMS_Scheduler scheduler = new DBMS_Scheduler(conn);
    scheduler.dropJob(jobName);    

    conn.commit();

    return true;
  }


  /* generate the job runner DDL from its template,
   * substituting the runner and synonym names for the job
   */                                       
  public String getRunnerDDL(DeploymentContext context,
                             String jobName
                             ) throws InfrastructureException
  {  
    String ddl = getResourceValue(context, "job_runner.sql");
        
    // Both replacements treat the constants as regular expressions and the names as replacement
    // strings. Only the first match of the procedure placeholder is replaced, but every match of
    // the synonym placeholder is.
    ddl = ddl.replaceFirst(DBMSScheduler.WB_TASK_RUNNER_PROC, getRunnerName(jobName));
    ddl = ddl.replaceAll(DBMSScheduler.WB_TASK_RUNNER_SYNONYM, getSynonymName(jobName));
        
    return ddl;       
  }
                                           
            
}
