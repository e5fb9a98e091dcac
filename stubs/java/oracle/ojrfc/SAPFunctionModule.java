/*
 * Stand-in for the RFC library's function module call (oracle.ojrfc): import parameters and
 * tables are filled, invoke runs the module on the connected SAP system stand-in, and the export
 * parameters and tables hold its answer.
 */
package oracle.ojrfc;

import java.util.HashMap;
import java.util.Map;

public class SAPFunctionModule
{
    private String _name;
    private Map    _imports = new HashMap();
    private Map    _exports = new HashMap();
    private Map    _tables  = new HashMap();

    public SAPFunctionModule(String name, SAPRfcNativeInterface sapIF)
    {
        _name = name;
    }

    public void setImportParameterValue(String name, String value)
    {
        _imports.put(name.toUpperCase(), value);
    }

    public SAPTableParameter getTableParameter(String name)
    {
        String key = name.toUpperCase();
        SAPTableParameter table = (SAPTableParameter)_tables.get(key);
        if (table == null)
        {
            table = new SAPTableParameter(key);
            _tables.put(key, table);
        }
        return table;
    }

    public void invoke(SAPRfcNativeInterface sapIF) throws OJRfcException
    {
        _exports.clear();
        Map exports = sapIF.getSystem().callFunction(_name.toUpperCase(), _imports, _tables, sapIF.getCredentials());
        _exports.putAll(exports);
    }

    /** The export parameter's value after invoke; blank when the module did not set it. */
    public Object getExportParameter(String name)
    {
        SAPPrimitiveParameter p = new SAPPrimitiveParameter();
        p.setValue((String)_exports.get(name.toUpperCase()));
        return p;
    }
}
