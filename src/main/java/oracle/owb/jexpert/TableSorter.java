/*
 * A table model that shows another model's rows sorted. A click on a column header of the table
 * it is attached to sorts by that column, ascending, then descending, then back to the model's
 * order. Row numbers given to and returned from this model are view rows; modelIndex turns one
 * into the model's row.
 */
package oracle.owb.jexpert;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class TableSorter extends AbstractTableModel
{
    private final TableModel tableModel;
    /** View row -> model row; null until needed after a change. */
    private Integer[] viewToModel = null;
    private int sortColumn = -1;
    /** 1 ascending, -1 descending, 0 the model's order. */
    private int sortDirection = 0;

    public TableSorter(TableModel tableModel)
    {
        this.tableModel = tableModel;
        tableModel.addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                viewToModel = null;
                if (sortDirection == 0)
                {
                    // Unsorted, view rows are model rows: pass the event on as it is.
                    fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(),
                                                         e.getLastRow(), e.getColumn(),
                                                         e.getType()));
                }
                else
                {
                    fireTableDataChanged();
                }
            }
        });
    }

    /**
     * Sorts on clicks on the header's columns.
     */
    public void setTableHeader(final JTableHeader tableHeader)
    {
        tableHeader.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                int viewColumn = tableHeader.columnAtPoint(e.getPoint());
                if (viewColumn < 0)
                    return;
                int column = tableHeader.getColumnModel().getColumn(viewColumn).getModelIndex();
                if (column != sortColumn)
                {
                    sortColumn = column;
                    sortDirection = 1;
                }
                else
                {
                    sortDirection = (sortDirection == 1) ? -1 : (sortDirection == -1) ? 0 : 1;
                }
                viewToModel = null;
                fireTableDataChanged();
            }
        });
    }

    public int modelIndex(int viewIndex)
    {
        return getViewToModel()[viewIndex].intValue();
    }

    private Integer[] getViewToModel()
    {
        if (viewToModel == null)
        {
            Integer[] rows = new Integer[tableModel.getRowCount()];
            for (int i = 0; i < rows.length; i++)
                rows[i] = Integer.valueOf(i);
            if (sortDirection != 0)
            {
                Arrays.sort(rows, new Comparator<Integer>()
                {
                    public int compare(Integer a, Integer b)
                    {
                        return sortDirection * compareValues(
                            tableModel.getValueAt(a.intValue(), sortColumn),
                            tableModel.getValueAt(b.intValue(), sortColumn));
                    }
                });
            }
            viewToModel = rows;
        }
        return viewToModel;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b)
    {
        if (a == null || b == null)
            return (a == null) ? ((b == null) ? 0 : -1) : 1;
        if (a instanceof Comparable && a.getClass() == b.getClass())
            return ((Comparable) a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }

    public int getRowCount()
    {
        return tableModel.getRowCount();
    }

    public int getColumnCount()
    {
        return tableModel.getColumnCount();
    }

    public String getColumnName(int column)
    {
        return tableModel.getColumnName(column);
    }

    public Class getColumnClass(int column)
    {
        return tableModel.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column)
    {
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column)
    {
        return tableModel.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object value, int row, int column)
    {
        // Keep the current order across the write, so later writes still reach the rows shown.
        Integer[] rows = getViewToModel();
        tableModel.setValueAt(value, rows[row].intValue(), column);
        if (tableModel.getRowCount() == rows.length)
            viewToModel = rows;
    }
}
