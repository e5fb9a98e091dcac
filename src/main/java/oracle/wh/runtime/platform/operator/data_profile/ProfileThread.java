/*
 * Runs one data-profiling task for a single table as a Runnable: an optional load step, then up to
 * four analysis steps, each a stored-procedure call. The constructor fixes what to profile. set
 * must supply the runtime context, JDBC connection and SQLJ context before run is called, because
 * every step uses them. run chains loadOperation into profileOperation and skips profiling when
 * loading fails or an abort is requested. Every failure path reports an error, marks the table for
 * reprofiling, calls the rollback procedure and returns false; the full success path marks the
 * invocation's tables profiled and commits.
 */
package oracle.wh.runtime.platform.operator.data_profile;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OraclePreparedStatement;
import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;

import sqlj.runtime.error.RuntimeRefErrors;
import sqlj.runtime.ref.DefaultContext;

public class ProfileThread implements Runnable
{
  boolean fkreprofile = false;
  String profileUOID = "";
  String table_name = "";
  int prfId = 0;
  int tabId = 0;
  /**
   * Bit set that chooses the analysis steps in profileOperation: 0x20 selects pattern analysis,
   * 0x1 domains, 0x2 structure and 0x10 business rules.
   */
  int profilemask = 0;
  /**
   * Static counter shared by all instances; each constructor increments it, so taskNumber numbers
   * tasks 1, 2, 3 in construction order.
   */
  private static int count = 0;
  private int taskNumber;
  protected ProfileDone done;
  private ExecutionContext context = null;
  private Connection profCon = null;
  private DefaultContext profContext = null;
  /**
   * When true, run performs the load step before profiling.
   */
  private boolean loadit = false;

  /**
   * Captures the identifiers passed to the stored procedures; the runtime context and connection
   * fields stay null until set is called.
   */
  ProfileThread(String vprofileUOID, int vprfId, int vtabId, boolean vfkreprof, String vtable_name, boolean doload, int mask)
  {
    count++;
    this.taskNumber = count;
    this.profileUOID = vprofileUOID;
    this.prfId = vprfId;
    this.tabId = vtabId;
    this.fkreprofile = vfkreprof;
    this.table_name = vtable_name;
    this.loadit = doload;
    this.profilemask = mask;
  }
  /**
   * Must be called before run; WorkerThread passes its own connection here, so a task runs on
   * whichever worker picks it up.
   */
  public void set(ExecutionContext vcontext, Connection vprofCon, DefaultContext vprofContext)
  {
    this.context = vcontext;
    this.profCon = vprofCon;
    this.profContext = vprofContext;
  }

  public void run()
  {
    // Exceptions are caught and dropped here, so the calling worker always goes on to take its
    // next assignment.
    try
    {
      boolean goforit = true;
      // A false result from loading, whether it comes from an abort or a failure, leaves the table
      // unprofiled.
      if (this.loadit)
      {
        goforit = loadOperation();
      }
      if (goforit)
      {
        profileOperation();
      }
    }
    catch (Exception e)
    {}
  }

  /**
   * Returns true only when the load procedure ran and committed. An abort before the call returns
   * false without reporting an error, while any exception runs the reprofile-and-rollback recovery
   * and returns false.
   */
  private boolean loadOperation()
    throws SQLException, InfrastructureException
  {
    try
    {
      this.context.reportMessage(7001, "Begin_DP_TableLoading", new Object[] { this.table_name });

      if (this.context.isAbortRequested()) {
        return false;
      }
      // The procedure receives the profile UOID, the profile id and the table id, in that order.
      CallableStatement load = this.profCon.prepareCall("{call wb_rt_profile_service.doLoadingOperations(?,?,?)}");
      long startt = System.currentTimeMillis();
      long endt;
      try
      {
        load.setString(1, this.profileUOID);
        load.setInt(2, this.prfId);
        load.setInt(3, this.tabId);

        load.execute();
        // Committing here makes the load durable before profiling starts, and profiling also
        // commits after each step.
        this.profCon.commit();
      } finally {
        if (load != null) {
          load.close();
        }
      }
      endt = System.currentTimeMillis();

      // Elapsed milliseconds become seconds for the end message; for example, 2350 ms gives 2.35.
      double howlong = (endt - startt) / 1000.0D;

      this.context.reportMessage(7001, "End_DP_TableLoading", new Object[] { this.table_name, new Double(howlong) });

      return true;
    } catch (Exception loadEx) {
      this.context.reportMessage(7003, "Error_DP_Load", new Object[] { this.table_name });
      this.context.reportMessage(7003, loadEx);
      // Flag the table for reprofiling, then roll back its partial work
      try
      {
        OraclePreparedStatement sqljStatement = null;

        DefaultContext sqljContext = this.profContext;
        if (sqljContext == null) {
          // raise_NULL_CONN_CTX reports the missing context as an error, and the surrounding catch
          // absorbs it.
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        sqlj.runtime.ExecutionContext.OracleContext sqljExecContext =
          sqljContext.getExecutionContext() == null ? sqlj.runtime.ExecutionContext.raiseNullExecCtx() : sqljContext.getExecutionContext().getOracleContext();

        try
        {
          // The reprofile flag is set through the SQLJ context, a separate path from profCon, and
          // it runs before the rollback call.
          String sqlText = "BEGIN wb_rt_transaction_handler.configurereprofile(1)\n          \n; END;";

          sqljStatement = sqljExecContext.prepareOracleStatement(sqljContext, "0oracle.wh.runtime.platform.operator.data_profile.ProfileThread", sqlText);

          sqljExecContext.oracleExecuteUpdate();
        }
        finally {
          sqljExecContext.oracleClose();
        }

        // The rollback arguments are the profile id, the table id and the constants 31 and 1. A
        // failure in execute or commit is ignored, so the method still returns false.
        CallableStatement rollback = this.profCon.prepareCall("{call wb_rt_transaction_handler.doRollback(?,?,?,?)}");
        try {
          rollback.setInt(1, this.prfId);
          rollback.setInt(2, this.tabId);
          rollback.setInt(3, 31);
          rollback.setInt(4, 1);

          try
          {
            rollback.execute();
            this.profCon.commit();
          }
          catch (Exception e2) {
          }
        }
        finally {
          if (rollback != null)
            rollback.close();
        }
      } catch (Exception rollbackEx) {
      }
      // Reached on every failure path, so run skips profiling for this table.
      return false;
    }
  }

  /**
   * Returns true only when every selected step succeeded and the final status update committed.
   * Steps run in a fixed order, each guarded by its mask bit and preceded by an abort check. With
   * mask 0x23, patterns, domains and structure run and business rules are skipped. An abort check
   * that fires returns false with no error message and no recovery.
   */
  private boolean profileOperation()
    throws SQLException, InfrastructureException
  {
    if (this.context.isAbortRequested()) {
      return false;
    }
    // The pattern step handles its own failure: recovery runs inline and the method returns at
    // once, so no later step runs.
    if ((this.profilemask & 0x20) != 0) {
      this.context.reportMessage(7001, "Begin_DP_TableAnalyzePatterns", new Object[] { this.table_name });
      CallableStatement patternStmt = this.profCon.prepareCall("{call wb_rt_profile_service.analyzePatterns(?, ?)}");
      long endt;
      try
      {
        patternStmt.setInt(1, this.prfId);
        patternStmt.setInt(2, this.tabId);

        try
        {
          long startt = System.currentTimeMillis();

          patternStmt.execute();
          this.profCon.commit();

          endt = System.currentTimeMillis();
          double howlong = (endt - startt) / 1000.0D;

          this.context.reportMessage(7001, "End_DP_TableAnalyzePatterns", new Object[] { this.table_name, new Double(howlong) });
        }
        catch (Exception patternEx)
        {
          this.context.reportMessage(7003, "Error_DP_Profile", new Object[] { this.table_name });
          this.context.reportMessage(7003, patternEx);
          try
          {
            OraclePreparedStatement sqljStatement = null;

            DefaultContext sqljContext = this.profContext;
            if (sqljContext == null) {
              RuntimeRefErrors.raise_NULL_CONN_CTX();
            }
            sqlj.runtime.ExecutionContext.OracleContext sqljExecContext =
              sqljContext.getExecutionContext() == null ? sqlj.runtime.ExecutionContext.raiseNullExecCtx() : sqljContext.getExecutionContext().getOracleContext();

            try
            {
              String sqlText = "BEGIN wb_rt_transaction_handler.configurereprofile(1)\n              \n; END;";

              sqljStatement = sqljExecContext.prepareOracleStatement(sqljContext, "1oracle.wh.runtime.platform.operator.data_profile.ProfileThread", sqlText);

              sqljExecContext.oracleExecuteUpdate();
            }
            finally {
              sqljExecContext.oracleClose();
            }

            CallableStatement rollback = this.profCon.prepareCall("{call wb_rt_transaction_handler.doRollback(?,?,?,?)}");
            try {
              rollback.setInt(1, this.prfId);
              rollback.setInt(2, this.tabId);
              rollback.setInt(3, 31);
              rollback.setInt(4, 1);

              try
              {
                rollback.execute();
                this.profCon.commit();
              }
              catch (Exception e2) {
              }
            }
            finally {
              try {
                if (rollback != null)
                  rollback.close();
              }
              catch (Throwable e2) {
              }
            }
          } catch (Exception rollbackEx) {
          }

          // The key Begin_DP_TableProfilingFailed is the failure notice sent on every failing path
          // of this method.
          this.context.reportMessage(7001, "Begin_DP_TableProfilingFailed", new Object[] { this.table_name });
          return false;
        }
      } finally { try { if (patternStmt != null) {
            // The statement is closed whether the step succeeded or failed, and close errors are
            // ignored so they cannot change the step's outcome.
            patternStmt.close();
          }
        }
        catch (Throwable closeEx)
        {
        }
      }
    }

    if (this.context.isAbortRequested()) {
      return false;
    }

    // Domain analysis repeats the pattern step's structure, including its own inline recovery and
    // early return.
    if ((this.profilemask & 0x1) != 0) {
      this.context.reportMessage(7001, "Begin_DP_TableAnalyzeDomains", new Object[] { this.table_name });
      CallableStatement domainStmt = this.profCon.prepareCall("{call wb_rt_profile_service.analyzeDomains(?, ?)}");
      long endt;
      try
      {
        domainStmt.setInt(1, this.prfId);
        domainStmt.setInt(2, this.tabId);

        try
        {
          long startt = System.currentTimeMillis();

          domainStmt.execute();
          this.profCon.commit();

          endt = System.currentTimeMillis();
          double howlong = (endt - startt) / 1000.0D;

          this.context.reportMessage(7001, "End_DP_TableAnalyzeDomains", new Object[] { this.table_name, new Double(howlong) });
        }
        catch (Exception domainEx)
        {
          this.context.reportMessage(7003, "Error_DP_Profile", new Object[] { this.table_name });
          this.context.reportMessage(7003, domainEx);
          try
          {
            OraclePreparedStatement sqljStatement = null;

            DefaultContext sqljContext = this.profContext;
            if (sqljContext == null) {
              RuntimeRefErrors.raise_NULL_CONN_CTX();
            }
            sqlj.runtime.ExecutionContext.OracleContext sqljExecContext =
              sqljContext.getExecutionContext() == null ? sqlj.runtime.ExecutionContext.raiseNullExecCtx() : sqljContext.getExecutionContext().getOracleContext();

            try
            {
              String sqlText = "BEGIN wb_rt_transaction_handler.configurereprofile(1)\n              \n; END;";

              sqljStatement = sqljExecContext.prepareOracleStatement(sqljContext, "2oracle.wh.runtime.platform.operator.data_profile.ProfileThread", sqlText);

              sqljExecContext.oracleExecuteUpdate();
            }
            finally {
              sqljExecContext.oracleClose();
            }

            CallableStatement rollback = this.profCon.prepareCall("{call wb_rt_transaction_handler.doRollback(?,?,?,?)}");
            try {
              rollback.setInt(1, this.prfId);
              rollback.setInt(2, this.tabId);
              rollback.setInt(3, 31);
              rollback.setInt(4, 1);

              try
              {
                rollback.execute();
                this.profCon.commit();
              }
              catch (Exception e2) {
              }
            }
            finally {
              try {
                if (rollback != null)
                  rollback.close();
              }
              catch (Throwable e2) {
              }
            }
          } catch (Exception rollbackEx) {
          }

          this.context.reportMessage(7001, "Begin_DP_TableProfilingFailed", new Object[] { this.table_name });
          return false;
        }
      } finally { try { if (domainStmt != null) {
            domainStmt.close();
          }
        }
        catch (Throwable closeEx)
        {
        }
      }
    }

    if (this.context.isAbortRequested()) {
      return false;
    }

    // Set to false only by the shared catch below; it decides both the final status update and the
    // return value.
    boolean doCommit = true;
    try {
      if ((this.profilemask & 0x2) != 0) {
        this.context.reportMessage(7001, "Begin_DP_TableAnalyzeStructure", new Object[] { this.table_name });
        CallableStatement structStmt = this.profCon.prepareCall("{call wb_rt_profile_service.analyzeStructure(?,?)}");
        try {
          structStmt.setInt(1, this.prfId);
          structStmt.setInt(2, this.tabId);
          try
          {
            long startt = System.currentTimeMillis();

            structStmt.execute();
            this.profCon.commit();

            long endt = System.currentTimeMillis();
            double howlong = (endt - startt) / 1000.0D;

            this.context.reportMessage(7001, "End_DP_TableAnalyzeStructure", new Object[] { this.table_name, new Double(howlong) });
          }
          catch (Exception structEx) {
            // Rethrown to the shared catch below, so one recovery block covers both structure and
            // business-rule failures, unlike the first two steps.
            throw structEx;
          }
        }
        finally
        {
          try {
            if (structStmt != null) {
              structStmt.close();
            }
          }
          catch (Throwable closeEx)
          {
          }
        }
      }

      if (this.context.isAbortRequested()) {
        return false;
      }

      if ((this.profilemask & 0x10) != 0)
      {
        this.context.reportMessage(7001, "Begin_DP_TableBusinessRuleProfiling", new Object[] { this.table_name });
        // The business-rule procedure is keyed by the profile UOID rather than the profile id, and
        // it also receives the audit id from the execution context.
        CallableStatement ruleStmt = this.profCon.prepareCall("{call wb_rt_Profile_Service.analyzeBusinessRules(?,?,?)}");
        try {
          ruleStmt.setString(1, this.profileUOID);
          ruleStmt.setInt(2, this.tabId);
          ruleStmt.setLong(3, this.context.getAuditId());
          try {
            long startt = System.currentTimeMillis();

            ruleStmt.execute();
            this.profCon.commit();
            long endt = System.currentTimeMillis();

            double howlong = (endt - startt) / 1000.0D;

            this.context.reportMessage(7001, "End_DP_TableBusinessRuleProfiling", new Object[] { this.table_name, new Double(howlong) });
          }
          catch (Exception ruleEx) {
            throw ruleEx;
          }
        }
        finally
        {
          try {
            if (ruleStmt != null) {
              ruleStmt.close();
            }
          }
          catch (Throwable closeEx)
          {
          }
        }
      }

      // Commits any remaining work after the selected steps, including the case where the mask
      // selects neither of them.
      this.profCon.commit();
      doCommit = true;
    } catch (Exception profileEx) {
      this.context.reportMessage(7003, "Error_DP_Profile", new Object[] { this.table_name });
      this.context.reportMessage(7003, profileEx);
      try
      {
        OraclePreparedStatement sqljStatement = null;

        DefaultContext sqljContext = this.profContext;
        if (sqljContext == null) {
          RuntimeRefErrors.raise_NULL_CONN_CTX();
        }
        sqlj.runtime.ExecutionContext.OracleContext sqljExecContext =
          sqljContext.getExecutionContext() == null ? sqlj.runtime.ExecutionContext.raiseNullExecCtx() : sqljContext.getExecutionContext().getOracleContext();

        try
        {
          String sqlText = "BEGIN wb_rt_transaction_handler.configurereprofile(1)\n          \n; END;";

          sqljStatement = sqljExecContext.prepareOracleStatement(sqljContext, "3oracle.wh.runtime.platform.operator.data_profile.ProfileThread", sqlText);

          sqljExecContext.oracleExecuteUpdate();
        }
        finally {
          sqljExecContext.oracleClose();
        }

        CallableStatement rollback = this.profCon.prepareCall("{call wb_rt_transaction_handler.doRollback(?,?,?,?)}");
        try
        {
          rollback.setInt(1, this.prfId);
          rollback.setInt(2, this.tabId);
          rollback.setInt(3, 31);
          rollback.setInt(4, 1);

          try
          {
            rollback.execute();
            this.profCon.commit();
          }
          catch (Exception e2) {
          }
        }
        finally {
          try {
            if (rollback != null)
              rollback.close();
          }
          catch (Throwable e2) {
          }
        }
      } catch (Exception rollbackEx) {
      }

      doCommit = false;
      this.context.reportMessage(7001, "Begin_DP_TableProfilingFailed", new Object[] { this.table_name });
    }

    // Reached only after the structure and business-rule block succeeded; steps that the mask
    // skipped do not prevent it.
    if (doCommit)
    {
      // Mark the table as profiled for this invocation
      OraclePreparedStatement sqljStatement = null;

      DefaultContext sqljContext = this.profContext;
      if (sqljContext == null) {
        RuntimeRefErrors.raise_NULL_CONN_CTX();
      }
      sqlj.runtime.ExecutionContext.OracleContext sqljExecContext =
        sqljContext.getExecutionContext() == null ? sqlj.runtime.ExecutionContext.raiseNullExecCtx() : sqljContext.getExecutionContext().getOracleContext();

      // Sets profiled=2 on every tableinfo row whose invocation_uoid matches profileUOID, then
      // commits through the SQLJ context rather than profCon.
      String sqlText = "update wb_rtv_dp_tableinfo set profiled=2 where invocation_uoid= :1";

      try
      {
        sqljStatement = sqljExecContext.prepareOracleBatchableStatement(sqljContext, "4oracle.wh.runtime.platform.operator.data_profile.ProfileThread", sqlText);

        sqljStatement.setString(1, this.profileUOID);

        sqljExecContext.oracleExecuteBatchableUpdate();
      }
      finally {
        sqljExecContext.oracleClose();
      }

      (this.profContext.getExecutionContext() == null ? sqlj.runtime.ExecutionContext.raiseNullExecCtx() : this.profContext.getExecutionContext().getOracleContext()).oracleCommit(this.profContext);
    }

    return doCommit;
  }
}
