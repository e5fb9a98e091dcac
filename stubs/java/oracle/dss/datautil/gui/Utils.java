/*
 * Stand-in for the BI Beans GUI utilities (outside code).
 */
package oracle.dss.datautil.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class Utils
{
    /** Sets the cursor of the window holding the component, if it is in one. */
    public static void setParentWindowCursor(Component component, int cursor)
    {
        Window _window = SwingUtilities.getWindowAncestor(component);
        if (_window != null)
            _window.setCursor(Cursor.getPredefinedCursor(cursor));
    }

    /** Gives a panel the empty margin of the query builder's pages. */
    public static void setBorders(Component component)
    {
        if (component instanceof JComponent)
            ((JComponent) component).setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    }
}
