/*
 * Stand-in for the RFC library's table parameter (oracle.ojrfc): the rows of one TABLES parameter
 * of a function module, each a single character line.
 */
package oracle.ojrfc;

import java.util.ArrayList;
import java.util.List;

public class SAPTableParameter
{
    private String _name;
    private List   _rows = new ArrayList();

    public SAPTableParameter(String name)
    {
        _name = name;
    }

    /** Empties the table. */
    public void create()
    {
        _rows.clear();
    }

    public Object createRow()
    {
        return new SAPPrimitiveParameter();
    }

    /** Stores a copy of the row's value, so the caller may reuse the row object. */
    public void insertRow(int index, SAPPrimitiveParameter row) throws OJRfcException
    {
        if (index < 0 || index > _rows.size())
            throw new OJRfcException("Row index " + index + " out of range for table " + _name);
        _rows.add(index, (String)row.getValue());
    }

    public int getRowCount()
    {
        return _rows.size();
    }

    public Object getRow(int index) throws OJRfcException
    {
        if (index < 0 || index >= _rows.size())
            throw new OJRfcException("Row index " + index + " out of range for table " + _name);
        SAPPrimitiveParameter row = new SAPPrimitiveParameter();
        row.setValue((String)_rows.get(index));
        return row;
    }

    /** The rows as plain strings, for the SAP system stand-in. */
    public List getLines()
    {
        return _rows;
    }
}
