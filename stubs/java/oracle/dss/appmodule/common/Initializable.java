/*
 * Stand-in for the BI Beans initialisable component (outside code): created by class name, then
 * given its arguments.
 */
package oracle.dss.appmodule.common;

public interface Initializable
{
    public void init(Object[] arguments);
}
