/*
 * Drives a schema upgrade through the change-management client in phases: prepare builds a plan
 * from the deployment's creation scripts, deploy and undo run the plan's script in two directions,
 * and finalize runs it a third way, then executes the statements the parser could not translate
 * and records a final status on every object. The adapter holds no state of its own; the plan id
 * and the Vector of unparsed scripts are stored as context attributes keyed by the audit id, so
 * prepare must have succeeded before deploy, undo or finalize can find the plan. Each phase opens
 * its own CMClient and calls its finalize when done, and signals its outcome by enabling a numeric
 * state on the context and reporting messages rather than by throwing.
 */
package oracle.wh.runtime.platform.adapter.odb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import oracle.sysman.cmSDK.CMClient;
import oracle.sysman.cmSDK.CMDestination;
import oracle.sysman.cmSDK.CMPlan;
import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vbo.vboz.VbozPlanImpl;
import oracle.sysman.vdb.VdbAutoCommitSession;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.VxxTargetCredentials;
import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.ObjectDefinition;
import oracle.wh.runtime.platform.adapter.ObjectDefinitions;
import oracle.wh.runtime.platform.adapter.Script;
import oracle.wh.runtime.platform.adapter.Scripts;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.UndoAdapter;
import oracle.wh.runtime.platform.adapter.UpgradeAdapter;
import oracle.wh.runtime.platform.adapter.odb.DDLParser.DDLParserAdapter;
import oracle.wh.runtime.platform.adapter.odb.DDLParser.ParseException;
import oracle.wh.runtime.platform.common.AdapterUtils;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;
import oracle.wh.runtime.platform.service.util.PropertiesManager;
import oracle.wh.runtime.platform.service.util.TraceManager;
import oracle.wh.runtime.server.script.ScriptManager;

import org.omg.CORBA.UserException;

/**
 * Implements both the upgrade and the undo adapter contracts with no instance fields, so
 * everything that must survive between phases goes through the DeploymentContext.
 */
public class OdbCMUpgradeAdapter implements UpgradeAdapter, UndoAdapter
{
	/**
	 * Prefix of the context attribute that holds the plan id; savePlanId and getPlanId append "#"
	 * and the audit id to it.
	 */
	private static final String PLAN_ID = "PlanID";
	/**
	 * Prefix of the context attribute that holds the Vector of scripts the parser could not
	 * translate; the audit id is appended with no separator, so audit id 42 gives the key
	 * "UnparsedScripts42".
	 */
	private static final String UNPARSED_SCRIPTS = "UnparsedScripts";

	//
	// UpgradeAdapter implementation
	//

	public void prepare(DeploymentContext context) throws InfrastructureException {
		// change management objects
		CMClient client = null;
		CMPlan plan = null;
		CMDestination destination = null;
		DDLParserAdapter ddlParserAdapter = null;
		VxxTargetCredentials destCred = null;
		VxxTargetCredentials sourceCred = null;
		VdbAutoCommitSession sourceSess = null;

		// plan variables
		ByteArrayInputStream ios = null;
		int planId = -1;
		boolean isPlanValid = false;
		String report = null;
		String script = null;
		boolean prepareSuccessfull = true;

		// In recovery mode nothing is built or enabled, so no plan id is saved for later phases to
		// use.
		if (context.inRecoveryMode()) {
			TraceManager.trace("OdbCMUpgradeAdapter.prepare ignores RecoveryMode");
			return;
		}

		// validate the server environment before the OCM call
		
		String envValidationStr = validateEnvironment();
		// A non-null string means validateEnvironment found a problem; the phase stops before any
		// plan is created and enables the same state that every failure path below enables.
		if (envValidationStr != null) {
			TraceManager.trace(envValidationStr);
			context.reportMessage(
				7003
				,"RPE-02199-UPGRADE-ENV-ORACLE-ERROR"
				,new Object[] { envValidationStr });
			context.enable(21007);
			return;
		}
		
		// check that the CM user has the necessary granted roles and
		// privileges; missing ones are reported as messages
		privilegesAreValid(context);

		// get source and dest credentials and informations
		String CMUserName = getCMUserName(context);
		String CMPassword = getCMPassword(context);
		String CMHost = getCMHost(context);
		String CMPort = getCMPort(context);
		String CMService = getCMService(context);
		// The schema is the upper-cased Schema store parameter; it names the destination added to
		// the plan, and getCMDestination later looks the destination up under the same name, so
		// the two must match.
		String targetUserName = getTargetSchema(context); // schema
		String targetPassword = getTargetPassword(context);

		//
		// generate the plan name
		//
		String planName = "OdbCMUpgradeAdapter_" + System.currentTimeMillis();

		try {
			//
			// connect to change management client
			// and create the plan
			//
			client = getCMClient(context);
			// The plan name is the class name plus the current time in milliseconds, e.g.
			// OdbCMUpgradeAdapter_1000 at time 1000, so each prepare creates a distinct plan under
			// the CM service from the platform settings.
			plan = client.createPlan(planName, CMService);
			VbozPlanImpl planImpl = plan.getPlanImpl();
			planImpl.setIgnoreTablespace(false);
			planImpl.updateDataSource(true);
			// The id is stored right away, before the destination and DDL steps, so a later
			// failure still leaves it for getPlanId to find; the int is widened to long by
			// savePlanId.
			planId = plan.getPlanId();

			// save the planID in the context
			savePlanId(context, planId);
			TraceManager.trace("OdbCMUpgradeAdapter.prepare planId= " + planId + " planName= " + planName);

			//
			// create source and destination
			//
			destCred = getDestinationCredentials(context);
			// Source and destination share the credentials built from the target store, so the
			// session opened next and the destination both log in as the target schema.
			sourceCred = destCred;
			sourceSess = client.getDBSession(sourceCred);
			destination = plan.addDestination(targetUserName, sourceCred, destCred);

			//
			// DDL generation and translation
			//
			ios = getCreationScripts(context);
			// The parser is bound to the destination just added and consumes the stream built by
			// getCreationScripts, in which CREATE TABLE scripts come first.
			ddlParserAdapter = new DDLParserAdapter(destination);
			ddlParserAdapter.generateAndTranslate(ios, targetUserName.toUpperCase(), client, plan, sourceSess, targetUserName);

			// get details of the plan
			// get script
			report = ddlParserAdapter.getImpactReport();
			script = ddlParserAdapter.getScript();
			// isPlanValid is only acted on after the finally block; a plan that parses but is not
			// valid still has its script defined and its unparsed scripts saved first.
			isPlanValid = ddlParserAdapter.isPlanValid();

			//
			// save unparsed scripts
			// these will be executed at the finalize stage
			//
			saveUnparsedScripts(context, ddlParserAdapter.getUnparsedScripts());

			// set the script and impact report on the context
			context.definePreparedScript(script, isPlanValid, report, 23002);
		} catch (VdbSQLException sqle) {
			// Each handler below traces, reports under 7003, enables 21007 and clears
			// prepareSuccessfull, so the validity check after the finally block is skipped; every
			// Throwable from the try is caught here.
			TraceManager.trace("OdbCMUpgradeAdapter catches VdbSQLException");

			// Get the message from the exception
			String msg = sqle.getLocalizedMessage();
			msg = sqle.getMessage();
			String reason = sqle.reason;
			String sqlStmt = sqle.sqlStmt;
			int errorCode = sqle.errorCode;
			int oracleError = sqle.oracleError;
			// The trace line is the message key followed by the reason when present, e.g.
			// "RPE-2076-DEPLOY-ORACLE-ERROR table missing", while the reported message gets the
			// reason alone, which may be null.
			String traceMessage = "RPE-2076-DEPLOY-ORACLE-ERROR";
			if (reason != null)
				traceMessage = traceMessage + " " + reason;
			
			TraceManager.trace(traceMessage);
			context.reportMessage(7003,
			"RPE-2076-DEPLOY-ORACLE-ERROR",
			new Object[] { reason });
			context.enable(21007);
			
			prepareSuccessfull = false;
		} catch (VboDataSourceUpdateException sqle) {
			TraceManager.trace("OdbCMUpgradeAdapter catches VboDataSourceUpdateException");
			TraceManager.trace("sqle.data.length= " + sqle.data.length);
			TraceManager.trace("sqle.errorCode= " + sqle.errorCode);
			TraceManager.trace("sqle.getLocalizedMessage()= " + sqle.getLocalizedMessage());
			TraceManager.trace("sqle.getMessage()= " + sqle.getMessage());
			TraceManager.trace("sqle.reason= " + sqle.reason);
			TraceManager.trace(sqle);

			// report the global message
			context.reportMessage(7003,
			sqle);

			// trace each data entry with the reason
			try {
				// Tracing of the data entries sits in its own try so that a failure there cannot
				// skip the enable and flag updates that follow.
				for (int i = 0; i < sqle.data.length; i++) {
					TraceManager.trace(sqle.reason + " : " + sqle.data[i]);
				}
			} catch (Throwable t) {
				t.printStackTrace();
				TraceManager.trace(t);
			}

			context.enable(21007);
			prepareSuccessfull = false;
		} catch (UserException ue) {
			TraceManager.trace("OdbCMUpgradeAdapter catches org.omg.CORBA.UserException");
			TraceManager.trace(ue);

			// report named error
			context.reportMessage(7003,
			ue);
			context.enable(21007);
			prepareSuccessfull = false;
		} catch (ParseException e) {
			TraceManager.trace("OdbCMUpgradeAdapter catches ParseException");
			TraceManager.trace(e);
			// Parse failures report the parser's own error string as the message argument rather
			// than the exception.
			context.reportMessage(7003,
			"RPE-2081-DDL_NOT_SUPPORTED",
			new Object[] { ddlParserAdapter.getErrorString() });

			context.enable(21007);
			prepareSuccessfull = false;
		} catch (Exception e) {
			TraceManager.trace("OdbCMUpgradeAdapter catches Exception");
			TraceManager.trace(e);

			context.reportMessage(
				7003,
				e);
			context.enable(21007);
			prepareSuccessfull = false;
		} catch (Throwable t) {
			// Anything that is not an Exception, such as an Error, is reported by its message text
			// alone.
			t.printStackTrace();
			TraceManager.trace(t);

			context.reportMessage(
				7003,
				t.getMessage());
			context.enable(21007);
			prepareSuccessfull = false;
		} finally {
			// close everything
			try {
				// The session and the client are closed in separate try blocks so a failure
				// closing one still lets the other be released; close failures are only traced.
				if (sourceSess != null)
					sourceSess.close();
			} catch (Throwable t) {
				TraceManager.trace(t);
			}
			try {
				if (client != null)
					client.finalize();
			} catch (Throwable t) {
				TraceManager.trace(t);
			}
		}

		// Reached without a handler having run; an invalid plan is still treated as failure, its
		// plan id attribute is cleared by tidyUp without deleting the plan, and 21004 is enabled
		// only for a valid plan.
		if (prepareSuccessfull) {
			if (isPlanValid == false) {
				context.enable(21007);
				tidyUp(context, false);
				TraceManager.trace("OdbCMUpgradeAdapter.prepare isPlanValid==false");
				context.reportMessage(7003, "RPE-02238-UPGRADE-INVALID-PLAN");
			} else {
				context.enable(21004);
			}
		}
	} // end-method-prepare

	/**
	 * Reverses only the bookkeeping of prepare: the plan id attribute is cleared but the plan
	 * itself is left with the change-management client.
	 */
	public void unprepare(DeploymentContext context) throws InfrastructureException {
		TraceManager.trace("OdbCMUpgradeAdapter.unprepare");

		//
		// tidyUp, without deleting the plan
		//
		tidyUp(context, false);
		context.enable(21002);
	} // end-method-unprepare

	public void deploy(DeploymentContext context) throws InfrastructureException {
		TraceManager.trace("OdbCMUpgradeAdapter.deploy");

		// Deploy runs the plan's script with direction 2 and reports start and end on the latest
		// prepared script; the outcome changes only the end code and message reported, while 21005
		// is enabled either way.
		Script script = context.getLatestPreparedScript();
		script.reportOperationStart();
		
		// executeScript
		boolean executedCorrectly = executeScript(context, 2);

		if (executedCorrectly)
			script.reportOperationEnd(15002);
		else {
			script.reportMessage(7003, "RPE-2077-DEPLOY-OPERATION-FAILED");
			script.reportOperationEnd(15004);
		}
		context.enable(21005);
	} // end-method-deploy

	public void abort()
	{
		// nothing to do for this adapter
	} // end-method-abort

	//
	// UndoAdapter implementation
	//

	public void undo(DeploymentContext context) throws InfrastructureException {
		// Mirror of deploy with direction 3; afterwards 21004 is enabled, the same state a valid
		// prepare enables.
		TraceManager.trace("OdbCMUpgradeAdapter.undo");
		Script script = context.getLatestPreparedScript();
		script.reportOperationStart();

		// executeScript
		boolean executedCorrectly = executeScript(context, 3);

		if (executedCorrectly)
			script.reportOperationEnd(15002);
		else {
			script.reportMessage(7003, "RPE-2078-UNDO-OPERATION-FAILED");
			script.reportOperationEnd(15004);
		}
		context.enable(21004);
	} // end-method-undo

	/**
	 * Order matters here: the direction 4 script runs first, the unparsed scripts saved by prepare
	 * run only if it succeeded, and final statuses are read from the database only when both
	 * succeeded; otherwise every object gets 10004. The plan is deleted at the end in all cases.
	 */
	public void finalize(DeploymentContext context) throws InfrastructureException {
		TraceManager.trace("OdbCMUpgradeAdapter.finalize");

		// executeScript
		boolean executedCorrectly = executeScript(context, 4);

		boolean unparsedExecCorrectly = false;
		if (executedCorrectly) {
			try {
				// A SQLException from opening or closing the target connection is reported and
				// counted as failure; failures inside the loop are reported there instead.
				unparsedExecCorrectly = deployUnparsedScripts(context);
			} catch (SQLException e) {
				context.reportMessage(7003, e);
				unparsedExecCorrectly = false;
			}

			if (unparsedExecCorrectly)
				setFinalStatusForSchema(context);
			else {
				context.reportMessage(7003, "RPE-2079-FINIALIZE-OPERATION-FAILED");
				setFinalStatus(context, 10004);
			}
		} else {
			context.reportMessage(7003, "RPE-2080-FINIALIZE-OPERATION-FAILED");
			setFinalStatus(context, 10004);
		}

		//
		// tidyUp, i.e. delete the plan
		//
		tidyUp(context, true);
		context.enable(21001);
	} // end-method-finalize

	/**
	 * Runs each saved unparsed script over one connection to the target schema, in the order the
	 * parser collected them.
	 */
	private boolean deployUnparsedScripts(DeploymentContext context) throws InfrastructureException, SQLException {
		Vector v = getUnparsedScripts(context);
		Connection deployConn = getTargetConnection(context);
		String script = null;

		try {
			for (int i = 0; i < v.size(); i++) {
				script = (String) v.elementAt(i);
				try {
					TraceManager.trace("OdbCMUpgradeAdapter.deployUnparsedScripts: " + script + "\n");
					// A SQLException from a script whose trimmed text starts with upper-case DROP
					// is ignored and the loop moves on; the test is case-sensitive, so "drop" in
					// lower case is not skipped. Any other failure is reported under 7002 and ends
					// the loop, leaving later scripts unrun.
					deployUnparsedScript(deployConn, context, script);
				} catch (SQLException e) {
					// ignore errors on drop statements
					if (script.trim().startsWith("DROP")) {
						// continue
					} else {
						context.reportMessage(7002, e);
						// set failure status
						return false;
					}
				} catch (Exception e) {
					context.reportMessage(7002, e);
					return false;
				}
			} // for-loop
		}
		finally {
			// close connection
			DatabaseConnectionFactory.close(deployConn);
		}

		return true;

	} // end-method-deployUnparsedScripts

	/**
	 * With dropPlan true the plan is looked up by its id turned into a string and deleted, and
	 * failures are reported rather than thrown; the plan id attribute is cleared in both cases.
	 */
	private void tidyUp(DeploymentContext context, boolean dropPlan) throws InfrastructureException
	{
		CMClient client = null;
		if (dropPlan) {
			try {
				client = getCMClient(context);
				CMPlan plan = client.getPlan("" + getPlanId(context));
				plan.deletePlan();
			} catch (Exception e) {
				e.printStackTrace();
				context.reportMessage(7003, e);
			} finally {
				try {
					// If getCMClient threw, client is still null here and the NullPointerException
					// from this call is caught and traced like any other failure.
					client.finalize();
				} catch (Exception e) {
					TraceManager.trace(e); 
				}
			}
		}

		// clear planId from context: the object attribute savePlanId stored for this audit id
		context.deleteBinaryContextAttribute(PLAN_ID + "#" + context.getAuditId());
	} // end-method-tidyUp

	/**
	 * Shared by deploy, undo and finalize, which differ only in the direction passed; the
	 * destination comes from the plan whose id prepare saved, so without a saved id
	 * getCMDestination fails and an InfrastructureException is thrown.
	 */
	private boolean executeScript(DeploymentContext context, int direction) throws InfrastructureException
	{
		CMDestination destination = null;
		CMClient client = null;
		boolean executedCorrectly = false;

		// get CM destination
		try {
			client = getCMClient(context);
		} catch (Exception e) {
			throw new InfrastructureException(e);
		}
		
		
		try {
			destination = getCMDestination(context, client);
		} catch (Exception e) {
			// The client was already opened, so it is finalized before the failure is rethrown.
			try {
				client.finalize();
			} catch (Exception e2) {
				TraceManager.trace(e2);
			}
			throw new InfrastructureException(e);
		}
		// This try has no catch: an exception from the parser or the credentials reaches the
		// calling phase after the client has been finalized.
		try {
			
			String CMUserName = getCMUserName(context);

			// execute the scripts
			DDLParserAdapter ddlParserAdapter = new DDLParserAdapter(
				destination);

			// get destination credentials
			VxxTargetCredentials destCred =
				getDestinationCredentials(context);

			// execute tagged statements for the given direction
			StringBuffer buff = new StringBuffer();
			// The parser writes its execution log into buff; on failure a warning paragraph is
			// appended so that the reported DDL_STATEMENT message carries both the log and the
			// advice to undo.
			executedCorrectly = ddlParserAdapter.executeScript(destCred, CMUserName, direction, context, buff);
			if (!(executedCorrectly)) {
				buff.append("\n\nAn error prevents the Change Management Upgrade script");
				buff.append(" from executing successfully. We strongly advise that");
				buff.append(" this Upgrade is UNDONE and the problem is investigated.");
				buff.append(" Data loss may occur if you accept this Upgrade\n\n");
			}

			// The log is reported under 7001 even on success; a failure to report is only printed,
			// so it never changes the result returned.
			try {
				context.reportMessage(
					7001,
					"DDL_STATEMENT",
					new Object[] { buff.toString()});
			} catch (InfrastructureException e) {
				e.printStackTrace();
			}

		} finally {
			//
			// close everything
			//
			try {
				client.finalize();
			} catch (Exception e) {
				TraceManager.trace(e); 
			}
		}

		return executedCorrectly;
	} // end-method-executeScript


	//
	// internal methods
	//

	private ByteArrayInputStream getCreationScripts(DeploymentContext context) throws InfrastructureException
	{
		ArrayList arList = new ArrayList();
		ObjectDefinitions objectDefs = null;
		ObjectDefinitions subObjectDefs = null;
		ObjectDefinition objectDef = null;
		ObjectDefinition subObjectDef = null;
		Scripts scripts = null;
		Script subScript = null;
		Scripts subScripts = null;

		//
		// get object defs from context
		//
		objectDefs = context.getObjectDefinitions();

		// Scripts are collected depth-first: each object's own scripts, then the scripts of its
		// sub-objects, e.g. a table followed by its constraints, with store parameters replaced in
		// each text.
		ArrayList scriptArray = new ArrayList();
		for (int i = 0; i < objectDefs.getNumberOfObjects(); i++) {
			// get the object definition
			objectDef = objectDefs.getObjectDefinition(i);

			// get the object script
			scripts = objectDef.getScripts();

			for (int j = 0; j < scripts.getNumberOfScripts(); j++) {
				Script script = scripts.getScript(j);

				// Need to replace the runtime params defined in the script with the
				// actual runtime values before parsing it. The runtime params are
				// of the form {{PARAMETER}}, with possibly an extra parameter within
				// the brackets. For example: {{LOGICAL_OBJECT:OBJECT_NAME}}. This
				// method will perform the replacement.
				String temp = script.getText();
				temp = context.replaceStoreParameters(script, temp, "{{", "}}");
				scriptArray.add(temp);
			}

			// extract sub-object definitions, e.g. table definition then relevant
			// constraints
			subObjectDefs = objectDef.getSubObjectDefinitions();

			for (int k = 0; k < subObjectDefs.getNumberOfObjects(); k++) {
				subObjectDef = subObjectDefs.getObjectDefinition(k);

				// get the object script
				subScripts = subObjectDef.getScripts();

				for (int l = 0; l < subScripts.getNumberOfScripts(); l++) {
					subScript = subScripts.getScript(l);
					String temp = subScript.getText();

					// Need to replace the runtime params defined in the script with the
					// actual runtime values before parsing it. The runtime params are
					// of the form {{PARAMETER}}, with possibly an extra parameter within
					// the brackets. For example: {{LOGICAL_OBJECT:OBJECT_NAME}}. This
					// method will perform the replacement.
					temp = context.replaceStoreParameters(subScript, temp, "{{", "}}");

					scriptArray.add(temp);
				}
			}
		}

		// Reorder the scripts so the create tables come first
		String script = null;
		StringBuffer tableScripts = new StringBuffer();
		StringBuffer nonTableScripts = new StringBuffer();
		for (int i = 0; i < scriptArray.size(); i++) {
			script = (String) scriptArray.get(i);
			// The test is a case-sensitive substring match anywhere in the text, so any script
			// containing CREATE TABLE goes first. Example: collected [A: CREATE INDEX, B: CREATE
			// TABLE T, C: ALTER TABLE T] becomes B, A, C; order inside each group is kept.
			if (script.indexOf("CREATE TABLE") > -1) {
				tableScripts.append(script);
			} else {
				nonTableScripts.append(script);
			}
		}

		// create a ByteArrayOutputStream for the OCM script
		ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
		//
		// write the tableScripts first
		//
		PrintWriter pw = new PrintWriter(bos);
		// The two groups are written back to back with nothing added between or after scripts, so
		// the stream is exactly the script texts joined.
		pw.write(tableScripts.toString());
		pw.write(nonTableScripts.toString());
		// PrintWriter buffers its output; the flush moves it into bos before toByteArray reads it.
		pw.flush();

		// create a ByteArrayInputStream for the OCM call
		ByteArrayInputStream ios = new ByteArrayInputStream(bos.toByteArray());

		return ios;
	} // end-method-getCreationScripts

	private int getConstraintStatus(Connection deployConn, DeploymentContext context, String name, String containingSchema)
		throws InfrastructureException
	{
		// 10004 is the fallback returned if the lookup throws; the exception is reported under
		// 7001 rather than rethrown, so one failed lookup does not stop the status pass.
		int result = 10004;

		try {
			result = DatabaseObjectStatusManager.getConstraintStatus(deployConn, name, containingSchema);
		} catch (Exception except) {
			context.reportMessage(7001, except);
		}

		return result;
	}

	private int getObjectStatus(Connection deployConn, DeploymentContext context, String name, String type, String containingSchema)
		throws InfrastructureException
	{
		// Same fallback as getConstraintStatus; this lookup also receives the object type and the
		// platform user from the context.
		int result = 10004;

		try {
			result =
				DatabaseObjectStatusManager.getObjectStatus(
					deployConn,
					name,
					type,
					containingSchema,
					context.getPlatformUser());
		} catch (Exception except) {
			context.reportMessage(7001, except);
		}

		return result;
	}

	/**
	 * Called only after all scripts succeeded; it queries the target schema once per object and
	 * per queried sub-object over a single connection.
	 */
	private void setFinalStatusForSchema(DeploymentContext context) throws InfrastructureException
	{
		ObjectDefinitions objectDefs = null;
		ObjectDefinitions subObjectDefs = null;
		ObjectDefinition objectDef = null;
		ObjectDefinition subObjectDef = null;

		// Used to run SQL against the oracle target schema
		Connection deployConn = null;

		// open a connection to the target schema so we can check the status of
		// the newly created tables & columns
		try {
			deployConn = getTargetConnection(context);
		} catch (SQLException e) {
			throw new InfrastructureException(e);
		}

		try {
			// get the schema the object(s) we're looking at are stored in 
			String containingSchema = getTargetSchema(context);

			//
			// get object defs from context
			//
			objectDefs = context.getObjectDefinitions();

			for (int i = 0; i < objectDefs.getNumberOfObjects(); i++) {
				// get the object definition
				objectDef = objectDefs.getObjectDefinition(i);

				//
				// write the final status for this object
				//
				int topLevelObjectFinalStatus =
					getObjectStatus(deployConn, context, objectDef.getName(), objectDef.getTypeName(), containingSchema);

				// The top-level status is kept in a local because several sub-object types copy it
				// instead of being queried.
				objectDef.setFinalStatus(topLevelObjectFinalStatus);

				//
				// write the final status for sub objects
				//
				subObjectDefs = objectDef.getSubObjectDefinitions();

				for (int k = 0; k < subObjectDefs.getNumberOfObjects(); k++) {
					subObjectDef = subObjectDefs.getObjectDefinition(k);

					String subType = subObjectDef.getTypeName();

					// Constraint types are looked up by name alone, Index and AQPayloadType by
					// name and type, and TimeUnits, AQSubsciption, Column and Partition inherit
					// the parent's status; a sub-object of any other type keeps whatever final
					// status it already had.
					if (subType.equals("ForeignKey")
						|| subType.equals("PrimaryKey")
						|| subType.equals("UniqueKey")
						|| subType.equals("CheckConstraint")) {
						subObjectDef.setFinalStatus(
							getConstraintStatus(deployConn, context, subObjectDef.getName(), containingSchema));
					} else if (subType.equals("Index")
						|| subType.equals("AQPayloadType")) {
						subObjectDef.setFinalStatus(
							getObjectStatus(
								deployConn,
								context,
								subObjectDef.getName(),
								subObjectDef.getTypeName(),
								containingSchema));
					} else if (
						subType.equals("TimeUnits")
							|| subType.equals("AQSubsciption")
							|| subObjectDef.getTypeName().equals("Column")
							|| subObjectDef.getTypeName().equals("Partition")) {
						subObjectDef.setFinalStatus(topLevelObjectFinalStatus);
					}
				}
			}
		} finally {
			// A failure closing the connection is thrown as InfrastructureException, and by Java's
			// finally rules it replaces any exception already leaving the try.
			try {
				DatabaseConnectionFactory.close(deployConn);
			} catch (SQLException e) {
				throw new InfrastructureException(e);
			}
		}
	} // end-method-setFinalStatusForSchema

	private void setFinalStatus(DeploymentContext context, int finalStatus) throws InfrastructureException
	{
		ObjectDefinitions objectDefs = null;
		ObjectDefinitions subObjectDefs = null;
		ObjectDefinition objectDef = null;
		ObjectDefinition subObjectDef = null;

		//
		// get object defs from context
		//
		objectDefs = context.getObjectDefinitions();

		// Used on failure paths; every object and its direct sub-objects receive the same value,
		// e.g. 10004 from finalize, with no database lookup.
		for (int i = 0; i < objectDefs.getNumberOfObjects(); i++) {
			// get the object definition
			objectDef = objectDefs.getObjectDefinition(i);

			//
			// write final status
			//
			objectDef.setFinalStatus(finalStatus);

			//
			// write the final status for sub objects
			//
			subObjectDefs = objectDef.getSubObjectDefinitions();

			for (int k = 0; k < subObjectDefs.getNumberOfObjects(); k++) {
				subObjectDef = subObjectDefs.getObjectDefinition(k);
				subObjectDef.setFinalStatus(finalStatus);
			}
		}
	} // end-method-setFinalStatus

	private Connection getTargetConnection(DeploymentContext context) throws InfrastructureException, SQLException
	{
		// Connection details come from the target store; every parameter except NetServiceName,
		// ConnectAs and Password is upper-cased, Host, Port, Service and Schema only when present.
		Store store = context.getStore();

		String tnsName = store.getParameter("NetServiceName");
		String host = getTargetHost(context);
		String port = getTargetPort(context);
		String service = getTargetService(context);
		String schema = store.getParameter("Schema");
		if (schema != null) schema = schema.toUpperCase();
		String passwd = store.getParameter("Password");
		String connectAs = store.getParameter("ConnectAs");

		return DatabaseConnectionFactory.open(tnsName, host, port, service, schema, connectAs, passwd);
	} // end-method-getTargetConnection

	private void savePlanId(DeploymentContext context, long planId) throws InfrastructureException
	{
		// Key example: audit id 42 gives "PlanID#42"; the id is stored as a Long object attribute,
		// which getPlanId casts back.
		String attrName = PLAN_ID + "#" + context.getAuditId();
		context.setObjectContextAttribute(attrName, new Long(planId));
	} // end-method-savePlanId

	private long getPlanId(DeploymentContext context) throws InfrastructureException
	{
		String attrName = PLAN_ID + "#" + context.getAuditId();
		// Expects savePlanId to have stored a Long under the same key for this audit id before the
		// cast and unboxing.
		Long temp = (Long) context.getObjectContextAttribute(attrName);
		long result = temp.longValue();
		return result;
	} // end-method-getPlanId

	private void saveUnparsedScripts(DeploymentContext context, Vector scripts) throws InfrastructureException
	{
		String attrName = UNPARSED_SCRIPTS + context.getAuditId();
		context.setObjectContextAttribute(attrName, scripts);
	} // end-method-saveUnparsedScripts

	private Vector getUnparsedScripts(DeploymentContext context) throws InfrastructureException
	{
		String attrName = UNPARSED_SCRIPTS + context.getAuditId();
		// Returns the Vector prepare stored; the caller walks it with size and elementAt.
		return ((Vector) context.getObjectContextAttribute(attrName));
	} // end-method-getUnparsedScripts

	private CMClient getCMClient(DeploymentContext context) throws InfrastructureException, Exception
	{
		// get source and credentials
		String CMUserName = getCMUserName(context);
		String CMPassword = getCMPassword(context);
		String CMHost = getCMHost(context);
		String CMPort = getCMPort(context);
		String CMService = getCMService(context);

		CMClient client = null;
		try {
			client = new CMClient(
				CMUserName,
				CMPassword,
				getDescriptor(CMHost, CMPort, CMService),
				"ORACLE");
		} catch (VdbSQLException e) {
			String connectStr = CMUserName + "/********@" + CMHost + ":" + CMPort + ":" + CMService;
			throw (
				new Exception(
					"oracleError="
						+ e.oracleError
						+ " reason="
						+ e.reason
						+ " errorCode="
						+ e.errorCode
						+ " sqlStmt="
						+ e.sqlStmt
						+ " connectStr="
						+ connectStr));
		} catch (VdbLostConnectionException e) {
			String connectStr = CMUserName + "/********@" + CMHost + ":" + CMPort + ":" + CMService;
			throw (
				new Exception(
					"oracleError=" + e.oracleError + " reason=" + e.reason + " connectStr=" + connectStr));
		}

		return client;
	} // end-method-getCMClient

	private CMDestination getCMDestination(DeploymentContext context, CMClient client) throws Exception
	{
		// The destination is looked up by the upper-cased target schema, the same name prepare
		// passed to addDestination.
		String targetSchema = getTargetSchema(context);

		CMPlan plan = null;
		CMDestination destination = null;

		// get plan
		plan = client.getPlan("" + getPlanId(context));

		// get destination
		destination = plan.getDestination(targetSchema);

		return destination;
	} // end-method-getCMDestination

	private VxxTargetCredentials getDestinationCredentials(DeploymentContext context) throws InfrastructureException
	{
		String targetSchema = getTargetSchema(context);
		String targetPassword = getTargetPassword(context);
		String targetDescriptor = getDescriptorForTarget(context);
		// The schema is upper-cased, the connect string is the target's net service name
		// or a built descriptor, and the locale is the JVM default as a string such as "en_US".
		VxxTargetCredentials destCred =
			new VxxTargetCredentials(
				targetSchema.toUpperCase(),
				targetPassword,
				targetDescriptor,
				"NORMAL",
				Locale.getDefault().toString());

		return destCred;
	} // end-method-getDestinationCredentials

	private String getCMUserName(DeploymentContext context) throws InfrastructureException
	{
		// The CM helpers below upper-case every platform setting; the host is first passed through
		// AdapterUtils.resolveHost.
		return context.getPlatformUser().toUpperCase();
	} // end-method-getCMUserName

	private String getCMPassword(DeploymentContext context) throws InfrastructureException
	{
		return context.getPlatformPassword().toUpperCase();
	} // end-method-getCMPassword

	private String getCMHost(DeploymentContext context) throws InfrastructureException
	{
		return AdapterUtils.resolveHost(context.getPlatformHost()).toUpperCase();
	} // end-method-getCMHost

	private String getCMPort(DeploymentContext context) throws InfrastructureException
	{
		return context.getPlatformPort().toUpperCase();
	} // end-method-getCMPort

	private String getCMService(DeploymentContext context) throws InfrastructureException
	{
		return context.getPlatformService().toUpperCase();
	} // end-method-getCMService

	private String getTargetPassword(DeploymentContext context) throws InfrastructureException
	{
		// The target helpers read the store and upper-case a value only when present, so a missing
		// parameter comes back as null; the password is returned as stored.
		String temp = context.getStore().getParameter("Password");
		return temp; 
	} // end-method-getTargetPassword

	private String getTargetHost(DeploymentContext context) throws InfrastructureException
	{
		String temp = context.getStore().getParameter("Host");
		if (temp != null) temp = temp.toUpperCase();
		return temp; 
	} // end-method-getTargetHost

	private String getTargetPort(DeploymentContext context) throws InfrastructureException
	{
		String temp = context.getStore().getParameter("Port");
		if (temp != null) temp = temp.toUpperCase();
		return temp; 
	} // end-method-getTargetPort

	private String getTargetService(DeploymentContext context) throws InfrastructureException
	{
		String temp = context.getStore().getParameter("Service");
		if (temp != null) temp = temp.toUpperCase();
		return temp; 
	} // end-method-getTargetService

	private String getTargetNetServiceName(DeploymentContext context) throws InfrastructureException
	{
		String temp = context.getStore().getParameter("NetServiceName");
		if (temp != null) temp = temp.toUpperCase();
		return temp; 
	} // end-method-getTargetNetServiceName

	private String getTargetSchema(DeploymentContext context) throws InfrastructureException
	{
		String temp = context.getStore().getParameter("Schema");
		if (temp != null) temp = temp.toUpperCase();
		return temp; 
	} // end-method-getTargetSchema

	// builds a TCP connect descriptor from host, port and service name
	private static String getDescriptor(String Host, String Port, String Service)
	{
		// Example: host H, port P and service S give "(DESCRIPTION = (ADDRESS_LIST = (ADDRESS =
		// (PROTOCOL = TCP)(Host = H)(Port = P)))(CONNECT_DATA = (SERVICE_NAME = S)))"; the values
		// are inserted without escaping.
		return
			"(DESCRIPTION = (ADDRESS_LIST = (ADDRESS =  (PROTOCOL = TCP)(Host = "
				+ Host
				+ ")(Port = "
				+ Port
				+ ")))(CONNECT_DATA = (SERVICE_NAME = "
				+ Service
				+ ")))";
	} // end-method-getDescriptor

	// descriptor for the target; a net service name takes precedence over
	// host, port and service
	private String getDescriptorForTarget(DeploymentContext context) throws InfrastructureException
	{
		String targetTNS = getTargetNetServiceName(context);

		// The net service name, already upper-cased by its getter, is returned as given in place
		// of a built descriptor.
		if (targetTNS != null) {
			return (targetTNS);
		}

		String Host = getTargetHost(context);
		String Port = getTargetPort(context);
		String Service = getTargetService(context);

		return getDescriptor(Host, Port, Service);
	} // end-method-getDescriptorForTarget

	private void deployUnparsedScript(Connection deployConn, DeploymentContext context, String script)
		throws InfrastructureException, SQLException
	{
		// pre-parse script
		ScriptManager scriptManager = new ScriptManager(script);

		// ScriptManager splits the script into statements; only statements of types 3 to 6 are
		// executed, and others are skipped without any message.
		while (scriptManager.nextStatement()) {
			//
			// execute a single SQL statement
			//
			switch (scriptManager.getType()) {
				case 3 :
				case 4 :
				case 5 :
				case 6 :
					// get the current SQL statement
					String stmtText = scriptManager.getStatement();
					// Each statement gets its own PreparedStatement closed in finally, so a
					// failing execute still releases it before the SQLException reaches
					// deployUnparsedScripts.
					PreparedStatement jdbcStmt = deployConn.prepareStatement(stmtText);
					try {
						jdbcStmt.execute();
					} finally {
						jdbcStmt.close();
					}
					break;

			}
		}
	} // end-method-deployUnparsedScript


	/**
	 * Get the OCM_HOME path.
	 * @return String The directory that OCM is installed in.
	 */
	private static String getOCMHome() {
		String strFileSeparator = System.getProperty("file.separator");
		String ocm_home = System.getProperty("OCM_HOME");

		// Calculate the default OCM_HOME value
		if (ocm_home == null || ocm_home.equals("")) {
			// An unset or empty OCM_HOME property falls back to ORACLE_HOME/sysman/ocm, built with
			// the platform file separator.
			ocm_home = System.getProperty ("ORACLE_HOME") + strFileSeparator + "sysman" + strFileSeparator + "ocm";

		}
		return (ocm_home);
	}

	/**
	 * Get the name of the temporary TCL script file, used for file existence
	 * and write privilege checks.
	 * @return String name of TCL script file.
	 */
	private static String getTCLFileName() {
		String strFileSeparator = System.getProperty ("file.separator");
		// The temporary script sits directly in the OCM home, e.g. <ocm_home>/Temp.tcl on Unix.
		return (getOCMHome() + strFileSeparator + "Temp.tcl");
	}
	
	/**
	 * Validate the server environment. If the OCM_HOME system property is not set,
	 * calculate it based on the ORACLE_HOME system property. Check for the appropriate
	 * oratclsh executable. If it does not exist error message will be returned to
	 * the calling method. Then check for the existence of the temp TCL script file
	 * and try to create it if it does not exist. If a failure occurs, the name of the
	 * TCL script file will be added to the existing error message and returned.
	 * It's up to the calling method to decide if the error should stop application
	 * processing or not.
	 * @return String A descriptive error message, or null if the environment is valid.
	 */
	public static String validateEnvironment() {
		String result = null;
		File file = null;
		String orarclshFileString = null;
		boolean orarclshFileExists = false;
		String strFileSeparator = System.getProperty("file.separator");
		String ocm_home = getOCMHome();

		//
		// verify oratclsh executable exists in the directory
		// that OCM_HOME points to
		//
		String ocmBinPath = ocm_home + strFileSeparator + "bin";

		// check first for the Windows version
		orarclshFileString = ocmBinPath + strFileSeparator + "oratclsh.exe";
		file = new File(orarclshFileString);
		try {
			// A failure from exists() is swallowed and leaves the flag false, so it counts as not
			// found.
			if (file.exists()) orarclshFileExists = true;
		} catch (Exception e) { }

		// The name with the .exe extension is tried first and the bare name only when it is
		// absent; either one satisfies the check.
		if (orarclshFileExists == false) {
			// now check for the unix version (no exe extension)
			orarclshFileString = ocmBinPath + strFileSeparator + "oratclsh";
			file = new File(orarclshFileString);
			try {
				if (file.exists()) orarclshFileExists = true;
				}
			catch (Exception e) { }
		} // end-if
		// Despite the indentation, only the message assignment depends on this test; the temporary
		// file check below always runs, so both problems can be reported together, joined by a
		// space.
		if (orarclshFileExists == false) {
			result = "Could not find TCL executable in "
				+ ocmBinPath + strFileSeparator;
			}

			// verify the temporary TCL script exists, and is writable
			String tclFileName = getTCLFileName();
			file = new File(tclFileName);
			try {
				if (file.exists() == false) {
					// createNewFile is tried only for a missing file; if it fails, canWrite below
					// also returns false for the absent file and a second message is appended,
					// e.g. "Could not create temporary TCL X Could not write temporary TCL X".
					file.createNewFile();
					}
				} catch (IOException e) {
					String tmp = "Could not create temporary TCL " + tclFileName;
					if (result == null) {
						result = tmp;
					} else {
						result += " " + tmp;
						}
					}
			if (file.canWrite() == false) {
				String tmp = "Could not write temporary TCL " + tclFileName;
				if (result == null) {
					result = tmp;
				} else {
					result += " " + tmp;
					}
				}
			return result;
		}

	/**
	 * Checks a fixed list of seven system privileges against those enabled for the session.
	 */
	public static String getMissingPriviliges(Connection connection) throws SQLException
	{
		String result = null;
		String str = null;
		Statement stmt = null;
		ResultSet rset = null;
		ArrayList<String> list = new ArrayList();

		list.add("CREATE TRIGGER");
		list.add("CREATE PROCEDURE");
		list.add("EXECUTE ANY PROCEDURE");
		list.add("CREATE TYPE");
		list.add("EXECUTE ANY TYPE");
		list.add("SELECT ANY TABLE");
		list.add("SELECT ANY DICTIONARY");

		try {
			stmt = connection.createStatement();
			// Each privilege held is removed from the list, so what remains is missing. With all
			// held except CREATE TYPE the result is "'CREATE TYPE' " with a trailing space; with
			// none missing it is null, not an empty string.
			rset = stmt.executeQuery("select PRIVILEGE from session_privs");
			while (rset.next()) {
				str = rset.getString(1);
				if (list.contains(str))
					list.remove(str);
			}
		} finally {
			// Closing in finally releases the result set and statement even when the query fails;
			// the connection itself stays open for the caller.
			if (rset != null) rset.close();
			if (stmt != null) stmt.close();
		}

		if (list.isEmpty() == false) {
			result = "";
			for (int i = 0; i < list.size(); i++)
				result = result + "\'" + list.get(i) + "\' ";
		}

		return result;		
	}

	/**
	 * Same approach as getMissingPriviliges, checking that CONNECT and SELECT_CATALOG_ROLE appear
	 * among the user's granted roles; null means both are granted.
	 */
	public static String getMissingRoles(Connection connection) throws SQLException
	{
		String result = null;
		String str = null;
		Statement stmt = null;
		ResultSet rset = null;
		ArrayList<String> list = new ArrayList();

		list.add("CONNECT"); 
		list.add("SELECT_CATALOG_ROLE");

		try {
			stmt = connection.createStatement();
			rset = stmt.executeQuery("select GRANTED_ROLE from user_role_privs");
			while (rset.next()) {
				str = rset.getString(1);
				if (list.contains(str))
					list.remove(str);
			}
		} finally {
			if (rset != null) rset.close();
			if (stmt != null) stmt.close();
		}

		if (list.isEmpty() == false) {
			result = "";
			for (int i = 0; i < list.size(); i++)
				result = result + "\'" + list.get(i) + "\' ";
		}

		return result;
	}

	/**
	 * Opens its own target connection and closes it before any report; a SQLException opening or
	 * querying it is rethrown as InfrastructureException, and missing grants yield false after
	 * reporting.
	 */
	private boolean privilegesAreValid(DeploymentContext context) throws InfrastructureException
	{
		String missingRoles = null;
		String missingPriviliges = null;

		try {
			Connection conn = getTargetConnection(context);
			String checkUpgradePrivileges = null;

			try {
				// A failure reading the property is ignored and leaves it null, so the checks run
				// by default.
				checkUpgradePrivileges = PropertiesManager.getProperty(
					context.getPlatformConnection()
					,"property.RuntimePlatform.0.check_upgrade_privileges");
			}
			catch (Exception ex) {}

			// Only the exact lower-case value "false" skips the checks; "FALSE" or any other value
			// still runs them.
			if (checkUpgradePrivileges != null && checkUpgradePrivileges.equals("false")) {
				if (conn != null) {
					try {
						DatabaseConnectionFactory.close(conn);
					} catch (Throwable t) {}
				}
				return true;
			}

			try {
				missingRoles = getMissingRoles(conn);
				missingPriviliges = getMissingPriviliges(conn);
			} finally {
				if (conn != null) {
					try {
						DatabaseConnectionFactory.close(conn);
					} catch (Throwable t) {}
				}
			}
		} catch (SQLException e) {
			throw new InfrastructureException(e);
		}

		// Roles and privileges are reported separately, each only when something is missing,
		// followed by one message naming the grant script to run.
		if (missingRoles != null || missingPriviliges != null) {
			if (missingRoles != null) {
				context.reportMessage(
					7001
					,"RPE-02257-UPGRADE-USER-ORACLE-ERROR"
					,new Object[] { missingRoles });
				}

			if (missingPriviliges != null) {
				context.reportMessage(
					7001
					,"RPE-02258-UPGRADE-USER-ORACLE-ERROR"
					,new Object[] { missingPriviliges });
				}

			context.reportMessage(
				7001
				,"RPE-02259-UPGRADE-USER-ORACLE-ERROR"
				,new Object[] { "<OWB-HOME>/owb/rtp/sql/grant_upgrade_privileges.sql" });

			return false;
		}

		return true;
	}

} // end-class-OdbCMUpgradeAdapter
