/*
 * Stand-in for the BI Beans dimension list (outside code): a list of the rows of a dimension
 * (members or steps). Rows are padded in height and their text may hold a tab stop. An editable
 * list edits a row in place: doEdit lays its cell editor over the row.
 */
package oracle.dss.util.dimensionList;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;

public class DimensionList extends JList
{
    private int m_tabPosition;
    private int m_heightPad;
    private boolean m_editable;
    private boolean m_manualSortGuiEnabled = true;
    private Component m_cellEditor;

    public DimensionList()
    {
        setLayout(null);
        setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus)
            {
                JComponent _cell = (JComponent) super.getListCellRendererComponent(list, value, index, selected, focus);
                _cell.setBorder(BorderFactory.createEmptyBorder(m_heightPad, 2 + (value != null && value.toString().startsWith("\t") ?
                                                                                    m_tabPosition : 0), m_heightPad, 2));
                setText(value == null ? "" : value.toString().trim());
                return _cell;
            }
        });
    }

    public void setTabPosition(int position)
    {
        m_tabPosition = position;
    }

    public void setCellHeightPadValue(int pad)
    {
        m_heightPad = pad;
    }

    public void setEditable(boolean editable)
    {
        m_editable = editable;
    }

    public void setCellEditor(Component editor)
    {
        m_cellEditor = editor;
    }

    public void setManualSortGuiEnabled(boolean enabled)
    {
        m_manualSortGuiEnabled = enabled;
    }

    public boolean isManualSortGuiEnabled()
    {
        return m_manualSortGuiEnabled;
    }

    public int getCount()
    {
        return getModel().getSize();
    }

    public void setModel(ListModel model)
    {
        super.setModel(model);
    }

    /** Shows the cell editor over the row. */
    public void doEdit(int index)
    {
        if (!m_editable || m_cellEditor == null)
            return;
        Rectangle _cell = getCellBounds(index, index);
        if (_cell == null)
            return;
        if (m_cellEditor.getParent() != this)
            add(m_cellEditor);
        m_cellEditor.setBounds(_cell.x, _cell.y, Math.max(_cell.width, getVisibleRect().width),
                               Math.max(_cell.height, m_cellEditor.getPreferredSize().height));
        m_cellEditor.setVisible(true);
        m_cellEditor.validate();
        repaint();
    }
}
