/*
 * Stands in for the export client (exp) of the database: TRANSPORT_TABLESPACE=y TABLESPACES=ts,...
 * writes the tables of those tablespaces, which must be read only, into the dump file FILE (default
 * expdat.dmp); OWNER=u,... writes the tables of those users. The stand-in's dump holds each table's
 * owner, name, columns and rows (a real one holds only the metadata of transported tablespaces, the
 * rows staying in the data files), and the number of data files of each transported tablespace. It
 * prints what exp prints on standard error ("Export terminated successfully" or its EXP- and ORA-
 * errors and "Export terminated unsuccessfully") and exits 0 or 1.
 */
package standin.transport;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Exp extends TransportClient
{
    public static void main(String[] args) throws Exception
    {
        System.exit(new Exp().run(args));
    }

    int run(String[] args) throws Exception
    {
        readParameters(args);
        m_out.println("\nExport: Release 10.2.0.1.0 - Production on " + now("EEE MMM d HH:mm:ss yyyy"));
        m_out.println();
        try
        {
            login();
            m_out.println("Connected to: Oracle Database 10g Enterprise Edition Release 10.2.0.1.0 - Production");
            boolean _transport = "Y".equalsIgnoreCase((String) m_params.get("TRANSPORT_TABLESPACE"));
            List _tablespaces = new ArrayList();
            List[] _tables;
            if (_transport)
            {
                _tablespaces = list("TABLESPACES");
                for (int i = 0; i < _tablespaces.size(); i++)
                    _tablespaces.set(i, ((String) _tablespaces.get(i)).toUpperCase());
                m_out.println("For tablespace " + String.join(", ", _tablespaces) + " ...");
                _tables = tablespaceTables("", _tablespaces);
            }
            else
            {
                List _owners = list("OWNER");
                _tables = new List[] { new ArrayList() };
                for (int i = 0; i < _owners.size(); i++)
                {
                    List _names = tables("", "owner", (String) _owners.get(i));
                    for (int t = 0; t < _names.size(); t++)
                        _tables[0].add(table("", (String[]) _names.get(t)));
                }
            }
            String _file = m_params.containsKey("FILE") ? (String) m_params.get("FILE") : "expdat.dmp";
            ObjectOutputStream _dump;
            try
            {
                _dump = new ObjectOutputStream(new FileOutputStream(_file));
            }
            catch (IOException e)
            {
                throw new Failure("EXP-00028: failed to open " + _file + " for write");
            }
            _dump.writeObject(_transport ? _tablespaces : null);
            _dump.writeObject(_tables);
            _dump.writeObject(_transport ? datafileCounts("", _tablespaces) : null);
            _dump.close();
            for (int i = 0; i < _tables.length; i++)
                for (int t = 0; t < _tables[i].size(); t++)
                {
                    Object[] _table = (Object[]) _tables[i].get(t);
                    m_out.println(". . exporting table " + _table[1] + "  " + ((List) _table[3]).size() + " rows exported");
                }
            m_out.println("Export terminated successfully without warnings.");
            return 0;
        }
        catch (Failure e)
        {
            m_out.println(e.getMessage().startsWith("ORA-") ? "EXP-00008: ORACLE error encountered" : "");
            m_out.println(e.getMessage());
        }
        catch (SQLException e)
        {
            m_out.println("EXP-00056: ORACLE error " + e.getErrorCode() + " encountered");
            m_out.println(e.getMessage());
        }
        m_out.println("Export terminated unsuccessfully");
        return 1;
    }
}
