/*
 * Stand-in for the Enterprise Manager SDK's task library (oracle.sysman.emSDK.common.taskLibrary.
 * database): a SQL*Plus script run by the agent against a database target. The stand-in's agent
 * runs sqlplus (<ORACLE_HOME>/bin/sqlplus of the system property ORACLE_HOME, else sqlplus on the
 * PATH) as user/password@target with the script in a file and the parameters after it, its output
 * going to standard error; the task completes when sqlplus exits 0.
 */
package oracle.sysman.emSDK.common.taskLibrary.database;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import oracle.sysman.emSDK.common.target.Target;
import oracle.sysman.emSDK.common.tasks.Task;

public class RunSQLPlus extends Task
{
    private String m_script;
    private String m_user;
    private String m_password;
    private String m_parameters;

    public void setScript(String script)
    {
        m_script = script;
    }

    public void setUsername(String user)
    {
        m_user = user;
    }

    public void setPassword(String password)
    {
        m_password = password;
    }

    public void setParameters(String parameters)
    {
        m_parameters = parameters;
    }

    public boolean run(String jobName, Target target) throws Exception
    {
        String _home = System.getProperty("ORACLE_HOME");
        File _script = File.createTempFile(jobName, ".sql");
        try
        {
            Files.write(_script.toPath(), (m_script + "\nexit\n").getBytes());
            List _command = new ArrayList();
            _command.add((_home != null && _home.length() > 0) ? _home + "/bin/sqlplus" : "sqlplus");
            _command.add("-s");
            _command.add(m_user + "/" + m_password + "@" + target.getName());
            _command.add("@" + _script.getPath());
            StringTokenizer _params = new StringTokenizer(m_parameters == null ? "" : m_parameters);
            while (_params.hasMoreTokens())
                _command.add(_params.nextToken());
            Process _process = new ProcessBuilder(_command).redirectErrorStream(true).start();
            _process.getInputStream().transferTo(System.err);
            return _process.waitFor() == 0;
        }
        finally
        {
            _script.delete();
        }
    }
}
