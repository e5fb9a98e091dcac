/*
 * Stand-in for the BI Beans query (outside code): the measures of a cube laid out on edges of
 * dimensions (edge 0 columns, 1 rows, 2 pages, 3 hidden), and the selection applied to each
 * dimension. With no OLAP server, the query holds its definition and evaluates nothing.
 */
package oracle.dss.dataSource.common;

import oracle.dss.selection.Selection;
import oracle.dss.selection.SelectionException;

public class Query
{
    private boolean m_default = true;
    private Selection[] m_selections = new Selection[0];
    private String[] m_measures;
    private String[][] m_layout;

    public void setDefaultQuery(boolean isDefault)
    {
        m_default = isDefault;
    }

    public boolean isDefaultQuery()
    {
        return m_default;
    }

    public void applySelections(Selection[] selections)
    {
        for (int i = 0; i < selections.length; i++)
            if (selections[i] == null || selections[i].getDimension() == null)
                throw new SelectionException("A selection names no dimension");
        m_selections = selections;
    }

    public Selection[] getSelections()
    {
        return m_selections;
    }

    /** Lays out the measures; an edge may be null (no dimension on it). */
    public void initCubeQuery(String[] measures, String[][] layout)
    {
        if (measures == null || measures.length == 0)
            throw new QueryException("A cube query needs a measure");
        if (layout == null)
            throw new QueryException("A cube query needs a layout");
        m_measures = measures;
        m_layout = layout;
    }

    public String[] getMeasures()
    {
        return m_measures;
    }

    public String[][] getLayout()
    {
        return m_layout;
    }
}
