/*
 * Stand-in for the BI Beans query exception (outside code): a query cannot be laid out.
 */
package oracle.dss.dataSource.common;

public class QueryException extends RuntimeException
{
    public QueryException(String message)
    {
        super(message);
    }
}
