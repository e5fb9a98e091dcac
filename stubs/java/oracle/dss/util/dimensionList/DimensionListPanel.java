/*
 * Stand-in for the BI Beans dimension list panel (outside code): a dimension list in a scroll
 * pane under a toolbar (select all, clear). Its listeners hear the list's selection changing and
 * changed, and, when the list allows manual sorting, rows dragged from one place to another
 * (pressed on a selected row, released on another).
 */
package oracle.dss.util.dimensionList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.dss.util.RangeCollection;

public class DimensionListPanel extends JPanel
{
    private DimensionList m_list = new DimensionList();
    private DimensionListScrollPane m_scrollPane = new DimensionListScrollPane(m_list);
    private JToolBar m_toolbar = new JToolBar();
    private SelectionModel m_selectionModel = new SelectionModel();
    private Vector m_listeners = new Vector();
    private int m_pressed = -1;

    /** The list's selection model, which tells the runs of selected rows. */
    public class SelectionModel extends DefaultListSelectionModel
    {
        public RangeCollection getRangeCollection()
        {
            return new RangeCollection(m_list.getSelectedIndices());
        }
    }

    public DimensionListPanel()
    {
        super(new BorderLayout());
        m_list.setSelectionModel(m_selectionModel);
        m_toolbar.setFloatable(false);
        JButton _all = new JButton("Select All");
        _all.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                if (m_list.getCount() > 0)
                    m_list.setSelectionInterval(0, m_list.getCount() - 1);
            }
        });
        JButton _none = new JButton("Clear");
        _none.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                m_list.clearSelection();
            }
        });
        m_toolbar.add(_all);
        m_toolbar.add(_none);
        add(m_toolbar, BorderLayout.NORTH);
        add(m_scrollPane, BorderLayout.CENTER);

        m_list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                DimensionListEvent _event = new DimensionListEvent(DimensionListPanel.this, e.getFirstIndex(), e.getLastIndex());
                Object[] _listeners = m_listeners.toArray();
                for (int i = 0; i < _listeners.length; i++)
                {
                    if (e.getValueIsAdjusting())
                        ((DimensionListListener) _listeners[i]).dimensionSelecting(_event);
                    else
                        ((DimensionListListener) _listeners[i]).dimensionSelected(_event);
                }
            }
        });
        m_list.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e)
            {
                int _row = m_list.locationToIndex(e.getPoint());
                m_pressed = m_list.isSelectedIndex(_row) ? _row : -1;
            }

            public void mouseReleased(MouseEvent e)
            {
                int _row = m_list.locationToIndex(e.getPoint());
                if (m_pressed >= 0 && _row >= 0 && _row != m_pressed && m_list.isManualSortGuiEnabled())
                {
                    DimensionListEvent _event = new DimensionListEvent(DimensionListPanel.this, m_pressed, _row);
                    Object[] _listeners = m_listeners.toArray();
                    for (int i = 0; i < _listeners.length; i++)
                        ((DimensionListListener) _listeners[i]).dimensionDragEnd(_event);
                }
                m_pressed = -1;
            }
        });
    }

    public DimensionList getDimensionList()
    {
        return m_list;
    }

    public DimensionListScrollPane getScrollPane()
    {
        return m_scrollPane;
    }

    public SelectionModel getSelectionModel()
    {
        return m_selectionModel;
    }

    public void addDimensionListListener(DimensionListListener listener)
    {
        m_listeners.addElement(listener);
    }

    public void setToolbarVisible(boolean visible)
    {
        m_toolbar.setVisible(visible);
    }

    public void setSelectedIndex(int index)
    {
        m_list.setSelectedIndex(index);
        m_list.ensureIndexIsVisible(index);
    }
}
