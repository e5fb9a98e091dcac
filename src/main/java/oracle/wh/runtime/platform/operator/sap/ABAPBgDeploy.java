/*
 * Deploys an ABAP report to run as a background job and waits for that job to finish. The source
 * is wrapped by ABAPUtil.wrapBg, then installed and run through ABAPDeploy. The job count is
 * parsed from the text that run writes, and an ABAPPoller checks the job until it finishes, fails
 * or the limit passes. The deployment log and the poll log are joined into the one log returned by
 * getABAPExecutionLog.
 */
package oracle.wh.runtime.platform.operator.sap;

import java.io.IOException;

import oracle.ojrfc.SAPConnectHostCredentials;
import oracle.ojrfc.SAPRfcNativeInterface;

public class ABAPBgDeploy
{
    private static final boolean _DEBUG1 = false;
    private static final boolean _DEBUG2 = false;

    private static String ERROR_STR = "ERROR: ";
    private static String REPORT_STR = "REPORT ";
    private static String JOBNUM_STR = "JOBCOUNT = ";
    private static String JOBNAME = "$JOB_NAME";

    private static final int POLL_INTERVAL = 20;
    private static final int POLL_LIMIT = 3600;

    private SAPRfcNativeInterface _sapIF;

    private String _code;
    private String _log;

    private int _interval;
    private int _limit;

    private String _executionFM;

    private String _reportName;

    public static void main(String[] args)
    {
        try
        {
            String path     = "c:\\temp\\bseg_map1.abap";
            if (args.length >= 1)
                path     = args[0];

            SAPRfcNativeInterface sapIF = new SAPRfcNativeInterface();

            sapIF.setCredentials(new SAPConnectHostCredentials("800", "sapuser", "<password>", "EN", "sap.example", 70));

            // With exactly two arguments the credentials are replaced by ones differing only in
            // the last constructor argument; the second argument's value is never read.
            if (args.length == 2)
            {
                sapIF.setCredentials(new SAPConnectHostCredentials("800", "sapuser", "<password>", "EN", "sap.example", 30));
            }

            ABAPBgDeploy a = new ABAPBgDeploy(sapIF, ABAPDeploy.getABAPCodeFromFile(path));
            boolean      status = a.deploy();

            System.out.println("Deployment Status: " + status);
            System.out.println(a.getABAPExecutionLog());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public ABAPBgDeploy(SAPRfcNativeInterface sapIF, String code)
    {
        _log = "";
        _sapIF       = sapIF;
        // The report name comes from the unwrapped code and is later passed explicitly to
        // ABAPDeploy, whose three-argument constructor does not derive it again from the wrapped
        // code.
        _reportName  = ABAPUtil.getReportName(code);
        _code        = ABAPUtil.wrapBg(code);
        _interval    = POLL_INTERVAL;
        _limit       = POLL_LIMIT;
    }

    public ABAPBgDeploy(SAPRfcNativeInterface sapIF, String code, int interval, int limit)
    {
        _log = "";
        _sapIF       = sapIF;
        _reportName  = ABAPUtil.getReportName(code);
        _code        = ABAPUtil.wrapBg(code);
        _interval    = interval;
        _limit       = limit;
    }

    public void setExecutionFM(String s)
    {
        _executionFM = s;
    }

    public String getABAPExecutionLog()
    {
        return _log;
    }

    public boolean deploy() throws IOException, Exception
    {
        ABAPDeploy dp = new ABAPDeploy(_sapIF, _code, _reportName);

        // A null or empty function module leaves ABAPDeploy on its default,
        // RFC_ABAP_INSTALL_AND_RUN.
        if (_executionFM != null && _executionFM.length() > 0)
            dp.setExecutionFM(_executionFM);

        boolean status = dp.deploy();
        _log           = dp.getABAPExecutionLog();
        if (!status)
            return false;

        // The job number exists only in the report's own output, so this depends on the wrapped
        // code printing a line containing "JOBCOUNT = ".
        String jobNum = _getBackgroundJobNumber();
        if (jobNum == null)
        {
            _log = _log + ERROR_STR + "can't locate jobcount.\n";
            return false;
        }

        System.out.println("JOB NUMBER = >" + jobNum + "<");

        // _interval is the wait between polls in seconds, _limit the total time limit
        ABAPPoller poller  = new ABAPPoller(_sapIF, _interval, _limit, jobNum, JOBNAME);

        // The result is the poller's verdict alone, so a successful deployment still returns false
        // if the job fails, is not found or does not finish within the limit.
        boolean    jobStatus = poller.poll();
        _log = _log + poller.getLog();
        return jobStatus;
    }

    private String _getBackgroundJobNumber()
    {
        // Only the first line holding JOBNUM_STR counts: the rest of that line with all spaces
        // removed is the job number, e.g. "JOBCOUNT = 1234 " yields "1234"; null when no line
        // matches.
        String lines[] = _log.split("\n");

        String jobNum  = null;
        int    index;

        for (int i = 0; i < lines.length; i++)
        {
            if ( (index = lines[i].indexOf(JOBNUM_STR)) != -1)
            {
                jobNum = lines[i].substring(index + JOBNUM_STR.length());

                // strip spaces
                jobNum = jobNum.replaceAll(" ", "");
                break;
            }
        }

        return jobNum;
    }
}
