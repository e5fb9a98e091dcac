/*
 * Stand-in for the BI Beans query builder (outside code), without an OLAP server: it knows the
 * dimensions it is given with addDimension (a hierarchy's levels, top first, and its members in
 * hierarchy order with their level), and holds the query access whose selections its panels
 * show and change. Errors go to its error handler (standard error unless set).
 */
package oracle.dss.queryBuilder;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dss.metadataManager.client.MetadataManager;
import oracle.dss.metadataManager.common.MDHierarchy;
import oracle.dss.metadataManager.common.MDLevel;
import oracle.dss.util.ErrorHandler;

public class QueryBuilder
{
    public QueryAccessUtil m_qautil = new QueryAccessUtil(this);
    private QueryBuilderQueryAccess m_queryAccess = new QueryBuilderQueryAccess();
    private MetadataManager m_metadataManager = new MetadataManager();
    private ErrorHandler m_errorHandler = new ErrorHandler() {
        public void error(Exception e, String className, String methodName)
        {
            System.err.println(className + "." + methodName + ": " + e);
        }
    };

    public QueryBuilder()
    {
    }

    /**
     * Adds a dimension: members[i] is {value, level}; the selection of the dimension is on the
     * hierarchy.
     */
    public void addDimension(String dimension, String hierarchy, String[] levels, String[][] members)
    {
        MDLevel[] _levels = new MDLevel[levels.length];
        for (int i = 0; i < levels.length; i++)
            _levels[i] = new MDLevel(levels[i]);
        m_metadataManager.addHierarchy(new MDHierarchy(hierarchy, _levels));
        m_queryAccess.addDimension(dimension, members);
        m_queryAccess.getQueryAccess().getSelection(dimension).setHierarchy(hierarchy);
    }

    public QueryBuilderQueryAccess getSelectedQueryAccess()
    {
        return m_queryAccess;
    }

    /** The action of a first step: replace. */
    public int getDefaultAction()
    {
        return 0;
    }

    public ErrorHandler getErrorHandler()
    {
        return m_errorHandler;
    }

    public void setErrorHandler(ErrorHandler errorHandler)
    {
        m_errorHandler = errorHandler;
    }

    public MetadataManager getMetadataManager()
    {
        return m_metadataManager;
    }

    public static String getIntlString(String key)
    {
        try
        {
            return ResourceBundle.getBundle("oracle.dss.queryBuilder.QueryBuilderBundle").getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }
}
