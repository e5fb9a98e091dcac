/*
 * Repeatedly checks the status of one background job on an SAP system until it ends or the time
 * limit runs out. poll calls _singlePoll, which reads the status via ABAPUtil.getJobStatus, sets
 * _jobStatus and, on failure, appends the job log. poll sleeps _interval seconds between checks
 * and returns the last status set.
 */
package oracle.wh.runtime.platform.operator.sap;

import java.util.Date;

import oracle.ojrfc.SAPRfcNativeInterface;

public class ABAPPoller
{
    private static final boolean _DEBUG1 = false;
    private static final boolean _DEBUG2 = false;

    private static String ERROR_STR = "ERROR: ";
    private static String REPORT_STR = "REPORT ";
    private static String JOBNUM_STR = "JOBCOUNT = ";

    private SAPRfcNativeInterface _sapIF;
    private String _log;

    private int _interval;
    private int _limit;

    private String _jobNum;
    private String _jobName;

    /**
     * Stays false unless a check saw the finished state, so a timeout and a missing job both yield
     * false.
     */
    private boolean _jobStatus = false;

    public static void main(String[] args)
    {
    }

    public ABAPPoller(SAPRfcNativeInterface sapIF, int interval, int limit, String jobNum, String jobName)
    {
        _log = "";
        _sapIF       = sapIF;
        _interval    = interval;
        _limit       = limit;
        _jobNum      = jobNum;
        _jobName     = jobName;
    }

    public String getLog()
    {
        return _log;
    }

    public boolean poll() throws InterruptedException
    {
        // The counter grows by _interval per check, so the loop runs about _limit/_interval times:
        // with 3600 and 20, 180 checks, each not-done check followed by a 20-second sleep.
        for (int i = 0; i < _limit; i = i + _interval)
        {
            boolean done = _singlePoll();

            if (done)
                break;

            Thread.currentThread().sleep(_interval*1000);
        }

        return _jobStatus;
    }


    public boolean _singlePoll()
    {
        // res[0] is the status and res[1] is passed to ABAPUtil.getJobLog when the job failed.
        String[] res    = ABAPUtil.getJobStatus(_sapIF, _jobNum, _jobName);
        String   status = res[0];

        // no status record
        if (status == null)
        {
            _jobStatus = false;
            _log = _log + ERROR_STR + " can't locate the job entry for " + _jobNum;
            return true;
        }

        // finished successfully: stop polling
        if (status.equals("F"))
        {
            _jobStatus = true;
            return true;
        }
        // job failed: stop polling and append the job log
        else if (status.equals("A"))
        {
            _jobStatus = false;
            _log = _log + ERROR_STR + " Job " + _jobName + "(" + _jobNum + ") failed.\n";
            _log = _log + ABAPUtil.getJobLog(_sapIF, res[1]);
            return true;
        }
        else
        {
            // Any other status, including unknown codes, counts as still running and lets poll
            // continue.
            System.out.println("Job " + _jobNum + " in progress [" + new Date(System.currentTimeMillis()).toString() + "] ...");
        }

        return false;
    }
}
