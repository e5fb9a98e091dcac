/*
 * Drives the data-entry grid, the sortable table and the action table through real Swing windows.
 * Each dialog call that waits for the user is submitted to the single-thread executor `caller`,
 * which keeps the test thread free. That thread finds the window with GuiDriver, changes cells on
 * the event dispatch thread and presses buttons, and then it reads the future's result. The sorter
 * test needs no window: it clicks the header of a JTable over a TableSorter and checks where edits
 * made at view rows land in the underlying DefaultTableModel.
 */
package oracle.owb.jexpert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import oracle.owb.scripting.GuiDriver;
import oracle.wh.repos.sdk.WBAPIRegistry;
import oracle.wh.repos.sdk.WBContext;

import org.junit.After;
import org.junit.Test;

import tcl.lang.TclException;
import tcl.lang.TclString;

public class JExpertTablesTest
{
  /**
   * getdata does not return until OK is pressed, so it runs on this worker while the test thread
   * presses OK.
   */
  private final ExecutorService caller = Executors.newSingleThreadExecutor();

  @After
  public void tearDown()
  {
    // shutdownNow sends an interrupt to a task still waiting on a dialog when a test failed before
    // pressing OK.
    caller.shutdownNow();
  }

  /** Enter on the first row adds a row copied from the template; OK returns every row typed. */
  @Test
  public void getdataReturnsTheRowsTypedIntoTheGrid() throws Exception
  {
    // The Tcl form of this call is tested below. Here the rows and the per-column choices are Java
    // arrays: no choices for Attribute, and C_NAME and C_DESC for Column. The three rows expected
    // back are the two starting rows plus the one Enter adds, which is why rows 1 and 2 can be
    // written.
    Future<String[][]> rows = caller.submit(() -> DataEntryTable.getdata(
        "Columns", "Bind:", new String[] {"Attribute", "Column"},
        new Object[][] {{"NAME", "C_NAME"}, {"", ""}},
        new Object[][] {new Object[0], {"C_NAME", "C_DESC"}}));
    // Waits up to 20 seconds for a showing window whose runtime class is exactly DataEntryTable.
    Window dialog = GuiDriver.waitForWindow(DataEntryTable.class.getName(), 20000);
    JTable table = GuiDriver.find(dialog, JTable.class, null);
    // Selection, the key event and the cell edits run on the event dispatch thread, as Swing
    // components require.
    SwingUtilities.invokeAndWait(() -> {
      table.changeSelection(0, 0, false, false);
      // A KEY_RELEASED Enter on the selected first row is what makes the grid add a row.
      table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER,
                                       KeyEvent.CHAR_UNDEFINED));
      table.setValueAt("DESCR", 1, 0);
      table.setValueAt("C_DESC", 1, 1);
      table.setValueAt("ID", 2, 0);
    });
    GuiDriver.press(dialog, "OK");
    // The timeout turns a dialog that never returns into a TimeoutException rather than a hung
    // test.
    String[][] result = rows.get(20, TimeUnit.SECONDS);
    assertEquals(3, result.length);
    assertArrayEquals(new String[] {"NAME", "C_NAME"}, result[0]);
    assertArrayEquals(new String[] {"DESCR", "C_DESC"}, result[1]);
    // Row 2 had only its first cell set, so its second cell comes back as an empty string.
    assertArrayEquals(new String[] {"ID", ""}, result[2]);
  }

  /** A single column without choices comes from Tcl as a list holding one empty list. */
  @Test
  public void tclGetdataOpensTheGridForAColumnWithoutChoices() throws Exception
  {
    // Tcl lists stand in for the arrays here: one column name, one row holding NAME, and a choices
    // list of one empty list for that column. The result is a Tcl string of the rows, here just
    // NAME.
    Future<String> rows = caller.submit(() -> DataEntryTable.getdata(
        "Columns", "Bind:", TclString.newInstance("Attribute"), TclString.newInstance("{NAME}"),
        TclString.newInstance("{}")));
    Window dialog = GuiDriver.waitForWindow(DataEntryTable.class.getName(), 20000);
    GuiDriver.press(dialog, "OK");
    assertEquals("NAME", rows.get(20, TimeUnit.SECONDS));
  }

  /** A row shorter than the columns leaves an empty cell; OK reports an error, not an empty list. */
  @Test
  public void tclGetdataReportsAnErrorForARowShorterThanTheColumns() throws Exception
  {
    // Two columns but a one-value row leave the second cell empty. The TclException thrown inside
    // the task reaches the test wrapped in the ExecutionException of Future.get.
    Future<String> rows = caller.submit(() -> DataEntryTable.getdata(
        "Columns", "Bind:", TclString.newInstance("Attribute Column"), TclString.newInstance("{NAME}"),
        TclString.newInstance("{}")));
    Window dialog = GuiDriver.waitForWindow(DataEntryTable.class.getName(), 20000);
    GuiDriver.press(dialog, "OK");
    try
    {
      // Reaching fail means get returned normally, and the value it returned goes into the failure
      // message.
      fail("returned " + rows.get(20, TimeUnit.SECONDS));
    }
    catch (ExecutionException e)
    {
      assertTrue(e.getCause() instanceof TclException);
    }
  }

  /** Cells pasted into the sorted column go to the rows shown, one after the other. */
  @Test
  public void pasteIntoTheSortedColumnFillsTheRowsShown() throws Exception
  {
    // The model holds b, c and a, in model rows 0, 1 and 2.
    DefaultTableModel model = new DefaultTableModel(new Object[][] {{"b"}, {"c"}, {"a"}},
                                                    new Object[] {"Name"});
    TableSorter sorter = new TableSorter(model);
    JTable table = new JTable(sorter);
    sorter.setTableHeader(table.getTableHeader());
    SwingUtilities.invokeAndWait(() -> {
      // A click at (5,5) on the header falls in the Name column and sorts it ascending. View rows
      // 0, 1 and 2 then show a, b and c, taken from model rows 2, 0 and 1.
      table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
                                                          0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
      table.setValueAt("z", 0, 0);
      table.setValueAt("y", 1, 0);
    });
    // View row 1 showed b from model row 0, so y lands there. View row 0 showed a from model row
    // 2, which gets z, and model row 1 keeps c.
    assertEquals("y", model.getValueAt(0, 0));
    assertEquals("c", model.getValueAt(1, 0));
    assertEquals("z", model.getValueAt(2, 0));
  }

  /** The Edit button changes to the object's folder and opens its editor. */
  @Test
  public void editButtonRunsOMBCCThenOMUALTEROnTheSelectedObject() throws Exception
  {
    // nanoTime gives each run a project name unlikely to clash with another project in the
    // repository.
    WBContext module = WBAPIRegistry.getRepositoryRoot()
                         .createChild("PROJECT", "ACTION_" + System.nanoTime())
                         .createChild("ORACLE_MODULE", "TGT");
    module.createChild("CUBE", "SALES");
    WBContext prod = module.createChild("DIMENSION", "PROD");
    // Each data row gives the object's type, parent path and name, beside the cells shown for it.
    // Each button row pairs a label with a command: Edit runs OMUALTER and Cancel has none.
    SwingUtilities.invokeAndWait(() -> ActionTable.displaytable(
        "Search Results", "Object matches", new String[] {"Name", "Path"},
        new Object[][] {{"CUBE", module.getPath(), "SALES"}, {"DIMENSION", module.getPath(), "PROD"}},
        new Object[][] {{"SALES", module.getPath() + "/SALES"}, {"PROD", module.getPath() + "/PROD"}},
        new Object[][] {{"Edit", "OMUALTER"}, {"Cancel", null}}));
    JFrame frame = null;
    // The action frame is recognised by its ActionTable content pane rather than by its window
    // class.
    for (Window w : Window.getWindows())
      if (w.isShowing() && w instanceof JFrame && ((JFrame) w).getContentPane() instanceof ActionTable)
        frame = (JFrame) w;
    JTable table = GuiDriver.find(frame, JTable.class, null);
    final JFrame actionFrame = frame;
    // Selects row 1, PROD, so that Edit acts on that dimension and not on the cube.
    SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
    GuiDriver.press(actionFrame, "Edit");

    Window editor = GuiDriver.waitForWindow("oracle.wh.ui.designclient.HostWindow", 20000);
    assertTrue(((Dialog) editor).getTitle().startsWith("Editor"));
    boolean shown = false;
    // Finding the selected object's path on a label shows that the editor opened PROD.
    for (JLabel l : labels(editor))
      shown |= l.getText().contains(prod.getPath());
    assertTrue(shown);
    GuiDriver.type(editor, "Name", "PRODUCT");
    GuiDriver.press(editor, "OK");
    GuiDriver.press(actionFrame, "Cancel");
    // The rename typed in the editor has to reach the repository object itself.
    assertEquals("PRODUCT", prod.getName());
  }

  /**
   * Collects every JLabel below c, depth first; since a JLabel is itself a Container, its own
   * children are searched too.
   */
  private static java.util.List<JLabel> labels(java.awt.Container c)
  {
    java.util.List<JLabel> found = new java.util.ArrayList<>();
    for (java.awt.Component child : c.getComponents())
    {
      if (child instanceof JLabel)
        found.add((JLabel) child);
      if (child instanceof java.awt.Container)
        found.addAll(labels((java.awt.Container) child));
    }
    return found;
  }
}
