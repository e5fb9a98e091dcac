/*
 * Stand-in for the installer's variable store of a component (host). A variable is created, with
 * no value, the first time it is asked for.
 */
package oracle.sysman.oii.oiis;

import java.util.HashMap;
import java.util.Map;

public class OiisVariableOwner
{
    private Map m_variables = new HashMap();

    public synchronized OiisVariable getVariable(String name)
    {
        OiisVariable var = (OiisVariable) m_variables.get(name);
        if (var == null)
        {
            var = new OiisVariable();
            m_variables.put(name, var);
        }
        return var;
    }
}
