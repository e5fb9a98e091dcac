/*
 * Runs an Applications Concurrent Manager program for the executed object and waits for it to
 * finish. execute hands everything to enableJob, which opens an Apps-initialized connection and
 * checks that the program is deployed. It then either reuses a request id already saved in the
 * APPS_AUDIT_EXECUTION_ID context attribute or calls submitJob, and polls the request every
 * SLEEP_TIME ms. submitJob reads the schedule (rule, start, end, time zone) from the script XML,
 * converts times to the database's GMT offset, sets repeat options and submits with job runner
 * parameters, then saves the request id. An abort seen during polling goes to disableJob, which
 * cancels the request and its sub-requests.
 */
package oracle.wh.runtime.platform.operator.apps_cm_scheduler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.TimeZone;

import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Concurrent;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Program;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Request;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Submit;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Utils;
import oracle.wh.runtime.platform.adapter.apps_cm_scheduler.AppsCMSchedulerDeploymentAdapter;
import oracle.wh.runtime.platform.adapter.apps_cm_scheduler.AppsCMUtils;
import oracle.wh.runtime.platform.adapter.dbms_scheduler.JobRunnerParams;
import oracle.wh.runtime.platform.adapter.dbms_scheduler.TasksIter;
import oracle.wh.runtime.platform.adapter.rtp.operator.NativeOperator;
import oracle.wh.runtime.platform.adapter.rtp.operator.Recoverable;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;
import oracle.wh.runtime.platform.common.RRule;
import oracle.wh.runtime.platform.service.util.TraceManager;
import oracle.xml.parser.v2.XMLDocument;

/*
 * This operator is used to enable or disable Oracle Applications Concurrent
 * Manager jobs.
 */
public final class AppsCMSchedulerOperator implements NativeOperator,
		Recoverable {
	/* context attribute key */
	private static String APPS_AUDIT_EXECUTION_ID = "APPS_AUDIT_EXECUTION_ID";

	/* sleep time between calls to check job status */
	private static final int SLEEP_TIME = 5000;

	/**
	 * All of the work, including reacting to an abort, is done inside enableJob's polling loop.
	 */
	public void execute(ExecutionContext context) throws InfrastructureException {

		enableJob(context);

	}

	/**
	 * Cancellation depends on enableJob checking context.isAbortRequested between sleeps, so it
	 * takes effect within about one SLEEP_TIME of 5000 ms.
	 */
	public void abort() {
		/*
		 * nothing to do here, since we handle the abort in the execute method
		 * polling loop
		 */

		return;
	}

	/*
	 * Get Database connection
	 */
	private Connection getConnection(ExecutionContext context)
			throws InfrastructureException {

		/* get the execution data store */
		Store store = context.getExecutionObject().getStore();

		/* get the parameter name values from the Store */
		String tnsName = store.getParameter("NetServiceName");
		// Connection details all come from the same Store, keyed by fixed parameter names.
		String host = store.getParameter("Host");
		String port = store.getParameter("Port");
		String service = store.getParameter("Service");
		String schema = store.getParameter("Schema");
		String connectAs = store.getParameter("ConnectAs");
		String passwd = store.getParameter("Password");

		/* set up the connection to access the metadata to do the enable */
		Connection conn = null;
		// A failed open is reported as message 7003 and not rethrown, so execution continues with
		// conn still null.
		try {
			conn = DatabaseConnectionFactory.open(tnsName, host, port, service,
					schema, connectAs, passwd);
		} catch (Exception e) {
			context.reportMessage(7003, e);

		}
		// Every caller gets a session already set up through appsInitialize with the execution's
		// Store, before any FND call is made.
		boolean initialized = false;
		try {
			AppsCMUtils.appsInitialize(conn, context.getExecutionObject()
					.getStore());
			initialized = true;
		} finally {
			if (!initialized) {
				closeConnection(conn, context);
			}
		}
		return conn;
	}

	/*
	 * Close database connection
	 */
	private void closeConnection(Connection conn, ExecutionContext context)
			throws InfrastructureException {

		// The null check lets the finally block in enableJob call this even when the open failed.
		if (conn != null) {
			try {
				DatabaseConnectionFactory.close(conn);
			} catch (Exception e) {
				context.reportMessage(7003, e);
			}
		}
	}

	/*
	 * Enable Job and wait for completion
	 */
	private void enableJob(ExecutionContext context)
			throws InfrastructureException {

		// Placeholder until the id is read from the context attribute.
		long requestId = -1;

		/*
		 * Create the program short name from the warehouse object name
		 */
		String jobShortName = AppsCMSchedulerDeploymentAdapter
				.getConcurrentProgName(context.getExecutionObject().getName());

		/* get the application short name from the Store */
		String application = context.getExecutionObject().getStore()
				.getParameter("Application");

		/* get the database connection */
		Connection conn = getConnection(context);

		try {
			/*
			 * Check if program exists
			 */
			FND_Program fndProgram = new FND_Program(conn);
			FND_Utils fndUtils = new FND_Utils(conn);

			// Only a deployed program is run; otherwise JOB_IS_NOT_DEPLOYED-02189 is reported with
			// the short name and no execution result is reported.
			if (fndProgram.programExists(jobShortName, application)) {
				/*
				 * check if a request id has already been saved in the
				 * execution context; if not, submit the job
				 */

				try {
					// getRequestId throws when no usable id is stored, and that exception is what
					// triggers submission. An id already stored in the context is polled again
					// instead of a second request being submitted.
					requestId = getRequestId(context);
				} catch (Exception e) {
					/*
					 * Submit Job
					 */
					submitJob(conn, context, jobShortName, application);
					/*
					 * Commit transaction
					 */
					conn.commit();
				}

				/*
				 * get the request id from the execution context
				 */
				requestId = getRequestId(context);

				/*
				 * wait for concurrent request to complete
				 */
				while (fndUtils.isConcurrentProgramRunning(requestId) == true) {
					// Checked once per poll; on abort, disableJob cancels the request and reports
					// 3,3 before the loop is left.
					if (context.isAbortRequested()) {
						/*
						 * Disable Job
						 */
						disableJob(context, conn, jobShortName);

						// Leaves at once, without waiting for the request to stop showing as
						// running; disableJob has already reported the result.
						return;

					} else {
						/* take a quick nap if the program is still running */
						Thread.sleep(SLEEP_TIME);
					}
				}

				/*
				 * Check status code to determine execution result
				 */
				int resultCode = 1;
				// Results default to 1,1 and are replaced only by the status check below.
				int resultNumber = 1;
				// The status is read after the loop, so it reflects the request once it is no
				// longer running.
				String jobState = fndUtils.getStatusCode(requestId);

				// Only a status of "E", in any case, maps to 3,3; every other status code reports
				// 1,1.
				if (jobState.compareToIgnoreCase("E") == 0) {
					resultCode = 3;
					resultNumber = 3;
				}

				/*
				 * report back to R/T engine with results of job
				 */
				context.reportExecutionResult(resultNumber, resultCode);

			} else {
				/*
				 * report that the job is not deployed
				 */

				context.reportMessage(
						7003,
						"JOB_IS_NOT_DEPLOYED-02189",
						new Object[] { jobShortName });
			}

		} catch (Exception e) {
			/*
			 * Log message
			 */
			context.reportMessage(7003, e);
			/*
			 * Report failed execution result
			 */
			context.reportExecutionResult(3, 3);

			// Any exception, including an InterruptedException from the sleep or an SQLException
			// from commit, is reported with message 7003 and ends as result 3,3.
			return;
		} finally {
			// Runs on every path, including the not-deployed branch and the early return.
			closeConnection(conn, context);
		}
	}

	/*
	 * Submit JOB
	 */
	private void submitJob(Connection conn, ExecutionContext context,
			String jobShortName, String application)
			throws InfrastructureException, SQLException {

		// Both helpers share the caller's connection, so their work is committed by the commit at
		// the end.
		FND_Request fndRequest = new FND_Request(conn);
		FND_Submit fndSubmit = new FND_Submit(conn);

		// Held as int here and widened to long when saved, matching the long that enableJob reads
		// back.
		int requestId = -1;
		/*
		 * get the audit id for this execution
		 */
		long auditId = context.getAuditId();

		/*
		 * description
		 */
		String description = "";

		/*
		 * Decode schedule information from pipeline
		 */
		XMLDocument xmlDocument = AppsCMUtils.getXMLDocument(context
				.getExecutionObject().getScriptText());

		/* get data from the XMLDocument via the utility AppsCMUtils */
		String rrule = AppsCMUtils.getRRule(xmlDocument);
		// The start, end and rule values may be null, empty or the literal text "NULL", and each
		// is checked for all of these below.
		String dtstart = AppsCMUtils.getDTStart(xmlDocument);
		String dtend = AppsCMUtils.getDTEnd(xmlDocument);
		// With no time zone id, the method throws before anything is submitted, and enableJob then
		// reports 3,3.
		String tzid = AppsCMUtils.getTZId(xmlDocument);

		// TimeZone.getTimeZone falls back to GMT for an id it does not recognise.
		TimeZone timeZone = null;

		/*
		 * If OWB specifies a time zone, we will convert start and end time to
		 * database time
		 */
		if (tzid != null) {

			/* get Time Zone */
			timeZone = TimeZone.getTimeZone(tzid);

			/* get time zone offset from GMT */
			double targetGMTOffset = AppsCMUtils.getConnectionTimeZone(conn);

			// Both stay null when the XML gives no usable value, and are passed on as null.
			String repeatEndTime = null;
			String startTime = null;

			/* Convert start and end times */
			if (dtend != null && dtend.length() > 0
					&& dtend.compareToIgnoreCase("NULL") != 0) {
				// The end time is converted from the given zone to the connection's GMT offset and
				// then decoded; it is used only as the repeat end.
				repeatEndTime = AppsCMUtils
						.decodeTime(AppsCMUtils.convertByTimeZone(dtend,
								timeZone, targetGMTOffset));
			}
			if (dtstart != null && dtstart.length() > 0
					&& dtstart.compareToIgnoreCase("NULL") != 0) {
				// The start time goes through the same conversion and becomes the requested start
				// time of the submission.
				startTime = AppsCMUtils.decodeTime(AppsCMUtils
						.convertByTimeZone(dtstart, timeZone, targetGMTOffset));
			}

			/*
			 * if no rrule is specified, we will assume no schedule is specified
			 */
			if (rrule == null
					|| (rrule != null && rrule.compareToIgnoreCase("NULL") == 0)) {
				// The literal "NULL", in any case, is treated the same as an absent rule, which
				// means a one-time run.
				rrule = null;
			}

			/*
			 * The following parameters are used to determine the options to
			 * specify
			 */
			int repeatInterval = -1;
			String repeatUnit = null;

			// Only a rule that is present is parsed, and its INTERVAL and FREQ are what determine
			// the repeat options.
			if (rrule != null) {

				/*
				 * decode rrule
				 */
				RRule rRule = new RRule(rrule);

				/*
				 * get repeatInterval and convert repeat unit to string
				 */
				repeatInterval = rRule.getINTERVAL();
				// decodeRepeatUnit may return null for a FREQ it does not map, which then disables
				// repeating.
				repeatUnit = AppsCMUtils.decodeRepeatUnit(rRule.getFREQ());

			}

			/*
			 * If rrule decomposition determines the repeat unit and repeat
			 * interval then we schedule the job to run on intervals
			 */
			if (repeatUnit != null && repeatInterval > 0) {
				// Repeat options are set only when both the unit and a positive interval are
				// known. For example, a rule with INTERVAL=3 and a mapped FREQ repeats every 3 of
				// that unit; INTERVAL 0 or an unmapped FREQ submits a one-time request.
				fndSubmit.set_repeat_options(null, repeatInterval, repeatUnit,
						"START", repeatEndTime);
			}

			/* Info from task object */
			Connection rtpConn = context.getPlatformConnection();
			// The task object id selects the rows that TasksIter reads over the platform
			// connection.
			long warehouseObjectId = context.getTaskObject().getId();

			/* Use the helper class to parse the information for us. */
			TasksIter it = new TasksIter(rtpConn, warehouseObjectId);

			try {
				// JobRunnerParams consumes the iterator, and its fields become the trailing
				// request arguments; the audit id is passed as decimal text.
				JobRunnerParams jrp = new JobRunnerParams(it);

				/*
				 * Submit request to Concurrent Manager
				 */

				requestId = fndRequest.submitRequest(application, jobShortName,
						description, startTime, false, "" + auditId,
						jrp.job_object_type_name, jrp.job_object_name,
						jrp.job_dep_loc_name, jrp.job_task_name,
						jrp.job_exec_loc_name, jrp.activity_task_name,
						jrp.activity_exec_loc_name);

				/*
				 * trace parent requestId
				 */
				TraceManager.trace("AppsCMSchedulerOperator submits request "
						+ requestId);

				/*
				 * store parent request id as textual context attribute.
				 */

				saveRequestId(context, requestId);
			} finally {

				/* cleanup the iterator here if possible. */
				try {
					// The iterator is closed in finally so it is released even if submission
					// fails, and any Throwable from close is swallowed so it cannot replace a
					// submit error.
					if (it != null) {
						it.close();
					}
				} catch (Throwable t) {

				}

			}
		} else {
			/* we always should have a time zone */
			throw new InfrastructureException(new Exception(
					"Internal Error: No TimeZone specified"));
		}

		// Commits the submission here; enableJob commits again after this returns.
		conn.commit();
	}

	/*
	 * Disable job
	 */
	private void disableJob(ExecutionContext context, Connection conn,
			String jobShortName) throws SQLException, InfrastructureException {

		// Without a connection nothing is cancelled and no result is reported.
		if (conn != null) {

			FND_Concurrent fndConcurrent = new FND_Concurrent(conn);
			FND_Utils fndUtils = new FND_Utils(conn);

			long requestId = -1;

			try {
				// If no request id was saved, JOB_NOT_RUNNING-02192 is reported and the method
				// returns without cancelling anything or reporting a result.
				requestId = getRequestId(context);
			} catch (Exception e) {
				/*
				 * job is not running
				 */
				context.reportMessage(7003,
						"JOB_NOT_RUNNING-02192", new Object[] { jobShortName });

				return;

			}

			/*
			 * reset resubmit_end_date
			 */
			fndUtils.resetRequestResubmitEndDate(requestId);

			/*
			 * cancel request
			 */
			fndConcurrent.cancelRequest(requestId);

			/*
			 * Cancel sub requests
			 */
			long[] subRequests = fndUtils.getSubRequestData(requestId);
			// Sub-requests are looked up after the parent is cancelled and are cancelled one by
			// one; a null array means there are none.
			if (subRequests != null) {
				for (int i = 0; i < subRequests.length; i++) {
					fndConcurrent.cancelRequest(subRequests[i]);
				}
			}

			/*
			 * report Failed Rollback
			 */
			context.reportExecutionResult(3, 3);

			/*
			 * commit
			 */
			conn.commit();

		}
	}

	/*
	 * Save request id as context attribute
	 */
	private void saveRequestId(ExecutionContext context, long requestId)
			throws InfrastructureException {

		// Stored as decimal text, for example 12345 becomes "12345", which getRequestId parses
		// back.
		context.setTextualContextAttribute(APPS_AUDIT_EXECUTION_ID,
				new StringReader("" + requestId));
	}
	
	/*
	 * Get request id as context attribute
	 */
	private long getRequestId(ExecutionContext context)
			throws InfrastructureException, IOException {

		// Only the first line is read; if there is none, parseLong gets null and throws
		// NumberFormatException, which callers take to mean that no request exists.
		Reader reader = context
				.getTextualContextAttribute(APPS_AUDIT_EXECUTION_ID);
		BufferedReader buff = new BufferedReader(reader);
		return Long.parseLong(buff.readLine());

	}

}
