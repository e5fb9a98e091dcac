/*
 * Stands in for the import client (imp) of the database: reads the dump file FILE (default
 * expdat.dmp) that the exp stand-in wrote. TRANSPORT_TABLESPACE=y plugs its tablespaces in over
 * DATAFILES='f',... (copied beforehand; in order, each tablespace takes as many as the dump
 * recorded it has) with their tables and rows and leaves them read only; otherwise it creates the
 * dump's tables. FROMUSER=a,... TOUSER=b,... renames their owners. It prints what imp prints on
 * standard error ("Import terminated successfully" or its ORA- errors and "Import terminated
 * unsuccessfully") and exits 0 or 1.
 */
package standin.transport;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class Imp extends TransportClient
{
    public static void main(String[] args) throws Exception
    {
        System.exit(new Imp().run(args));
    }

    int run(String[] args) throws Exception
    {
        readParameters(args);
        m_out.println("\nImport: Release 10.2.0.1.0 - Production on " + now("EEE MMM d HH:mm:ss yyyy"));
        m_out.println();
        try
        {
            login();
            m_out.println("Connected to: Oracle Database 10g Enterprise Edition Release 10.2.0.1.0 - Production");
            String _file = m_params.containsKey("FILE") ? (String) m_params.get("FILE") : "expdat.dmp";
            List _tablespaces;
            List[] _tables;
            int[] _counts;
            try
            {
                ObjectInputStream _dump = new ObjectInputStream(new FileInputStream(_file));
                _tablespaces = (List) _dump.readObject();
                _tables = (List[]) _dump.readObject();
                _counts = (int[]) _dump.readObject();
                _dump.close();
            }
            catch (IOException | ClassNotFoundException e)
            {
                throw new Failure("IMP-00002: failed to open " + _file + " for read");
            }
            m_out.println("Export file created by EXPORT:V10.02.01 via conventional path");
            Map _users = userMap();
            if ("Y".equalsIgnoreCase((String) m_params.get("TRANSPORT_TABLESPACE")))
            {
                if (_tablespaces == null)
                    throw new Failure("IMP-00017: the export file holds no transportable tablespace");
                m_out.println("About to import transportable tablespace(s) metadata...");
                plugIn(_tablespaces, _counts, list("DATAFILES"), _tables, _users);
            }
            else
                for (int i = 0; i < _tables.length; i++)
                    for (int t = 0; t < _tables[i].size(); t++)
                    {
                        Object[] _table = (Object[]) _tables[i].get(t);
                        String _owner = _users.containsKey(_table[0]) ? (String) _users.get(_table[0]) : (String) _table[0];
                        createTable(_owner, (String) _table[1], (String) _table[2], null, (List) _table[3]);
                    }
            m_connection.commit();
            m_out.println("Import terminated successfully without warnings.");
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
        if (m_connection != null)
            m_connection.rollback();
        m_out.println("Import terminated unsuccessfully");
        return 1;
    }
}
