/*
 * Stand-in for the BI Beans selection exception (outside code): a selection cannot be applied.
 */
package oracle.dss.selection;

public class SelectionException extends RuntimeException
{
    public SelectionException(String message)
    {
        super(message);
    }
}
