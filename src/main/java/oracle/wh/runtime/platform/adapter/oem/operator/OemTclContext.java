/*
 * The Tcl script an OemTclOperator runs through Enterprise Manager, and the parameters passed to it.
 */
package oracle.wh.runtime.platform.adapter.oem.operator;

public class OemTclContext
{
    public void setTclScript(String script)
    {
        m_script = script;
    }

    public String getTclScript()
    {
        return m_script;
    }

    public void setTclParameters(String parameters)
    {
        m_parameters = parameters;
    }

    public String getTclParameters()
    {
        return m_parameters;
    }

    private String m_script;
    private String m_parameters;
}
