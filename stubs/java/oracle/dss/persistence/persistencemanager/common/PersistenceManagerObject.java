/*
 * Stand-in for a BI Beans persistence manager component (outside code), as a type.
 */
package oracle.dss.persistence.persistencemanager.common;

public interface PersistenceManagerObject
{
}
