/*
 * Stand-in for the installer's list helpers (outside code).
 */
package oracle.sysman.oii.oiix;

public class OiixFunctionOps
{
    /** The items joined with the separator; a null list gives "". */
    public static String implodeList(String[] items, String separator)
    {
        return items == null ? "" : String.join(separator, items);
    }
}
