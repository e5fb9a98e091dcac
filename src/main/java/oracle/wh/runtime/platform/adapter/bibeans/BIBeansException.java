/*
 * A failure of a BI Beans presentation deployment. The message is the key of what failed
 * (BIBeans...RPE2162-2169); the cause, when there is one, is the BI Beans or parser exception.
 */
package oracle.wh.runtime.platform.adapter.bibeans;

public class BIBeansException extends Exception
{
    public BIBeansException(String key)
    {
        super(key);
    }

    public BIBeansException(String key, Throwable cause)
    {
        super(key, cause);
    }
}
