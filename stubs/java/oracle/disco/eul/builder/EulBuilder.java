/*
 * Stand-in for the end user layer (EUL) of the Discoverer builder (outside code). The EUL of an
 * owner is the table EUL_ELEMENTS in the owner's schema: one row per element (business area,
 * folder, ...), with its type, developer key, display name and XML definition. importMetadata
 * reads export documents (an EndUserLayerExport root whose child elements are the elements; an
 * element's Name and DeveloperKey are attributes or child elements), matches each with the EUL's
 * elements of its type by developer key or display name, creates the new ones and leaves out or
 * refreshes the matching ones, as the request asks. It writes a line per element and a summary
 * line to the log; a log-only request changes nothing and logs what the import would do. A
 * failed import changes nothing: its last log line says why.
 */
package oracle.disco.eul.builder;

import java.io.StringWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class EulBuilder
{
    private Connection m_connection;
    private String m_table;
    private boolean m_readOnly;

    EulBuilder(Connection connection, String owner, boolean readOnly, boolean isOwner) throws SQLException
    {
        m_connection = connection;
        m_table = owner + ".EUL_ELEMENTS";
        m_readOnly = readOnly;
        Statement _stmt = connection.createStatement();
        try
        {
            _stmt.executeQuery("select count(*) from " + m_table).close();
        }
        catch (SQLException e)
        {
            if (!isOwner)
                throw new SQLException("No End User Layer owned by " + owner, e);
            _stmt.execute("create table " + m_table + " (element_type varchar2(60) not null, developer_key varchar2(255), " +
                          "display_name varchar2(255) not null, definition clob)");
        }
        finally
        {
            _stmt.close();
        }
    }

    public void importMetadata(ImportRequest request, Writer log) throws Exception
    {
        boolean _autoCommit = m_connection.getAutoCommit();
        try
        {
            if (m_readOnly)
                throw new Exception("The End User Layer is read-only");
            List _elements = new ArrayList();
            for (int i = 0; i < request.m_files.length; i++)
                read(request.m_files[i], _elements);

            m_connection.setAutoCommit(false);
            String _verb = request.m_logOnly ? "would be " : "";
            int _created = 0, _refreshed = 0, _skipped = 0;
            for (int i = 0; i < _elements.size(); i++)
            {
                String[] _e = (String[]) _elements.get(i);
                String _label = _e[0] + " \"" + _e[2] + "\"";
                boolean _byKey = request.m_match == EnumImportMatchType.MATCH_BY_DEVELOPER_KEY;
                String _matchColumn = _byKey ? "developer_key" : "display_name";
                String _matchValue = _byKey ? _e[1] : _e[2];
                if (_matchValue != null && count(_matchColumn, _e[0], _matchValue) > 0)
                {
                    if (request.m_resolution == EnumImportResolutionType.RESOLVE_BY_DO_NOT_IMPORT_ELEMENT)
                    {
                        log.write(_label + " not imported: it matches an element of the End User Layer\n");
                        _skipped++;
                        continue;
                    }
                    if (!request.m_logOnly)
                        update("update " + m_table + " set developer_key = ?, display_name = ?, definition = ? where element_type = ? and " +
                               _matchColumn + " = ?", new String[] { _e[1], _e[2], _e[3], _e[0], _matchValue });
                    log.write(_label + " " + _verb + "refreshed\n");
                    _refreshed++;
                    continue;
                }
                // display names are unique within a type
                String _name = _e[2];
                for (int n = 1; count("display_name", _e[0], _name) > 0; n++)
                {
                    if (!request.m_autoGenName)
                        break;
                    _name = _e[2] + " (" + n + ")";
                }
                if (count("display_name", _e[0], _name) > 0)
                {
                    log.write(_label + " not imported: its name is used by another element\n");
                    _skipped++;
                    continue;
                }
                if (!request.m_logOnly)
                    update("insert into " + m_table + " (element_type, developer_key, display_name, definition) values (?, ?, ?, ?)",
                           new String[] { _e[0], _e[1], _name, _e[3] });
                log.write(_e[0] + " \"" + _name + "\" " + _verb + "created\n");
                _created++;
            }
            m_connection.commit();
            log.write((request.m_logOnly ? "Import checked (log only): " : "Import completed: ") + _created + " created, " +
                      _refreshed + " refreshed, " + _skipped + " not imported\n");
        }
        catch (Exception e)
        {
            if (!m_connection.getAutoCommit())
                m_connection.rollback();
            log.write("Import failed: " + e.getMessage() + "\n");
            throw e;
        }
        finally
        {
            m_connection.setAutoCommit(_autoCommit);
            log.flush();
        }
    }

    /**
     * Adds the elements of the export document as {type, developer key, display name, XML}.
     */
    private static void read(java.io.Reader file, List elements) throws Exception
    {
        Document _doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(file));
        Element _root = _doc.getDocumentElement();
        if (!_root.getTagName().equals("EndUserLayerExport"))
            throw new Exception("Not an End User Layer export: " + _root.getTagName());
        Transformer _out = TransformerFactory.newInstance().newTransformer();
        _out.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        for (Node n = _root.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element))
                continue;
            Element _e = (Element) n;
            String _name = value(_e, "Name");
            if (_name == null)
                throw new Exception(_e.getTagName() + " without a Name");
            StringWriter _xml = new StringWriter();
            _out.transform(new DOMSource(_e), new StreamResult(_xml));
            elements.add(new String[] { _e.getTagName(), value(_e, "DeveloperKey"), _name, _xml.toString() });
        }
    }

    private static String value(Element element, String name)
    {
        if (element.hasAttribute(name))
            return element.getAttribute(name);
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(name))
                return n.getTextContent().trim();
        return null;
    }

    private int count(String column, String type, String value) throws SQLException
    {
        PreparedStatement _stmt = m_connection.prepareStatement("select count(*) from " + m_table + " where element_type = ? and " +
                                                                column + " = ?");
        try
        {
            _stmt.setString(1, type);
            _stmt.setString(2, value);
            ResultSet _rs = _stmt.executeQuery();
            _rs.next();
            return _rs.getInt(1);
        }
        finally
        {
            _stmt.close();
        }
    }

    private void update(String sql, String[] values) throws SQLException
    {
        PreparedStatement _stmt = m_connection.prepareStatement(sql);
        try
        {
            for (int i = 0; i < values.length; i++)
                _stmt.setString(i + 1, values[i]);
            _stmt.executeUpdate();
        }
        finally
        {
            _stmt.close();
        }
    }
}
