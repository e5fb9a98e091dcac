/*
 * Marks an item of the runtime repository that an adapter or operator works with: a context, an
 * object definition, a script or a run. It is kept in the repository by the runtime service.
 */
package oracle.wh.runtime.platform.adapter;

public interface PersistentItem
{
}
