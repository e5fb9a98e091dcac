/*
 * Deployment-time context for the Apps CM platform, shared by every node created through
 * AppsCMFactory. It holds a single JDBC connection opened from the store's parameters with
 * auto-commit off, so nothing is written until commit() and closeConnection() rolls back before
 * closing. It also creates one RequestSetGroup on first use: activities, process attributes and
 * activity attribute values add themselves to it in the build phase, and phases 5 and 6 deploy its
 * request sets and then its packages. It also picks the attribute class for each parent node type,
 * maps values through the AppsCM lookup tables and sizes strings in the target database character
 * set, which it reads once over the open connection.
 */
package oracle.wh.runtime.platform.adapter.apps_cm;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.gss.util.JNLS;
import oracle.gss.util.NLSCharacter;
import oracle.gss.util.NLSLocale;
import oracle.wh.runtime.common.constants.AppsCM;
import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFABooleanType;
import oracle.wh.runtime.platform.adapter.processflow.PFACalendarType;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFAFactory;
import oracle.wh.runtime.platform.adapter.processflow.PFANode;
import oracle.wh.runtime.platform.adapter.processflow.PFANumberType;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;
import oracle.wh.runtime.platform.service.util.TraceManager;

/**
 *  Class AppsCMDeploymentContext represents the deployment time 
 *  context for the Apps CM Platform.
 *
 */
public class AppsCMDeploymentContext extends PFADeploymentContext {
    /**
     * Created lazily by getRequestSetGroup and shared by every node that calls build, so all of
     * them add to the same group.
     */
    private RequestSetGroup m_requestSetGroup = null;

    /**
     * Null until openConnection runs, and reset to null by closeConnection; commit, rollback and
     * the character-set queries all use it.
     */
    private java.sql.Connection m_Connection = null;

    /**
     * Cached result of the NLS_CHARACTERSET query; a failed or empty lookup leaves it null, so the
     * query runs again on the next call.
     */
    private String m_dbCharacterSet = null;

    /**
     * Cached bytes-per-character ratio for the database character set; stays null while the
     * character set is unknown.
     */
    private Integer m_iBytesPerChar = null;

    /**
     * Cached Java encoding name for the database character set; a null mapping is not cached and
     * is looked up again next time.
     */
    private String m_javaEncoding = null;

    /**
     *
     * The class constructor
     *
     * @param deployContext @ref DeploymentContext that is associated
     * with this deployment context
     *
     * @param factory PFAFactory that is associated with this
     * deployment context
     *
     */
    public AppsCMDeploymentContext(DeploymentContext deployContext, PFAFactory factory) {
        super(deployContext, factory);

        // create defaults
        try {
            // Registers the default number, boolean and calendar types as children; the try covers
            // all three, so if one fails the types after it are skipped and the exception is
            // dropped.
            PFANumberType _numberType = factory.getNumberType(this);

            addChild(_numberType);

            PFABooleanType _booleanType = factory.getBooleanType(this);

            addChild(_booleanType);

            PFACalendarType _dateType = factory.getCalendarType(this);

            addChild(_dateType);
        } catch (PFADeploymentException psd) {
        }
    } // done, constructor

    /**
     * Entry point for the template actions.
     * 
     * @param phases the phases
     * @param data aux data
     * @throws PFADeploymentException if an error occurs during any observable
     *             deployment action performed by the platform.
     * @throws oracle.wh.runtime.platform.adapter.InfrastructureException if an
     *             infrastructure error occurs.
     */
    public void runPhase(int[] phases, Object data) throws PFADeploymentException, InfrastructureException {
        // Inherited phase actions run first, then the two request set group phases below.
        super.runPhase(phases, data);
        for (int i = 0; i < phases.length; i++) {
            switch (phases[i]) {
            case 5: // deploy request sets
                // Phase 5 deploys only the request sets of the shared group and phase 6 only its
                // packages, so each deployAll call deploys exactly one kind.
                getRequestSetGroup().deployAll(true, false);
                break;
            case 6: // deploy packages
                getRequestSetGroup().deployAll(false, true);
                break;
            }
        }

    }

    /**
     * Returns the deployment phase table to be used by the Deployment
     * Coordinator.
     *
     * @return the deploy table for the supplied action.
     *
     * @see #getAction()
     *
     */

    public int[][] getDeploymentPhaseTable() {
        // Only actions 6001 and 6002 have a phase table; any other action gets null.
        switch (getAction()) {
        case 6001: // deploy create
            return AppsCM.PHASEDEPLOYTABLE_deploy_create;

        case 6002: // deploy drop
            return AppsCM.PHASEDEPLOYTABLE_deploy_drop;

        default:
            return null;
        }
    }

    /**
     *  Return a deployment-time data object that is to be passed on all
     *  runPhase invocations.  This implementation returns <code>null</code>.
     *
     *  @return <an Object at deployment time>
     *  The data object
     */
    public Object getDeploymentDataObject() {
        return null;
    }

    /**
     * Class objects loaded by name on first use in getChildAttributeClass and reused on later
     * calls.
     */
    static Class activityClass;
    static Class processActivityAttrValueClass;
    static Class packageClass;
    static Class attributeClass;
    static Class applicationClass;
    static Class applicationAttributeClass;
    static Class workflowProcessClass;
    static Class processAttributeClass;

    /**
     * Return a special class for instantiating child AttribParameters,
     * or null if the regular PFAAttribParameter should be used.
     *
     * @param parent The parent node in which the attribute parameter is
     * to be place
     *
     * @return The class
     * The class that should be instantiated to make the parameter.
     *
     */
    public Class getChildAttributeClass(PFANode parent) {
        // Tests run in a fixed order and the first assignable match wins; a null parent or one
        // matching none of the four types yields null. For example an AppsCMActivity parent, being
        // a PFAActivity, gets AppsCMProcessActivityAttrValue, and an AppsCMPackage parent gets
        // PFAAttribute.
        Class pClass = null;
        if (parent != null) {
            Class parentClass = parent.getClass();
            if ((activityClass == null ? (activityClass =
                    classForName("oracle.wh.runtime.platform.adapter.processflow.PFAActivity")) : activityClass).isAssignableFrom(parentClass)) {
                pClass =
                        processActivityAttrValueClass == null ?
                        (processActivityAttrValueClass =
                                classForName("oracle.wh.runtime.platform.adapter.apps_cm.AppsCMProcessActivityAttrValue")) : processActivityAttrValueClass;
            } else if ((packageClass == null ? (packageClass =
                    classForName("oracle.wh.runtime.platform.adapter.processflow.PFAPackage")) : packageClass).isAssignableFrom(parentClass)) {
                pClass =
                        attributeClass == null ?
                        (attributeClass =
                                classForName("oracle.wh.runtime.platform.adapter.processflow.PFAAttribute")) :
                        attributeClass;
            } else if ((applicationClass == null ? (applicationClass =
                    classForName("oracle.wh.runtime.platform.adapter.processflow.PFAApplication")) : applicationClass).isAssignableFrom(parentClass)) {
                pClass =
                        applicationAttributeClass == null ?
                        (applicationAttributeClass =
                                classForName("oracle.wh.runtime.platform.adapter.processflow.PFAApplicationAttribute")) : applicationAttributeClass;
            } else if ((workflowProcessClass == null ? (workflowProcessClass =
                    classForName("oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcess")) : workflowProcessClass).isAssignableFrom(parentClass)) {
                pClass =
                        processAttributeClass == null ?
                        (processAttributeClass =
                                classForName("oracle.wh.runtime.platform.adapter.apps_cm.AppsCMProcessAttribute")) :
                        processAttributeClass;
            }
        }
        return pClass;
    }

    /**
     * Lookup the Apps EA ID associated with the supplied id.
     *
     * @param id The id to lookup
     *
     * @return The Apps EA id
     *         The Apps EA id
     *
     * @see AppsCM#EAIDTABLE
     *
     */
    public String lookupEAId(String id) {
        // Linear scan of a two-column table in which the first row whose key equals id wins; a
        // null id matches only a null key. Null is returned both when nothing matches and when the
        // matching row maps to null.
        int EATableLen = AppsCM.EAIDTABLE.length;
        String mapFrom = null;
        String mapTo = null;

        for (int i = 0; i < EATableLen; i++) {
            mapFrom = AppsCM.EAIDTABLE[i][0];
            mapTo = AppsCM.EAIDTABLE[i][1];
            if (((id == null) && (mapFrom == null)) || ((id != null) && (mapFrom != null) && id.equals(mapFrom))) {
                return (mapTo);
            }
        }

        return null;
    }

    /**
     *
     * Lookup the Apps EA Value associated with the supplied value.
     *
     * @param id the value to lookup
     * 
     * @return the Apps EA Value
     * 
     */
    public String lookupEAValue(String id) {
        // Same first-match scan as lookupEAId, over the EA value table.
        int EATableLen = AppsCM.EAVALUETABLE.length;
        String mapFrom = null;
        String mapTo = null;

        for (int i = 0; i < EATableLen; i++) {
            mapFrom = AppsCM.EAVALUETABLE[i][0];
            mapTo = AppsCM.EAVALUETABLE[i][1];
            if (((id == null) && (mapFrom == null)) || ((id != null) && (mapFrom != null) && id.equals(mapFrom))) {
                return (mapTo);
            }
        }

        return null;
    }

    /**
     *
     * Lookup the Apps EA Mode associated with the supplied value.
     *
     * @param id The value to lookup
     *
     * @return The Apps EA Mode
     */

    public String lookupEAMode(String id) {
        // Same first-match scan as lookupEAId, over the EA mode table.
        int EATableLen = AppsCM.EAMODETABLE.length;
        String mapFrom = null;
        String mapTo = null;

        for (int i = 0; i < EATableLen; i++) {
            mapFrom = AppsCM.EAMODETABLE[i][0];
            mapTo = AppsCM.EAMODETABLE[i][1];
            if (((id == null) && (mapFrom == null)) || ((id != null) && (mapFrom != null) && id.equals(mapFrom))) {
                return (mapTo);
            }
        }

        return null;
    }

    /**
     *
     * This method is used to verify that a target location is available
     * for executing the supplied action. It opens a connection to check
     * the connection parameters; if an error is detected, a Deployment
     * Exception is thrown.
     *
     * @return <code>boolean</code>
     * always <code>false</code>
     *
     * @exception PFADeploymentException An error specific to process flow
     * @exception oracle.wh.runtime.platform.adapter.InfrastructureException Infrastructure error
     *
     */

    public boolean validateDeploymentTarget() throws PFADeploymentException, InfrastructureException {
        // The result is always false, so validity is signalled only by openConnection not
        // throwing; the connection stays open for reuse until releaseDeploymentTargetResources
        // closes it.
        boolean _targetValid = false;

        // We're just tryng to open a connection here to validate any connection parameters.
        openConnection();

        return _targetValid;
    }

    /**
     * 
     * This method is used to cleanup and release my resources
     * 
     * Release any deployment-time resources that are referenced in the
     * deployment context.  This is called by the Deployment Coordinator
     * after it is finished running the deployment phases.
     * 
     * @exception InfrastructureException Infrastructure error
     * 
     */
    public void releaseDeploymentTargetResources() throws InfrastructureException {
        // Closes the request set group's connection, then rolls back anything uncommitted and
        // closes and clears this context's connection.
        if (m_requestSetGroup != null) {
            m_requestSetGroup.close();
            m_requestSetGroup = null;
        }
        closeConnection();
    }

    /**
     * 
     * commit the current transaction
     * 
     * @exception PFADeploymentException if there is an error
     * 
     */
    public void commit() throws PFADeploymentException {
        try {
            // Needs an open connection from openConnection; the SQLException is wrapped under the
            // key FailedToCommit.
            m_Connection.commit();
        } catch (java.sql.SQLException sq) {
            throw new AppsCMDeploymentException("FailedToCommit", sq);
        }
    } // done, commit method

    /**
     * 
     * rollback the current transaction
     * 
     * @exception PFADeploymentException if there is an error
     * 
     */
    public void rollback() throws PFADeploymentException {
        try {
            // Needs an open connection from openConnection; the SQLException is wrapped under the
            // key FailedToRollback.
            m_Connection.rollback();
        } catch (java.sql.SQLException sq) {
            throw new AppsCMDeploymentException("FailedToRollback", sq);
        }
    } // done, rollback method

    /**
     * Return the byte size of the string when saved in the target 
     * database, using the Java encoding of the database character set
     * or, if that is not known, the bytes per character ratio.
     * 
     * @param string the String containg the Java characters
     * 
     * @return the byte size (0 for a null string)
     * 
     */
    public int getCalcTargetByteSize(String string) {

        // Needs an open connection the first time, because the character set is read over it. For
        // example, if the encoding resolves to UTF-8, "héllo" gives 6 bytes; if no encoding is
        // known and the ratio is 3, "abc" gives 9.
        if (string == null)
            return 0;

        String javaEnc = getJavaEncoding();

        if (javaEnc == null)
            return (string.length() * getBytePerChar());

        try {
            // An encoding Java does not support is traced and the ratio fallback below is used
            // instead.
            return (string.getBytes(javaEnc).length);
        } catch (UnsupportedEncodingException e) {
            TraceManager.trace(e);
        }

        // encoding not supported - fall back to the bytes per character ratio
        return (string.length() * getBytePerChar());
    } //done: getTargetByteSize


    /**
     *  Opens a connection to the target platform.
     *
     * @exception PFADeploymentException if connection setup fails.
     */
    public void openConnection() throws PFADeploymentException {
        String tnsName = null;
        String host = null;
        String port = null;
        String service = null;
        String schema = null;
        String user = null;
        String passwd = null;
        try {
            // Create a connection
            tnsName = getStore().getParameter("NetServiceName");
            host = getStore().getParameter("Host");
            port = getStore().getParameter("Port");
            service = getStore().getParameter("Service");
            schema = getStore().getParameter("Schema");
            // The schema name also serves as the login user.
            user = schema;
            passwd = getStore().getParameter("Password");

            // An existing open connection is kept, so repeated calls such as
            // validateDeploymentTarget followed by deployment share one session.
            if (m_Connection == null || m_Connection.isClosed()) {
                m_Connection = DatabaseConnectionFactory.open(tnsName, host, port, service, schema, user, passwd);
                // With auto-commit off, changes stay pending until commit() and are discarded by
                // closeConnection's rollback.
                m_Connection.setAutoCommit(false);
            }
        } catch (Exception e) {
                
        	// Any failure, including a store lookup, becomes a deployment exception. A non-empty
        	// net service name gives the TNS message with that name alone; otherwise the message
        	// gets host, port, service and schema, and never the password.
        	if(tnsName != null && tnsName.length()>0) {
        		Object[] params = {tnsName};
        		throw new AppsCMDeploymentException("CannotConnectTNS", params, e);
        	} else {
        		Object[] params = {host, port, service, schema};
        		throw new AppsCMDeploymentException("CannotConnect", params, e);
        	}
        } // done, try block
    } // done, openConnection method

    /**
     * Gets the connection
     *
     * @return the connection
     */
    public Connection getConnection() {
        return m_Connection;
    } // done, getConnection method

    /**
     *  Closes the connection to the database.
     *
     * @exception InfrastructureException
     */
    public void closeConnection() throws InfrastructureException {
        if (m_Connection != null) {
            try {
                // Rollback and close errors are both swallowed, so the close is always attempted
                // and the field is always cleared.
                rollback();
            } catch (Exception e) {
            }

            try {
                DatabaseConnectionFactory.close(m_Connection);
            } catch (Exception e) {
            }
        } // done, check on empty connection

        m_Connection = null;
    } // done, closeConnection method

    /**
     * 
     * prepare for deployment - does nothing - method provided for overriding 
     * purposes only
     * 
     * @exception PFADeploymentException if an error occurs
     * 
     */
    public void prepare() throws PFADeploymentException {

    } // done, prepare method

    /**
     * Runs one statement on the current connection and closes it in finally; an error from execute
     * still propagates, while an error from close is ignored.
     */
    private void deployDDL(String ddlText) throws java.sql.SQLException {

        PreparedStatement _stmt = null;

        try {
            _stmt = getConnection().prepareStatement(ddlText);
            _stmt.execute();
        } finally {
            if (_stmt != null) {
                try {
                    _stmt.close();
                } catch (SQLException e) {
                }
            }
        } // done, try block
    } // done, deployDDL

    private String getUtilCRC() {
        String _utilCRC = null;

        return _utilCRC;
    } //done: getUtilCRC

    /**
     * 
     * replace the first occurrence of 'find' within 'string' with 'replace'
     * 
     * @param string the string
     * @param find the find string
     * @param replace the replace string
     * 
     * @return the modified or unmodified string
     * 
     *
     */
    public String replace(String string, String find, String replace) {
        // Null or empty input or find returns the input unchanged, and a null replace deletes the
        // match. Only the first occurrence changes: replace("a-b-c", "-", "+") gives "a+b-c".
        if (string == null || find == null || string.length() <= 0 || find.length() <= 0) {
            return string;
        }

        String _replace = (replace != null ? replace : "");

        int _p = string.indexOf(find);

        if (_p > -1) {
            StringBuffer _s = new StringBuffer(string);
            _s.replace(_p, _p + find.length(), _replace);
            return _s.toString();
        }

        return string;
    } //done: replace

    /**
     * Falls back to 1 without caching while the character set is unknown, so a later successful
     * lookup can still set the real ratio.
     */
    private int getBytePerChar() {

        if (m_iBytesPerChar != null)
            return m_iBytesPerChar.intValue();

        String dbCharSet = getDBCharacterSet();

        if (dbCharSet == null)
            return 1;

        // get bytes/char from the NLS utilities
        m_iBytesPerChar = new Integer(NLSCharacter.getRatio(JNLS.getCharsetID(dbCharSet), 1));

        if (m_iBytesPerChar != null) {
            TraceManager.trace("Workflow DB Bytes Per Character = " + m_iBytesPerChar.toString());

            return m_iBytesPerChar.intValue();
        } else {
            return 1; //default
        }
    } //done: getBytePerChar

    private String getJavaEncoding() {

        if (m_javaEncoding != null)
            return m_javaEncoding;

        String dbCharSet = getDBCharacterSet();

        if (dbCharSet == null)
            return null;

        // Maps the database character set name to a Java charset name; a null result makes
        // getCalcTargetByteSize use the byte ratio instead.
        m_javaEncoding = NLSLocale.getInstance().getJavaCharset(dbCharSet);

        if (m_javaEncoding != null) {
            TraceManager.trace("Workflow equivalent DB Java Encoding = " + m_javaEncoding);
        }

        return m_javaEncoding;
    } //done: getJavaEncoding

    private String getDBCharacterSet() {

        if (m_dbCharacterSet != null)
            return m_dbCharacterSet;


        // Reads the database character set from the v$nls_parameters view over the deployment
        // connection.
        String _getLinkStmt =
            "select VALUE from v$nls_parameters" + " where parameter = " + "'NLS_CHARACTERSET'";
        PreparedStatement _getStmt = null;
        ResultSet rs = null;
        String result = null;

        try {
            _getStmt = getConnection().prepareStatement(_getLinkStmt);
            rs = _getStmt.executeQuery();

            // Only the first row is used, trimmed of surrounding blanks.
            if (rs.next())
                result = rs.getString(1).trim();
        } catch (SQLException e) {
            // SQL errors are traced rather than thrown, leaving the result null so callers fall
            // back to a ratio of 1 or no encoding.
            TraceManager.trace(e);
        } finally { // close the result set and statement
            // Set in finally so the cache always holds this attempt's outcome; a null outcome
            // makes the next call query again.
            m_dbCharacterSet = result;

            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            } // done, close result set

            if (_getStmt != null) {
                try {
                    _getStmt.close();
                } catch (SQLException e) {
                }
            } // done, close select statement
        } //done, finally block
        // trace output handled in helper methods
        return m_dbCharacterSet;
    } //done: getDBCharacterSet

    public RequestSetGroup getRequestSetGroup() throws PFADeploymentException, InfrastructureException {
        // One group per context, built on the platform deployment context; the build methods add
        // to it and phases 5 and 6 deploy it.
        if (m_requestSetGroup == null) {
            m_requestSetGroup = new RequestSetGroup(getPlatformDeploymentContext());
        }

        return m_requestSetGroup;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so
     * getChildAttributeClass need not declare it and a missing class fails as an Error.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
//done, class
