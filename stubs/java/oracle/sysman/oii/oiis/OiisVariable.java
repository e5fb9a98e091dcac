/*
 * Stand-in for an installer variable (host): a named value.
 */
package oracle.sysman.oii.oiis;

import oracle.sysman.oii.oiif.oiifb.OiifbCancelException;

public class OiisVariable
{
    private Object m_value = null;

    public Object getValue()
    {
        return m_value;
    }

    public void setValue(Object value) throws OiisVarSettingException, OiifbCancelException
    {
        m_value = value;
    }
}
