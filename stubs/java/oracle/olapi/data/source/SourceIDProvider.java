/*
 * Stand-in for the OLAP API's source ID provider (outside code), as a type only.
 */
package oracle.olapi.data.source;

public interface SourceIDProvider
{
    public String createParameterID();
}
