/*
 * Stand-in for the BI Beans catalog (outside code). It is opened with an environment holding the
 * BI session ("session"), whose connection provider hands it the database connection of the same
 * environment. Views bound in it (crosstabs, tables, graphs) are stored with their query -
 * measures, edges and the selection of each dimension with its steps - as an XML definition in
 * the table BI_CATALOG of the connection's schema (made on first use), one row per name; lookup
 * reads a view back.
 */
package oracle.dss.persistence.persistencemanager.client;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.dss.appmodule.client.BISession;
import oracle.dss.crosstab.Crosstab;
import oracle.dss.dataSource.common.Query;
import oracle.dss.dataView.Dataview;
import oracle.dss.graph.Graph;
import oracle.dss.persistence.persistencemanager.common.PersistenceManager;
import oracle.dss.selection.Selection;
import oracle.dss.selection.step.AllStep;
import oracle.dss.selection.step.FirstLastStep;
import oracle.dss.selection.step.MemberStep;
import oracle.dss.selection.step.Step;
import oracle.dss.table.Table;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class InitialPersistenceManager implements PersistenceManager
{
    private Connection m_connection;

    public InitialPersistenceManager(Hashtable env) throws NamingException
    {
        Object _session = env.get("session");
        if (!(_session instanceof BISession))
            throw new NamingException("The catalog needs a connected BI session");
        try
        {
            m_connection = (Connection) ((BISession) _session).getConnection(env);
        }
        catch (Exception e)
        {
            throw naming("Cannot connect to the catalog", e);
        }
        if (m_connection == null)
            throw new NamingException("The session's connection provider gave no connection");
    }

    private static NamingException naming(String message, Exception cause)
    {
        NamingException _e = new NamingException(message + ": " + cause);
        _e.setRootCause(cause);
        return _e;
    }

    private void checkOpen() throws NamingException
    {
        if (m_connection == null)
            throw new NamingException("The catalog is closed");
    }

    public void rebind(String name, Object object) throws NamingException
    {
        checkOpen();
        if (!(object instanceof Dataview))
            throw new NamingException("Cannot store a " + object.getClass().getName());
        try
        {
            String _definition = toXML((Dataview) object);
            Statement _stmt = m_connection.createStatement();
            try
            {
                _stmt.executeQuery("select count(*) from bi_catalog").close();
            }
            catch (SQLException e)
            {
                _stmt.execute("create table bi_catalog (object_name varchar2(255) not null primary key, " +
                              "object_type varchar2(30), object_definition clob)");
            }
            finally
            {
                _stmt.close();
            }
            update("delete from bi_catalog where object_name = ?", new String[] { name });
            update("insert into bi_catalog (object_name, object_type, object_definition) values (?, ?, ?)",
                   new String[] { name, viewType((Dataview) object), _definition });
            if (!m_connection.getAutoCommit())
                m_connection.commit();
        }
        catch (Exception e)
        {
            throw naming("Cannot bind " + name, e);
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

    public Object lookup(String name) throws NamingException
    {
        checkOpen();
        String _definition = null;
        try
        {
            PreparedStatement _stmt = m_connection.prepareStatement("select object_definition from bi_catalog where object_name = ?");
            try
            {
                _stmt.setString(1, name);
                ResultSet _rs = _stmt.executeQuery();
                if (_rs.next())
                    _definition = _rs.getString(1);
                _rs.close();
            }
            finally
            {
                _stmt.close();
            }
        }
        catch (SQLException e)
        {
            throw naming("Cannot read " + name, e);
        }
        if (_definition == null)
            throw new NameNotFoundException(name);
        try
        {
            Document _doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(_definition)));
            return fromXML(_doc.getDocumentElement());
        }
        catch (Exception e)
        {
            throw naming("Cannot read " + name, e);
        }
    }

    /** Leaves the connection to the session, which hands it back to its provider. */
    public void close() throws NamingException
    {
        m_connection = null;
    }

    private static String viewType(Dataview view)
    {
        return (view instanceof Crosstab) ? "Crosstab" : (view instanceof Table) ? "Table" : (view instanceof Graph) ? "Graph" : "Dataview";
    }

    //------------------------------------------------------------------ the XML definition

    private static String toXML(Dataview view) throws Exception
    {
        Document _doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element _view = _doc.createElement(viewType(view));
        _doc.appendChild(_view);
        _view.setAttribute("PagingControlVisible", String.valueOf(view.isPagingControlVisible()));
        if (view instanceof Graph)
            _view.setAttribute("GraphType", String.valueOf(((Graph) view).getGraphType()));
        Query _query = view.getDataSource();
        if (_query != null)
        {
            Element _q = child(_view, "Query", null);
            _q.setAttribute("DefaultQuery", String.valueOf(_query.isDefaultQuery()));
            String[] _measures = _query.getMeasures();
            for (int i = 0; _measures != null && i < _measures.length; i++)
                child(_q, "Measure", _measures[i]);
            String[][] _layout = _query.getLayout();
            for (int i = 0; _layout != null && i < _layout.length; i++)
            {
                Element _edge = child(_q, "Edge", null);
                for (int j = 0; _layout[i] != null && j < _layout[i].length; j++)
                    child(_edge, "Dimension", _layout[i][j]);
            }
            Selection[] _selections = _query.getSelections();
            for (int i = 0; i < _selections.length; i++)
            {
                Element _sel = child(_q, "Selection", null);
                _sel.setAttribute("Dimension", _selections[i].getDimension());
                if (_selections[i].getHierarchy() != null)
                    _sel.setAttribute("Hierarchy", _selections[i].getHierarchy());
                for (int j = 0; j < _selections[i].getStepCount(); j++)
                    stepToXML(_sel, _selections[i].getStep(j));
            }
        }
        StringWriter _out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(_doc), new StreamResult(_out));
        return _out.toString();
    }

    private static void stepToXML(Element selection, Step step)
    {
        String _type = step.getClass().getName();
        Element _step = child(selection, _type.substring(_type.lastIndexOf('.') + 1), null);
        _step.setAttribute("Action", String.valueOf(step.getAction()));
        if (step.getHierarchy() != null)
            _step.setAttribute("Hierarchy", step.getHierarchy());
        Vector _values = null;
        if (step instanceof AllStep)
            _values = ((AllStep) step).getLevels();
        else if (step instanceof MemberStep)
            _values = ((MemberStep) step).getMembers();
        else if (step instanceof FirstLastStep)
        {
            _step.setAttribute("FirstLastType", String.valueOf(((FirstLastStep) step).getFirstLastType()));
            _step.setAttribute("NumValues", String.valueOf(((FirstLastStep) step).getNumValues()));
        }
        for (int i = 0; _values != null && i < _values.size(); i++)
            child(_step, (step instanceof AllStep) ? "Level" : "Member", String.valueOf(_values.elementAt(i)));
    }

    private static Element child(Element parent, String name, String text)
    {
        Element _child = parent.getOwnerDocument().createElement(name);
        if (text != null)
            _child.appendChild(parent.getOwnerDocument().createTextNode(text));
        parent.appendChild(_child);
        return _child;
    }

    private static Dataview fromXML(Element view)
    {
        String _type = view.getTagName();
        Dataview _view = _type.equals("Crosstab") ? new Crosstab() : _type.equals("Table") ? new Table() :
                         _type.equals("Graph") ? new Graph() : new Dataview();
        _view.setPagingControlVisible(Boolean.parseBoolean(view.getAttribute("PagingControlVisible")));
        if (_view instanceof Graph)
            ((Graph) _view).setGraphType(Integer.parseInt(view.getAttribute("GraphType")));
        Element _q = (Element) view.getElementsByTagName("Query").item(0);
        if (_q == null)
            return _view;
        Query _query = new Query();
        _query.setDefaultQuery(Boolean.parseBoolean(_q.getAttribute("DefaultQuery")));
        Vector _measures = new Vector();
        Vector _edges = new Vector();
        Vector _selections = new Vector();
        for (Node n = _q.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element))
                continue;
            Element _e = (Element) n;
            if (_e.getTagName().equals("Measure"))
                _measures.addElement(_e.getTextContent());
            else if (_e.getTagName().equals("Edge"))
            {
                String[] _dims = texts(_e, "Dimension");
                _edges.addElement(_dims.length == 0 ? null : _dims);
            }
            else if (_e.getTagName().equals("Selection"))
                _selections.addElement(selectionFromXML(_e));
        }
        _query.applySelections((Selection[]) _selections.toArray(new Selection[_selections.size()]));
        _query.initCubeQuery((String[]) _measures.toArray(new String[_measures.size()]),
                             (String[][]) _edges.toArray(new String[_edges.size()][]));
        _view.setDataSource(_query);
        return _view;
    }

    private static Selection selectionFromXML(Element sel)
    {
        Selection _selection = new Selection(sel.getAttribute("Dimension"));
        if (sel.hasAttribute("Hierarchy"))
            _selection.setHierarchy(sel.getAttribute("Hierarchy"));
        for (Node n = sel.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element))
                continue;
            Element _e = (Element) n;
            Step _step;
            if (_e.getTagName().equals("AllStep"))
            {
                _step = new AllStep(_selection.getDimension());
                Vector _levels = new Vector(java.util.Arrays.asList(texts(_e, "Level")));
                ((AllStep) _step).setLevels(_levels.isEmpty() ? null : _levels);
            }
            else if (_e.getTagName().equals("FirstLastStep"))
            {
                _step = new FirstLastStep(_selection.getDimension());
                ((FirstLastStep) _step).setFirstLastType(Integer.parseInt(_e.getAttribute("FirstLastType")));
                ((FirstLastStep) _step).setNumValues(Integer.valueOf(_e.getAttribute("NumValues")));
            }
            else
            {
                _step = new MemberStep(_selection.getDimension());
                String[] _members = texts(_e, "Member");
                for (int i = 0; i < _members.length; i++)
                    ((MemberStep) _step).addMember(_members[i]);
            }
            _step.setAction(Integer.parseInt(_e.getAttribute("Action")));
            if (_e.hasAttribute("Hierarchy"))
                _step.setHierarchy(_e.getAttribute("Hierarchy"));
            _selection.addStep(_step);
        }
        return _selection;
    }

    private static String[] texts(Element parent, String name)
    {
        NodeList _list = parent.getElementsByTagName(name);
        String[] _texts = new String[_list.getLength()];
        for (int i = 0; i < _texts.length; i++)
            _texts[i] = _list.item(i).getTextContent();
        return _texts;
    }
}
