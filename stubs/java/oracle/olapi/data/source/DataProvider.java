/*
 * Stand-in for the OLAP API's data provider (outside code), as a type only: a Parameter takes its
 * ID from the provider's source ID provider.
 */
package oracle.olapi.data.source;

public abstract class DataProvider
{
    public abstract SourceIDProvider _getSourceIDProvider();
}
