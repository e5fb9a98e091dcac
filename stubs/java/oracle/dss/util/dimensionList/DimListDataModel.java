/*
 * Stand-in for the BI Beans dimension list model (outside code): the rows of a dimension list.
 */
package oracle.dss.util.dimensionList;

import java.util.Vector;

import javax.swing.AbstractListModel;

public class DimListDataModel extends AbstractListModel
{
    protected Vector m_items = new Vector();

    /** The row at the index, null outside the list. */
    public Object elementAt(int index)
    {
        return (index >= 0 && index < m_items.size()) ? m_items.elementAt(index) : null;
    }

    public Object getElementAt(int index)
    {
        return elementAt(index);
    }

    public int getSize()
    {
        return m_items.size();
    }

    /** Replaces the rows and tells the list. */
    protected void setItems(Vector items)
    {
        int _old = m_items.size();
        m_items = items;
        if (_old > 0)
            fireIntervalRemoved(this, 0, _old - 1);
        if (items.size() > 0)
            fireIntervalAdded(this, 0, items.size() - 1);
    }
}
