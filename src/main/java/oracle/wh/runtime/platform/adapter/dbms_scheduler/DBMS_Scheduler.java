/*
 * Drives the database's DBMS_SCHEDULER package for a scheduled job: creates the job (disabled,
 * since the scheduler enables a job only once all its arguments have values), sets its argument
 * values, enabling it with the last one, and drops it. The connection belongs to the caller.
 */
package oracle.wh.runtime.platform.adapter.dbms_scheduler;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;

public class DBMS_Scheduler
{
  private Connection m_connection = null;
  private int m_numberOfArguments = 0;

  public DBMS_Scheduler(Connection connection) throws SQLException
  {
    m_connection = connection;
  }

  private void call(String sql, Object[] values) throws SQLException
  {
    CallableStatement _stmt = m_connection.prepareCall(sql);
    try
    {
      for (int i = 0; i < values.length; i++)
      {
        if (values[i] == null)
          _stmt.setNull(i + 1, Types.VARCHAR);
        else
          _stmt.setObject(i + 1, values[i]);
      }
      _stmt.execute();
    }
    finally
    {
      _stmt.close();
    }
  }

  /**
   * Creates the job: its action runs at start (now when null), then as the repeat interval (in the
   * scheduler's calendar syntax, FREQ=...;INTERVAL=...; none for a single run) says, until end.
   * The times are given in the job's time zone.
   */
  public void createJob(String jobName, String jobType, String jobAction, int numberOfArguments, Timestamp startDate,
                        String repeatInterval, Timestamp endDate, TimeZone timeZone) throws SQLException
  {
    CallableStatement _stmt = m_connection.prepareCall(
      "BEGIN DBMS_SCHEDULER.CREATE_JOB(job_name => ?, job_type => ?, job_action => ?, number_of_arguments => ?, " +
      "start_date => ?, repeat_interval => ?, end_date => ?, enabled => FALSE, auto_drop => FALSE); END;");
    try
    {
      Calendar _zone = Calendar.getInstance(timeZone);
      _stmt.setString(1, jobName);
      _stmt.setString(2, jobType);
      _stmt.setString(3, jobAction);
      _stmt.setInt(4, numberOfArguments);
      if (startDate == null)
        _stmt.setNull(5, Types.TIMESTAMP);
      else
        _stmt.setTimestamp(5, startDate, _zone);
      if (repeatInterval == null)
        _stmt.setNull(6, Types.VARCHAR);
      else
        _stmt.setString(6, repeatInterval);
      if (endDate == null)
        _stmt.setNull(7, Types.TIMESTAMP);
      else
        _stmt.setTimestamp(7, endDate, _zone);
      _stmt.execute();
    }
    finally
    {
      _stmt.close();
    }
    m_numberOfArguments = numberOfArguments;
    if (numberOfArguments == 0)
      call("BEGIN DBMS_SCHEDULER.ENABLE(name => ?); END;", new Object[] { jobName });
  }

  /** Sets an argument of the job; the job created here is enabled once its last one is set. */
  public void setJobArgumentValue(String jobName, int position, String value) throws SQLException
  {
    call("BEGIN DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE(job_name => ?, argument_position => ?, argument_value => ?); END;",
         new Object[] { jobName, Integer.valueOf(position), value });
    if (position == m_numberOfArguments)
      call("BEGIN DBMS_SCHEDULER.ENABLE(name => ?); END;", new Object[] { jobName });
  }

  public void dropJob(String jobName) throws SQLException
  {
    call("BEGIN DBMS_SCHEDULER.DROP_JOB(job_name => ?); END;", new Object[] { jobName });
  }
}
