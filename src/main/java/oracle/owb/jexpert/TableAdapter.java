/*
 * Gives a JTable copy and paste through the system clipboard: Ctrl+C copies the selected cells as
 * tab-separated lines, Ctrl+V pastes such lines into the editable cells from the selected cell on.
 */
package oracle.owb.jexpert;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Lets the table's users copy and paste cells through the system clipboard with Ctrl+C and Ctrl+V.
 * The constructor binds both keys to this one listener, and actionPerformed tells them apart by
 * the command string. Copy writes the selected rows and columns as text, with a tab between cells
 * and a newline after each row. Paste splits that text back into cells and writes them into the
 * editable cells, starting at the first selected cell.
 */
public class TableAdapter implements ActionListener
{
    private final JTable table;

    public TableAdapter(JTable table)
    {
        this.table = table;
        // WHEN_FOCUSED makes the keys act only while the table itself has focus; "Copy" and
        // "Paste" are the strings actionPerformed compares.
        table.registerKeyboardAction(this, "Copy",
                                     KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK),
                                     JComponent.WHEN_FOCUSED);
        table.registerKeyboardAction(this, "Paste",
                                     KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK),
                                     JComponent.WHEN_FOCUSED);
    }

    public void actionPerformed(ActionEvent e)
    {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        if (e.getActionCommand().equals("Copy"))
        {
            int[] rows = table.getSelectedRows();
            int[] columns = table.getSelectedColumns();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < rows.length; i++)
            {
                for (int j = 0; j < columns.length; j++)
                {
                    Object value = table.getValueAt(rows[i], columns[j]);
                    // The tab goes only before a row's second and later cells, so a row with cells
                    // a and b becomes "a\tb\n"; a null cell copies as empty.
                    sb.append(j > 0 ? "\t" : "").append(value == null ? "" : value.toString());
                }
                sb.append('\n');
            }
            StringSelection selection = new StringSelection(sb.toString());
            clipboard.setContents(selection, selection);
        }
        else if (e.getActionCommand().equals("Paste"))
        {
            // With no cell selected, both values are -1 and paste does nothing.
            int startRow = table.getSelectedRow();
            int startColumn = table.getSelectedColumn();
            if (startRow < 0 || startColumn < 0)
                return;
            String text;
            try
            {
                text = (String) clipboard.getData(DataFlavor.stringFlavor);
            }
            catch (Exception ex)
            {
                // If the clipboard holds no text or cannot be read, paste quietly does nothing.
                return;
            }
            String[] lines = text.split("\n");
            for (int i = 0; i < lines.length && startRow + i < table.getRowCount(); i++)
            {
                // The limit -1 keeps trailing empty cells, so "a\t\t" gives three cells and an
                // empty copied cell clears its target.
                String[] cells = lines[i].split("\t", -1);
                // Rows and columns beyond the table's edges are dropped; the table never grows.
                // Read-only cells keep their value, and pasted values are always Strings.
                for (int j = 0; j < cells.length && startColumn + j < table.getColumnCount(); j++)
                {
                    if (table.isCellEditable(startRow + i, startColumn + j))
                        table.setValueAt(cells[j], startRow + i, startColumn + j);
                }
            }
        }
    }
}
