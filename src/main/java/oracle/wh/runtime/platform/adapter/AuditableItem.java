/*
 * An item of the runtime repository whose progress is audited: it can report messages, whose
 * reply is the command the caller should follow (22001 retry, 22002 stop, 22003 continue).
 */
package oracle.wh.runtime.platform.adapter;

public interface AuditableItem extends PersistentItem
{
    public int reportMessage(int severity, String message) throws InfrastructureException;

    public int reportMessage(int severity, String messageKey, Object[] parameters) throws InfrastructureException;

    public int reportMessage(int severity, Throwable exception) throws InfrastructureException;
}
