/*
 * Stand-in for the OLAP API's transactional metadata state (outside code), as a type only: a
 * state is copied with clone when a transaction writes it.
 */
package oracle.olapi.transaction.metadataStateManager;

public interface MetadataState extends Cloneable
{
    public Object clone();
}
