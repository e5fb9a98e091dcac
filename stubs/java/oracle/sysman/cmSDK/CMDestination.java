/*
 * Stand-in for the change-management client's destination of a plan: its script and impact
 * report, and its translation and execution, each run on a thread of its own that reports to
 * the callback when done (status 9 executed, 10 failed).
 */
package oracle.sysman.cmSDK;

import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vboz.VbozDestinationException;
import oracle.sysman.vbo.vboz.VbozDestinationImpl;
import oracle.sysman.vbo.vboz.VbozDestinationPackage.VbozLogLine;
import oracle.sysman.vxx.VxxTargetCredentials;

public class CMDestination
{
    public static final short EXECUTED = 9;
    public static final short EXECUTION_FAILED = 10;

    private VbozDestinationImpl m_destination;

    public CMDestination(VbozDestinationImpl destination)
    {
        m_destination = destination;
    }

    public VbozLogLine[] getImpactLog() throws Exception
    {
        return m_destination.getLines("I");
    }

    public VbozLogLine[] getScriptLines() throws Exception
    {
        return m_destination.getLines("S");
    }

    public void startTranslation(final CMStatusCallback callback, final String targetUser)
        throws VbozDestinationException, VboInsufficientInitException
    {
        final int id = m_destination.getPlanId();
        new Thread("CM translation " + id) {
            public void run()
            {
                short status = VbozDestinationImpl.TRANSLATION_FAILED;
                try
                {
                    status = m_destination.translate(targetUser);
                }
                finally
                {
                    callback.updateCurrentStatus(id, status);
                }
            }
        }.start();
    }

    public void executeScript(final VxxTargetCredentials credentials, final int direction, String omsUser,
                              final CMStatusCallback callback)
    {
        final int id = m_destination.getPlanId();
        new Thread("CM execution " + id) {
            public void run()
            {
                boolean ok = false;
                try
                {
                    ok = m_destination.execute(credentials, direction, new VbozDestinationImpl.LineListener() {
                        public void line(String text)
                        {
                            callback.updateStatusText(id, text);
                        }
                    });
                }
                finally
                {
                    callback.updateCurrentStatus(id, ok ? EXECUTED : EXECUTION_FAILED);
                }
            }
        }.start();
    }
}
