/*
 * Raised by AdapterUtils when a link or synonym an adapter needs can't be set up. It carries the
 * message key and parameters that the adapter turns into its own error.
 */
package oracle.wh.runtime.platform.common;

public class AdapterException extends Exception
{
    public AdapterException(String messageKey, Object[] parameters, Throwable cause)
    {
        super(messageKey, cause);
        m_parameters = parameters;
    }

    public String getMessageKey()
    {
        return getMessage();
    }

    public Object[] getParameters()
    {
        return m_parameters;
    }

    private Object[] m_parameters;
}
