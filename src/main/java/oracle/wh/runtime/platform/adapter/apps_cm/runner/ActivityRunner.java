/*
 * Registers and removes three linked database objects for one application. The first is a Java
 * source with a PL/SQL call-spec procedure over it. The second is a concurrent program executable
 * that names that procedure. The third is a concurrent program with thirteen parameters that names
 * the executable. The constructor computes every object name once from the static VERSION and the
 * application name, so VERSION must be set before an instance is built. The is* methods query
 * FND_Program or FND_Utils, and each register* or remove* method checks first and acts only when
 * the object is absent or present. registerAll creates the objects in dependency order and
 * removeAll deletes them in reverse.
 */
package oracle.wh.runtime.platform.adapter.apps_cm.runner;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Program;
import oracle.wh.runtime.platform.adapter.apps_cm.fnd.FND_Utils;
import oracle.wh.runtime.platform.service.util.TraceManager;

/**
 * A helper class for registering (and removing) concurrent programs, executables and Java stored procedures.
 */
public class ActivityRunner {
    /**
     *  Data relating to the (AR) Concurrent Program executable (CPE)
     */
    public static String OWB_CPE_EXECUTABLE = "OWB Activity Runner CPE";
    /**
     * Prefix of the executable short name; getOWBCPEShortName appends SEPERATOR and VERSION when
     * VERSION is set.
     */
    public static String OWB_CPE_SHORT_NAME_PREFIX = "OWB_AR_CPE";
    public static String OWB_CPE_DESCTIPTION = "Runs an OWB Runtime Platform Activity";
    /**
     * Execution method passed with the executable registration, matching the PL/SQL call spec that
     * getOWB_AR_PROC creates.
     */
    private static String OWB_CPE_EXE_METHOD = "PL/SQL Stored Procedure";
    /**
     * Placeholder text searched for in the Java source handed to registerCPEProcedure; every
     * occurrence is replaced by the computed procedure name, and it is also the stem of that name.
     */
    private String OWB_CPE_PROCEDURE_NAME_PREFIX = "OWB_AR_PROC";
    /**
     * Placeholder and name stem for the Java source, replaced in the source the same way as the
     * procedure prefix.
     */
    private String OWB_CPE_JAVA_NAME_PREFIX = "OWB_AR_JAVA";
    /**
     * Joins prefix, VERSION and application in all computed names.
     */
    private static String SEPERATOR = "_";

    /** Data relating to the (AR) Concurrent Program (CP) */
    public static String OWB_CP_PROGRAM = "OWB Activity Runner CP";
    public static String OWB_CP_SHORT_NAME_PREFIX = "OWB_AR_CP";
    public static String OWB_CP_DESCRIPTION = "Runs an OWB Runtime Platform Activity";

    /**
     * Single value set shared by all thirteen parameter definitions below.
     */
    public static String OWB_VALUE_SET_NAME = "FND_CHAR240";

    public static final String ACTIVITY_TYPE_START = "ACTIVITY_TYPE_START";
    public static final String ACTIVITY_TYPE_ACTIVITY = "ACTIVITY_TYPE_ACTIVITY";
    public static final String ACTIVITY_TYPE_END = "ACTIVITY_TYPE_END";

    // An optional version suffix for the registered names.
    public static String VERSION = null;

    private Connection m_connection = null;
    private FND_Program m_fnd_Program = null;
    private FND_Utils m_fndUtils = null;
    private String m_application = null;
    private String m_cpeSchemaName = null;
    // Calculated names
    private String m_owb_cpe_procedure_name = null;
    /**
     * All five computed names are filled once by the constructor and never change for the
     * instance.
     */
    private String m_owb_cpe_java_name = null;
    private String m_owb_cpe_full_procedure_name = null;
    private String m_owb_cp_short_name  = null;
    private String m_owb_cpe_short_name = null;

    /**
     * Must equal m_concProgParams.length, which the constructor checks; it also sizes
     * getConcProgParamValues and the generated procedure signature.
     */
    private static int numberOfConcProgParams = 13;

    /**
     * Shared static definitions in sequence order: entry i is registered with sequence i by
     * registerConcProg. Each is enabled with "Y", has an empty description, sizes of 128 and a
     * prompt equal to its name.
     */
    private static ConcProgParam[] m_concProgParams = {
        new ConcProgParam("OWB_EXECUTION_AUDIT_ID","", "Y",
                    OWB_VALUE_SET_NAME, 128, 128, 128, "OWB_EXECUTION_AUDIT_ID"),
        new ConcProgParam("RTP_USERNAME", "", "Y",
                    OWB_VALUE_SET_NAME, 128, 128, 128, "RTP_USERNAME"),
        new ConcProgParam("RTP_PASSWORD", "", "Y",
                    OWB_VALUE_SET_NAME, 128, 128, 128, "RTP_PASSWORD"),
        new ConcProgParam("RTP_HOST", "", "Y",
                    OWB_VALUE_SET_NAME, 128, 128, 128, "RTP_HOST"),
        new ConcProgParam("RTP_PORT", "", "Y",
                    OWB_VALUE_SET_NAME, 128, 128, 128, "RTP_PORT"),
        new ConcProgParam("RTP_SERVICENAME", "", "Y",
                    OWB_VALUE_SET_NAME, 128, 128, 128, "RTP_SERVICENAME"),
        new ConcProgParam("ACTIVITY_TYPE", "", "Y",
                    OWB_VALUE_SET_NAME, 128, 128, 128, "ACTIVITY_TYPE"),
        new ConcProgParam("OBJECT_UOID", "", "Y",
                    OWB_VALUE_SET_NAME, 128, 128, 128, "OBJECT_UOID"),
        new ConcProgParam("LOCATION_UOID", "", "Y",
                    OWB_VALUE_SET_NAME, 128, 128, 128, "LOCATION_UOID"),
        new ConcProgParam("TASK_NAME", "", "Y",
                    OWB_VALUE_SET_NAME, 128, 128, 128, "TASK_NAME"),
        new ConcProgParam("EXECUTION_UOID", "", "Y",
                    OWB_VALUE_SET_NAME, 128, 128, 128, "EXECUTION_UOID"),
        new ConcProgParam("END_RETURN_RESULT", "", "Y",
                    OWB_VALUE_SET_NAME, 128, 128, 128, "END_RETURN_RESULT"),
        new ConcProgParam("END_RETURN_CODE", "", "Y",
                    OWB_VALUE_SET_NAME, 128, 128, 128, "END_RETURN_CODE")
    };

    public ActivityRunner(Connection conn, String applicationName,
                          String cpeSchemaName)
        throws SQLException {
        m_connection = conn;
        m_application = applicationName;
        m_fnd_Program = new FND_Program(conn);
        m_fndUtils = new FND_Utils(conn);
        m_cpeSchemaName = cpeSchemaName;
        // m_application must be assigned before these calls because the procedure and Java names
        // embed it; VERSION is read here, so changing it later does not reach this instance.
        m_owb_cpe_procedure_name = getOWBCPEProcedureName();
        m_owb_cpe_java_name = getOWBCPEJavaName();
        m_owb_cpe_full_procedure_name = getOWBCPEFullProcedureName();
        m_owb_cp_short_name = getOWBCPShortName();
        m_owb_cpe_short_name = getOWBCPEShortName();
        // Guards the invariant that the parameter table and the declared count agree, before the
        // count is used to build DDL.
        if (m_concProgParams.length != numberOfConcProgParams) {
            throw new SQLException("Internal error: invalid numberOfConcProgParams");
        }
    }
    
    /**
     * Returns an array of Strings initialized with values
     **/   
    public static String[] getConcProgParamValues(String value0, String value1, String value2, String value3, String value4, 
                                                  String value5, String value6, String value7, String value8, String value9, 
                                                  String value10,String value11,String value12) {
        
        // Position i holds the value for m_concProgParams[i], e.g. index 6 is ACTIVITY_TYPE.
        String [] concParams = new String[numberOfConcProgParams];
        
        concParams[0] = value0;
        concParams[1] = value1;
        concParams[2] = value2;
        concParams[3] = value3;
        concParams[4] = value4;
        concParams[5] = value5;
        concParams[6] = value6;
        concParams[7] = value7;
        concParams[8] = value8;
        concParams[9] = value9;
        concParams[10] = value10;
        concParams[11] = value11;
        concParams[12] = value12;
        
        return concParams;
    }

    /**
     *  Are the CPE procedure, the CPE and the CP all registered?
     *
     * @return true if registered.
     */
    public boolean isRegistered()
        throws SQLException {
        // Short-circuits at the first missing object, checking procedure, executable and program
        // in that order.
        return isCPEProcedureRegistered() && isConcProgExeRegistered() &&
               isConcProgRegistered();
    }

    /**
     *  Is the Concurrent Program (CP) registered in FND?
     *
     * @return true if registered.
     */
    public boolean isConcProgRegistered()
        throws SQLException {
        return m_fnd_Program.programExists(m_owb_cp_short_name, m_application);
    }

    /**
     *  Is the AR Concurrent Program Executable (CPE) registered in FND?
     *
     * @return true if registered.
     */
    public boolean isConcProgExeRegistered()
        throws SQLException {
        return m_fnd_Program.executableExists(m_owb_cpe_short_name, m_application);
    }

    /**
     *  Does the CPE procedure exist in the database?
     *
     * @return true if registered.
     */
    public boolean isCPEProcedureRegistered()
        throws SQLException {
        // Only the procedure is looked up, by name and type PROCEDURE; the Java source is not
        // checked, so it alone never counts as registered.
        boolean javaProcedureExsists = m_fndUtils.isDatabaseObject(m_owb_cpe_procedure_name,
                                                                   "PROCEDURE");

        return javaProcedureExsists;
    }

    /**
     * Remove the Concurrent Program (CP) and its parameters, the AR Concurrent Program Executable (CPE), 
     * and the CPE procedure.
     *
     * @return true if all items were previously registered (and then deleted).
     */
    public boolean removeAll()
        throws SQLException {
        boolean result = true;

        // Each removal is written before "&& result" so that it always runs even after an earlier
        // false. The program goes first because it names the executable, and the executable names
        // the procedure.
        result = removeConcProg() && result;
        result = removeConcProgExe() && result;
        result = removeCPEProcedure() && result;

        return result;
    }

    /**
     * Remove the Concurrent Program (CP) and its parameters, only if previously registered.
     *
     * @return true if it was previously registered (and then deleted). 
     */
    public boolean removeConcProg()
        throws SQLException {
        boolean result = false;

        // Deletion happens only when the program exists, so a second call is a no-op returning
        // false.
        if (isConcProgRegistered()) {
            m_fnd_Program.deleteProgram(m_owb_cp_short_name, m_application);
            result = true;
        }

        return result;
    }

    /**
     * Remove the AR Concurrent Program Executable (CPE), only if previously registered.
     *
     * @return true if it was previously registered (and then deleted). 
     */
    public boolean removeConcProgExe()
        throws SQLException {
        boolean result = false;

        if (isConcProgExeRegistered()) {
            m_fnd_Program.deleteExecutable(m_owb_cpe_short_name, m_application);
            result = true;
        }

        return result;
    }

    /**
     * Remove the CPE procedure, only if previously registered.
     *
     * @return true if it was previously registered (and then deleted). 
     */
    public boolean removeCPEProcedure()
        throws SQLException {
        boolean result = false;

        if (isCPEProcedureRegistered()) {
            // The Java source is dropped only when the procedure exists, since the check above
            // looks at the procedure alone.
            String dropJavaStr = "DROP JAVA SOURCE " + m_owb_cpe_java_name;
            String dropProcStr = "DROP PROCEDURE " +
                                 m_owb_cpe_procedure_name;
            // The Java source is dropped before the procedure that calls into it.
            m_fndUtils.runDDL(dropJavaStr, true);
            trace("Dropped " + dropJavaStr);
            trace("Dropped " + m_owb_cpe_java_name);
            m_fndUtils.runDDL(dropProcStr, true);
            trace("Dropped " + dropProcStr);
            trace("Dropped " + m_owb_cpe_procedure_name);
            result = true;
        }

        return result;
    }

    /**
     * Registers the CPE stored procedure, the AR Concurrent Program Executable (CPE) and the
     * Concurrent Program (CP), in this order, each only if it is not already registered.
     *
     * @return true if all items were newly registered.
     */
    public boolean registerAll(String javaSource)
        throws SQLException {
        boolean result = true;

        // Calls come before "&& result" so every step runs even when one was already registered.
        // For example, an existing procedure makes the first step return false, the executable and
        // program are still created, and the overall result is false.
        result = registerCPEProcedure(javaSource) && result;
        result = registerConcProgExe() && result;
        result = registerConcProg() && result;

        return result;
    }

    /**
     * Registers the program against the executable's short name, then adds the thirteen
     * parameters, only when the program is absent.
     */
    public boolean registerConcProg()
        throws SQLException {
        boolean result = false;

        if (!isConcProgRegistered()) {
            // Register the CP and parameters
            m_fnd_Program.register(OWB_CP_PROGRAM, m_application, "Y",
                                   m_owb_cp_short_name, OWB_CP_DESCRIPTION,
                                   m_owb_cpe_short_name, m_application);


            ConcProgParam[] temp = getParameters();

            for (int i = 0; i < temp.length; i++) {
                // Sequence numbers start at 0 and follow the array order, the same order used by
                // getConcProgParamValues.
                m_fnd_Program.parameter(m_owb_cp_short_name, m_application,
                                        i, temp[i].getName(),
                                        temp[i].getDescription(),
                                        temp[i].getEnabled(),
                                        temp[i].getValueSet(),
                                        temp[i].getDisplaySize(),
                                        temp[i].getDescriptionSize(),
                                        temp[i].getConcatenatedDescriptionSize(),
                                        temp[i].getPrompt());
            }

            result = true;
        }

        return result;
    }

    /**
     * Registers the executable with the schema-qualified procedure name as its target, only when
     * the executable is absent.
     */
    public boolean registerConcProgExe()
        throws SQLException {
        boolean result = false;

        if (!isConcProgExeRegistered()) {
            // Register the CPE
            m_fnd_Program.executable(OWB_CPE_EXECUTABLE, m_application,
                                     m_owb_cpe_short_name, OWB_CPE_DESCTIPTION,
                                     OWB_CPE_EXE_METHOD,
                                     getCPEProcedureName());
            result = true;
        }

        return result;
    }

    /** Replace all replaced with replacer in source, substring searches */
    private String replaceAllStrings(String source, String replaced,
                                     String replacer) {
        // A copy is edited, so the caller's string is left unchanged.
        StringBuffer buff = new StringBuffer(source);
        int pos = buff.indexOf(replaced);

        while (pos >= 0) {
            buff.replace(pos, pos + replaced.length(), replacer);
            // The scan moves past the matched text so the inserted name, which starts with the
            // same prefix, is not matched again. Example: in "x OWB_AR_JAVA y" with replacer
            // "OWB_AR_JAVA_AP", the match at 2 is replaced, pos becomes 13, and no further match
            // is found.
            pos = pos + replaced.length();
            pos = buff.indexOf(replaced, pos);
        }

        return buff.toString();
    }

    /**
     *  The CPE stored procedure is registered into the database,
     *  only if it is not already registered.
     *
     * @return false if it was already registered, e.g. a no-op.
     */
    public boolean registerCPEProcedure(String javaSource)
        throws SQLException {
        boolean result = false;

        if (!isCPEProcedureRegistered()) {
            // Replace the name prefixes in the Java source with the calculated names
            javaSource = replaceAllStrings(javaSource, OWB_CPE_JAVA_NAME_PREFIX,
                                           m_owb_cpe_java_name);
            // Both placeholders are replaced before compiling so the class and method inside the
            // source carry the computed names that the call spec refers to.
            javaSource = replaceAllStrings(javaSource,
                                           OWB_CPE_PROCEDURE_NAME_PREFIX,
                                           m_owb_cpe_procedure_name);
            // Register the CPE procedure
            String createJavaStr = "CREATE OR REPLACE AND COMPILE JAVA SOURCE NAMED \"" +
                                         m_owb_cpe_java_name+"\"" + " AS " +
                                         javaSource;
            // The call spec refers to a class and method in the Java source by their computed
            // names.
            String createProcStr = getOWB_AR_PROC();
            // The Java source is compiled first because the procedure DDL binds to the class it
            // defines.
            m_fndUtils.runDDL(createJavaStr, true);
            trace("Created " + m_owb_cpe_java_name);
            m_fndUtils.runDDL(createProcStr, false);
            trace("Created " + m_owb_cpe_full_procedure_name);
            result = true;
        }

        return result;
    }

    /**
     *  Return the schema qualified CPE procedure name.
     */
    public String getCPEProcedureName() {
        // The executable registration uses this qualified name, so m_cpeSchemaName must name the
        // schema where the procedure is created.
        return m_cpeSchemaName + "." + m_owb_cpe_procedure_name;
    }

    public static ConcProgParam[] getParameters() {
        return m_concProgParams;
    }

    /** Returns the DDL that creates the CPE procedure as a call spec for the Java method. */
    private String getOWB_AR_PROC() {
      // With 13 parameters the result declares p1 VARCHAR2 and p2 NUMBER, then p3 through p15 as
      // VARCHAR2. These map to String[], int[] and 13 Strings in the Java signature, one String
      // per concurrent program parameter.
      String header = "CREATE OR REPLACE PROCEDURE \"" +
        m_owb_cpe_procedure_name + "\"";

      String params = "(p1 OUT VARCHAR2, p2 OUT NUMBER, ";
   
      // The loop runs 12 times, emitting p3 to p14; the closing parameter p15 is added separately
      // to end the list without a trailing comma.
      for (int i=1;  i<numberOfConcProgParams; i++) {
         params = params + "p" + (i+2) + " IN VARCHAR2, ";
      }

      params = params + "p" + (2+numberOfConcProgParams) + " IN VARCHAR2)";

      // AUTHID CURRENT_USER makes the procedure run with the caller's rights. The NAME clause
      // starts with the class-qualified method name from getOWBCPEFullProcedureName.
      String nameClause = "AUTHID CURRENT_USER AS LANGUAGE JAVA NAME '" +
            m_owb_cpe_full_procedure_name;

      String javaSignature = "(java.lang.String[], int[], ";
      
      // Emits 12 String types to line up with p3 to p14, leaving the last String for the closing
      // line.
      for (int i=1; i<numberOfConcProgParams; i++) {
         javaSignature = javaSignature + "java.lang.String, ";
      }

      // Closes the quoted NAME clause and the statement.
      javaSignature = javaSignature + "java.lang.String)';";

      return (header + " " + params + " " + nameClause + javaSignature);
    }

    private void trace(String str) {
        try {
            // Any Throwable from tracing is swallowed so a tracing failure never interrupts a
            // register or remove step.
            TraceManager.trace(str);
        } catch (Throwable t) {
            // Catch all.
        }
    }

    /**
     *  Is the Concurrent Program (CP) enabled?
     *
     * @return true if enabled.
     */
    public boolean isConcurrentProgEnabled()
        throws SQLException {
        // Checks the enabled state of the program under the same short name and application used
        // to register it.
        return m_fndUtils.isConcurrentProgEnabled(m_owb_cp_short_name,
                                                  m_application);
    }

    /**
     * Return a CP Short Name for this version.
     */
    public static String getOWBCPShortName() {
        // Example: VERSION "2" gives "OWB_AR_CP_2", and a null VERSION gives the bare prefix.
        if (VERSION != null) {
            return OWB_CP_SHORT_NAME_PREFIX + SEPERATOR + VERSION;
        } else {
            return OWB_CP_SHORT_NAME_PREFIX;
        }
    }

    /**
     * Return a CPE Short Name for this version.
     */
    public static String getOWBCPEShortName() {
        if (VERSION != null) {
            return OWB_CPE_SHORT_NAME_PREFIX + SEPERATOR + VERSION;
        } else {
            return OWB_CPE_SHORT_NAME_PREFIX;
        }
    }

    /**
     * Return a CPE Procedure Name for this version and application.
     * Note: It is NOT the "full procedure name" and is not qualified by a schema name
     */
    private String getOWBCPEProcedureName() {
        // Example: with VERSION null and application "XYZ" the name is "OWB_AR_PROC_XYZ", and with
        // VERSION "2" it is "OWB_AR_PROC_2_XYZ".
        if (VERSION != null) {
            return OWB_CPE_PROCEDURE_NAME_PREFIX + SEPERATOR + VERSION +
                   SEPERATOR + m_application;
        } else {
            return OWB_CPE_PROCEDURE_NAME_PREFIX + SEPERATOR + m_application;
        }
    }

    /**
     * Return a CPE Java Source Name for this version and application.
     */
    private String getOWBCPEJavaName() {
        if (VERSION != null) {
            return OWB_CPE_JAVA_NAME_PREFIX + SEPERATOR + VERSION + SEPERATOR +
                   m_application;
        } else {
            return OWB_CPE_JAVA_NAME_PREFIX + SEPERATOR + m_application;
        }
    }

    /**
     * Return the CPE Full Procedure Name, i.e. the Java class and method name.
     */
    private String getOWBCPEFullProcedureName() {
        // Class and method follow from the replaced placeholders, e.g. with application "XYZ":
        // "oracle.wh.runtime.platform.adapter.apps_cm.runner.OWB_AR_JAVA_XYZ.OWB_AR_PROC_XYZ".
        return "oracle.wh.runtime.platform.adapter.apps_cm.runner." +
               getOWBCPEJavaName() + "." + getOWBCPEProcedureName();
    }
}
