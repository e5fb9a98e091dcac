/*
 * Runs a stored ABAP program on an SAP system for one warehouse object and reports the outcome to
 * the runtime. execute reads connection settings from the target database store and the SAP store,
 * then collects the mode-3001 custom parameters into a table. It loads the program text,
 * substitutes those parameters and hands everything to ABAPRun, whose log, status and SQL*Loader
 * log drive what is reported. Every path ends in exactly one reportExecutionResult call, either on
 * an early return or at the end.
 */
package oracle.wh.runtime.platform.operator.sap;

import java.io.File;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Iterator;

import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.adapter.ExecutionParameter;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.WarehouseObject;
import oracle.wh.runtime.platform.adapter.rtp.operator.NativeOperator;
import oracle.wh.runtime.platform.adapter.rtp.operator.Recoverable;
import oracle.wh.runtime.platform.operator.sql_loader.SQLLoaderUtil;

/**
 * Operator whose whole run happens inside execute; the shown code keeps no state between calls.
 */
public final class NativeSAPOperator implements NativeOperator, Recoverable {
    /**
     * A compile-time true constant, so every guarded echo of the settings below is always printed;
     * password values are printed as asterisks.
     */
    private static final boolean _DEBUG = true;
    private Process m_process = null;
    public NativeSAPOperator() {}

    public void execute(ExecutionContext context) throws InfrastructureException {
        System.out.println("\n\n************** ===> Inside NativeSAPOperator.java\n");

        WarehouseObject oper = context.getExecutionObject();
        String mapUoid = oper.getUoid();
        String mapName = oper.getName();

        Store data_store = oper.getStore();
        String data_store_uoid = data_store.getUoid();
        
        // Boolean.valueOf(String) yields true only for "true" in any case; a missing or other
        // value gives a foreground run.
        boolean background = Boolean.valueOf(context.getSystemParameterValue("background")).booleanValue();

         // SET TARGET TABLE DATABASE LOCATION PARAMETERS
        String target_store_uoid = context.getSystemParameterValue("target_store_uoid");
        // Unlike the SAP lookup below, an InfrastructureException here is not caught and leaves
        // execute at once.
        Store target_store = context.getStore(target_store_uoid);
        String tnsName = target_store.getParameter("NetServiceName");
        String schema = target_store.getParameter("Schema");
        String password = target_store.getParameter("Password");
        String host = target_store.getParameter("Host");
        String port = target_store.getParameter("Port");
        String service = target_store.getParameter("Service");

        // SET SAP LOCATION PARAMETERS
        String sap_store_uoid = context.getSystemParameterValue("sap_store_uoid");
        Store sap_store = null;
        // A failed lookup is only printed, leaving sap_store null, so the check that follows
        // handles both an unknown and a failing SAP location.
        try {
            sap_store = context.getStore(sap_store_uoid);
        } catch (oracle.wh.runtime.platform.adapter.InfrastructureException e) {
            e.printStackTrace();
        }

        if (sap_store == null) {
            context.reportMessage(7003, "SAPLocationNotRegisteredRPE1081", new Object[] {sap_store_uoid});
            context.reportExecutionResult(3,1);
            return;
        }

        String appServer = sap_store.getParameter("ApplicationServer");
        String systemNo = sap_store.getParameter("SystemNumber");
        String clientNo = sap_store.getParameter("Client");
        String sapUser = sap_store.getParameter("User");
        String sapPassword = sap_store.getParameter("Password");
        String language = sap_store.getParameter("Language");
        String ftpUser = sap_store.getParameter("HostLoginUser");
        String ftpPassword = sap_store.getParameter("HostLoginPassword");
        String ftpDirectory = sap_store.getParameter("FtpDirectory");
        String executionFM = sap_store.getParameter("ExecutionFM");

        // SET SQL LOADER PARAMETERS
        String sqlldrDirectory = new StringBuffer().append(context.getPlatformPropertyValue("runtime_home")).append(File.separator).append("bin").append(File.separator).toString(); 
        String targetDirectory = new StringBuffer().append(context.getPlatformPropertyValue("runtime_home")).append(File.separator).append("owb").append(File.separator).append("temp").append(File.separator).toString();

        if (_DEBUG) System.out.println(new StringBuffer().append("isBackgroundJob = ").append(background).toString());
        if (_DEBUG) System.out.println(new StringBuffer().append("appServer = ").append(appServer).toString());
        if (_DEBUG) System.out.println(new StringBuffer().append("systemNo = ").append(systemNo).toString());
        if (_DEBUG) System.out.println(new StringBuffer().append("clientNo = ").append(clientNo).toString());
        if (_DEBUG) System.out.println(new StringBuffer().append("sapUser = ").append(sapUser).toString());
        if (_DEBUG) System.out.println(new StringBuffer().append("sapPassword = ").append("********").toString());
        if (_DEBUG) System.out.println(new StringBuffer().append("language = ").append(language).toString());
        if (_DEBUG) System.out.println(new StringBuffer().append("ftpUser = ").append(ftpUser).toString());
        if (_DEBUG) System.out.println(new StringBuffer().append("ftpPassword = ").append("********").toString());
        if (_DEBUG) System.out.println(new StringBuffer().append("ftpDirectory = ").append(ftpDirectory).toString());
        if (_DEBUG) System.out.println(new StringBuffer().append("executionFM = ").append(executionFM).toString());

        if (_DEBUG) System.out.println(new StringBuffer().append("tnsName = ").append(tnsName).toString());
        if (_DEBUG) System.out.println(new StringBuffer().append("schema = ").append(schema).toString());
        if (_DEBUG) System.out.println(new StringBuffer().append("password = ").append("********").toString());
        if (_DEBUG) System.out.println(new StringBuffer().append("host = ").append(host).toString());
        if (_DEBUG) System.out.println(new StringBuffer().append("port = ").append(port).toString());
        if (_DEBUG) System.out.println(new StringBuffer().append("service = ").append(service).toString());

        if (_DEBUG) System.out.println(new StringBuffer().append("sqlldrDirectory = ").append(sqlldrDirectory).toString());
        if (_DEBUG) System.out.println(new StringBuffer().append("targetDirectory = ").append(targetDirectory).toString());

        // Maps the parameter names as passed to ABAPUtil.setParameters to their input values; 5 is
        // only the initial capacity.
        Hashtable paramHt = new Hashtable(5);
        Iterator argNameIter = context.getCustomParameterNames();
        while (argNameIter.hasNext()){
            String argName = (String)argNameIter.next();

            ExecutionParameter param = context.getCustomParameter(argName);

            // Parameters of any other mode are skipped without a message.
            if (param.getMode() == 3001) {
                String paramValue = param.getInputValue();
                // A null or empty value stops the whole run; the message carries the untruncated
                // name.
                if (paramValue != null && paramValue.length() != 0) {
                    // Parameter names are truncated to 8 characters
                    if (argName.length() > 8) {
                        // For example "CUSTOMER_ID" becomes "CUSTOMER". Two names sharing their
                        // first eight characters map to one key, and the later value replaces the
                        // earlier one.
                        argName = argName.substring(0,8);
                    }
                    paramHt.put(argName, paramValue);
                } else {
                    context.reportMessage(7003, "MissingParameterValueRPE1080", new Object[] { argName});
                    context.reportExecutionResult(3, 1);
                    return;
                }
            }
        }


        WarehouseObject whObject = context.getExecutionObject();

        ABAPRun ar = null;
        try {
            // The stored text fetched for this object's uoid and type name becomes the program
            // code; substitution runs only when at least one parameter was collected.
            String code = SQLLoaderUtil.getControlFile(context.getPlatformConnection(), whObject.getUoid(), whObject.getTypeName());
            if (paramHt.size() > 0) {
                code = ABAPUtil.setParameters(code, paramHt);
            }
            // Carries the SAP, FTP, target database and directory settings gathered above.
            ar = new ABAPRun(code, background,appServer, systemNo, clientNo, sapUser,sapPassword,ftpUser,ftpPassword,ftpDirectory,tnsName,schema, password,host, port,service,sqlldrDirectory, targetDirectory);

            // Set the ABAP FM to execute the ABAP code (if set on the SAP location)
            if (executionFM != null && executionFM.length() > 0) {
                ar.setExecutionFM(executionFM);
            }

            // The log, status and SQL*Loader log are read from ar only after this call returns.
            ar.launch();
        } catch (Exception ignore) {
            ignore.printStackTrace();
            context.reportMessage(7003, "SAPFailToExecuteABAPReportRPE1082");
            context.reportExecutionResult(3, 0);
            return;
        } catch (Error e) {
            e.printStackTrace();
            context.reportMessage(7003, "SAPFailToExecuteABAPReportRPE1082");
            context.reportExecutionResult(3, 0);
            return;
        }

        if (ar == null) {
            context.reportMessage(7003, "SAPFailToExecuteABAPReportRPE1082");
            context.reportExecutionResult(3, 0);
            return;
        }

        String log = ar.getLog();
        int status = ar.getStatus();

        // On status 3 the platform exception key and the log are reported and the SQL*Loader log
        // is not examined.
        if (status == 3) {
            context.reportMessage(7003, ar.getRuntimePlatformExceptionKey());
            context.reportMessage(7001,new Exception(log));
            context.reportExecutionResult(3,0);
            return;
        }

        // The run log is attached as a file before the SQL*Loader output is analyzed.
        context.reportFile("SQLLoaderLogFile", log, 23001);


        // SQL LOADER LOG FILE ANALYSIS
        String sqlldr_log = ar.getSQLLoaderLog();
        try {
            // With no SQL*Loader output, the run log is reported as a message unless the status is
            // 1.
            if (sqlldr_log == null || sqlldr_log.length() == 0) {
                if(ar.getStatus() != 1) {
                    context.reportMessage(7003, new Exception(ar.getLog()));
                }
            } else {
                // Feeds the SQL*Loader log to analyzeLogFile under this run's audit id, map name
                // and map uoid.
                SQLLoaderUtil.analyzeLogFile(new StringReader(sqlldr_log), context.getPlatformConnection(), context.getAuditId(), mapName, "", mapUoid, null, true);
            }
        } catch(Exception except) {
            // Analysis failures are only reported as messages, so the final result below is still
            // sent.
            context.reportMessage(7003,except);
        }

        System.out.println(new StringBuffer().append("ABAP Execution result code = ").append(ar.getStatus()).toString());
        int resultCode = 0;
        // The ABAPRun status is passed through as the result number, always paired with code 0.
        int resultNumber = ar.getStatus();
        context.reportExecutionResult(resultNumber, resultCode);
    }


    /**
     * The empty body means an abort request has no effect on a run already in progress.
     */
    public void abort() {
    }
}
