/*
 * Installs and runs ABAP source on an SAP system through an RFC function module and records what
 * happened. The source is given as a string or read from a file. deploy connects if needed, sends
 * the report name and the source lines as the PROGRAM table, and invokes the module. It then
 * either logs the returned ERRORMESSAGE or copies the WRITES table into both the log and the
 * captured standard output. The function module can be swapped with setExecutionFM before deploy
 * is called.
 */
package oracle.wh.runtime.platform.operator.sap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;

import oracle.ojrfc.OJRfcException;
import oracle.ojrfc.SAPConnectHostCredentials;
import oracle.ojrfc.SAPFunctionModule;
import oracle.ojrfc.SAPPrimitiveParameter;
import oracle.ojrfc.SAPRfcNativeInterface;
import oracle.ojrfc.SAPTableParameter;

public class ABAPDeploy
{
    private static final boolean _DEBUG1 = false;
    private static final boolean _DEBUG2 = false;

    private static String ERROR_STR = "ERROR: ";
    private static String EXIT_ON_ERROR = "Exit on error: ";

    private static String RFC_ABAP_INSTALL_AND_RUN = "RFC_ABAP_INSTALL_AND_RUN";

    private SAPRfcNativeInterface _sapIF;

    private String _code;
    private String _log;
    /**
     * Holds only the WRITES rows of successful runs, one per line; unlike _log it carries no
     * status or error text.
     */
    private String _stdout;

    private String _executionFM;
    private String _reportName;

    public static void main(String[] args)
    {
        try
        {
            String path        = "/private/user/tmp/abap/sap_map1.abap";
            if (args.length == 1)
                path = args[0];

            SAPRfcNativeInterface sapIF = new SAPRfcNativeInterface();

            sapIF.setCredentials(new SAPConnectHostCredentials("800", "sapuser", "<password>", "EN", "sap.example", 70));
            ABAPDeploy a = new ABAPDeploy(sapIF, getABAPCodeFromFile(path), false);
            boolean      status = a.deploy();
            System.out.println("Deployment Status: " + status);
            System.out.println(a.getABAPExecutionLog());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * When fromFile is true, s is a file path whose contents become the code; otherwise s is the
     * code itself.
     */
    public ABAPDeploy(SAPRfcNativeInterface sapIF, String s, boolean fromFile)  throws IOException

    {
        _log = "";
        _stdout = "";
        _executionFM = RFC_ABAP_INSTALL_AND_RUN;

        _sapIF       = sapIF;
        _code        = (fromFile) ? getABAPCodeFromFile(s) : s;
        _reportName  = ABAPUtil.getReportName(_code);
    }

    public ABAPDeploy(SAPRfcNativeInterface sapIF, String code)
    {
        _log = "";
        _stdout = "";
        _executionFM = RFC_ABAP_INSTALL_AND_RUN;

        _sapIF       = sapIF;
        _code        = code;
        _reportName  = ABAPUtil.getReportName(_code);
    }

    public ABAPDeploy(SAPRfcNativeInterface sapIF, String code, String reportName)
    {
        _log = "";
        _stdout = "";
        _executionFM = RFC_ABAP_INSTALL_AND_RUN;

        _sapIF       = sapIF;
        _code        = code;
        _reportName  = reportName;
    }

    public void setExecutionFM(String s)
    {
        _executionFM = s;
    }

    public String getABAPExecutionLog()
    {
        return _log;
    }

    public String getABAPExecutionSTDOUT()
    {
        return _stdout;
    }

    /**
     * Each line read is followed by "\n", so CRLF files come back with plain newlines and an empty
     * file yields an empty string.
     */
    public static String getABAPCodeFromFile(String path) throws IOException
    {
        String code = "";
        BufferedReader br =
            new BufferedReader(new FileReader(path));

        String line;
        while((line = br.readLine()) != null)
            code = code + line + "\n";

        br.close();

        return code;
    }

    private void _populateABAPProgram(SAPTableParameter imports) throws OJRfcException
    {
        imports.create();

        SAPPrimitiveParameter oneImport = (SAPPrimitiveParameter)imports.createRow();
        int lineNumber = 0;

        // StringTokenizer skips empty tokens, so blank source lines are not sent; rows are
        // inserted at indices 0, 1, 2 and so on in source order.
        StringTokenizer st = new StringTokenizer(_code, "\n");
        while (st.hasMoreTokens())
        {
            String line = st.nextToken();
            oneImport.setValue(line);
            imports.insertRow(lineNumber++, oneImport);
        }
    }


    public boolean deploy()
    {
        try
        {
            if (!_sapIF.isConnected())
                _sapIF.connect();

            // _log is never reset, so calling deploy twice appends to the earlier run's text,
            // which also feeds the final ERROR_STR check.
            _log = _log + "\nStarting" + _getReportString(_reportName);
            if (!_executionFM.equals(RFC_ABAP_INSTALL_AND_RUN))
            {
                _log = _log + "Running ABAP report through function module " + _executionFM + "\n\n";
            }

            SAPFunctionModule RFC_INSTALL_AND_RUN = new SAPFunctionModule(_executionFM, _sapIF);

            // Any module set through setExecutionFM must accept the same MODE, PROGRAMNAME,
            // PROGRAM, ERRORMESSAGE and WRITES parameters used here.
            RFC_INSTALL_AND_RUN.setImportParameterValue("MODE",        "F");
            RFC_INSTALL_AND_RUN.setImportParameterValue("PROGRAMNAME", _reportName);

            SAPTableParameter imports = RFC_INSTALL_AND_RUN.getTableParameter("PROGRAM");

            _populateABAPProgram(imports);

            RFC_INSTALL_AND_RUN.invoke(_sapIF);

            SAPPrimitiveParameter errMsgParameter =
                (SAPPrimitiveParameter)RFC_INSTALL_AND_RUN.getExportParameter("ERRORMESSAGE");

            String errMsg = ((String)errMsgParameter.getValue()).trim();
            // A non-blank ERRORMESSAGE ends the run as a failure before WRITES is read, so no
            // report output is logged in that case.
            if (errMsg.length() != 0)
            {
                _log = _log + ERROR_STR + errMsg + "\n\n";
                _log = _log + EXIT_ON_ERROR + _getReportString(_reportName) + "\n\n";
                _sapIF.disconnect();

                return false;
            }

            // The completion line is built here, so its timestamp is taken before the report
            // output is copied, yet it is appended after that output.
            String tmp_str = "\nCompleting" + _getReportString(_reportName) + "\n";

            SAPTableParameter writes   = RFC_INSTALL_AND_RUN.getTableParameter("WRITES");

            int rowCount = writes.getRowCount();
            for (int j = 0; j < rowCount; j++)
            {
                SAPPrimitiveParameter curRow = (SAPPrimitiveParameter)writes.getRow(j);
                _log =    _log    + curRow.getValue() + "\n";
                _stdout = _stdout + curRow.getValue() + "\n";
            }

            _log = _log + tmp_str;
            _sapIF.disconnect();

            // Success means no ERROR_STR anywhere in the log, so report output that itself writes
            // "ERROR: " turns a completed run into false.
            if (_log.indexOf(ERROR_STR) == -1)
                return true;
            else
                return false;
        }
        catch(Exception e)
        {
            // Any exception, including a connection or invoke failure, becomes a logged error and
            // a false result instead of being thrown.
            _log = _log + ERROR_STR + e.getMessage() + "\n\n";
            _log = _log + EXIT_ON_ERROR + _getReportString(_reportName) + "\n\n";
            try
            {
                if (_sapIF.isConnected())
                    _sapIF.disconnect();
            }
            catch(Exception ignore)
            {
            }
            return false;
        }
    }

    private String _getReportString(String reportName)
    {
        return " Execution of ABAP Report " + reportName + " on " + new Date(System.currentTimeMillis()).toString() + "\n\n";
    }
}
