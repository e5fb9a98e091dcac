/*
 * Stand-in for the RFC library's table reader (oracle.ojrfc.table): reads the chosen columns of
 * the rows of an SAP table that meet a WHERE text, through the function module RFC_READ_TABLE.
 */
package oracle.ojrfc.table;

import java.util.ArrayList;
import java.util.List;

import oracle.ojrfc.OJRfcException;
import oracle.ojrfc.SAPFunctionModule;
import oracle.ojrfc.SAPPrimitiveParameter;
import oracle.ojrfc.SAPRfcNativeInterface;
import oracle.ojrfc.SAPTableParameter;

public class SAPTableQuery
{
    private static final String DELIMITER = "|";

    private String                _table;
    private SAPRfcNativeInterface _sapIF;
    private List                  _columns = new ArrayList();
    private StringBuffer          _where   = new StringBuffer();
    private List                  _rows    = new ArrayList();
    private int                   _next;

    public SAPTableQuery(String table, SAPRfcNativeInterface sapIF)
    {
        _table = table;
        _sapIF = sapIF;
    }

    public void addColumn(String column)
    {
        _columns.add(column);
    }

    public void appendCondition(String condition)
    {
        _where.append(condition);
    }

    public void query() throws OJRfcException
    {
        SAPFunctionModule fm = new SAPFunctionModule("RFC_READ_TABLE", _sapIF);
        fm.setImportParameterValue("QUERY_TABLE", _table);
        fm.setImportParameterValue("DELIMITER", DELIMITER);

        SAPTableParameter options = fm.getTableParameter("OPTIONS");
        options.create();
        // the WHERE text goes in lines of at most 72 characters
        String where = _where.toString();
        for (int i = 0; i < where.length(); i += 72)
            options.insertRow(options.getRowCount(), _row(where.substring(i, Math.min(where.length(), i + 72))));

        SAPTableParameter fields = fm.getTableParameter("FIELDS");
        fields.create();
        for (int i = 0; i < _columns.size(); i++)
            fields.insertRow(i, _row((String)_columns.get(i)));

        fm.invoke(_sapIF);

        SAPTableParameter data = fm.getTableParameter("DATA");
        _rows.clear();
        _next = 0;
        for (int i = 0; i < data.getRowCount(); i++)
        {
            String wa = (String)((SAPPrimitiveParameter)data.getRow(i)).getValue();
            _rows.add(wa.split("\\" + DELIMITER, -1));
        }
    }

    public boolean hasEmptyResultSet()
    {
        return _rows.isEmpty();
    }

    /** The next row of the result, one value a column; null after the last. */
    public Object[] getRow()
    {
        if (_next >= _rows.size())
            return null;
        return (Object[])_rows.get(_next++);
    }

    private static SAPPrimitiveParameter _row(String value)
    {
        SAPPrimitiveParameter p = new SAPPrimitiveParameter();
        p.setValue(value);
        return p;
    }
}
