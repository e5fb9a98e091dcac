/*
 * Deploys process flows into a workflow schema over one JDBC connection. openConnection caches
 * that connection along with the host, port, service, TNS name, schema and proxy credentials that
 * produced it. validateDeploymentTarget opens the connection and checks the workflow version and
 * NLS setup before any other work, and closeConnection rolls back and clears every cached value.
 * Other methods map generic activity types to workflow values through tables in Owf, falling back
 * from function type to route type to the "UNKNOWN" route entry. prepare, the database-link
 * methods and the query helpers all share that cached connection, and since autocommit is off,
 * nothing persists until commit runs.
 */
package oracle.wh.runtime.platform.adapter.owf;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.zip.CRC32;

import oracle.gss.util.JNLS;
import oracle.gss.util.NLSCharacter;
import oracle.gss.util.NLSLocale;
import oracle.wh.runtime.common.constants.Owf;
import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.processflow.PFAActivityType;
import oracle.wh.runtime.platform.adapter.processflow.PFACalendarType;
import oracle.wh.runtime.platform.adapter.processflow.PFADataStore;
import oracle.wh.runtime.platform.adapter.processflow.PFADataType;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFAElement;
import oracle.wh.runtime.platform.adapter.processflow.PFAFactory;
import oracle.wh.runtime.platform.adapter.processflow.PFAInterface;
import oracle.wh.runtime.platform.adapter.processflow.PFAMessageTypeAttribute;
import oracle.wh.runtime.platform.adapter.processflow.PFANode;
import oracle.wh.runtime.platform.adapter.processflow.PFANotificationMessage;
import oracle.wh.runtime.platform.adapter.processflow.PFANumberType;
import oracle.wh.runtime.platform.adapter.processflow.PFAOracleDataType;
import oracle.wh.runtime.platform.adapter.processflow.PFAPackage;
import oracle.wh.runtime.platform.adapter.processflow.PFAParameter;
import oracle.wh.runtime.platform.adapter.processflow.PFAReferenceType;
import oracle.wh.runtime.platform.common.AdapterException;
import oracle.wh.runtime.platform.common.AdapterUtils;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;
import oracle.wh.runtime.platform.common.DatabaseUtils;
import oracle.wh.runtime.platform.service.util.PropertiesManager;
import oracle.wh.runtime.platform.service.util.TraceManager;
import oracle.wh.util.NLSUtils;

/**
 * Process flow deployment context that is specific to Oracle Workflow.
 *
 */
public class OWADeploymentContext extends PFADeploymentContext {
	// message attributes: 0 -> message name, 1 -> message key, 2 -> message TLA
	protected static final String m_get_deployed_message_data = "select M.NAME, NVL(MA.TEXT_DEFAULT, M.NAME), MB.TEXT_DEFAULT from   WF_MESSAGES_VL M,       WF_MESSAGE_ATTRIBUTES_VL MA,       WF_MESSAGE_ATTRIBUTES_VL MB where  M.TYPE = UPPER(:1) and    M.TYPE = MA.MESSAGE_TYPE(+) and    M.NAME = MA.MESSAGE_NAME(+) and    UPPER(:2) = MA.NAME(+) and    M.TYPE = MB.MESSAGE_TYPE(+) and    M.NAME = MB.MESSAGE_NAME(+) and    UPPER(:3) = MB.NAME(+)";
	// function attributes: 0 -> function key (or name), 1 -> function name, 2 -> function TLA
	protected static final String m_get_deployed_function_data = "select NVL(AA.TEXT_DEFAULT, A.NAME), A.NAME, BB.TEXT_DEFAULT from   WF_ACTIVITIES_VL A,       WF_ACTIVITY_ATTRIBUTES_VL AA,       WF_ACTIVITY_ATTRIBUTES_VL BB where  A.ITEM_TYPE = UPPER(:1) and    ( A.TYPE = 'FUNCTION' or  A.TYPE = 'NOTICE' ) and    A.END_DATE is null and    A.ITEM_TYPE = AA.ACTIVITY_ITEM_TYPE(+) and    A.NAME = AA.ACTIVITY_NAME(+) and    A.VERSION = AA.ACTIVITY_VERSION(+) and    UPPER(:2) = AA.NAME(+) and    A.ITEM_TYPE = BB.ACTIVITY_ITEM_TYPE(+) and    A.NAME = BB.ACTIVITY_NAME(+) and    A.VERSION = BB.ACTIVITY_VERSION(+) and    UPPER(:3) = BB.NAME(+)";
	// process basic data: 0 -> process name, 1 -> process TLA
	protected static final String m_get_deployed_process_data = "select A.NAME, AA.TEXT_DEFAULT from   WF_ACTIVITIES_VL A,       WF_ACTIVITY_ATTRIBUTES_VL AA where  A.ITEM_TYPE = UPPER(:1) and    ( A.TYPE = 'PROCESS' ) and    A.END_DATE is null and    A.ITEM_TYPE = AA.ACTIVITY_ITEM_TYPE(+) and    A.NAME = AA.ACTIVITY_NAME(+) and    A.VERSION = AA.ACTIVITY_VERSION(+) and    UPPER(:2) = AA.NAME(+)";
	// get the value of the attribute (type is 'SYS:key' or 'SYS:tla') for the given activity type
	protected static final String m_get_activity_attribute = "select TEXT_DEFAULT from   WF_ACTIVITIES_VL A,        WF_ACTIVITY_ATTRIBUTES_VL AA where  A.ITEM_TYPE = :1 and    A.NAME = :2 and    A.TYPE = :3 and    AA.NAME = :4 and    A.END_DATE is null and    AA.ACTIVITY_ITEM_TYPE = A.ITEM_TYPE and    AA.ACTIVITY_NAME = A.NAME and    AA.ACTIVITY_VERSION = A.VERSION";
	// get the value of the attribute (type is 'SYS:key' or 'SYS:tla') for the given message
	protected static final String m_get_notification_message_attribute = "select TEXT_DEFAULT from   WF_MESSAGES_VL M,        WF_MESSAGE_ATTRIBUTES_VL MA where  M.TYPE = :1 and    M.NAME = :2 and    MA.NAME = :3 and    MA.MESSAGE_TYPE = M.TYPE and    MA.MESSAGE_NAME = M.NAME";

	// cached Oracle Workflow connection data
	private Connection m_connection = null;
	/**
	 * These values are recorded only after a connection opens successfully. upgradeDatabaseLinks
	 * and testSynonym read them back through the private getters, and closeConnection resets them
	 * all to null.
	 */
	private String m_OWFHost = null;
	private String m_OWFPort = null;
	private String m_OWFService = null;
	private String m_OWFTNSName = null;
	private String m_OWFSchema = null;
	private String m_OWFSchemaPassword = null;
	/**
	 * Shadow-user credentials read from the store. They stay null when the store has none, and
	 * upgradeDatabaseLinks then looks at the evaluation location instead.
	 */
	private String m_proxyUser = null;
	private String m_proxyPassword = null;
	/**
	 * Lazily filled caches for the workflow database character set and its derived values.
	 * closeConnection does not reset them, so they keep the values of the first database read by
	 * this context.
	 */
	private String m_dbCharacterSet = null;
	private Integer m_iBytesPerChar = null;
	private String m_javaEncoding = null;

	// lazily loaded class references
	static Class pfaActivityClass;
	/**
	 * Class references resolved on first use through loadClass and then reused. Because they are
	 * static, every instance of this context shares them.
	 */
	static Class owfProcessActivityAttrValueClass;
	static Class pfaPackageClass;
	static Class owfItemAttributeClass;
	static Class pfaApplicationClass;
	static Class owfFunctionAttributeClass;
	static Class pfaWorkflowProcessClass;
	static Class owfProcessAttributeClass;
	static Class pfaNotificationMessageClass;
	static Class owfNotificationMessageAttributeClass;
	static Class pfaOracleDataTypeClass;
	static Class owfLookupTypeClass;

	/**
	 * Adds the factory's predefined number and calendar types as children of this context. If
	 * getNumberType throws, neither type is added. If only getCalendarType throws, the number type
	 * stays, because the exception is swallowed after the first addChild.
	 */
	public OWADeploymentContext(
			DeploymentContext deployContext,
			PFAFactory factory) {
		super(deployContext, factory);
		// ------------------------------------------------------------ add predefined NUMBER and DATE types
		try {
			final PFANumberType _numberType = factory.getNumberType(this);
			this.addChild(_numberType);
			final PFACalendarType _dateType = factory.getCalendarType(this);
			this.addChild(_dateType);
		} catch (PFADeploymentException e) {
			// ignore
		}
	}

	/**
	 * Picks the phase table by the current action. Actions 6001 and 6003 share the create table,
	 * 6002 gets the drop table, and any other action yields null, which callers must be ready for.
	 */
	public int[][] getDeploymentPhaseTable() {
		switch (this.getAction()) {
		case 6001:
		case 6003:
			return Owf.PHASEDEPLOYTABLE_deploy_create;
		case 6002:
			return Owf.PHASEDEPLOYTABLE_deploy_drop;
		}
		return (int[][])null;
	}

	/**
	 * Maps a parent node to the attribute class its children use. The tests run in a fixed order
	 * (activity, package, application, workflow process, notification message), so a parent
	 * assignable to several of these gets the first match. A null parent or no match returns null.
	 */
	public Class getChildAttributeClass(final PFANode parent) {
		Class _attribClass = null;

		if (parent != null) {
			final Class _parentClass = parent.getClass();
			// Each class is loaded on first use and stored in its static field. A class that
			// cannot be found surfaces as NoClassDefFoundError from loadClass, not as a null
			// result.
			if ((pfaActivityClass == null ? pfaActivityClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAActivity") : pfaActivityClass).isAssignableFrom(_parentClass)) {
				_attribClass = owfProcessActivityAttrValueClass == null ? owfProcessActivityAttrValueClass = loadClass("oracle.wh.runtime.platform.adapter.owf.OWFProcessActivityAttrValue") : owfProcessActivityAttrValueClass;
			} else if((pfaPackageClass == null ? pfaPackageClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAPackage") : pfaPackageClass).isAssignableFrom(_parentClass)) {
				_attribClass = owfItemAttributeClass == null ? owfItemAttributeClass = loadClass("oracle.wh.runtime.platform.adapter.owf.OWFItemAttribute") : owfItemAttributeClass;
			} else if ((pfaApplicationClass == null ? pfaApplicationClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAApplication") : pfaApplicationClass).isAssignableFrom(_parentClass)) {
				_attribClass = owfFunctionAttributeClass == null ? owfFunctionAttributeClass = loadClass("oracle.wh.runtime.platform.adapter.owf.OWFFunctionAttribute") : owfFunctionAttributeClass;
			} else if ((pfaWorkflowProcessClass == null ? pfaWorkflowProcessClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcess") : pfaWorkflowProcessClass).isAssignableFrom(_parentClass)) {
				_attribClass = owfProcessAttributeClass == null ? owfProcessAttributeClass = loadClass("oracle.wh.runtime.platform.adapter.owf.OWFProcessAttribute") : owfProcessAttributeClass;
			} else if ((pfaNotificationMessageClass == null ? pfaNotificationMessageClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFANotificationMessage") : pfaNotificationMessageClass).isAssignableFrom(_parentClass)) {
				_attribClass = owfNotificationMessageAttributeClass == null ? owfNotificationMessageAttributeClass = loadClass("oracle.wh.runtime.platform.adapter.owf.OWFNotificationMessageAttribute") : owfNotificationMessageAttributeClass;
			}
		}

		return _attribClass;
	}

	/**
	 * Scans Owf.EAIDTABLE, whose rows are [from, to] pairs. A null id matches a row whose first
	 * entry is null, and the first matching row wins, so later duplicates are never reached.
	 * Returns null when no row matches.
	 */
	public String lookupEAId(String id) {
		for (int i = 0; i < Owf.EAIDTABLE.length; i++) {
			final String[] mapping = Owf.EAIDTABLE[i];
			if ((id == null && mapping[0] == null) ||
					(id != null && mapping[0] != null && id.equals(mapping[0]))) {
				return mapping[1];
			}
		}
		return null;
	}

	/**
	 * Uses the same first-match, null-aware scan as lookupEAId, over Owf.EAVALUETABLE.
	 */
	public String lookupEAValue(String value) {
		for (int i = 0; i < Owf.EAVALUETABLE.length; i++) {
			final String[] mapping = Owf.EAVALUETABLE[i];
			if ((value == null && mapping[0] == null) ||
					(value != null && mapping[0] != null && value.equals(mapping[0]))) {
				return mapping[1];
			}
		}
		return null;
	}

	/**
	 * Uses the same first-match, null-aware scan as lookupEAId, over Owf.EAMODETABLE.
	 */
	public String lookupEAMode(String value) {
		for (int i = 0; i < Owf.EAMODETABLE.length; i++) {
			final String[] mapping = Owf.EAMODETABLE[i];
			if ((value == null && mapping[0] == null) ||
					(value != null && mapping[0] != null && value.equals(mapping[0]))) {
				return mapping[1];
			}
		}
		return null;
	}

	/**
	 * Either returns true or throws, because each check reports failure by exception. The order
	 * matters: the version and character-set checks both query through the connection that
	 * openConnection establishes first.
	 */
	public boolean validateDeploymentTarget() throws PFADeploymentException, InfrastructureException {
		boolean _targetValid = false;

		try {
			// open connection and check version
			this.openConnection();
			// The store's type version is the minimum required workflow version, compared level by
			// level in checkWorkflowVersion.
			this.checkWorkflowVersion(this.getStore().getTypeVersion());
			// check NLS character set (throws exception if all bad)
			this.checkWorkflowCharacterSet();

			// if we get here, assume everything is fine
			_targetValid = true;
		} finally {
		}

		return _targetValid;
	}

	/**
	 * Delegates to closeConnection, so uncommitted work is rolled back before the connection is
	 * released.
	 */
	public void releaseDeploymentTargetResources() throws InfrastructureException {
		this.closeConnection();
	}

	/**
	 * With autocommit switched off in openConnection, deployed changes persist only once this
	 * runs. A SQLException is wrapped with its own message key.
	 */
	public void commit() throws PFADeploymentException {
		try {
			this.getConnection().commit();
		} catch (SQLException e) {
			throw new OWADeploymentException("FailedToCommitToWorkflowRPE2066",e);
		}
	}

	/**
	 * Discards all work since the last commit on the cached connection, wrapping a SQLException
	 * the same way commit does.
	 */
	public void rollback() throws PFADeploymentException {
		try {
			this.getConnection().rollback();
		} catch (SQLException e) {
			throw new OWADeploymentException("FailedToRollbackWorkflowRPE2067",e);
		}

	}

	/**
	 * Estimates how many bytes str will occupy in the workflow database. null counts as 0. When a
	 * Java encoding is known for the database character set, the length of the encoded bytes is
	 * used; otherwise the estimate is length times the bytes-per-character ratio. Example: "abc"
	 * with no encoding and a ratio of 3 gives 9.
	 */
	public int getCalcTargetByteSize(String str) {
		final String javaEnc;

		if (str == null) {
			// just short circuit the whole thing
			return 0;
		}

		javaEnc = this.getJavaEncoding();

		if (javaEnc == null) {
			// This fallback applies when the database character set has no Java equivalent or
			// could not be read. getBytePerChar returns 1 when the character set itself is
			// unknown.
			return str.length() * this.getBytePerChar();
		}

		try {
			// lame excuse for a calc, but it's the best you're going to get right now
			return str.getBytes(javaEnc).length;
		} catch (UnsupportedEncodingException uee) {
			// An encoding name the JVM does not support is traced, and the ratio estimate is used
			// instead.
			TraceManager.trace(uee);
			return str.length() * this.getBytePerChar();
		}
	}

	/**
	 * Returns Boolean false for data stores of category CUSTOM or SYSTEM, and null (no opinion)
	 * for anything else, including elements that are not data stores. A CUSTOM or SYSTEM store
	 * whose parent is an interface with function type EVALUATE or SWITCH also gets null.
	 */
	public Boolean getDeploymentRequired(final PFAElement element) {
		Boolean _deploymentRequired = null;

		if (element != null) {
			// label data types and "application" data stores as not deployment required
			try {
				// The cast doubles as a type test. A ClassCastException sends control to the outer
				// catch, and the result stays null.
				final PFADataStore _dataStore = (PFADataStore)element;
				final Integer _category = _dataStore.getCategory();
				if (_category != null &&
						(_category.equals(PFADataStore.Category_CUSTOM) ||
								_category.equals(PFADataStore.Category_SYSTEM))) {
					_deploymentRequired = new Boolean(false);

					// when exchanging, this general rule must be dropped
					// that is, this is a general rule for restrictive deployments
					final PFAElement _parent = _dataStore.getParent();
					if (_parent != null) {
						try {
							// A parent that is not a PFAInterface is caught below and keeps the
							// false result set above.
							final PFAInterface _interface = (PFAInterface)_parent;
							final String _functionType = _interface.getFunctionType();
							if (_functionType != null &&
									(_functionType.equals("EVALUATE") ||
											_functionType.equals("SWITCH"))) {
								_deploymentRequired = null; // no change in its deployment status until the function is determined
							}
						} catch (ClassCastException cce) {
							// take no action
						}
					}
				}
			} catch (ClassCastException cce) {
				// act like you don't know what "element" is
			}
		}

		return _deploymentRequired;
	}

	/**
	 * Passing null means the seed package's deployment flag gets no value of its own from this
	 * call.
	 */
	public void loadSeed()
	throws PFADeploymentException {
		this.loadSeed(
				(Boolean)(null));
	}

	/**
	 * Parses the workflow seed package first, then lets the superclass load its seed. The given
	 * flag is applied to the seed package only when that package has no explicit setting, so a
	 * value it already holds is never overwritten.
	 */
	public void loadSeed(Boolean deploymentRequired)
	throws PFADeploymentException {
		// XPDLOWB seed data
		// this is mandatory, so it is parsed first
		final PFAPackage _seedPackage = this.loadSeedXPDLOWB(
				"seed_wf_xpdlowb.xml",
				false,
				null,
				null,
				null,
				null);
		// loadSeedXPDLOWB may return null. No flag is applied then, and the superclass seed still
		// loads.
		if (_seedPackage != null &&
				_seedPackage.getSetDeploymentRequired() == null) {
			_seedPackage.setDeploymentRequired(deploymentRequired);
		}
		// make sure that we handle anything default after this
		super.loadSeed(deploymentRequired);
	}

	/**
	 * Sets up a connection to the Oracle Workflow. This requires
	 * that the store be set up not only so that there is a connection
	 * to the control center, but that there will also be a connection
	 * from which to describe the Oracle Workflow.
	 * @throws PFADeploymentException When there is a problem opening a connection.
	 */
	public void openConnection() throws PFADeploymentException {
		// These locals start as null and are filled one by one from the store, so the catch block
		// can report whichever settings were read before a failure.
		String tnsName = null;
		String host = null;
		String port = null;
		String service = null;
		String schema = null;
		String user = null;
		String passwd = null;
		String proxyUser = null;
		String proxyPassword = null;

		try {
			// connect with OWF database
			tnsName = this.getStore().getParameter("NetServiceName");
			host = this.getStore().getParameter("Host");
			port = this.getStore().getParameter("Port");
			service = this.getStore().getParameter("Service");
			schema = this.getStore().getParameter("Schema");
			// The schema doubles as the login user; no separate user parameter is read.
			user = schema;
			passwd = this.getStore().getParameter("Password");
			
			// Shadow credentials are optional. If the store throws for either parameter, the proxy
			// values read so far are kept and the rest stay null, which later counts as having no
			// proxy user.
			try {
				proxyUser = this.getStore().getParameter("ShadowUser");
				proxyPassword = this.getStore().getParameter("ShadowPassword");
			} catch (Exception e) {
				// ignore
			}
			
			// obviate reconnection 1) if we already have a connection and 2) it has not yet closed
			if (m_connection == null || m_connection.isClosed()) {
				// connect via TNS (if it exists) or by host/port/service if no TNS name
				m_connection = DatabaseConnectionFactory.open(tnsName, host, port, service, schema, user, passwd);
				// update as a successful connection attempt has been made
				m_OWFHost = host;
				// The cached values are refreshed only when a new connection is made. While the
				// existing one stays open, later changes to the store parameters are not picked up
				// until closeConnection runs.
				m_OWFPort = port;
				m_OWFService = service;
				m_OWFTNSName = tnsName;
				m_OWFSchema = schema;
				m_OWFSchemaPassword = passwd;
				// update proxy data
				m_proxyUser = proxyUser;
				m_proxyPassword = proxyPassword;
				// make sure autocommit is not on!
				m_connection.setAutoCommit(false);
			}
		} catch (Exception e) {
			// Any failure, whether a missing store parameter or a SQL error, is reported by TNS
			// name when a non-empty one was read, and otherwise by host, port, service and schema.
			// The cached fields keep their earlier values, because they are assigned only after
			// open succeeds.
			if (tnsName != null && tnsName.length() > 0) {
				final Object[] params = new Object[1];
				params[0] = tnsName;
				throw new OWADeploymentException("CannotConnectToOracleWorkflowRPE2085",params,e);
			} else {
				final Object[] params = new Object[4];
				params[0] = host;
				params[1] = port;
				params[2] = service;
				params[3] = schema;
				throw new OWADeploymentException("CannotConnectToOracleWorkflowRPE2018",params,e);
			}
		}
	}
	
	/**
	 * Returns the cached connection as it is. It is null before openConnection and after
	 * closeConnection, so commit, prepare and the query helpers depend on openConnection having
	 * run first.
	 */
	public Connection getConnection() {
		return m_connection;
	}
	
	/**
	 * Rolls back first so that uncommitted work is discarded explicitly instead of being left to
	 * the driver's close behaviour. Failures in either step are ignored. All cached settings are
	 * cleared even when no connection existed, so the next openConnection always re-reads the
	 * store.
	 */
	public void closeConnection() throws InfrastructureException {
		if (m_connection != null) {
			try {
				this.rollback();
			} catch (Exception e) {
				// ignore
			}
			try {
				DatabaseConnectionFactory.close(m_connection);
			} catch (Exception e) {
				// ignore
			}
		}
		m_connection = null;
		m_OWFHost = null;
		m_OWFPort = null;
		m_OWFService = null;
		m_OWFTNSName = null;
		m_OWFSchema = null;
		m_OWFSchemaPassword = null;
		// update proxy data
		m_proxyUser = null;
		m_proxyPassword = null;
	}

	/**
	 * These read-only accessors return the cached connection settings. Each one is null unless
	 * openConnection has succeeded since the last closeConnection.
	 */
	private String getOWFHost() {
		return m_OWFHost;
	}

	private String getOWFPort() {
		return m_OWFPort;
	}

	private String getOWFService() {
		return m_OWFService;
	}

	private String getOWFTNSName() {
		return m_OWFTNSName;
	}

	private String getOWFSchema() {
		return m_OWFSchema;
	}

	private String getOWFSchemaPassword() {
		return m_OWFSchemaPassword;
	}

	private String getProxyUser() {
		return m_proxyUser;
	}

	private String getProxyPassword() {
		return m_proxyPassword;
	}

	/**
	 * Only the argument is rolled back and closed, and the cached settings are left untouched.
	 */
	public void closeConnection(Connection connection) throws InfrastructureException {
		if (connection != null) {
			try {
				connection.rollback();
			} catch (Exception e) {
				// ignore
			}
			try {
				DatabaseConnectionFactory.close(connection);
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Oracle data types and workflow lookup types each report their own display format. Any other
	 * type, and a null type, give null.
	 */
	public String getWorkflowDisplayFormat(PFADataType datatype) {

		if (datatype != null) {
			if ((pfaOracleDataTypeClass == null ? pfaOracleDataTypeClass = loadClass("oracle.wh.runtime.platform.adapter.processflow.PFAOracleDataType") : pfaOracleDataTypeClass).isInstance(datatype)) {
				PFAOracleDataType _oracleDataType = (PFAOracleDataType)datatype;
				return _oracleDataType.getOracleDisplayFormat();
			} else if ((owfLookupTypeClass == null ? owfLookupTypeClass = loadClass("oracle.wh.runtime.platform.adapter.owf.OWFLookupType") : owfLookupTypeClass).isInstance(datatype)) {
				OWFLookupType _owfDataType = (OWFLookupType)datatype;
				return _owfDataType.getWorkflowDisplayFormat();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * An explicit length on the data store takes priority: length 30 gives "30". Only without a
	 * length does the data type's format apply. dataStore must not be null.
	 */
	public String getWorkflowDisplayFormat(PFADataStore dataStore) {
		Integer _length = dataStore.getLength();
		if (_length != null) {
			return _length.toString();
		} else {
			PFADataType _datatype = dataStore.getDataType();
			if (_datatype != null) {
				return this.getWorkflowDisplayFormat(_datatype);
			} else {
				return null;
			}
		}
	}

	/**
	 * Gets workflow value type from a parameter. Reference types and
	 * parameters not sourced from an item attribute become CONSTANT.
	 * @param parameter the parameter
	 * @return the workflow value type
	 */
	public String getWorkflowValueType(PFAParameter parameter) {
		final PFADataType _dataType = parameter.getDataType();
		// if there is a data type & it is a reference, return as a constant
		// This is not so much because these are treated as constants (which they are),
		// but because otherwise this will seem like a dynamic value type, which
		// this is not.
		if (_dataType != null && _dataType instanceof PFAReferenceType) {
			return "CONSTANT";
		} else {
			final PFADataStore _source = parameter.getDataSource();
			// Only a source that is an OWFItemAttribute makes the value dynamic. A source of any
			// other kind, or no source at all, gives CONSTANT.
			if (_source != null && _source instanceof OWFItemAttribute) {
				return "ITEMATTR";
			} else {
				return "CONSTANT";
			}
		}
	}

	/**
	 * Returns the data value of the store's source, not of the store itself. A store without a
	 * source yields null.
	 */
	public String getSourceWorkflowValue(PFADataStore dataStore) throws PFADeploymentException {
		final PFADataStore _source = dataStore.getDataSource();
		if (_source != null) {
			return _source.getDataValue();
		} else {
			return null;
		}
	}

	/**
	 * Special method for result type (stored in data type).
	 * @param activityType the activity type.
	 * @return the result type value for Oracle Workflow.
	 */
	protected String getWorkflowResultType(final PFAActivityType activityType) {
		// The data type, when present, supplies the result type through getWorkflowDisplayFormat.
		final PFADataType _dataType = activityType.getDataType();
		String _ret = null;

		if (_dataType != null) {
			_ret = this.getWorkflowDisplayFormat(_dataType);
		}

		final String _routeType = activityType.getRouteType();

		// The wildcard wins in two cases: the data type gave no format, or the route is END, which
		// overrides any format. Example: format "X" with route END returns "*", while format "X"
		// with no route returns "X".
		if (_ret == null || (_routeType != null && _routeType.equals("END"))) {
			_ret = "*"; // wildcard
		}

		return _ret;
	}

	/**
	 * Special method for function name.
	 * @param activityType the activity type.
	 * @return the PL/SQL function for the function type or route type.
	 */
	protected String getWorkflowFunction(final PFAActivityType activityType) {
		String _functionName = null;
		String _functionType = activityType.getFunctionType();

		// find the PL/SQL function "wrap" for the function type
		if (_functionType != null && !_functionType.equalsIgnoreCase("UNKNOWN")) {
			// Function types are looked up exactly as given. "UNKNOWN" in any letter case is
			// skipped so the lookup falls through to the route tables.
			_functionName = (String)Owf.FUNCTIONPLSQLTABLE.get(_functionType);
		}

		// if there is no function specified, find it in terms of the route type
		if (_functionName == null) {
			// find the PL/SQL function "wrap" for the route type or unknown when there is none
			String _routeType = activityType.getRouteType();
			// A missing route type is looked up under UNKNOWN, the same entry that any unlisted
			// route falls back to below.
			if (_routeType == null) {
				_routeType = "UNKNOWN";
			}
			// A CUSTOM route with a real function type that has no table entry uses the function
			// type itself as the PL/SQL name. Example: route CUSTOM with function type
			// "MY_PKG.RUN", absent from FUNCTIONPLSQLTABLE, returns "MY_PKG.RUN".
			if ("CUSTOM".equals(_routeType) &&
					_functionType != null &&
					_functionType.length() > 0 &&
					!_functionType.equalsIgnoreCase("UNKNOWN")) {
				_functionName = _functionType;
			} else {
				// An unlisted route falls back to the UNKNOWN entry. If that entry is also absent,
				// the result is null.
				_functionName = (String)Owf.ROUTEPLSQLTABLE.get(_routeType);
				if (_functionName == null) {
					_routeType = "UNKNOWN";
					_functionName = (String)Owf.ROUTEPLSQLTABLE.get(_routeType);
				}
			}
		}

		// a 0-length PL/SQL statement is treated as no function
		if (_functionName != null && _functionName.length() == 0) {
			_functionName = null;
		}

		return _functionName;
	}

	/**
	 * Resolves the re-run flag with the same fallback as getWorkflowFunction: the function table
	 * first, then the route table, then the UNKNOWN route entry. There is no CUSTOM case here and
	 * no empty-string check, so an empty table value is returned as is.
	 */
	protected String getWorkflowReRun(final PFAActivityType activityType) {
		// find the re-run flag for the function
		String _rerunFlag = null;
		final String _functionType = activityType.getFunctionType();

		if (_functionType != null && !_functionType.equalsIgnoreCase("UNKNOWN")) {
			_rerunFlag = (String)Owf.FUNCTIONRERUNTABLE.get(_functionType);
		}

		if (_rerunFlag == null) {
			// find the re-run flag for the route
			String _routeType = activityType.getRouteType();
			if (_routeType == null) {
				_routeType = "UNKNOWN";
			}
			_rerunFlag = (String)Owf.ROUTERERUNTABLE.get(_routeType);
			if (_rerunFlag == null) {
				_routeType = "UNKNOWN";
				_rerunFlag = (String)Owf.ROUTERERUNTABLE.get(_routeType);
			}
		}
		return _rerunFlag;
	}

	/**
	 * An icon set on the activity type itself always wins. Otherwise the same
	 * function-then-route-then-UNKNOWN lookup runs over the icon tables, and the result can still
	 * be null.
	 */
	protected String getWorkflowIcon(final PFAActivityType activityType) {
		String _iconName = activityType.getIconName();

		if (_iconName == null) {
			final String _functionType = activityType.getFunctionType();

			if (_functionType != null && !_functionType.equalsIgnoreCase("UNKNOWN")) {
				_iconName = (String)Owf.FUNCTIONICONTABLE.get(_functionType);
			}
			if (_iconName == null) {
				String _routeType = activityType.getRouteType();
				if (_routeType == null) {
					_routeType = "UNKNOWN";
				}
				_iconName = (String)Owf.ROUTEICONTABLE.get(_routeType);
				if (_iconName == null) {
					_routeType = "UNKNOWN";
					_iconName = (String)Owf.ROUTEICONTABLE.get(_routeType);
				}
			}
		}

		return _iconName;
	}

	/**
	 * Only Mode_OUT attributes become RESPOND. Any other mode, including an unset one, maps to
	 * SEND.
	 */
	protected String getWorkflowMessageAttrSubType(final PFAMessageTypeAttribute messageTypeAttribute) {
		final Integer _mode = messageTypeAttribute.getMode();

		if (_mode != null && _mode.equals(PFAParameter.Mode_OUT)) {
			return "RESPOND";
		} else {
			return "SEND";
		}
	}

	/**
	 * Redeploys the utility package only when the CRC of its spec plus body differs from the value
	 * the deployed package reports. The CRC is computed over the raw resource text before any
	 * token substitution, so the same resources always give the same value. That value is also
	 * substituted for &util_crc in the body. The spec is deployed before the body, since a PL/SQL
	 * body compiles against its spec.
	 */
	public void prepare() throws PFADeploymentException {
		final String _packageDef = this.getResourceValue("wb_rt_workflow_util.pls");
		final String _packageBody = this.getResourceValue("wb_rt_workflow_util.plb");
		// compute the CRC of the util package spec and body
		final CRC32 _bodyCRC = new CRC32();
		// getBytes() uses the JVM's default charset, so for non-ASCII resource text the CRC
		// depends on that encoding.
		_bodyCRC.update(_packageDef.getBytes()); // update with spec
		_bodyCRC.update(_packageBody.getBytes()); // update with body
		final long _bodyCRCValue = _bodyCRC.getValue();
		// The CRC is compared as decimal text: a value of 305419896 becomes "305419896".
		final String _bodyCRCText = new Long(_bodyCRCValue).toString();

		// retrieve the CRC stored in the database of the existing util package (may be none, which is fine)
		final String _existingCRC = this.getUtilCRC();

		// _bodyCRCText is never null here. A null existing CRC, from a missing package or from any
		// SQL error in getUtilCRC, forces deployment, as does any mismatch.
		if (_existingCRC == null || _bodyCRCText == null || !_existingCRC.equalsIgnoreCase(_bodyCRCText)) {
			// An ordinary case is that the existing CRC is null because the package does not exist.

			// replace tokens in the package body
			String _platformVersion = "";
			try {
				// A platform version that cannot be read is traced and leaves an empty version
				// tag, so deployment is not stopped.
				_platformVersion = PropertiesManager.getProperty(this.getPlatformDeploymentContext().getPlatformConnection(),"property.RuntimePlatform.0.version");
			} catch (Exception e) { TraceManager.trace(e); }
			// Tokens are substituted in the body only; the spec receives just the package rename
			// below.
			String _packageBodyFinal = _packageBody;

			// crc value
			_packageBodyFinal = replaceAll(_packageBodyFinal, "&util_crc", _bodyCRCText);
			// version value
			_packageBodyFinal = replaceAll(_packageBodyFinal, "&version_tag", _platformVersion);
			// provider value
			_packageBodyFinal = replaceAll(_packageBodyFinal, "&provider_tag", "Example Vendor/Example Team");

			// deploy the package under its _10G name
			final String _packageConstant = "WB_RT_WORKFLOW_UTIL";
			final String _package10G = "WB_RT_WORKFLOW_UTIL_10G";

			// replace constant names
			String _packageDefFinal = _packageDef;
			// The rename covers every occurrence in both texts, so the resources must refer to the
			// package only by its plain name. getUtilCRC and later checks then call it under the
			// renamed form.
			_packageDefFinal = replaceAll(_packageDefFinal, _packageConstant, _package10G);
			_packageBodyFinal = replaceAll(_packageBodyFinal, _packageConstant, _package10G);

			// replace the package spec and body
			try {
				// Each failure is reported with the name of its resource file. A failed spec
				// throws before the body is attempted, leaving any previously deployed body in
				// place.
				this.deployDDL(_packageDefFinal);
			} catch (SQLException e) {
				// quit abruptly on failure
				final Object[] params = new Object[1];
				params[0] = "wb_rt_workflow_util.pls";
				throw new OWADeploymentException("FailedtoDeploySupportingDDLRPE2031",params,e);
			}
			try {
				this.deployDDL(_packageBodyFinal);
			} catch (SQLException e) {
				// quit abruptly on failure
				final Object[] params = new Object[1];
				params[0] = "wb_rt_workflow_util.plb";
				throw new OWADeploymentException("FailedtoDeploySupportingDDLRPE2031",params,e);
			}
		}
	}

	/**
	 * Runs one DDL statement through a prepared statement and always closes it. A SQLException
	 * from execute propagates to the caller; one from close is ignored.
	 */
	private void deployDDL(final String sqlText) throws SQLException {
		PreparedStatement _stmt = null;

		try {
			_stmt = this.getConnection().prepareStatement(sqlText);
			_stmt.execute();
		} finally {
			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (SQLException se) {
					// ignore
				}
			}
		}
	}

	/**
	 * Asks the deployed package for the CRC it carries. Any SQLException, for example when the
	 * package does not exist yet, yields null, which prepare treats as needing deployment.
	 */
	private String getUtilCRC() {
		String _utilCRC = null;
		final String _crcStmt = "begin ? := WB_RT_WORKFLOW_UTIL_10G.get_CRC;"+"end;";
		CallableStatement _stmt = null;

		try {
			_stmt = this.getConnection().prepareCall(_crcStmt);
			// The out parameter is registered as VARCHAR before execute so that getString can read
			// it afterwards.
			_stmt.registerOutParameter(1,java.sql.Types.VARCHAR,0);
			_stmt.execute();
			_utilCRC = _stmt.getString(1);
		} catch (SQLException e) {
			// ignore
		} finally {
			if (_stmt != null) {
				try {
					_stmt.close();
				} catch (SQLException e) {
					// ignore
				}
			}
		}
		return _utilCRC;
	}

	/**
	 * Upgrades the database link, if needed. This is especially important if the service name or host name
	 * change for an Oracle Workflow.
	 * @param itemType the item type to check
	 * @throws PFADeploymentException if there is a problem determining attributes
	 */
	public void upgradeDatabaseLinks(OWFItemType itemType) throws PFADeploymentException, InfrastructureException {
		// get the platform deployment context
		final DeploymentContext _context = this.getPlatformDeploymentContext();

		// deploy the link and a synonym through it, then test the synonym
		int _resp;
		// The item type's link key is passed to deployInboundDatabaseLink on every pass, and that
		// call returns the actual link name used.
		final String _dbLinkKey = itemType.getDatabaseLinkName();
		String _ddLinkName = null;
		// The loop exists only so that a retry answer from reportMessage can restart it. Every
		// other path breaks, returns or throws, and an abort request ends the loop without
		// deploying anything.
		while (!this.isAbortRequested()) { // allow for a potential redo, in special cases
			String _proxyUser = null;
			String _proxyPassword = null;

			// Proxy credentials come first from the shadow user in the store. Only when there is
			// none is the evaluation location's store consulted.
			if (this.getProxyUser() != null && this.getProxyUser().length() > 0) {
				// use the shadow user configured for the connection
				_proxyUser = this.getProxyUser();
				_proxyPassword =  this.getProxyPassword();
			} else {
				// no shadow user, so check for an evaluation location and derive connection values from there
				final Store _evalStore = this.getEvaluationStore(itemType);
				if (_evalStore != null) {
					// get the name of the user from the connect user or owb "store owner", i.e. schema
					_proxyUser = _evalStore.getParameter("ConnectAs");
					if (_proxyUser == null || _proxyUser.length() == 0) {
						_proxyUser = _evalStore.getParameter("Schema");
					}
					// the password is the same for both constructs
					_proxyPassword = _evalStore.getParameter("Password");
				}
			}

			// suppress the proxy user if it is missing or the same as the workflow user
			if (_proxyUser == null || _proxyUser.length() == 0) {
				// An empty proxy user becomes null. In the next branch, a proxy user equal
				// (case-sensitively) to the workflow schema with a matching password also counts
				// as no proxy, with null and empty passwords treated as equal. Example: schema WF
				// with no password and proxy WF with "" gives no proxy, while proxy password "x"
				// keeps it.
				_proxyUser = null;
				_proxyPassword = null;
			} else if (this.getOWFSchema() != null && _proxyUser.equals(this.getOWFSchema()) &&
					(
					(this.getOWFSchemaPassword() == null && _proxyPassword == null) ||
					(this.getOWFSchemaPassword() == null && _proxyPassword != null && _proxyPassword.length() == 0) ||
					(this.getOWFSchemaPassword() != null && this.getOWFSchemaPassword().length() == 0 && _proxyPassword == null) ||
					(this.getOWFSchemaPassword() != null && _proxyPassword != null && _proxyPassword.equals(this.getOWFSchemaPassword())))
			) {
				// treat as the same as a null proxy user (e.g. no proxy user)
				_proxyUser = null;
				_proxyPassword = null;
			}

			// proxy password may be null when proxy user is not
			if (_proxyUser != null && _proxyPassword == null) {
				// From here on, a proxy user always comes with a non-null password.
				_proxyPassword = "";
			}

			try {
				// determine whether a database link is required by checking to see if it the Oracle Workflow is local
				boolean _connectionLocal = false;

				try {
					// If locality cannot be determined, the connection is treated as remote, which
					// forces a link.
					_connectionLocal = AdapterUtils.isConnectionLocal(_context,this.getOWFTNSName(),this.getOWFHost(),this.getOWFPort(),this.getOWFService());
				} catch (Exception e) {
					// ignore
				}

				// conditions for action requiring a database link:
				final boolean _dbLinkRequired = (_proxyUser != null || !_connectionLocal); // remote, or special connection

				// When a link is required, action 6001 is passed on as 6003 and any other action
				// unchanged. Otherwise 6002 is used, the same value that selects the drop phase
				// table. Example: a local workflow with no proxy user under 6001 gives 6002.
				final int _action = _dbLinkRequired?(this.getAction() == 6001?6003:this.getAction()):6002;

				// local & same schema --> none
				// remote or schema --> upgrade/drop/create link
				_ddLinkName = AdapterUtils.deployInboundDatabaseLink(this.getConnection(),_context,this.getOWFHost(),_action,_dbLinkKey,_proxyUser,_proxyPassword);

				// mark the item type as deployed
				itemType.setDeployed(true);

				// continue only when action is something other than drop, else there will be no target link name to use as a synonym definition
				if (_action != 6002) {
					// warn about why a link is used and ask whether to continue
					_resp = 22003;

					// A warning is raised when the returned link name does not start with the
					// platform database's global name followed by "@". If the global name cannot
					// be read, this check is skipped. A proxy user raises a second warning, whose
					// answer replaces the first.
					String _globalName = null;
					try {
						_globalName = DatabaseConnectionFactory.getGlobalName(_context.getPlatformConnection());
					} catch (SQLException e) {}
					if (_globalName != null && _ddLinkName != null && !_ddLinkName.toUpperCase().startsWith(_globalName.toUpperCase()+"@")) {
						final Object[] params = new Object[1];
						params[0] = _ddLinkName;
						_resp = itemType.reportMessage(7002,"PlainDBLinkUsedRPE2213",params);
					}
					if (_dbLinkRequired && _proxyUser != null) {
						final Object[] params = new Object[1];
						params[0] = _ddLinkName;
						_resp = itemType.reportMessage(7002,"NamedDBLinkUsedRPE2212",params);
					}

					// An answer other than 22001 or 22002 continues to the synonym step; this
					// includes the default 22003 when no warning was shown. 22001 restarts the
					// loop, and 22002 requests an abort and returns without creating the synonym.
					switch (_resp) {
					case 22003:
						break;
					case 22001:
						// retry
						continue;
					case 22002:
						// do nothing, except break out
						this.requestAbort();
						return;
					}
				}

				// link is good; update the synonym appropriately
				this.upgradeSynonym(itemType,_dbLinkRequired?_ddLinkName:null,_proxyUser);

				// all done, drop out of the loop
				break;
			} catch (PFADeploymentException pde) {
				// Deployment exceptions pass through unchanged. For adapter failures, the two
				// link-test message keys become their workflow-specific counterparts with the same
				// parameters, and any other key is wrapped as it is.
				throw pde;
			} catch (AdapterException ae) {
				// use message key to translate back to original error
				final String _messageKey = ae.getMessageKey();
				if (_messageKey != null) {
					if (_messageKey.equals("FailedDBLinkTestRPE2220")) {
						throw new OWADeploymentException("FailedOWFDBLinkTestRPE2236",ae.getParameters(),ae);
					} else if (_messageKey.equals("FailedFixedDBLinkTestRPE2214")) {
						throw new OWADeploymentException("FailedOWFFixedDBLinkTestRPE2237",ae.getParameters(),ae);
					}
				}
				throw new PFADeploymentException(ae);
			}
		}
	}

	/**
	 * Builds a synonym named <item type key>_WB_RTI_WORKFLOW_UTIL that points at the platform
	 * user's WB_RTI_WORKFLOW_UTIL, through the link when one is given. Example: key ABC, platform
	 * user owbrt and link L give ABC_WB_RTI_WORKFLOW_UTIL for
	 * OWBRT.WB_RTI_WORKFLOW_UTIL@<recomposed L>. The synonym is then checked by testSynonym, so
	 * one that deploys but cannot be used still fails here.
	 */
	public void upgradeSynonym(final OWFItemType itemType,final String linkName,final String proxyUser)
	throws PFADeploymentException, InfrastructureException {
		final DeploymentContext _context = this.getPlatformDeploymentContext();
		// issue a Repository access package synonym and test it
		final String _synName = itemType.getFinalKey().toUpperCase()+"_"+"WB_RTI_WORKFLOW_UTIL".toUpperCase();
		String _forValue = _context.getPlatformUser().toUpperCase()+"."+"WB_RTI_WORKFLOW_UTIL".toUpperCase();
		// only compose the link name when it is not "empty", e.g. no value or of 0 length
		if (linkName != null && linkName.length() > 0) {
			// A null or empty link name leaves a plain local reference with no "@" part.
			_forValue = _forValue+"@"+DatabaseUtils.recomposeLinkName(linkName);
		}

		// Action 6001 is mapped to 6003, as in upgradeDatabaseLinks.
		try {
			// deploy the synonym
			AdapterUtils.deploySynonym(this.getConnection(),
					this.getAction() == 6001?6003:this.getAction(),
							_synName,
							_forValue);
			// test it
			this.testSynonym(this.getConnection(),_synName,proxyUser);
		} catch (PFADeploymentException pde) {
			throw pde;
		} catch (AdapterException ae) {
			throw new PFADeploymentException(ae);
		}
	}

	/**
	 * Finds the store named by the eval_location parameter default recorded for tasks whose audit
	 * object is a child of the item type's audit object. Only the first row is used. Returns null
	 * when there is no audit id, on a traced SQL failure, when no row matches, or when the store
	 * lookup throws.
	 */
	private Store getEvaluationStore(OWFItemType itemType) {
		if (itemType != null && itemType.getAuditId() != null) {
			Store _evalStore = null;
			String _evalStoreUOID = null;
			final String _queryEval =
				"select distinct" +
				"   v.value" +
				" from" +
				"   wb_rtv_audit_tasks t" +
				"   ,wb_rtv_audit_objects o" +
				"   ,wb_rtv_audit_parameter_deflts v" +
				"   ,wb_rtv_def_system_parameters sp" +
				" where" +
				"   t.audit_object_id = o.audit_object_id" +
				"   and t.execution_object_uoid = o.object_uoid" +
				"   and t.execution_object_type_id = o.object_type_id" +
				"   and t.audit_task_id = v.audit_task_id" +
				"   and v.system_parameter_id = sp.system_parameter_id" +
				"   and sp.parameter_name = upper(:1)" +
				"   and o.parent_audit_object_id = :2";
			PreparedStatement _evalStmt = null;
			try {
				_evalStmt = this.getPlatformDeploymentContext().getPlatformConnection().prepareStatement(_queryEval);
				// The query applies upper() to the parameter name, so this lower-case literal
				// still matches.
				_evalStmt.setString(1,"eval_location");
				_evalStmt.setLong(2,itemType.getAuditId().longValue());
				ResultSet rs = null;
				try {
					rs = _evalStmt.executeQuery();
					if (rs.next()) {
						_evalStoreUOID = rs.getString(1);
					}
				} finally {
					try {
						if (rs != null) {rs.close();}
					} catch (Throwable t) {/* ignore, will report on original */}
				}
			} catch (SQLException sqle) {
				TraceManager.trace(sqle);
			} finally {
				if (_evalStmt != null) {
					try {_evalStmt.close();} catch (SQLException se) {/* ignore */}
				}
			}

			try {
				if (_evalStoreUOID != null) {
					_evalStore = this.getPlatformDeploymentContext().getStore(_evalStoreUOID);
				}
			} catch (Exception e) {
				// ignore, return null
			}

			return _evalStore;
		} else {
			// do nothing, which will result in a null link
			return null;
		}
	}

	/**
	 * Handles links by inspecting USER_DB_LINKS directly. Links matching %@<link name> but not the
	 * target name are dropped, a matching link with the wrong account, host or password is
	 * recreated, and one is deployed when none exists. Each drop or upgrade is confirmed through
	 * reportMessage, whose answer can retry the whole pass or abort it.
	 */
	public void upgradeDatabaseLinksDeprecated(OWFItemType itemType) throws PFADeploymentException, InfrastructureException {
		// get the platform deployment context
		final DeploymentContext _context = this.getPlatformDeploymentContext();
		// determine the name of the link required
		final String targetLinkName = getLinkName(itemType);
		// Counts the matching links that remain after drops and redeploys. Only a count of zero
		// triggers a fresh deploy at the end of a pass.
		int _linkCount;
		// Once the bulk-removal warning is accepted, later per-link drop prompts are suppressed,
		// including on retried passes.
		boolean _warnedDrop = false;
		int _resp;
		// Stays false unless a pass runs to completion. The finally block then marks the item
		// type's script run status as 15004, even on an abort or an exception.
		boolean _dbLinksOK = false;

		try { // mark the script run status when the links could not be verified
			linkLoop:
			while (!this.isAbortRequested()) { // allow for a potential redo, in special cases
				_dbLinksOK = false;

				// determine the deployed links...
				String[] _existingLinks = this.getDeployedDatabaseLinks(itemType);
				_linkCount = _existingLinks.length;

				// ...and either handle or warn about them
				if (!_warnedDrop && _linkCount > 3) {
					// warn if there could be more than three links to be looked at as they will all be dropped
					final Object[] params = new Object[1];
					// This warning appears only when more than three links match, and only until
					// it has been accepted once.
					params[0] = "%@"+itemType.getDatabaseLinkName();

					_resp = itemType.reportMessage(7001,"MultipleLinksWillBeRemovedRPE2025",params);
					switch (_resp) {
					case 22003:
						// mark as warned to prevent lots of popup in case there are many, many links to deal with
						_warnedDrop = true;
						break;
					case 22001:
						// retry
						continue;
					case 22002:
						// do nothing, except break out
						this.requestAbort();
						break linkLoop;
					}
				}

				// make sure that no link already exists by the proposed name
				for (int i = 0; !this.isAbortRequested() && i < _existingLinks.length; i++) {
					final String _existingLink  = _existingLinks[i];

					final String _getLinkStmt = "SELECT USERNAME, PASSWORD, HOST FROM USER_DB_LINKS WHERE DB_LINK = :1";
					PreparedStatement _getStmt = null;
					ResultSet rs = null;
					try {
						final Object[] params = new Object[1];
						params[0] = _existingLink;

						_getStmt = this.getConnection().prepareStatement(_getLinkStmt);
						_getStmt.setString(1,_existingLink);
						rs = _getStmt.executeQuery();
						// The link is read without checking that a row exists. With no row,
						// getString throws SQLException, which is reported below as a failure to
						// read that link.
						rs.next();
						final String _linkUserName = rs.getString(1);
						final String _linkPassword = rs.getString(2);
						final String _linkHost = rs.getString(3);
						// when the link name is actually a different name, warn and drop it
						if (!this.compareLinkName(_existingLink,targetLinkName)) {
							// Each drop is confirmed unless the bulk warning was already accepted.
							// After dropping, the method moves on to the next link.
							if (!_warnedDrop) {
								_resp = itemType.reportMessage(7001,"DatabaseLinkWillBeRemovedRPE2026",params);
								switch (_resp) {
								case 22003:
									// drop it
									break;
								case 22001:
									// retry from the start
									continue linkLoop;
								case 22002:
									// do nothing, except break out
									this.requestAbort();
									break linkLoop;
								}
							}
							this.dropDatabaseLink(_existingLink);
							itemType.reportMessage(7001,"DatabaseLinkHasBeenRemovedRPE2027",params);
							// The dropped link no longer counts among the remaining links.
							_linkCount--;
							continue;
						}
						// the link name matches; leave the link alone if its account and host are correct
						if (_linkUserName != null && _linkHost != null &&
								_linkUserName.equalsIgnoreCase(_context.getPlatformUser()) &&
								_linkHost.equalsIgnoreCase(this.getHostAddress(itemType))) {
							// Account and host match, so only the stored password is compared,
							// case-insensitively. A null password column always leads to
							// recreation.
							if (_linkPassword == null || !_linkPassword.equalsIgnoreCase(_context.getPlatformPassword())) {
								// the password differs, so recreate the link
								try {
									this.dropDatabaseLink(_existingLink);
									// redeploy, to get the latest password!
									itemType.setDeployed(true);
									_linkCount--;
									this.deployDatabaseLink(itemType);
									_linkCount++;
									itemType.reportMessage(7001,"DatabaseLinkPasswordUpgradedRPE2029",params);
									// Replacing the array ends the for loop after this iteration,
									// since the bound is re-read on each check. _linkCount is back
									// at its earlier value, so no second link is deployed after
									// the loop.
									_existingLinks = new String[0]; // this terminates the loop
								} catch (PFADeploymentException itde) {
									throw new OWADeploymentException("ErrorUpgradingDatabaseLinkRPE2023",params,itde);
								}
							}
							// account data and password are fine
							continue;
						}
						// ask before upgrading the link
						try {
							// Any answer other than retry or abort, including 22003, drops the
							// link and recreates it under the target name with the current
							// account, host and password.
							_resp = itemType.reportMessage(7001,"DatabaseLinkWillBeUpgradedRPE2028",params);
							switch (_resp) {
							case 22001:
								// retry from the start
								continue linkLoop;
							case 22002:
								// do nothing, except break out
								this.requestAbort();
								break linkLoop;
							default:
								// drop the link, but don't issue warning, because that could be annoying when many links are involved
								this.dropDatabaseLink(_existingLink);
								// make sure to redeploy the same link
								itemType.setDeployed(true);
								// redeploy: we've already determined that no link by the desired name exists, so this is OK to do (!)
								_linkCount--;
								this.deployDatabaseLink(itemType);
								_linkCount++;
								itemType.reportMessage(7001,"DatabaseLinkUpgradedRPE2021",params);
								_existingLinks = new String[0]; // this terminates the loop
								break;
							}
						} catch (PFADeploymentException itde) {
							throw new OWADeploymentException("ErrorUpgradingDatabaseLinkRPE2023",params,itde);
						}
					} catch (SQLException sqle) {
						final Object[] params = new Object[1];
						params[0] = _existingLink;
						// A SQL failure on any link stops the whole upgrade, and the finally block
						// then records the failed script run status.
						throw new OWADeploymentException("FailedToRetrieveDeployedLinkRPE2024",params,sqle);
					} finally {
						if (_getStmt != null) {
							try {_getStmt.close();} catch (SQLException se) {/* ignore */}
						}
						try {
							if (rs != null) {rs.close();}
						} catch (Throwable t) {/* ignore, will report on original */}
					}
				}

				// there are no links deployed, so deploy one
				if (_linkCount == 0) {
					// This is reached only when every matched link was dropped or none existed.
					// The new link takes its name from getLinkName.
					this.deployDatabaseLink(itemType);
					// mark the item type as deployed
					itemType.setDeployed(true);
				}

				// links exists and everything was just fine
				_dbLinksOK = true;

				// let it be known that this gauntlet has finished
				break;
			}
		} finally {
			if (!_dbLinksOK) {
				itemType.setScriptRunStatus(15004);
			}
		}

		// get updated list of deployed database links (should be reduced to 1)
		final String[] _existingLinks = this.getDeployedDatabaseLinks(itemType);
		// test the link when exactly one remains
		if (_existingLinks != null && _existingLinks.length == 1) {
			// The link is tested only when exactly one matching link remains. Zero or several
			// links, for example after an abort, skip the test silently.
			this.checkDatabaseLink(_existingLinks[0]);
		}
	}

	/**
	 * Checks end to end that the synonym from upgradeSynonym works. It resolves the synonym into
	 * its parts, grants EXECUTE on the package to the proxy user (or the workflow schema), probes
	 * the link with a query on DUAL, sets a role over the link, and calls initialize through the
	 * synonym. Every failure, including the specific grant and role errors raised inside, ends as
	 * FailedSynonymTestRPE2215 with the specific error as its cause.
	 */
	public void testSynonym(final Connection conn,final String synName,final String proxyUser)
	throws PFADeploymentException {
		// get the platform deployment context
		final DeploymentContext _context = this.getPlatformDeploymentContext();

		try {
			final String[] _elements = DatabaseUtils.querySynonym(conn, synName, null);
			// _elements[0] is appended to OWB_O_ to form the role name: X gives OWB_O_X.
			// _elements[2] is the link name, which is null or empty for a local synonym.
			final String _role = "OWB_O_"+_elements[0];
			final String _package = _elements[1];
			final String _linkName = _elements[2];

			// give the proxy user (or the workflow user) execute rights on the package; without them nothing can be deployed
			try {
				DatabaseConnectionFactory.grantPrivilege(_context.getPlatformConnection(),
						"EXECUTE",
						_context.getPlatformUser().toUpperCase(),
						_package,
						proxyUser == null?this.getOWFSchema():proxyUser);
			} catch (Exception e) {
				// capture package name for display
				final String _object = _context.getPlatformUser().toUpperCase()+"."+_package;
				final Object[] params = new Object[3];
				// operation name
				params[0] = "EXECUTE";
				// object name
				params[1] = _object;
				// grantee name
				params[2] = proxyUser == null?this.getOWFSchema():proxyUser;
				throw new OWADeploymentException("CannotGrantPrivRPE2224",params,e);
			}

			// probe the link with a simple query
			DatabaseUtils.executeDDL(conn, "SELECT * FROM DUAL"+(_linkName==null||_linkName.length()==0?"":"@"+_linkName));

			// set the role of the control center user
			try {
				// The role is set on the workflow connection across the same link that the DUAL
				// probe just used, so a failure here points at the grantee rather than at the
				// link.
				DatabaseUtils.setRole(conn,_role,_linkName);
			} catch (Exception e) {
				// the user is invalid, or the role could not be set
				final Object[] params = new Object[1];
				params[0] = proxyUser == null?this.getOWFSchema():proxyUser;
				throw new OWADeploymentException("UserMustBeControlCenterUserRPE2260",params,e);
			}

			// make sure that the "begin" initializer works
			final String _initStmt =
				"begin " +
				DatabaseUtils.makeIdentifier(synName.toUpperCase())+".initialize;" +
				"end;";
			CallableStatement _stmt = null;
			try {
				// initialize is called a second time if the first attempt fails. A second failure
				// propagates and is wrapped by the outer catch.
				_stmt = conn.prepareCall(_initStmt);
				try {
					_stmt.execute();
				} catch (SQLException sqle) {
					// retry once on failure
					_stmt.execute();
				}
			} finally {
				if (_stmt != null) {
					try {_stmt.close();} catch (SQLException se) {/* ignore */}
				}
			}
		} catch (Exception e) {
			final Object[] params = new Object[1];
			params[0] = synName;
			throw new OWADeploymentException("FailedSynonymTestRPE2215",params,e);
		}
	}

	/**
	 * Calls wb_rti_workflow_util.initialize across the given link, trying at most twice. If
	 * neither attempt succeeds, it throws FailedToTestDeployLink2085 carrying the last
	 * SQLException. A null link name is not tried at all and is reported as the text "null" with
	 * no cause.
	 */
	public void checkDatabaseLink(final String linkName) throws PFADeploymentException {
		String targetLinkName = linkName;
		SQLException _savedException = null;
		boolean _isValid = false;

		if (targetLinkName != null) {
			final String _initStmt =
				"begin "+
				"wb_rti_workflow_util.initialize@"+decorateLinkName(targetLinkName)+";"+
				"end;";

			// call the function; try twice before giving up
			for (int i = 0; i < 2; i++) {
				CallableStatement _stmt = null;

				try {
					_stmt = this.getConnection().prepareCall(_initStmt);
					_stmt.execute();
					_isValid = true;
					break;
				} catch (SQLException se) {
					// Only the last failure is kept. A success on the second attempt discards the
					// first one.
					se.fillInStackTrace();
					_savedException = se;
				} finally {
					if (_stmt != null) {
						try {_stmt.close();} catch (SQLException se) {/* ignore */}
					}
				}
			}
		} else {
			targetLinkName = "null";
		}

		if (!_isValid) {
			// report the failure, with the last error when there is one
			if (_savedException != null) {
				final Object[] params = new Object[1];
				params[0] = targetLinkName;
				throw new OWADeploymentException("FailedToTestDeployLink2085",params,_savedException);
			} else {
				final Object[] params = new Object[1];
				params[0] = targetLinkName;
				throw new OWADeploymentException("FailedToTestDeployLink2085",params);
			}
		}
	}

	/**
	 * Reads the session's NLS_LANGUAGE and requires WF_LANGUAGES to list it with INSTALLED_FLAG
	 * 'Y'. A language missing from that table, or a query failure, raises
	 * WorkflowNLSNotInstalledRPE2073. Any other flag raises WorkflowNLSNotEnabledRPE2072 with the
	 * workflow's language code. If the session language cannot be read, it stays the text "null"
	 * and is looked up as such.
	 */
	public void checkWorkflowCharacterSet() throws PFADeploymentException {
		// look up the character set of the local file encoding
		final String _encoding = System.getProperty("file.encoding");
		final String _canonicalEncoding = NLSUtils.getCanonicalEncodingName(_encoding);
		final NLSLocale _locale = NLSLocale.getInstance();
		_locale.getNLSCharset(_canonicalEncoding);

		// get the NLS language from session parameters
		String _nlsLanguage = "null";
		final String _querySessStmt = "SELECT VALUE FROM NLS_SESSION_PARAMETERS WHERE PARAMETER = 'NLS_LANGUAGE'";
		PreparedStatement _sessStmt = null;

		try {
			_sessStmt = this.getConnection().prepareStatement(_querySessStmt);
			ResultSet rs = null;
			try {
				rs = _sessStmt.executeQuery();
				rs.next();
				_nlsLanguage = rs.getString(1);
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
				} catch (Throwable t) {/* ignore, will report on original */}
			}
		} catch (SQLException sqle) {
			// ignore
		} finally {
			if (_sessStmt != null) {
				try {_sessStmt.close();} catch (SQLException se) {/* ignore */}
			}
		}

		// now some extra data about the language we need to know from the Workflow
		final String _queryNLSStmt = "SELECT CODE, DISPLAY_NAME, INSTALLED_FLAG FROM WF_LANGUAGES WHERE NLS_LANGUAGE = '"+_nlsLanguage+"'";
		PreparedStatement _getStmt = null;
		String _wfNLSCode;
		String _wfNLSInstalled;

		try {
			_getStmt = this.getConnection().prepareStatement(_queryNLSStmt);
			ResultSet rs = null;
			try {
				rs = _getStmt.executeQuery();
				// With no matching language row, reading from the result set throws SQLException,
				// which is reported as the language not being installed.
				rs.next();
				_wfNLSCode = rs.getString(1);
				rs.getString(2);
				_wfNLSInstalled = rs.getString(3);
				if (!_wfNLSInstalled.equalsIgnoreCase("Y")) {
					final Object[] params = new Object[1];
					params[0] = _wfNLSCode;
					throw new OWADeploymentException("WorkflowNLSNotEnabledRPE2072",params);
				}
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
				} catch (Throwable t) {/* ignore */}
			}
		} catch (SQLException sqle) {
			final Object[] params = new Object[1];
			params[0] = _nlsLanguage;
			throw new OWADeploymentException("WorkflowNLSNotInstalledRPE2073",params,sqle);
		} finally {
			if (_getStmt != null) {
				try {_getStmt.close();} catch (SQLException se) {/* ignore */}
			}
		}
	}

	/**
	 * Compares dot-separated numeric levels from left to right. At the first level where the
	 * deployed version is higher, it is accepted; lower is rejected, and equal moves on. A
	 * deployed version that runs out of levels while still equal is rejected, and extra deployed
	 * levels are ignored. Examples with 2.6 required: 2.6.0 and 3.0 pass, 2.5.9 fails, and 2
	 * fails.
	 */
	public void checkWorkflowVersion(String requiredVersion) throws PFADeploymentException {
		String _workflowVersion = this.getWorkflowVersion();
		String _requiredVersion = requiredVersion;
		// map the "11i" version tag to its numeric equivalent
		if (_requiredVersion != null && _requiredVersion.equals("11i")) {
			// The "11i" tag is compared as 2.6 and also appears that way in any error message.
			_requiredVersion = "2.6";
		}

		if (_workflowVersion != null && _workflowVersion.length() >= 1) {
			final StringTokenizer _requiredTokens = new StringTokenizer(_requiredVersion,".");
			final StringTokenizer _workflowTokens = new StringTokenizer(_workflowVersion,".");
			// Catches a version made only of dots, such as "..", which yields no tokens.
			if (_workflowTokens.countTokens() < 1) {
				// The workflow version is badly malformed, so tell the user as such.
				final Object[] params = new Object[2];
				params[0] = _requiredVersion;
				params[1] = _workflowVersion;

				throw new OWADeploymentException("IncompatibleWorkflowVersionRPE2054",params);
			}

			while (_requiredTokens.hasMoreTokens() && _workflowTokens.hasMoreTokens()) {
				String _requiredLevel = _requiredTokens.nextToken();
				String _workflowLevel = _workflowTokens.nextToken();
				try {
					int _requiredLevelNumber = Integer.parseInt(_requiredLevel);
					int _workflowLevelNumber = Integer.parseInt(_workflowLevel);
					if (_workflowLevelNumber > _requiredLevelNumber) {
						// no error encountered, so break right away
						break;
					} else if (_workflowLevelNumber < _requiredLevelNumber) {
						// too old
						final Object[] params = new Object[2];
						params[0] = _requiredVersion;
						params[1] = _workflowVersion;

						throw new OWADeploymentException("IncompatibleWorkflowVersionRPE2054",params);
					} else if (_workflowLevelNumber == _requiredLevelNumber) {
						if (_requiredTokens.hasMoreTokens() && !_workflowTokens.hasMoreTokens()) {
							// this one is missing more specification for the version
							// too old
							final Object[] params = new Object[2];
							params[0] = _requiredVersion;
							params[1] = _workflowVersion;

							throw new OWADeploymentException("IncompatibleWorkflowVersionRPE2054",params);
						} else {
							// equal so far; keep going
							continue;
						}
					}
				} catch (NumberFormatException nfe) {
					// non-numeric version segments are reported as incompatible
					final Object[] params = new Object[2];
					// A non-numeric level on either side, such as "6a" in "2.6a", is rejected once
					// the comparison reaches it.
					params[0] = _requiredVersion;
					params[1] = _workflowVersion;

					throw new OWADeploymentException("IncompatibleWorkflowVersionRPE2054",params);
				}
			}
		} else {
			if (_workflowVersion == null) {
				// A missing or empty deployed version is rejected, shown in the message as an
				// empty string.
				_workflowVersion = "";
			}

			final Object[] params = new Object[2];
			params[0] = _requiredVersion;
			params[1] = _workflowVersion;

			throw new OWADeploymentException("IncompatibleWorkflowVersionRPE2054",params);
		}
	}

	/**
	 * Reads WF_VERSION from WF_RESOURCES, trimmed. Returns null when no row exists, and wraps any
	 * SQL failure in FailedToRetrieveWorkflowVersionRPE2053.
	 */
	private String getWorkflowVersion() throws PFADeploymentException {
		String result = null;
		final String _getLinkStmt = "select TEXT Version from WF_RESOURCES where TYPE = 'WFTKN' and NAME = 'WF_VERSION'";
		PreparedStatement _getStmt = null;
		ResultSet rs = null;
		try {
			_getStmt = this.getConnection().prepareStatement(_getLinkStmt);
			rs = null;
			try {
				rs = _getStmt.executeQuery();
				if (rs.next()) {
					result = rs.getString(1).trim();
				}
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
				} catch (Throwable t) {/* ignore, will report on original */}
			}
		} catch (SQLException sqle) {
			throw new OWADeploymentException("FailedToRetrieveWorkflowVersionRPE2053",sqle);
		} finally {
			if (_getStmt != null) {
				try {_getStmt.close();} catch (SQLException se) {/* ignore */}
			}
		}
		return result;
	}

	/**
	 * Counts the links matching %@<link name> to size the array, then fills it with a second
	 * query. Returns an empty array, not null, when nothing matches, and wraps SQL failures with
	 * the pattern as the parameter.
	 */
	private String[] getDeployedDatabaseLinks(OWFItemType itemType) throws PFADeploymentException {
		String[] result = null;
		// dynamic link data
		final String linkPattern = "%@"+itemType.getDatabaseLinkName();
		// select count(*) from USER_DB_LINKS where DB_LINK like '%@linkname'
		final String _countLinkStmt =
			new StringBuffer()
		.append("SELECT COUNT(*) ")
		.append("FROM USER_DB_LINKS ")
		.append("WHERE DB_LINK LIKE '")
		.append(linkPattern)
		.append("'").toString();
		// select DB_LINK from USER_DB_LINKS where DB_LINK like '%@linkname'
		final String _getLinkStmt =
			new StringBuffer()
		.append("SELECT DB_LINK ")
		.append("FROM USER_DB_LINKS ")
		.append("WHERE DB_LINK LIKE '")
		.append(linkPattern)
		.append("'").toString();
		PreparedStatement _countStmt = null;
		PreparedStatement _getStmt = null;

		try {
			_countStmt = this.getConnection().prepareStatement(_countLinkStmt);
			ResultSet rs = null;
			try {
				rs = _countStmt.executeQuery();
				rs.next();
				final int _count = rs.getInt(1);
				result = new String[_count];
				if (_count > 0) {
					// get the links themselves
					try {
						// The count result set is closed before the variable is reused for the
						// second query, and the outer finally then closes the second one.
						if (rs != null) {
							rs.close();
						}
					} catch (Throwable t) {/* ignore */}
					_getStmt = this.getConnection().prepareStatement(_getLinkStmt);
					rs = _getStmt.executeQuery();
					int i = 0;
					while (rs.next()) {
						result[i] = rs.getString(1);
						i++;
					}
				}
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
				} catch (Throwable t) {/* ignore, will report on original */}
			}
		} catch (SQLException sqle) {
			final Object[] params = new Object[1];
			params[0] = linkPattern;
			throw new OWADeploymentException("FailedToRetrieveDeployedLinksRPE2019",params,sqle);
		} finally {
			if (_countStmt != null) {
				try {_countStmt.close();} catch (SQLException se) {/* ignore */}
			}
			if (_getStmt != null) {
				try {_getStmt.close();} catch (SQLException se) {/* ignore */}
			}
		}

		return result;
	}

	/**
	 * Asks the database, through utl_inaddr.get_host_name, for the host name of an IP address. On
	 * failure it traces the error, reports DNSNameLookupFailedRPE2016 as message 7001 on the item
	 * type, and returns the address unchanged, so callers still receive a value.
	 */
	private String reverseLookup(OWFItemType itemType, String ipAddress) throws InfrastructureException {
		String _reverseAddress = ipAddress;
		final String _inetStmt = "begin "+"? := utl_inaddr.get_host_name(?);" + "end;";
		CallableStatement _stmt = null;

		try {
			_stmt = this.getConnection().prepareCall(_inetStmt);
			_stmt.registerOutParameter(1,java.sql.Types.VARCHAR,0);
			_stmt.setString(2,ipAddress);
			_stmt.execute();
			_reverseAddress = _stmt.getString(1);
		} catch (SQLException e) {
			final Object[] params = new Object[1];
			params[0] = ipAddress;
			TraceManager.trace(e);
			itemType.reportMessage(7001,"DNSNameLookupFailedRPE2016",params);
		} finally {
			if (_stmt != null) {
				try {_stmt.close();} catch (SQLException se) {/* ignore */}
			}
		}

		return _reverseAddress;
	}

	/**
	 * The link name is appended exactly as read from USER_DB_LINKS. Failures are reported with
	 * that name.
	 */
	private void dropDatabaseLink(String linkName) throws PFADeploymentException {
		final String _dropLinkStmt = "DROP DATABASE LINK "+linkName;
		PreparedStatement _stmt = null;

		try {
			_stmt = this.getConnection().prepareStatement(_dropLinkStmt);
			_stmt.execute();
		} catch (SQLException e) {
			final Object[] params = new Object[1];
			params[0] = linkName;
			throw new OWADeploymentException("CannotDropDatabaseLinkRPE2017",params,e);
		} finally {
			if (_stmt != null) {
				try {_stmt.close();} catch (SQLException se) {/* ignore */}
			}
		}
	}

	/**
	 * Creates a link named by getLinkName and quoted by decorateLinkName. It connects as the
	 * platform user to the address from getHostAddress. The error parameters mask the password
	 * with asterisks.
	 */
	private void deployDatabaseLink(OWFItemType itemType) throws InfrastructureException, PFADeploymentException {
		final DeploymentContext _context = this.getPlatformDeploymentContext();
		final String _createLinkStmt = "CREATE DATABASE LINK "+decorateLinkName(this.getLinkName(itemType))+" CONNECT TO "+_context.getPlatformUser()+" IDENTIFIED BY "+_context.getPlatformPassword()+" USING '"+this.getHostAddress(itemType)+"'";
		PreparedStatement _stmt = null;

		try {
			_stmt = this.getConnection().prepareStatement(_createLinkStmt);
			_stmt.execute();
		} catch (SQLException e) {
			final Object[] params = new Object[4];
			params[0] = this.getLinkName(itemType);
			params[1] = _context.getPlatformUser();
			params[2] = "********"; // do not print the password
			params[3] = this.getHostAddress(itemType);
			throw new OWADeploymentException("CannotCreateDatabaseLinkRPE2002",params,e);
		} finally{
			if (_stmt != null) {
				try {_stmt.close();} catch (SQLException se) {/* ignore */}
			}
		}
	}

	/**
	 * Prefers the platform's net service name verbatim. Otherwise it builds a TCP connect
	 * descriptor from the resolved link host, the platform port and the service, all upper-cased.
	 * Example: host h, port 1521 and service s give
	 * (DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=H)(PORT=1521)))(CONNECT_DATA=(SERVICE_NAME=S))).
	 */
	private String getHostAddress(OWFItemType itemType)
	throws InfrastructureException, PFADeploymentException {
		final DeploymentContext _context = this.getPlatformDeploymentContext();
		String _hostAddress = null;

		String _tnsName = _context.getPlatformNetServiceName();
		if (_tnsName != null &&
				_tnsName.length() > 0) {
			// prepare tns style to initiate a service name connect
			_hostAddress = _tnsName;
		} else {
			String _hostName = this.getLinkHost(itemType);
			String _platformService = _context.getPlatformService();
			_hostAddress =
				"(DESCRIPTION="+
				"(ADDRESS_LIST="+
				"(ADDRESS=(PROTOCOL=TCP)(HOST="
				+_hostName.toUpperCase()+")"+
				"(PORT="
				+_context.getPlatformPort().toUpperCase()+")"+")"+")"+
				"(CONNECT_DATA=(SERVICE_NAME="
				+_platformService.toUpperCase()+"))"+
				")";
		}
		return _hostAddress;
	}

	/**
	 * Joins the platform database's global name to the item type's link name: global name G and
	 * link name L give G@L. A failure to read the global name becomes an InfrastructureException.
	 */
	private String getLinkName(OWFItemType itemType)
	throws PFADeploymentException, InfrastructureException {
		final DeploymentContext _context = this.getPlatformDeploymentContext();
		final Connection _connection = _context.getPlatformConnection();
		String _globalName = null;
		try {
			_globalName = DatabaseConnectionFactory.getGlobalName(_connection);
		} catch (SQLException sqle) {
			throw new InfrastructureException(sqle);
		}

		return _globalName+"@"+itemType.getDatabaseLinkName();
	}

	/**
	 * Compares two names of the form name@suffix. Both null match. With "@" on both, the suffixes
	 * from the "@" onward must match case-insensitively. The name parts must match in full when
	 * the candidate's name contains a dot; otherwise the candidate is compared with the existing
	 * name cut at its first dot. Example: existing DB.WORLD@L matches candidate DB@L, but not
	 * DB.X@L.
	 */
	private boolean compareLinkName(String exisitingLink,String candidate) {
		if (exisitingLink == null && candidate == null) {
			return true;
		}

		if (exisitingLink != null && candidate != null) {
			// check the@ once for undecorated
			int _exisitingLinkAt = exisitingLink.indexOf('@');
			int _candidateAt = candidate.indexOf('@');
			if (_exisitingLinkAt == -1 && _candidateAt == -1) {
				// just check the candidate against the link
				if (!candidate.equalsIgnoreCase(exisitingLink)) {
					return false;
				}
			} else if (_exisitingLinkAt != -1 && _candidateAt != -1) {
				// should be 'name@host' on both
				String _exisitingLinkPart = exisitingLink.substring(0,_exisitingLinkAt);
				String _candidatePart = candidate.substring(0,_candidateAt);
				int _pos = _candidatePart.indexOf('.');
				if (_pos > -1) {
					// full blown comparison
					if (!_candidatePart.equalsIgnoreCase(_exisitingLinkPart)) {
						return false;
					}
				} else {
					// just the name
					String _exisitingName = _exisitingLinkPart;
					_pos = _exisitingLinkPart.indexOf('.');
					if (_pos > -1) {
						_exisitingName = _exisitingLinkPart.substring(0,_pos);
					}
					if (!_candidatePart.equalsIgnoreCase(_exisitingName)) {
						return false;
					}
				}
				// if get here, the name part is ok
				String _exisitingLinkLast = exisitingLink.substring(_exisitingLinkAt,exisitingLink.length());
				String _candidateLast = candidate.substring(_candidateAt,candidate.length());
				if (_candidateLast.equalsIgnoreCase(_exisitingLinkLast)) {
					return true;
				} else {
					return false;
				}
			} else {
				// only one of the names has an '@'
				return false;
			}
		} else {
			// weird--one is null, the other not
			return false;
		}

		// names without an '@' are never treated as matching
		return false;
	}

	/**
	 * Reads a host name as determined by host/port/service name
	 * through a domain lookup, if necessary.
	 * @throws PFADeploymentException when the platform host cannot be resolved
	 */
	public String getLinkHost(OWFItemType itemType) throws PFADeploymentException, InfrastructureException {
		// shortcut: return the configured host when it resolves to a loopback address
		try {
			// The configured host name is returned as given only when it resolves to an IPv4
			// loopback address. Any other address, an empty host or a lookup failure falls through
			// to the platform host.
			final String host = this.getStore().getParameter("Host");
			// validate host if provided
			if (host != null && host.length() > 0) {
				final InetAddress _hostAddress = InetAddress.getByName(host);
				final String _ipAddress = _hostAddress.getHostAddress();
				if (_ipAddress.startsWith("127.")) {
					// IPv4 loopback only
					return host;
				}
			}
		} catch (Throwable t) {
			// trace and fall through
			TraceManager.trace(t);
		}

		final DeploymentContext _context = this.getPlatformDeploymentContext();
		String _hostName = null;
		String _platformHost = _context.getPlatformHost();

		// resolve platform host
		_platformHost = AdapterUtils.resolveHost(_platformHost);

		try {
			// resolve the host name; for a loopback address use the address of the local machine instead
			InetAddress _hostAddress = InetAddress.getByName(_platformHost);
			String _ipAddress = _hostAddress.getHostAddress();
			if (_ipAddress.startsWith("127.")) {
				_hostAddress = InetAddress.getLocalHost();
				_ipAddress = _hostAddress.getHostAddress();
			}
			// do a full reverse lookup to get the host name
			_hostName = this.reverseLookup(itemType,_ipAddress);
		} catch (UnknownHostException uhe) {
			final Object[] params = new Object[1];
			params[0] = _platformHost;
			throw new OWADeploymentException("DNSNameLookupFailedRPE2016",params,uhe);
		}

		// The result is upper-cased. After a failed reverse lookup it is the IP address itself.
		return _hostName.toUpperCase();
	}

	/**
	 * Caches the ratio that NLSCharacter.getRatio reports for the workflow database character set.
	 * It returns 1 without caching when the character set is unknown, so a later call tries again.
	 */
	private int getBytePerChar() {
		if (m_iBytesPerChar != null) {
			return m_iBytesPerChar.intValue();
		}

		String dbCharSet = this.getDBCharacterSet();

		if (dbCharSet == null) {
			return 1; // this is the "safe" choice
		}

		m_iBytesPerChar = new Integer(NLSCharacter.getRatio(JNLS.getCharsetID(dbCharSet),1));

		if (m_iBytesPerChar != null) {
			TraceManager.trace("Workflow DB Bytes Per Character = "+m_iBytesPerChar.toString());
			return m_iBytesPerChar.intValue();
		} else {
			return 1; // this is the "safe" choice
		}
	}

	/**
	 * Maps the database character set to a Java charset name and caches it. A null mapping is not
	 * cached, so later calls repeat the lookup, and null makes getCalcTargetByteSize fall back to
	 * the ratio.
	 */
	private String getJavaEncoding() {
		if (m_javaEncoding != null) {
			return m_javaEncoding;
		}

		String dbCharSet = this.getDBCharacterSet();

		if (dbCharSet == null) {
			return null;
		}

		m_javaEncoding = NLSLocale.getInstance().getJavaCharset(dbCharSet);

		if (m_javaEncoding != null) {
			TraceManager.trace("Workflow equivalent DB Java Encoding = "+m_javaEncoding);
		}

		return m_javaEncoding;
	}

	/**
	 * Reads NLS_CHARACTERSET from v$nls_parameters. The finally block stores the result even when
	 * it is null, but the cache check tests for non-null, so a failed read is retried on the next
	 * call. SQL failures are only traced.
	 */
	private String getDBCharacterSet() {
		if (m_dbCharacterSet != null) {
			return m_dbCharacterSet;
		}

		String result = null;
		final String _getLinkStmt = "select VALUE from v$nls_parameters where parameter = 'NLS_CHARACTERSET'";
		PreparedStatement _getStmt = null;
		ResultSet rs = null;
		try {
			_getStmt = this.getConnection().prepareStatement(_getLinkStmt);
			rs = null;
			try {
				rs = _getStmt.executeQuery();
				if (rs.next()) {
					result = rs.getString(1).trim();
				}
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
				} catch (Throwable t) {/* ignore, will report on original */}
			}
		} catch (SQLException sqle) {
			TraceManager.trace(sqle);
		} finally {
			m_dbCharacterSet = result;
			if (_getStmt != null) {
				try {_getStmt.close();} catch (SQLException se) {/* ignore */}
			}
		}
		return result;
	}

	/**
	 * Wraps the text in double quotes exactly as given. null yields an empty quoted identifier.
	 */
	private static String makeIdentifier(final String buffer) {
		final StringBuffer _buffer = new StringBuffer(1024);
		_buffer.append('"');
		if (buffer != null) {
			_buffer.append(buffer);
		}
		_buffer.append('"');

		return new String(_buffer);
	}

	/**
	 * Quotes each dot-separated segment on either side of an "@" sign,
	 * e.g. link.name@host.domain becomes "link"."name"@"host"."domain".
	 * Segments longer than 30 characters are left unquoted and empty
	 * segments are dropped.
	 * @param buffer the incoming buffer
	 * @return the outgoing buffer with segments quoted
	 */
	private static String decorateLinkName(final String buffer) {
		if (buffer == null) {
			return "\"\"";
		}

		final StringBuffer _buffer = new StringBuffer(1024);
		int _lastAtIndex = -1;
		int _atIndex = -1;
		// The outer loop walks the parts separated by "@". On the last part the index is set to
		// the length, which ends the loop once that part is processed.
		while (_atIndex < buffer.length()) {
			_atIndex = buffer.indexOf("@",_lastAtIndex+1);
			if (_atIndex < 0) {
				_atIndex = buffer.length();
			}

			// break the "between @ signs" into segments between dots
			String _segment = buffer.substring(_lastAtIndex+1,_atIndex);
			int _lastDotIndex = -1;
			int _dotIndex = -1;
			while (_dotIndex < _segment.length()) {
				_dotIndex = _segment.indexOf(".",_lastDotIndex+1);
				if (_dotIndex < 0) {
					_dotIndex = _segment.length();
				}
				String _subSegment = _segment.substring(_lastDotIndex+1,_dotIndex);

				// dissolve non-existent identifiers
				if (_subSegment != null &&
						_subSegment.length() > 0) {
					// handle auto-declared limit
					if (_subSegment.length() > 30) {
						_buffer.append(_subSegment);
					} else {
						_buffer.append('"');
						_buffer.append(_subSegment);
						_buffer.append('"');
					}
				}
				// A dot is kept even next to an empty segment, so a..b becomes "a".."b".
				if (_dotIndex < _segment.length()) {
					_buffer.append('.');
				}
				_lastDotIndex = _dotIndex;
			}

			if (_atIndex < buffer.length()) {
				_buffer.append('@');
			}
			_lastAtIndex = _atIndex;
		}

		return new String(_buffer);
	}

	/**
	 * Defaults to FUNCTION. An OWFProcess becomes PROCESS, and an OWFFunction with route type
	 * NOTIFICATION becomes NOTICE. These are the TYPE values the deployed-data queries filter on.
	 */
	public String getWorkflowActivityType(PFAActivityType activityType) {
		String _workflowType = "FUNCTION";

		if (activityType != null) {
			if (activityType instanceof OWFProcess) {
				_workflowType = "PROCESS";
			} else if (activityType instanceof OWFFunction &&
					"NOTIFICATION".equals(activityType.getRouteType())) {
				_workflowType = "NOTICE";
			}
		}

		return _workflowType;
	}

	/**
	 * Maps each message name of the package's item type to {SYS:key, SYS:tla}. The key falls back
	 * to the message name when the message has no SYS:key attribute, and the tla is null when
	 * absent. On a SQL error, the map collected so far is returned, possibly empty.
	 */
	public HashMap getDeployedMessageData(PFAPackage processPackage) {
		HashMap _map = new HashMap();
		try {
			final PreparedStatement _getStmt = this.getConnection().prepareStatement(m_get_deployed_message_data);
			_getStmt.setString(1, processPackage.getFinalKey());
			_getStmt.setString(2, "SYS:key");
			_getStmt.setString(3, "SYS:tla");

			try {
				_getStmt.executeQuery();
				ResultSet rs = null;
				try {
				rs = _getStmt.executeQuery();
				while (rs.next()) {
					HashMap _attrs = new HashMap();
					_attrs.put("SYS:key",rs.getString(2));
					_attrs.put("SYS:tla",rs.getString(3));
					_map.put(rs.getString(1),_attrs);
				}
				} finally {
					try {
						if (rs != null) {rs.close();}
					} catch (Throwable t) {/* ignore, will report on original */}
				}
			} finally {
				_getStmt.close();
			}
		} catch (SQLException sqle) {
			// ignore, as this is strictly an optimization-type of thing to do
		}
		return _map;
	}

	/**
	 * Keyed differently from the message map: the key is the SYS:key value, or the activity name
	 * without one, and the nested map holds the activity name under SYS:key. Only FUNCTION and
	 * NOTICE activities without an END_DATE count. Example: activity LOAD_X with key K1 gives K1
	 * -> {SYS:key=LOAD_X}. A later row with the same key replaces an earlier one.
	 */
	public HashMap getDeployedFunctionData(PFAPackage processPackage) {
		HashMap _map = new HashMap();
		try {
			final PreparedStatement _getStmt = this.getConnection().prepareStatement(m_get_deployed_function_data);
			_getStmt.setString(1, processPackage.getFinalKey());
			_getStmt.setString(2, "SYS:key");
			_getStmt.setString(3, "SYS:tla");

			try {
				_getStmt.executeQuery();
				ResultSet rs = null;
				try {
				rs = _getStmt.executeQuery();
				while (rs.next()) {
					HashMap _attrs = new HashMap();
					_attrs.put("SYS:key",rs.getString(2));
					_attrs.put("SYS:tla",rs.getString(3));
					_map.put(rs.getString(1),_attrs);
				}
				} finally {
					try {
						if (rs != null) {rs.close();}
					} catch (Throwable t) {/* ignore, will report on original */}
				}
			} finally {
				_getStmt.close();
			}
		} catch (SQLException sqle) {
			// ignore, as this is strictly an optimization-type of thing to do
		}
		return _map;
	}

	/**
	 * Maps each PROCESS activity without an END_DATE to {SYS:tla}. The value is null when the
	 * attribute is missing, and a SQL error returns the partial map.
	 */
	public HashMap getDeployedProcessData(PFAPackage processPackage) {
		HashMap _map = new HashMap();
		try {
			final PreparedStatement _getStmt = this.getConnection().prepareStatement(m_get_deployed_process_data);
			_getStmt.setString(1, processPackage.getFinalKey());
			_getStmt.setString(2, "SYS:tla");

			try {
				_getStmt.executeQuery();
				ResultSet rs = null;
				try {
				rs = _getStmt.executeQuery();
				while (rs.next()) {
					HashMap _attrs = new HashMap();
					_attrs.put("SYS:tla",rs.getString(2));
					_map.put(rs.getString(1),_attrs);
				}
				} finally {
					try {
						if (rs != null) {rs.close();}
					} catch (Throwable t) {/* ignore, will report on original */}
				}
			} finally {
				_getStmt.close();
			}
		} catch (SQLException sqle) {
			// ignore, as this is strictly an optimization-type of thing to do
		}
		return _map;
	}

	/**
	 * Reads one attribute of a deployed activity. Unlike the map queries, the item type is matched
	 * as given, with no UPPER, while the activity key and attribute name are upper-cased. The
	 * activity TYPE comes from getWorkflowActivityType. No row, or any SQL error, gives null.
	 */
	public String getActivityTypeAttribute(final PFAPackage processPackage,final PFAActivityType activityType,final String key) {
		String _value = null;
		try {
			final PreparedStatement _getStmt = this.getConnection().prepareStatement(m_get_activity_attribute);
			_getStmt.setString(1, processPackage.getFinalKey());
			_getStmt.setString(2, activityType.getFinalKey().toUpperCase());
			_getStmt.setString(3, this.getWorkflowActivityType(activityType));
			_getStmt.setString(4, key.toUpperCase());

			try {
				_getStmt.executeQuery();
				ResultSet rs = null;
				try {
				rs = _getStmt.executeQuery();
				rs.next();
				_value = rs.getString(1);
				} finally {
					try {
						if (rs != null) {rs.close();}
					} catch (Throwable t) {/* ignore, will report on original */}
				}
			} finally {
				_getStmt.close();
			}
		} catch (SQLException sqle) {
			// ignore, as this is strictly an optimization-type of thing to do
		}

		return _value;
	}

	/**
	 * Reads one attribute of a deployed message. The item type is matched as given, and the
	 * message key and attribute name are upper-cased. No row, or any SQL error, gives null.
	 */
	public String getNotificationMessageAttribute(PFAPackage processPackage,PFANotificationMessage message,String key) {
		String _value = null;
		try {
			final PreparedStatement _getStmt = this.getConnection().prepareStatement(m_get_notification_message_attribute);
			_getStmt.setString(1, processPackage.getFinalKey());
			_getStmt.setString(2, message.getFinalKey().toUpperCase());
			_getStmt.setString(3, key.toUpperCase());

			try {
				_getStmt.executeQuery();
				ResultSet rs = null;
				try {
				rs = _getStmt.executeQuery();
				rs.next();
				_value = rs.getString(1);
				} finally {
					try {
						if (rs != null) {rs.close();}
					} catch (Throwable t) {/* ignore, will report on original */}
				}
			} finally {
				_getStmt.close();
			}
		} catch (SQLException sqle) {
			// ignore, as this is strictly an optimization-type of thing to do
		}

		return _value;
	}

	/**
	 * Translates a colon-separated Oracle Workflow-style time-out delay into a single value.
	 * The last segment is taken as is, the one before it is multiplied by 60 and the one
	 * before that by 24*60. Leading segments beyond these three are joined onto the third.
	 * @param timeout the time-out string
	 * @return the time-out value; null for none
	 * @throws NumberFormatException when a segment is not a number
	 */
	public Long decodeTimeoutDelay(final String timeout) throws NumberFormatException {
		long _delay = 0L;
		String _superToken = null;

		if (timeout != null &&
				timeout.length() != 0) {
			final StringTokenizer _st = new StringTokenizer(timeout,":");

			if (_st != null) {
				int _tokenCount = _st.countTokens();
				// _i counts down from the token count, so it is the position from the right: 1 for
				// the last token, 3 for the third from last.
				int _i = _tokenCount;
				while (_st.hasMoreTokens()) {
					String _token = _st.nextToken();
					// always capture the last three tokens
					if (_i > 3) {
						if (_superToken == null) {
							if (_i == _tokenCount) {
								_superToken = _token;
							} else {
								_superToken = ":"+(_token==null?"":_token);
							}
						} else {
							_superToken = _superToken+":"+(_token==null?"":_token);
						}
					} else {
						if (_superToken != null) {
							_token = _superToken+":"+(_token==null?"":_token);
							_superToken = null;
						}

						if (_i <= 3 && _token != null) {
							_token = _token.trim();
							if (_token != null && _token.length() != 0) {
								// Each weighted part is rounded up on its own before summing.
								// Example: "1:2:30" gives 1*1440 + 2*60 + 30 = 1590, and "0.5"
								// gives 1. StringTokenizer skips empty fields, so "1::30" is read
								// as two tokens and gives 90.
								double _component = Double.parseDouble(_token);
								double _addition = 0;
								switch (_i) {
								case 1:
									_addition = _component;
										break;
								case 2:
									_addition = _component * 60f;
									break;
								case 3:
									_addition = _component * 24f * 60f;
									break;
								}
								_delay = (long)(_delay + Math.ceil(_addition));
							}
							// otherwise ignore
						}
					}
					_i--;
				}
			}
		} else {
			// Null or empty input returns null rather than zero, which keeps "no timeout" distinct
			// from a zero delay.
			return null;
		}

		return new Long(_delay);
	}

	/**
	 * Loads a class by name, turning a missing class into a NoClassDefFoundError.
	 * @param className the name of the class to load
	 * @return the class instance
	 */
	static Class loadClass(String className) {
		// The one-argument Class.forName loads through this class's loader and initialises the
		// class, so static initialisers of the looked-up types run on first use.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
