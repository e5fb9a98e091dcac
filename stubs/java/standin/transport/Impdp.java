/*
 * Stands in for the Data Pump import client (impdp) of a 10g database, for network imports: it
 * copies tables from the database the NETWORK_LINK reaches into the one it logged in to, their
 * owners renamed by REMAP_SCHEMA=source:target. TRANSPORT_TABLESPACES=ts,... plugs those
 * tablespaces, read only at the source, in with their tables and rows, the TRANSPORT_DATAFILES
 * (copied beforehand) becoming their data files, in order as many for each as it has at the
 * source, and leaves them read only; SCHEMAS=s,... copies the tables of those schemas. It prints
 * what impdp prints (its ORA- errors, "Job ... successfully completed at") on standard error and
 * exits 0, or 1 when the job failed.
 */
package standin.transport;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class Impdp extends TransportClient
{
    public static void main(String[] args) throws Exception
    {
        System.exit(new Impdp().run(args));
    }

    int run(String[] args) throws Exception
    {
        readParameters(args);
        m_out.println("\nImport: Release 10.2.0.1.0 - Production on " + now("EEEE, dd MMMM, yyyy HH:mm:ss"));
        m_out.println();
        try
        {
            login();
        }
        catch (SQLException e)
        {
            m_out.println("UDI-00008: operation generated ORACLE error " + e.getErrorCode());
            m_out.println(e.getMessage());
            return 1;
        }
        m_out.println("Connected to: Oracle Database 10g Enterprise Edition Release 10.2.0.1.0 - Production");
        boolean _transport = m_params.containsKey("TRANSPORT_TABLESPACES");
        String _job = "\"" + user() + "\".\"SYS_IMPORT_" + (_transport ? "TRANSPORTABLE" : "SCHEMA") + "_01\"";
        try
        {
            String _link = (String) m_params.get("NETWORK_LINK");
            if (_link == null)
                throw new Failure("ORA-39001: invalid argument value: only network imports (NETWORK_LINK) are run here");
            m_out.println("Starting " + _job + ":  " + user() + "/********" + m_arguments);
            Map _users = userMap();
            if (_transport)
            {
                List _tablespaces = list("TRANSPORT_TABLESPACES");
                for (int i = 0; i < _tablespaces.size(); i++)
                    _tablespaces.set(i, ((String) _tablespaces.get(i)).toUpperCase());
                m_out.println("Processing object type TRANSPORTABLE_EXPORT/PLUGTS_BLK");
                plugIn(_tablespaces, datafileCounts("@" + _link, _tablespaces), list("TRANSPORT_DATAFILES"),
                       tablespaceTables("@" + _link, _tablespaces), _users);
            }
            else
            {
                List _schemas = list("SCHEMAS");
                m_out.println("Processing object type SCHEMA_EXPORT/TABLE/TABLE");
                for (int i = 0; i < _schemas.size(); i++)
                {
                    List _tables = tables("@" + _link, "owner", (String) _schemas.get(i));
                    for (int t = 0; t < _tables.size(); t++)
                    {
                        Object[] _table = table("@" + _link, (String[]) _tables.get(t));
                        String _owner = _users.containsKey(_table[0]) ? (String) _users.get(_table[0]) : (String) _table[0];
                        createTable(_owner, (String) _table[1], (String) _table[2], null, (List) _table[3]);
                    }
                }
            }
            m_connection.commit();
            m_out.println("Job " + _job + " successfully completed at " + now("HH:mm:ss"));
            return 0;
        }
        catch (Failure e)
        {
            m_out.println(e.getMessage());
        }
        catch (SQLException e)
        {
            m_out.println(e.getMessage());
        }
        m_connection.rollback();
        m_out.println("Job " + _job + " stopped due to fatal error at " + now("HH:mm:ss"));
        return 1;
    }
}
