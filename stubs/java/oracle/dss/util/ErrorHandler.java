/*
 * Stand-in for the BI Beans error handler (outside code): told of an exception with the class and
 * method where it was caught.
 */
package oracle.dss.util;

public interface ErrorHandler
{
    public void error(Exception e, String className, String methodName);
}
