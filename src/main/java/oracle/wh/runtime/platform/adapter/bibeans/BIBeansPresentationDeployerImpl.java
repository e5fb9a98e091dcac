/*
 * Turns an XML presentation description into a stored BI view. setXML reads a Presentation element
 * with Measures, Dimensions and optional HiddenDimensions children. It qualifies every name into
 * an MDM identifier, builds one Selection per visible dimension plus one for the measures, and
 * calls deployPresentation. That method creates a query and binds a Crosstab, Table or Graph under
 * the given name. init must run first, because it creates the session, persistence manager and
 * query manager that deployment uses; per-presentation state builds up in fields and is cleared
 * after every deploy, so one instance can deploy several presentations in turn.
 */
package oracle.wh.runtime.platform.adapter.bibeans;

import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.NamingException;

import oracle.dss.appmodule.client.BISession;
import oracle.dss.appmodule.client.BISessionException;
import oracle.dss.bicontext.BIContext;
import oracle.dss.crosstab.Crosstab;
import oracle.dss.dataSource.client.QueryManager;
import oracle.dss.dataSource.common.Query;
import oracle.dss.dataSource.common.QueryException;
import oracle.dss.dataView.Dataview;
import oracle.dss.graph.Graph;
import oracle.dss.metadataManager.common.MetadataManagerException;
import oracle.dss.persistence.persistencemanager.client.InitialPersistenceManager;
import oracle.dss.persistence.persistencemanager.common.PersistenceManager;
import oracle.dss.security.BIUser;
import oracle.dss.selection.Selection;
import oracle.dss.selection.SelectionException;
import oracle.dss.selection.step.AllStep;
import oracle.dss.selection.step.FirstLastStep;
import oracle.dss.selection.step.InvalidStepArgException;
import oracle.dss.selection.step.MemberStep;
import oracle.dss.table.Table;
import oracle.dss.util.Utility;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class BIBeansPresentationDeployerImpl
   implements BIBeansPresentationDeployer {
    public static final String PRESENTATION = "Presentation";
    public static final String MEASURES = "Measures";
    public static final String MEASURE = "Measure";
    public static final String DIMENSIONS = "Dimensions";
    public static final String HIDDENDIMENSIONS = "HiddenDimensions";
    public static final String DIMENSION = "Dimension";
    public static final String SELECTION = "Selection";
    public static final String NAME = "Name";
    public static final String HIERARCHY = "Hierarchy";
    public static final String LEVEL = "Level";
    public static final String TYPE = "Type";
    public static final String SCHEMA = "Schema";
    public static final String CUBE = "Cube";

    /**
     * Building blocks for qualified names: in schema "S", dimension "TIME" becomes "MDM!D_S.TIME",
     * its hierarchy "H" becomes "MDM!D_S.TIME.H", level "YEAR" becomes "MDM!D_S.TIME.H.L.YEAR",
     * and measure "SALES" of cube "C" becomes "MDM!M_S.C.SALES".
     */
    public static final String DIM_PREFEX = "MDM!D_";
    public static final String MEAS_DIM_PREFEX = "MDM!MEASUREDIMENSION";
    public static final String MEAS_PREFIX = "MDM!M_";
    public static final String LEVEL_SEPARATOR = ".L.";
    public static final String SEPARATOR = ".";

    /**
     * Schema and cube of the presentation being built; set by setBaseMetadata and reset to null
     * after every deploy.
     */
    private String m_schema = null;
    private String m_cube = null;
    /**
     * Edge layout handed to initCubeQuery, one row per edge as laid out by setBaseMetadata.
     */
    private String [][] m_dimNames = null;
    /**
     * Qualified measure names; this is the same array that setBaseMetadata rewrote in place.
     */
    private String [] m_measNames = null;
    /**
     * Selections added by setDimHierLevel and setMeasureSelection and applied together by
     * deployPresentation; replaced by an empty vector after each deploy so they do not carry over.
     */
    private Vector m_selections = new Vector();
    /**
     * Maps graph type names to the Integer codes passed to Graph.setGraphType; deployPresentation
     * casts the values, so every value must be an Integer.
     */
    private Hashtable m_graphTypes = null;
    private BISession m_session = null;
    private PersistenceManager m_root = null;
    private QueryManager m_qm = null;
    private Query m_query = null;

    /**
     * Installs the default graph mapping so deployPresentation always finds one, including its
     * BAR_VERT_CLUST fallback.
     */
    public BIBeansPresentationDeployerImpl() {
        setDefaultGraphTypes();
    }
    
    @Override
    public void init(Hashtable env, String BIUserName) throws BIBeansException {
        if (env == null)
            throw new BIBeansException("BIBeansInitErrorRPE2163");
        if (env.containsKey("connection")) {
            m_session = new BISession();
            m_session.setBIUser(new BIUser(BIUserName));
            // Registers the provider class by name under "bicatalog";
            // PluggableConnectionDriver.connect hands back whatever Connection it finds under the
            // "connection" key of the properties it is given.
            m_session.setConnectionProvider("bicatalog",
               "oracle.wh.runtime.platform.adapter.bibeans.PluggableConnectionDriver",
               true);
            try {
                m_session.connect();
            } catch (Exception e) {
                // throw the exception up to the client
                throw (
                  new BIBeansException("BIBeansSessionConnectErrorRPE2164", e));
            }
            // The connected session is stored in env before the persistence manager is built from
            // env, so this step must stay ahead of that construction.
            env.put("session", m_session);
        }
        try {
            m_root = new InitialPersistenceManager(env);
        } catch (Exception e) {
            // throw the exception up to the client
            throw (
               new BIBeansException("BIBeansPersistenceManagerErrorRPE2165", e));
        }
        // The session given here is null when env had no "connection" entry.
        m_qm= new QueryManager();
        m_qm.setSession(m_session);
        // just the plugged-in connection is used, the BI Catalog is not needed.
        m_qm.setMetadataManagerNotAvailable(true);

    }
    
    @Override
    public void setXML(String xml) throws BIBeansException {
        Vector measSet = new Vector(5);
        Vector dimsSet = new Vector(6);
        Vector hiddendimsSet = new Vector(6);
        String presName = null;
        String presType = null;
        String schema = null;
        String cube = null;

        // Initialize an xml parser
        DOMParser parser = new DOMParser();
        // Dropping whitespace keeps indentation between tags from appearing as extra child nodes,
        // which the child loops and the getFirstChild/getLastChild checks below would otherwise
        // reject or misread.
        parser.setPreserveWhitespace(false);
        Reader reader = new StringReader(xml);
        try {
            parser.parse(reader);
        } catch (Exception e) {
            // throw the exception to the client
            throw (new BIBeansException("BIBeansXMLParseErrorRPE2166", e));
        }
        XMLDocument doc = parser.getDocument();
        if (doc == null)
            throw new BIBeansException("BIBeansXMLParseErrorRPE2166");

        // Only the first Presentation element directly under the document is used.
        NodeList list = doc.getChildrenByTagName(PRESENTATION);
        // root node is Presentation
        if (list == null || list.getLength() < 1)
            throw new BIBeansException("BIBeansXMLParseErrorRPE2166");
        Node pres = list.item(0);
        if (pres == null)
            throw new BIBeansException("BIBeansXMLParseErrorRPE2166");
        // get all the attributes of Presentation node
        NamedNodeMap attrs = pres.getAttributes();
        // All four attributes are mandatory; getAttrName throws as soon as one is missing, and
        // that failure is rewrapped as a parse error.
        try {
            presName = this.getAttrName(attrs, NAME);
            presType = this.getAttrName(attrs, TYPE);
            schema = this.getAttrName(attrs, SCHEMA);
            cube = this.getAttrName(attrs, CUBE);
        } catch (BIBeansException e) {
            throw (new BIBeansException("BIBeansXMLParseErrorRPE2166", e));
        }

        NodeList children = pres.getChildNodes();
        if (children == null)
            throw new BIBeansException("BIBeansXMLParseErrorRPE2166");
        Node measuresContainer = null;
        Node dimensionsContainer = null;
        Node hiddendimensionsContainer = null;
        Node item = null;
        // Any child other than the three containers is rejected. If a container name repeats, the
        // later node silently wins.
        for (int i = 0; i < children.getLength(); i++) {
            item = children.item(i);
            if (MEASURES.equals(item.getNodeName())) {
                measuresContainer = item;
            } else if (DIMENSIONS.equals(item.getNodeName())) {
                dimensionsContainer = item;
            } else if (HIDDENDIMENSIONS.equals(item.getNodeName())) {
                hiddendimensionsContainer = item;
            } else {
                throw new BIBeansException("BIBeansXMLParseErrorRPE2166");
            }
        }
        if (measuresContainer == null  || 
            dimensionsContainer == null)
            throw new BIBeansException("BIBeansXMLParseErrorRPE2166");

        // now get all the measures into array
        NodeList measures = measuresContainer.getChildNodes();
        if (measures == null)
            throw new BIBeansException("BIBeansXMLParseErrorRPE2166");
        String measValue = null;
        // Each child must be a Measure element with text; getFirstValue returns null for any other
        // node or for an empty element, and that null is rejected.
        for (int i = 0; i < measures.getLength(); i++) {
            measValue = this.getFirstValue(measures.item(i), MEASURE);
            if (measValue == null) {
                // invalid Measure node
                throw (new BIBeansException("BIBeansXMLParseErrorRPE2166"));
            }
            measSet.add(measValue);
        }

        if (dimensionsContainer == null)
            throw new BIBeansException("BIBeansXMLParseErrorRPE2166");
        // now get all the dimensions into array
        NodeList dims = dimensionsContainer.getChildNodes();
        if (dims == null)
            throw new BIBeansException("BIBeansXMLParseErrorRPE2166");
        for (int i=0; i < dims.getLength(); i++) {
            Node dim = dims.item(i);
            // get all the children nodes of Dimension
            if (dim == null)
                throw new BIBeansException("BIBeansXMLParseErrorRPE2166");
            if (!DIMENSION.equals(dim.getNodeName()))
                throw new BIBeansException("BIBeansXMLParseErrorRPE2166");
            // Only a first child named Name adds a dimension here. A Dimension with some other
            // first child is skipped now, but processSelection later throws for it.
            Node name = dim.getFirstChild();
            if (name == null)
                throw new BIBeansException("BIBeansXMLParseErrorRPE2166");

            String nameStr = null;
            if (NAME.equals(name.getNodeName())) {
                nameStr = this.getFirstValue(name);
                if (nameStr != null)
                    dimsSet.add(nameStr);
                else
                    // invalid Name node
                    throw (
                     new BIBeansException("BIBeansXMLParseErrorRPE2166"));
            }
        }
        
        // Hidden dimensions are optional and follow the same rules, but they get no selection of
        // their own.
        if (hiddendimensionsContainer != null) {
            NodeList hiddendims = hiddendimensionsContainer.getChildNodes();
            if (hiddendims == null)
                throw new BIBeansException("BIBeansXMLParseErrorRPE2166");
            for (int i = 0; i < hiddendims.getLength(); i++) {
                Node hiddendim = hiddendims.item(i);
                // get all the children nodes of Dimension
                if (hiddendim == null)
                    throw new BIBeansException("BIBeansXMLParseErrorRPE2166");
                if (!DIMENSION.equals(hiddendim.getNodeName()))
                    throw new BIBeansException("BIBeansXMLParseErrorRPE2166");
                Node name = hiddendim.getFirstChild();
                if (name == null)
                    throw new BIBeansException("BIBeansXMLParseErrorRPE2166");

                String nameStr = null;
                if (NAME.equals(name.getNodeName())) {
                    nameStr = this.getFirstValue(name);
                    if (nameStr != null)
                        hiddendimsSet.add(nameStr);
                    else
                        // invalid Name node
                        throw (
                         new BIBeansException("BIBeansXMLParseErrorRPE2166"));
                }
            }
        }
        // The arrays built here are rewritten in place by setBaseMetadata, so after the call they
        // hold qualified names.
        String [] measArr = new String [measSet.size()];
        measSet.toArray(measArr);
        String [] dimsArr = new String [dimsSet.size()];
        dimsSet.toArray(dimsArr);
        String [] hiddendimsArr = new String [hiddendimsSet.size()];
        hiddendimsSet.toArray(hiddendimsArr);
        // Must run before processSelection, because setDimHierLevel builds names from m_schema,
        // which this call sets.
        this.setBaseMetadata(schema, cube, measArr, dimsArr, hiddendimsArr);

        // one selection per visible dimension
        try {
            for (int i = 0; i < dims.getLength(); i++) {
                // Visits the Dimension nodes again in document order. Each one adds exactly one
                // selection; hidden dimensions get none.
                this.processSelection(dims.item(i));
            }
        } catch (BIBeansException e) {
            m_selections = new Vector();
            throw e;
        }

        // Passes m_measNames, which setBaseMetadata has already prefixed, so the measure selection
        // names members by their qualified names.
        this.setMeasureSelection(m_measNames);
        this.deployPresentation(presName, presType);
    }

    @Override
    public void setBaseMetadata(String schemaOwnerName, String cubeName,
                                String[] measureNames, 
                                String[] dimensionNames,
            String[] hiddendimensionNames) 
        throws BIBeansException {

        m_schema = schemaOwnerName;
        m_cube = cubeName;
        // user has to have set the dimension names before hand
        if (dimensionNames == null || dimensionNames.length < 2)
            throw new BIBeansException("BIBeansMDMErrorRPE2167");

        for (int i=0; i < dimensionNames.length; i++) {
            dimensionNames[i] = DIM_PREFEX + m_schema + SEPARATOR +
                                  dimensionNames[i];
        }
        for (int i=0; i < hiddendimensionNames.length; i++) {
            hiddendimensionNames[i] = DIM_PREFEX + m_schema + SEPARATOR +
                                      hiddendimensionNames[i];
        }
        
        // edge 0: measure dimension and first dimension, edge 1: second
        // dimension, edge 2: all remaining dimensions, edge 3: hidden dimensions
        m_dimNames = new String [4][];
        m_dimNames[0] = new String [2];
        m_dimNames[1] = new String [1];
        m_dimNames[0][0] = MEAS_DIM_PREFEX;
        m_dimNames[0][1] = dimensionNames[0];
        m_dimNames[1][0] = dimensionNames[1];

        // With exactly two dimensions, edge 2 stays null; likewise, edge 3 stays null when there
        // are no hidden dimensions.
        if (dimensionNames.length > 2) {
            m_dimNames[2] = new String [dimensionNames.length-2];
            for (int i=0; i < dimensionNames.length-2; i++)
                m_dimNames[2][i] = dimensionNames[i+2];
        }
        if (hiddendimensionNames.length > 0) {
            m_dimNames[3] = new String [hiddendimensionNames.length];
            for (int i=0; i < hiddendimensionNames.length; i++)
                m_dimNames[3][i] = hiddendimensionNames[i];
        }

        // Stored before prefixing, but it is the same array object, so m_measNames also ends up
        // holding the qualified names.
        m_measNames = measureNames;
        if (measureNames == null)
                throw new BIBeansException("BIBeansMDMErrorRPE2167");
        // measure names
        for (int i=0; i < measureNames.length; i++) {
            measureNames[i] = MEAS_PREFIX + m_schema + SEPARATOR + m_cube +
                               SEPARATOR + measureNames[i];            
        }
    }

    @Override
    public void setDimHierLevel(String dimensionName, String hierarchyName) 
        throws BIBeansException {
        setDimHierLevel(dimensionName, hierarchyName, null);
    }

    @Override
    public void setDimHierLevel(String dimensionName, 
                                String hierarchyName, 
                                String  levelName) 
        throws BIBeansException {
    
        try {
            Selection sel = new Selection(DIM_PREFEX +
                                          m_schema + SEPARATOR + dimensionName);
            if (hierarchyName != null) {
                // select the given hierarchy
                sel.setHierarchy(DIM_PREFEX + m_schema + SEPARATOR +
                                 dimensionName + SEPARATOR + hierarchyName);
                AllStep step = new AllStep(sel.getDimension());
                step.setHierarchy(sel.getHierarchy());

                Vector levels = new Vector();
                if (levelName != null) {
                    // For example, dimension TIME, hierarchy H and level YEAR in schema S give
                    // "MDM!D_S.TIME.H.L.YEAR".
                    String level = DIM_PREFEX + m_schema + SEPARATOR + 
                                   dimensionName + SEPARATOR + hierarchyName +
                                   LEVEL_SEPARATOR + levelName; 
                    levels.addElement(level);
                    // set level names to the step
                    step.setLevels(levels);
                }
                // add the step to the selection
                sel.addStep(step);
            } else {
                // a dimension without a given hierarchy
                FirstLastStep step = new FirstLastStep(sel.getDimension());
                step.setFirstLastType(0);
                // only three values are selected
                step.setNumValues(new Integer(3));
                // add the step to the selection
                sel.addStep(step);
            }
            m_selections.addElement(sel);
        } catch (InvalidStepArgException e) {
            throw (new BIBeansException("BIBeansMDMErrorRPE2167", e));
        }
    }

     @Override
    public void setMeasureSelection(String [] measureNames) 
        throws BIBeansException {
        // common measure selection
        Selection sel = new Selection(MEAS_DIM_PREFEX);
        MemberStep step = new MemberStep(sel.getDimension());
        // add the given measures
        for (int i = 0; i < measureNames.length; i++)
            step.addMember(measureNames[i]);
        // add the step to the selection
        sel.addStep(step);
        // save the selection
        m_selections.addElement(sel);
    }

    @Override
    public void deployPresentation(String name, String type) 
        throws BIBeansException {
        try {
            m_query = m_qm.createQuery();
            m_query.setDefaultQuery(false);
            m_query.applySelections((Selection [])
                                     Utility.copyVectorToArray(m_selections));
            m_query.initCubeQuery(m_measNames, m_dimNames);
            
            Dataview ct = null;
            if ("Crosstab".equals(type)) {
                ct = new Crosstab();
                ((Crosstab)ct).setPagingControlVisible(true);
            } else if ("Table".equals(type)) {
                ct = new Table();
            } else {
                // Graph and the others are taken as graphs now
                //use the table to map the local graph types
                ct=new Graph();
                ((Dataview)ct).setPagingControlVisible(true);
                // A graph type missing from the mapping falls back to BAR_VERT_CLUST, so that key
                // must remain in any mapping supplied through setGraphTypesMapping.
                if (!m_graphTypes.containsKey(type)) {
                    // not support by oracle.dss.graph.Graph
                    type = "BAR_VERT_CLUST";
                }
                ((Graph)ct).setGraphType((Integer)m_graphTypes.get(type));
            }
            // The view reads its data from the query built above.
            ct.setDataSource(m_query);
            // if name already exists, replace it, otherwise create a new entry
            m_root.rebind(name,ct);
        } catch (InvalidStepArgException e) {
            throw (new BIBeansException("BIBeansDeployingErrorRPE2168", e));
        } catch (QueryException e) {
            throw (new BIBeansException("BIBeansDeployingErrorRPE2168", e));
        } catch (SelectionException e) {
            throw (new BIBeansException("BIBeansDeployingErrorRPE2168", e));
        } catch (MetadataManagerException e) {
            throw (new BIBeansException("BIBeansDeployingErrorRPE2168", e));
        } catch (NamingException ne) {
            // failed to rebind
            throw (new BIBeansException("BIBeansRebindErrorRPE2169", ne));
        } finally {
            // Runs on success and on failure alike. After a failed deploy, setBaseMetadata and the
            // selection setters must be called again before retrying.
            m_schema = null;
            m_cube = null;
            m_dimNames  = null;
            m_measNames = null;
            m_selections = new Vector();
        }
    }

    /**
     * Returns the value of the first Text child, but only when node is an Element named
     * requiredName. Other node types, other names, or elements without text give null; null
     * arguments throw. For example, <Measure>SALES</Measure> gives "SALES", while <Measure/> gives
     * null.
     */
    protected String getFirstValue(Node node, String requiredName) 
            throws BIBeansException {
        if (node == null || requiredName == null) {
            // invalid node, throw exception
            throw new BIBeansException("BIBeansXMLParseErrorRPE2166");
        }
        if (node instanceof Element) {
            if (requiredName.equals(node.getNodeName())) {
                // get all the value
                NodeList elements = node.getChildNodes();
                if (elements == null)
                    throw new BIBeansException("BIBeansXMLParseErrorRPE2166");
                for (int i=0; i < elements.getLength(); i++) {
                    Node element = elements.item(i);
                    if (element == null) {
                        // invalid xml node
                        throw (new BIBeansException("BIBeansXMLParseErrorRPE2166"));
                    }
                    // CDATA sections also match, since in DOM a CDATASection is a Text node.
                    if (element instanceof Text) {
                        // only the first value is used
                        return element.getNodeValue();
                    }
                }
            } 
        }
        // return if no value or not the correct node type
        return null;
        
    }

   /**
    * Same as the two-argument form, but accepts an element of any name.
    */
   protected String getFirstValue(Node node) throws BIBeansException {
        if (node == null) {
            // invalid node, throw exception
            throw new BIBeansException("BIBeansXMLParseErrorRPE2166");
        }
        if (node instanceof Element) {
            // get all the value
            NodeList elements = node.getChildNodes();
            if (elements == null)
                throw new BIBeansException("BIBeansXMLParseErrorRPE2166");
            for (int i=0; i < elements.getLength(); i++) {
                Node element = elements.item(i);
                if (element == null) {
                    // invalid xml node
                    throw (new BIBeansException("BIBeansXMLParseErrorRPE2166"));
                }
                if (element instanceof Text) {
                    // only the first value is used
                    return element.getNodeValue();
                }
            }
        }
        // return if no value or not the correct node type
        return null;
    }
    /**
     * Reads one Dimension node, whose first child must be a Name with text or the method throws.
     * If the last child is a Selection whose first child is a Hierarchy, setDimHierLevel gets that
     * hierarchy, plus a level when the Selection's last child is a separate Level element.
     * Otherwise the default three-value selection is used. Children between the first and last are
     * ignored. For example, <Selection><Hierarchy>H</Hierarchy></Selection> leads to
     * setDimHierLevel(dim, "H", null).
     */
    protected void processSelection(Node dim)
             throws BIBeansException {
        if (dim == null)
            throw new BIBeansException("BIBeansXMLParseErrorRPE2166");

        // first it's the name of dimension
        Node name = dim.getFirstChild();
        if (name == null)
            throw new BIBeansException("BIBeansXMLParseErrorRPE2166");
        String dimName = null;
        if (NAME.equals(name.getNodeName()))
            dimName = this.getFirstValue(name);
        if (dimName == null) {
            // no dimension name, throw an exception
            throw (
              new BIBeansException("BIBeansXMLParseErrorRPE2166"));
        }

        if (dim != null) {
            // now the last one is the Selection
            Node sel = dim.getLastChild();
            if (sel != null && SELECTION.equals(sel.getNodeName())) {
                // must have hierarchy
                Node hier = null;
                Node level = null;
                // get all the children nodes of selection
                if (sel != null) {
                    hier = sel.getFirstChild();
                    level = sel.getLastChild();
                    if (hier != null && HIERARCHY.equals(hier.getNodeName())) {
                        // The level != hier test handles a Selection with a single child, where
                        // the first and last child are the same Hierarchy node.
                        if (level != null && level != hier 
                            && LEVEL.equals(level.getNodeName())) {
                            // which means hierarchy and level exist
                            this.setDimHierLevel(dimName,
                                   this.getFirstValue(hier),
                                   this.getFirstValue(level));
                            return;
                        } else {
                            // which means only hierarchy exist
                            this.setDimHierLevel(dimName,
                                            this.getFirstValue(hier), null);
                            return;
                        }
                    }
                }
                // sel != null but hierarchy not exist
                // perform default selection
            } 
        }
        // sel == null
        // perform default selection
        this.setDimHierLevel(dimName, null, null);
    }

    /**
     * Returns the attribute's value. A missing attribute throws rather than returning null, which
     * makes each attribute requested by setXML mandatory.
     */
    protected String getAttrName(NamedNodeMap attrs, String attrName)
        throws BIBeansException {
        if (attrs == null || attrName == null) {
            throw (new BIBeansException("BIBeansXMLParseErrorRPE2166"));
        }
        if (attrs.getNamedItem(attrName) == null) {
            // the attribute doesn't exists
            throw (new BIBeansException("BIBeansXMLParseErrorRPE2166"));
        }
        return attrs.getNamedItem(attrName).getNodeValue();
    }

    /**
     * Replaces the whole mapping, and null restores the defaults. The given table is stored rather
     * than copied, so later changes by the caller affect later deployments.
     */
    public void setGraphTypesMapping(Hashtable mapping) {
        // overwrite the default mapping
        // if mapping is null, set it to the default values
        if (mapping != null)
            m_graphTypes = mapping;
        else
            setDefaultGraphTypes();
    }

    /**
     * Returns the live table, so changes made through it affect later deployments.
     */
    public Hashtable getGraphTypesMapping() {
        return m_graphTypes;
    }
    /**
     * Builds the default names for Graph.setGraphType. BAR_VERT_CLUST must stay in the table,
     * because deployPresentation falls back to it.
     */
    protected void setDefaultGraphTypes() {
        // With capacity 6 and load factor 10, the table rehashes only after 60 entries, so the 20
        // defaults never trigger a rehash.
        m_graphTypes = new Hashtable(6, 10.0f);
        m_graphTypes.put("BAR_VERT_CLUST", new Integer(17));
        m_graphTypes.put("BAR_VERT_CLUST2Y", new Integer(19));
        m_graphTypes.put("BAR_VERT_CLUST_SPLIT2Y", new Integer(21));
        m_graphTypes.put("BAR_VERT_PERCENT", new Integer(23));
        m_graphTypes.put("BAR_VERT_STACK", new Integer(18));
        m_graphTypes.put("BAR_VERT_STACK2Y", new Integer(20));
        m_graphTypes.put("BAR_VERT_STACK_SPLIT2Y", new Integer(22));

        m_graphTypes.put("BAR_HORIZ_CLUST", new Integer(24));
        m_graphTypes.put("BAR_HORIZ_CLUST_2Y", new Integer(26));
        m_graphTypes.put("BAR_HORIZ_CLUST_SPLIT2Y", new Integer(28));
        m_graphTypes.put("BAR_HORIZ_STACK", new Integer(25));
        m_graphTypes.put("BAR_HORIZ_PERCENT", new Integer(30));
        m_graphTypes.put("BAR_HORIZ_STACK_2Y", new Integer(27));
        m_graphTypes.put("BAR_HORIZ_STACK_SPLIT2Y", new Integer(29));

        m_graphTypes.put("PIE", new Integer(55));
        m_graphTypes.put("RING", new Integer(56));

        m_graphTypes.put("PIE_MULTI", new Integer(57));
        m_graphTypes.put("PIE_MULTI_PROP", new Integer(59));
        m_graphTypes.put("RING_MULTI", new Integer(58));
        m_graphTypes.put("RING_MULTI_PROP", new Integer(60));
    }

    @Override
    public void disconnect() 
            throws BIBeansException {
        try {
            if (m_session != null)
                m_session.disconnect();
            m_root.close();
        } catch (BISessionException e) {
            // throw the exception up to the client
            throw (
               new BIBeansException("BIBeansDisconnectErrorRPE2162", e));
        } catch (NamingException ne) {
            // failed to close the persistence manager
            throw (new BIBeansException("BIBeansRebindErrorRPE2169", ne));
        }
    }

    @Override
    public BIContext getRoot() {
        return m_root;
    }

    @Override
    public QueryManager getQueryManager() {
        return m_qm;
    }
}
