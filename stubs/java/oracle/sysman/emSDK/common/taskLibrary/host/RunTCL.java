/*
 * Stand-in for the Enterprise Manager SDK's task library (oracle.sysman.emSDK.common.taskLibrary.
 * host): a Tcl script run by the agent of a node. The stand-in's agent runs it with Jacl in this
 * process: the parameters are the list argv (argc, argv0 the job's name), env(ORACLE_HOME) is the
 * agent's Oracle home (system property ORACLE_HOME) when set; an error in the script fails the task
 * and its message goes to standard error.
 */
package oracle.sysman.emSDK.common.taskLibrary.host;

import oracle.sysman.emSDK.common.target.Target;
import oracle.sysman.emSDK.common.tasks.Task;

import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclString;

public class RunTCL extends Task
{
    private String m_script;
    private String m_parameters;
    private boolean m_showScript;

    public void setTCLScript(String script)
    {
        m_script = script;
    }

    public void setParameters(String parameters)
    {
        m_parameters = parameters;
    }

    public void setShowScript(boolean showScript)
    {
        m_showScript = showScript;
    }

    public boolean run(String jobName, Target target) throws Exception
    {
        Interp _interp = new Interp();
        try
        {
            String _parameters = (m_parameters == null) ? "" : m_parameters;
            _interp.setVar("argv", null, _parameters, TCL.GLOBAL_ONLY);
            _interp.setVar("argc", null, TclList.getLength(_interp, TclString.newInstance(_parameters)), TCL.GLOBAL_ONLY);
            _interp.setVar("argv0", null, jobName, TCL.GLOBAL_ONLY);
            String _home = System.getProperty("ORACLE_HOME");
            if (_home != null && _home.length() > 0)
                _interp.setVar("env", "ORACLE_HOME", _home, TCL.GLOBAL_ONLY);
            if (m_showScript)
                System.err.println(m_script);
            _interp.eval(m_script);
            return true;
        }
        catch (TclException e)
        {
            System.err.println("Tcl task of job " + jobName + " on " + target.getName() + " failed: " + _interp.getResult());
            try
            {
                System.err.println(_interp.getVar("errorInfo", null, TCL.GLOBAL_ONLY));
            }
            catch (TclException e2)
            {
            }
            return false;
        }
        finally
        {
            _interp.dispose();
        }
    }
}
