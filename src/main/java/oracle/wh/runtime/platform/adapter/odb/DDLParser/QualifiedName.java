/*
 * The schema and name of an object as a script names it; an unqualified name belongs to the
 * schema the script runs in.
 */
package oracle.wh.runtime.platform.adapter.odb.DDLParser;

public class QualifiedName
{
    private String m_schema;
    private String m_name;

    public QualifiedName(String schema, String name)
    {
        m_schema = schema;
        m_name = name;
    }

    public String getOriginalSchema()
    {
        return m_schema;
    }

    public String getOriginalName()
    {
        return m_name;
    }

    public String toString()
    {
        return (m_schema == null) ? m_name : m_schema + "." + m_name;
    }
}
