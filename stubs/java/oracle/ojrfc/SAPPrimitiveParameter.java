/*
 * Stand-in for the RFC library's scalar parameter (oracle.ojrfc): one character value, used for
 * import and export parameters and for the rows of single-column tables.
 */
package oracle.ojrfc;

public class SAPPrimitiveParameter
{
    private String _value = "";

    public void setValue(String value)
    {
        _value = (value == null) ? "" : value;
    }

    public Object getValue()
    {
        return _value;
    }
}
