/*
 * Stand-in for the BI Beans persistence manager (outside code): the BI catalog, a naming context
 * that stores what is bound in it.
 */
package oracle.dss.persistence.persistencemanager.common;

import oracle.dss.bicontext.BIContext;

public interface PersistenceManager extends BIContext
{
}
