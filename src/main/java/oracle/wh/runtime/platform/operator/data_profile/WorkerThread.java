/*
 * Pool worker thread that opens its own database connection, then takes ProfileThread assignments
 * from its owning pool, gives each one the connection and runs it on this thread. After each task
 * it notifies the pool's done object. When the pool returns no assignment, the loop ends and the
 * connection and SQLJ context are closed.
 */
package oracle.wh.runtime.platform.operator.data_profile;

import java.sql.Connection;

import oracle.sqlj.runtime.Oracle;
import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;

import sqlj.runtime.ref.DefaultContext;

class WorkerThread extends Thread
{
  public boolean busy;
  public ProfileThreadPool owner;
  public String tnsName;
  public String host;
  public String port;
  public String service;
  public String schema;
  public String passwd;
  public String reposName;
  public ExecutionContext context;

  WorkerThread(ProfileThreadPool owner, String vtnsName, String vhost, String vport, String vservice, String vschema, String vpasswd, String vreposName, ExecutionContext vcontext)
  {
    this.owner = owner;
    this.tnsName = vtnsName;
    this.host = vhost;
    this.port = vport;
    this.service = vservice;
    this.schema = vschema;
    this.passwd = vpasswd;
    this.reposName = vreposName;
    this.context = vcontext;
  }

  public void run()
  {
    DefaultContext profContext = null;
    Connection profConnection = null;
    Runnable target = null;
    try
    {
      // The schema name is passed twice to open; the connection is opened once per worker and
      // reused for every task it runs.
      profConnection = DatabaseConnectionFactory.open(this.tnsName, this.host, this.port, this.service, this.schema, this.schema, this.passwd);

      DatabaseConnectionFactory.enableRuntimeRoles(profConnection, this.reposName);

      // The SQLJ context is built from the same JDBC connection that tasks receive as profCon.
      profContext = Oracle.getConnection(profConnection);
    } catch (Exception e) {
      try {
        this.context.reportMessage(7003, e);
      }
      catch (Exception e2) {
      }
    }
    try
    {
    // Run assignments from the pool until none are left
    do { target = this.owner.getAssignment();
      // continue jumps to the loop condition, which ends the loop when no assignment is left.
      if (target == null) continue;
      ((ProfileThread)target).set(this.context, profConnection, profContext);
      // Tasks run one after another on this thread, and workerEnd is called only after run
      // returns.
      try
      {
        target.run();
      }
      finally
      {
        this.owner.done.workerEnd();
      }
    }
    while (target != null);
    }
    finally
    {
    try
    {
      if (profConnection != null)
        DatabaseConnectionFactory.close(profConnection);
    }
    catch (Exception e) {
    }
    try {
      if (profContext != null)
        profContext.close(false);
    }
    catch (Exception e) {
    }
    }
  }
}
