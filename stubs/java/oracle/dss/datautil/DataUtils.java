/*
 * Stand-in for the BI Beans data utilities (outside code).
 */
package oracle.dss.datautil;

public class DataUtils
{
    /** The values as strings (null stays null); null for null. */
    public static String[] _makeString(Object[] values)
    {
        if (values == null)
            return null;
        String[] _strings = new String[values.length];
        for (int i = 0; i < values.length; i++)
            _strings[i] = _makeString(values[i]);
        return _strings;
    }

    public static String _makeString(Object value)
    {
        return (value == null) ? null : value.toString();
    }
}
