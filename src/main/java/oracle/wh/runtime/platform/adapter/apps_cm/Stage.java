/*
 * One stage of a concurrent-manager request set: its names, description, whether the set starts
 * with it, the constant parameter values of the activity runner program it holds, and the stages
 * that follow it on success, warning and error (null where the set ends).
 */
package oracle.wh.runtime.platform.adapter.apps_cm;

public class Stage
{
    private String m_name = null;
    private String m_shortName = null;
    private String m_description = null;
    private boolean m_startStage = false;
    private String[] m_parameterValues = null;
    private Stage m_successStage = null;
    private Stage m_warningStage = null;
    private Stage m_errorStage = null;

    public Stage(String name, String shortName, String description, boolean startStage, String[] parameterValues)
    {
        m_name = name;
        m_shortName = shortName;
        m_description = description;
        m_startStage = startStage;
        m_parameterValues = parameterValues;
    }

    public String getName()
    {
        return m_name;
    }

    public String getShortName()
    {
        return m_shortName;
    }

    public String getDescription()
    {
        return m_description;
    }

    /** "Y" for the stage the set starts with, else "N", as FND_SET.ADD_STAGE takes it. */
    public String getStartStage()
    {
        return m_startStage ? "Y" : "N";
    }

    public String[] getParameterValues()
    {
        return m_parameterValues;
    }

    public Stage getSuccessStage()
    {
        return m_successStage;
    }

    public void setSuccessStage(Stage stage)
    {
        m_successStage = stage;
    }

    public Stage getWarningStage()
    {
        return m_warningStage;
    }

    public void setWarningStage(Stage stage)
    {
        m_warningStage = stage;
    }

    public Stage getErrorStage()
    {
        return m_errorStage;
    }

    public void setErrorStage(Stage stage)
    {
        m_errorStage = stage;
    }
}
