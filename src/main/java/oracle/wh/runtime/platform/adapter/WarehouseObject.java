/*
 * A deployed object that a task executes (map, procedure, process): identity, type, store,
 * parent and generated script text.
 */
package oracle.wh.runtime.platform.adapter;

public interface WarehouseObject
{
    public long getId();

    public String getUoid();

    public String getName();

    public String getTypeName();

    public Store getStore() throws InfrastructureException;

    public WarehouseObject getParentObject() throws InfrastructureException;

    public String getScriptText() throws InfrastructureException;
}
