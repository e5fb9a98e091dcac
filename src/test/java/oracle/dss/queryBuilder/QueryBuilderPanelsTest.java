/*
 * Builds a query builder with one PRODUCT dimension of five members, gives its selection three
 * steps and shows the dimension's DimensionPanel in a frame. It then drives the panel on the event
 * thread. After each action it compares the rows of the steps list and of the members list, joined
 * with bars, against the expected text. In the steps list a step's member rows follow its own row.
 */
package oracle.dss.queryBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import oracle.dss.datautil.QueryAccess;
import oracle.dss.selection.Selection;
import oracle.dss.selection.step.AllStep;
import oracle.dss.selection.step.FirstLastStep;
import oracle.dss.selection.step.MemberStep;
import oracle.dss.util.dimensionList.DimensionList;

import org.junit.Test;

/**
 * The steps and members panels of a dimension's page, on a selection of products: steps are
 * reordered (into and out of first place too, also after a removal) and removed in the steps panel, and a member
 * double-clicked in the members panel is removed by a new step.
 */
public class QueryBuilderPanelsTest
{
    private DimensionPanel m_page;

    /**
     * Joins every row's text with bars, each trimmed so only the words are compared; an empty list
     * gives an empty string.
     */
    private static String rows(DimensionList list)
    {
        ListModel _model = list.getModel();
        StringBuffer _rows = new StringBuffer();
        for (int i = 0; i < _model.getSize(); i++)
            _rows.append(i == 0 ? "" : "|").append(_model.getElementAt(i).toString().trim());
        return _rows.toString();
    }

    private DimensionList steps()
    {
        return m_page.getStepsPanel().getDimensionListPanel().getDimensionList();
    }

    private DimensionList members()
    {
        return m_page.getPreviewPanel().getDimensionListPanel().getDimensionList();
    }

    /**
     * Depth-first search through nested containers for the first button with the given component
     * name; null when none matches.
     */
    private static JButton button(Container container, String name)
    {
        for (Component c : container.getComponents())
        {
            if (c instanceof JButton && name.equals(c.getName()))
                return (JButton) c;
            if (c instanceof Container && button((Container) c, name) != null)
                return button((Container) c, name);
        }
        return null;
    }

    /**
     * invokeAndWait makes each action finish on the event thread before the assertions after it
     * read the lists.
     */
    private static void onEdt(Runnable action) throws Exception
    {
        SwingUtilities.invokeAndWait(action);
    }

    @Test
    public void stepsAreReorderedAndRemovedAndMembersRemovedByDoubleClick() throws Exception
    {
        final QueryBuilder _builder = new QueryBuilder();
        _builder.addDimension("PRODUCT", "PRODUCT.STANDARD", new String[] { "CATEGORY", "ITEM" },
                              new String[][] { { "Drinks", "CATEGORY" }, { "Tea", "ITEM" }, { "Coffee", "ITEM" },
                                               { "Food", "CATEGORY" }, { "Bread", "ITEM" } });
        QueryAccess _access = _builder.getSelectedQueryAccess().getQueryAccess();
        Selection _selection = _access.getSelection("PRODUCT");
        // Step one takes every ITEM member; the expected row shows action 0 as Replace with.
        AllStep _items = new AllStep("PRODUCT");
        _items.setLevels(new Vector(java.util.Arrays.asList("ITEM")));
        _items.setAction(0);
        _selection.addStep(_items);
        // Step two adds Drinks and Food; with no action set, the expected row reads Add.
        MemberStep _categories = new MemberStep("PRODUCT");
        _categories.addMember("Drinks");
        _categories.addMember("Food");
        _selection.addStep(_categories);
        // Step three takes the first CATEGORY member; the expected row shows action 3 as Remove.
        FirstLastStep _firstCategory = new FirstLastStep("PRODUCT");
        _firstCategory.setLevels(new Vector(java.util.Arrays.asList("CATEGORY")));
        _firstCategory.setNumValues(Integer.valueOf(1));
        _firstCategory.setAction(3);
        _selection.addStep(_firstCategory);
        _access.setSelection(_selection);

        final JFrame _frame = new JFrame("PRODUCT");
        onEdt(new Runnable() {
            public void run()
            {
                m_page = new DimensionPanel(_builder, "PRODUCT");
                _frame.getContentPane().add(m_page);
                _frame.setSize(700, 300);
                _frame.setVisible(true);
            }
        });
        try
        {
            // Members trace: the items Tea, Coffee and Bread, plus Drinks and Food, less the first
            // category Drinks.
            assertEquals("Replace with: All of [ITEM]|Add: Members|Drinks|Food|Remove: First 1", rows(steps()));
            assertEquals("Tea|Coffee|Bread|Food", rows(members()));

            // the last step moves up: the categories are added after the first one was removed
            onEdt(new Runnable() {
                public void run()
                {
                    // Row 4, the last row, is the Remove: First 1 step, so up must be enabled and
                    // down disabled.
                    m_page.getStepsPanel().getDimensionListPanel().setSelectedIndex(4);
                }
            });
            final JButton _up = button(m_page.getStepsPanel(), "moveUp");
            assertTrue(_up.isEnabled());
            assertTrue(!button(m_page.getStepsPanel(), "moveDown").isEnabled());
            onEdt(new Runnable() {
                public void run()
                {
                    _up.doClick();
                }
            });
            assertEquals("Replace with: All of [ITEM]|Remove: First 1|Add: Members|Drinks|Food", rows(steps()));
            // The selection follows the moved step to row 1; with the removal now before the add,
            // Drinks stays among the members.
            assertEquals(1, steps().getSelectedIndex());
            assertEquals("Tea|Coffee|Bread|Drinks|Food", rows(members()));

            // moved into first place it replaces, and the step it displaced adds; moved out again
            // each step gets its action back
            onEdt(new Runnable() {
                public void run()
                {
                    _up.doClick();
                }
            });
            assertEquals("Replace with: First 1|Add: All of [ITEM]|Add: Members|Drinks|Food", rows(steps()));
            // Members trace: the first category Drinks, then the three items, then Drinks and
            // Food, with Drinks listed once.
            assertEquals("Drinks|Tea|Coffee|Bread|Food", rows(members()));
            onEdt(new Runnable() {
                public void run()
                {
                    button(m_page.getStepsPanel(), "moveDown").doClick();
                }
            });
            assertEquals("Replace with: All of [ITEM]|Remove: First 1|Add: Members|Drinks|Food", rows(steps()));
            assertEquals("Tea|Coffee|Bread|Drinks|Food", rows(members()));

            // a member row removes that member from its step
            onEdt(new Runnable() {
                public void run()
                {
                    // Row 3 is the Drinks member row under Add: Members.
                    steps().setSelectedIndex(3);
                    m_page.getStepsPanel().removeSelectedItems();
                }
            });
            assertEquals("Replace with: All of [ITEM]|Remove: First 1|Add: Members|Food", rows(steps()));
            assertEquals("Tea|Coffee|Bread|Food", rows(members()));

            // a step row removes the step
            onEdt(new Runnable() {
                public void run()
                {
                    // Row 1 is the Remove: First 1 step row itself, so the whole step goes.
                    steps().setSelectedIndex(1);
                    m_page.getStepsPanel().removeSelectedItems();
                }
            });
            assertEquals("Replace with: All of [ITEM]|Add: Members|Food", rows(steps()));

            // a double-click on a member removes it with a step of the steps panel
            onEdt(new Runnable() {
                public void run()
                {
                    // The members are now Tea|Coffee|Bread|Food, so row 1 is Coffee.
                    members().setSelectedIndex(1);
                    Rectangle _cell = members().getCellBounds(1, 1);
                    // A MOUSE_CLICKED event with click count 2 and button 1 at a point inside row
                    // 1's cell is a double-click on Coffee.
                    members().dispatchEvent(new MouseEvent(members(), MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                                                           _cell.x + 5, _cell.y + 3, 2, false, MouseEvent.BUTTON1));
                }
            });
            assertEquals("Replace with: All of [ITEM]|Add: Members|Food|Remove: Members|Coffee", rows(steps()));
            assertEquals("Tea|Bread|Food", rows(members()));

            // after a removal that left the first step first, a step moved into first place still
            // hands that step its own action back
            onEdt(new Runnable() {
                public void run()
                {
                    // Row 1 is the Add: Members step; _up is the button found before the removals.
                    steps().setSelectedIndex(1);
                    _up.doClick();
                }
            });
            assertEquals("Replace with: Members|Food|Add: All of [ITEM]|Remove: Members|Coffee", rows(steps()));
            // Members trace: Food, then Tea, Coffee and Bread, less the removed Coffee.
            assertEquals("Food|Tea|Bread", rows(members()));
        }
        finally
        {
            _frame.dispose();
        }
    }
}
