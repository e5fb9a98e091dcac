/*
 * Stand-in for the BI Beans query builder's members model (outside code): the members the
 * selection of a dimension gives, one row each, and a data access over them (one edge, one
 * layer).
 */
package oracle.dss.queryBuilder;

import java.util.Vector;

import oracle.dss.util.DataAccess;
import oracle.dss.util.dimensionList.DimListDataItem;
import oracle.dss.util.dimensionList.DimListDataModel;

public class QueryBuilderDimensionModel extends DimListDataModel
{
    private QueryBuilder m_queryBuilder;
    private String m_dimension;

    public QueryBuilderDimensionModel(QueryBuilder queryBuilder, String dimension)
    {
        m_queryBuilder = queryBuilder;
        m_dimension = dimension;
    }

    public void setDimension(String dimension)
    {
        m_dimension = dimension;
    }

    /** Reads the members of the selection again. */
    public void refresh()
    {
        setItems(m_dimension == null ? new Vector() : new Vector(m_queryBuilder.getSelectedQueryAccess().getMembers(m_dimension)));
    }

    public DataAccess getDataAccess()
    {
        return new DataAccess() {
            public int getEdgeCount()
            {
                return 1;
            }

            public int getLayerCount(int edge)
            {
                return 1;
            }

            public int getMemberSiblingCount(int edge, int[] tuple, int layer)
            {
                return getSize();
            }

            public Object getMemberMetadata(int edge, int[] tuple, int layer, int sibling, String type)
            {
                DimListDataItem _item = (DimListDataItem) elementAt(sibling);
                return (_item == null) ? null : "levelName".equals(type) ? _item.getLevel() : _item.getValue();
            }

            public int findMember(int edge, int[] tuple, int layer, String value, String type, int flags)
            {
                for (int i = 0; i < getSize(); i++)
                    if (value != null && value.equals(getMemberMetadata(edge, tuple, layer, i, type)))
                        return i;
                return -1;
            }
        };
    }
}
