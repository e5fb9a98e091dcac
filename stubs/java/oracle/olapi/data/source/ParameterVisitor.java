/*
 * Stand-in for the OLAP API's parameter visitor (outside code), as a type only.
 */
package oracle.olapi.data.source;

public interface ParameterVisitor
{
}
