/*
 * Stand-in for the BI Beans application module interface (outside code), as the type of the
 * module a BI session works through.
 */
package oracle.dss.appmodule.common;

public interface DSSApplicationModule
{
}
