/*
 * Stand-in for a BI Beans queued operation (outside code), as a type: the BI Beans query engine
 * hands in its operations.
 */
package oracle.dss.util;

import java.lang.reflect.InvocationTargetException;

public interface Operation
{
    /** Runs the operation on the query and answers its result. */
    public Object execute(Object query) throws InvocationTargetException;
}
