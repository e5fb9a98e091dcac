/*
 * Stand-in for the BI Beans query builder utilities (outside code).
 */
package oracle.dss.datautil;

import oracle.dss.util.ErrorHandler;

public class QueryBuilderUtils
{
    /** Tells the error handler, or standard error when there is none. */
    public static void processError(ErrorHandler handler, Exception e, Class source, String method)
    {
        if (handler != null)
            handler.error(e, source.getName(), method);
        else
            System.err.println(source.getName() + "." + method + ": " + e);
    }
}
