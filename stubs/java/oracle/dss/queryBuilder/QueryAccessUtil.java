/*
 * Stand-in for the BI Beans query builder's query access utility (outside code): cleanConditions
 * throws away the members evaluated for a dimension, so that its condition steps are evaluated
 * again on the steps before them.
 */
package oracle.dss.queryBuilder;

public class QueryAccessUtil
{
    private QueryBuilder m_queryBuilder;

    QueryAccessUtil(QueryBuilder queryBuilder)
    {
        m_queryBuilder = queryBuilder;
    }

    public void cleanConditions(String dimension)
    {
        m_queryBuilder.getSelectedQueryAccess().clearMembers(dimension);
    }
}
