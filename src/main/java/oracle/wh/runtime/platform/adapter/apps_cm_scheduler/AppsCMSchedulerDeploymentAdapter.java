/*
 * Deploys and drops a scheduled job as a concurrent program registered through FND_Program.
 * Creation first ensures an executable named after the job exists. It then reads schedule fields
 * from the script's XML and requires a time zone. Finally it registers the program against that
 * executable and adds eight parameters taken from the job's audit task data. Dropping deletes the
 * program and then the executable, each attempted on its own. Connections returned by
 * getConnection are initialized through AppsCMUtils with the store's settings before any of this
 * runs.
 */
package oracle.wh.runtime.platform.adapter.apps_cm_scheduler;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.wh.runtime.common.constants.AppsCMScheduler;
import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.ObjectDefinition;
import oracle.wh.runtime.platform.adapter.Script;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Program;
import oracle.wh.runtime.platform.adapter.dbms_scheduler.AuditTasksIter;
import oracle.wh.runtime.platform.adapter.dbms_scheduler.JobRunnerParams;
import oracle.wh.runtime.platform.adapter.scheduler.SchedulerDeploymentAdapter;
import oracle.xml.parser.v2.XMLDocument;

public class AppsCMSchedulerDeploymentAdapter extends
		SchedulerDeploymentAdapter {

	private String getApplication(DeploymentContext context) throws Exception {
		return context.getStore().getParameter("Application");
	}

	
	/**
	 * Every failure path reports message 7003 on the script and returns false, including XML parse
	 * errors, a missing time zone, an existing program or any SQLException.
	 */
	private boolean createConcurrentProg(DeploymentContext context,
			ObjectDefinition objectDefinition, Connection conn,
			String jobName, String jobShortName, String application,
			Script script) throws InfrastructureException {
		XMLDocument xmlDocument = null;
		String rrule = null;
		String dtstart = null;
		String dtend = null;
		String tzid = null;

		try {
			xmlDocument = AppsCMUtils.getXMLDocument(script.getText());
			rrule = AppsCMUtils.getRRule(xmlDocument);
			dtstart = AppsCMUtils.getDTStart(xmlDocument);
			dtend = AppsCMUtils.getDTEnd(xmlDocument);
			tzid = AppsCMUtils.getTZId(xmlDocument);
		}

		catch (InfrastructureException e) {
			script.reportMessage(7003, e);
			return false;
		}

		try {
			// A rule value of "NULL" in any letter case is treated the same as an absent rule.
			if (rrule == null
					|| (rrule != null && rrule.compareToIgnoreCase("NULL") == 0))
				rrule = null;

			// This check runs before anything is registered for the program, but the executable
			// created earlier stays in place.
			if (tzid == null) {
				script.reportMessage(7003, new Exception(
						"Internal Error: No TimeZone specified"));
				return false;
			}
			FND_Program fndProgram = new FND_Program(conn);
			// The duplicate check uses the short name (jobName plus "_CP"), while the message
			// reports the plain job name.
			if (fndProgram.programExists(jobShortName, application)) {
				script.reportMessage(7003, "JOB_EXISTS_RPE-02185",
						new Object[] { jobName });
				return false;
			}
			
			// The executable name passed here is the one created by createConcurrentProgExec, so
			// that step must have succeeded first.
			fndProgram.register(jobName, application, "Y", jobShortName, AppsCMScheduler.PROGRAM_DESCRIPTION, getConcurrentProgExecName(jobName), application);
			
			long auditId = objectDefinition.getAuditId();
			Connection rtpConn = context.getPlatformConnection();
			
			AuditTasksIter it = new AuditTasksIter(rtpConn, auditId);
			try {
				JobRunnerParams jrp = new JobRunnerParams(it);
				// Sequence starts at 0 and is incremented per call, so the eight parameters get
				// positions 0 to 7 in the order written; reordering these lines changes their
				// positions.
				int sequence = 0;
				addParameter(fndProgram, application, jobShortName, sequence++, "owbExecutionAuditId", "-1");
				addParameter(fndProgram, application, jobShortName, sequence++, "job_object_type_name", jrp.job_object_type_name);
				addParameter(fndProgram, application, jobShortName, sequence++, "job_object_name", jrp.job_object_name);
				addParameter(fndProgram, application, jobShortName, sequence++, "job_dep_loc_name", jrp.job_dep_loc_name);
				addParameter(fndProgram, application, jobShortName, sequence++, "job_task_name", jrp.job_task_name);
				addParameter(fndProgram, application, jobShortName, sequence++, "job_exec_loc_name", jrp.job_exec_loc_name);
				addParameter(fndProgram, application, jobShortName, sequence++, "activity_task_name", jrp.activity_task_name);
				addParameter(fndProgram, application, jobShortName, sequence++, "activity_exec_loc_name", jrp.activity_exec_loc_name);
			} finally {
				// Errors from close are swallowed so they cannot replace an exception from the try
				// block or turn a successful registration into a failure.
				try {
					if (it != null) {
						it.close();
					}
				} catch (Throwable t) {
				}
			}
			
			return true;
		} catch (SQLException e) {
			script.reportMessage(7003, e);
			return false;
		}

	}
	
	

	private void addParameter(FND_Program fndProgram, String application,
			String program_short_name, int sequence, String parameter,
			String default_value) throws SQLException {

			// Each parameter gets an empty description, the required flag "Y", the value set
			// constant and sizes of 32, and its prompt equals the parameter name.
			fndProgram.parameter(program_short_name, application, sequence, parameter,
					"", "Y", AppsCMScheduler.VALUE_SET, 32, 32, 32, parameter,
					default_value);

	}

	private boolean createConcurrentProgExec(Connection conn,
			String application, String jobName, Script script)
			throws InfrastructureException {
		try {
			FND_Program fndProgram = new FND_Program(conn);
			// An existing executable is reused rather than treated as an error, so redeploying a
			// job does not fail at this step.
			if (!fndProgram.executableExists(
					getConcurrentProgExecName(jobName), application)) {
				fndProgram.executable(getConcurrentProgExecName(jobName),
						application, getConcurrentProgExecName(jobName),
						AppsCMScheduler.EXECUTABLE_DESCRIPTION,
						AppsCMScheduler.EXECUTION_METHOD, getRunnerName(jobName));
			}
		} catch (SQLException e) {
			script.reportMessage(7003, e);
			return false;
		}
		return true;
	}

	public boolean deployJobCreate(DeploymentContext context,
			ObjectDefinition objectDefinition, Connection conn, String jobName,
			Script script) throws Exception {


		String application = getApplication(context);
		boolean continueDeploying = createConcurrentProgExec(conn, application, jobName,
				script);
		// The outcome of program creation is not checked and the method returns true regardless;
		// failures show up only as messages on the script.
		if (continueDeploying)
			createConcurrentProg(context, objectDefinition, conn, jobName, getConcurrentProgName(jobName), application,
					script);
		return true;
	}

	public boolean deployJobDrop(DeploymentContext context,
			ObjectDefinition objectDefinition, Connection conn, String jobName,
			Script script) throws Exception {
		boolean result = true;

		String application = getApplication(context);
		
		FND_Program fndProgram = new FND_Program(conn);
		// Each deletion has its own try, so a failure dropping the program still lets the
		// executable drop run; any exception only sets the result to false and is not reported.
		try {
			if (fndProgram.programExists(getConcurrentProgName(jobName), application))
			{
				fndProgram.deleteProgram(getConcurrentProgName(jobName), application);
				conn.commit();
			}
			else {
				script.reportMessage(7003, "JOB_DOEST_NOT_EXIST_RPE-02186",
						new Object[] { getConcurrentProgName(jobName) });
			}
		}
		catch (Exception e1) {
			result = false;
		}
		
		try {
			if (fndProgram.executableExists(getConcurrentProgExecName(jobName), application))
			{
				fndProgram.deleteExecutable(getConcurrentProgExecName(jobName), application);
				conn.commit();
			}
			else {
				script.reportMessage(7003, "JOB_DOEST_NOT_EXIST_RPE-02186",
						new Object[] { getConcurrentProgExecName(jobName) });
			}
		}
		catch (Exception e2) {
			result = false;
		}
		
		return result;
	}

	public Connection getConnection(DeploymentContext context)
	throws InfrastructureException, SQLException {
		Connection conn = super.getConnection(context);

		// Initialization happens before the connection is returned, so every caller receives a
		// connection already set up with the store's values.
		boolean initialized = false;
		try {
			AppsCMUtils.appsInitialize(conn, context.getStore());
			initialized = true;
		} finally {
			if (!initialized) {
				closeConnection(conn, context);
			}
		}

		return conn;
	}
	
	public static String getConcurrentProgName(String jobName)
	throws InfrastructureException {
		// For example, job "LOAD" yields "LOAD_CP".
		return new StringBuffer().append(jobName).append("_CP").toString();
	}
	
	private static String getConcurrentProgExecName(String jobName)
	throws InfrastructureException {
		// For example, job "LOAD" yields "LOAD_CPE", the name shared by the executable's
		// registration and the program that points at it.
		return new StringBuffer().append(jobName).append("_CPE").toString();
	}

	public String getRunnerDDL(DeploymentContext context, String jobName)
			throws InfrastructureException {
		String ddl = getResourceValue(context, "job_runner.sql");
		// Both placeholders are used as regular expressions; only the first runner placeholder is
		// replaced, but every synonym placeholder is.
		ddl = ddl.replaceFirst(AppsCMScheduler.WB_APPS_SCHED_TASK_RUNNER_PROC, getRunnerName(jobName));
		ddl = ddl.replaceAll(AppsCMScheduler.WB_TASK_RUNNER_SYNONYM, getSynonymName(jobName));
		return ddl;
	}
}
