/*
 * An upgrade adapter that can also undo a deployed upgrade, or finalize it so that it can no
 * longer be undone.
 */
package oracle.wh.runtime.platform.adapter;

public interface UndoAdapter
{
    public void undo(DeploymentContext context) throws InfrastructureException;

    public void finalize(DeploymentContext context) throws InfrastructureException;
}
