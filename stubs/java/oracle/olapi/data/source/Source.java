/*
 * Stand-in for the OLAP API's Source (outside code), as a type only: the project's classes that
 * compile here only hold and compare Source references.
 */
package oracle.olapi.data.source;

public abstract class Source
{
}
