/*
 * A registered location (database schema, file system, host): its id and uoid, the version of its
 * type and its named connection parameters (Host, Port, Service, Schema, Password, RootPath...).
 */
package oracle.wh.runtime.platform.adapter;

public interface Store
{
    public long getId();

    public String getUoid();

    public String getName();

    public String getTypeVersion();

    public String getParameter(String name);
}
