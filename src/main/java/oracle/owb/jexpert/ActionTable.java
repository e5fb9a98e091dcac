/*
 * Shows a window with a sortable, single-selection table of objects and one button per action,
 * then runs the chosen action on the selected row through a Tcl interpreter. Callers pass three
 * parallel tables: display rows, id rows (type, context path, name) and buttons (label, command),
 * either as Java arrays or as Tcl nested lists converted by getMD. The constructor builds and
 * shows the window at once. When a button is pressed, actionPerformed maps the view row back to a
 * model row, stores that row's ids in fields and runs two commands on a new thread with a fresh
 * OMBEngine.
 */
package oracle.owb.jexpert;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;

public class ActionTable extends JPanel implements ActionListener
{
    private boolean DEBUG = false;
    private JTable g_table;
    private Object[][] g_displaydata;
    /**
     * Indexed by model row, not view row: column 0 is the object type, column 1 the path passed to
     * OMBCC, column 2 the object name.
     */
    private Object[][] g_iddata;
    /**
     * One row per button: column 0 is the label and column 1 the command word; the last row is
     * treated as cancel and its command is never read.
     */
    private Object[][] g_buttons;
    private JButton[] g_jbuttons;
    private JFrame g_frame              =   null;
    private String g_path               =   null;
    private  String g_type              =   null;
    private  String g_obj               =   null;
    private  OMBEngine g_engine         =   null;
    /**
     * Index of the last pressed button, read later by the background runnable to pick the command
     * from g_buttons.
     */
    private int g_index                 =   -1;


    /**
     * Table model that serves the caller's array directly, so edits made through setValueAt are
     * written into that same array.
     */
    static class MyTableModel extends DefaultTableModel
    {
        private String[] columnNames = null;
        private Object[][] data = null;
        private final ActionTable owner;

        public MyTableModel(ActionTable table, final String[] inputColumns, final Object[][] inputData)
        {
            this.owner = table;
            this.columnNames = inputColumns;
            this.data =inputData;
        }

        public int getColumnCount()
        {
            return this.columnNames.length;
        }

        public int getRowCount()
        {
            // A null data array is shown as an empty table rather than failing.
            return data != null ? data.length : 0;
        }


        public String getColumnName(int col)
        {
            return this.columnNames[col];
        }

        public Object getValueAt(int row, int col)
        {
            return this.data[row][col];
        }

        /*
         * JTable uses this method to determine the default renderer/
         * editor for each cell.
         */
        public Class getColumnClass(int c)
        {
            // Reads row 0 to choose the column class, so the table needs at least one row and no
            // null in row 0.
            return getValueAt(0, c).getClass();
        }

        /*
         * The first column is read-only; all others are editable.
         */
        public boolean isCellEditable(int row, int col)
        {
            //Note that the data/cell address is constant,
            //no matter where the cell appears onscreen.
            if (col < 1)
                return false;
            else
                return true;
        }

        /*
         * Stores the edited value and notifies listeners.
         */
        public void setValueAt(Object value, int row, int col)
        {
            if (owner.DEBUG)
                System.out.println("Setting value at " + row + "," + col + " to "
                        + value
                        + " (an instance of "
                        + value.getClass() + ")");

            // Writes into the shared display array, then notifies the sorter and view so the
            // changed cell is redrawn.
            this.data[row][col] = value;
            fireTableCellUpdated(row, col);
        }
    }

    /**
     * Private because displaytable is the entry point; constructing the panel also creates, packs
     * and shows its frame, so callers keep no reference.
     */
    private ActionTable(final String title, final String desc, final String[] columnNames, final Object[][] iddata, final Object[][] displaydata, final Object[][] buttons)
    {
        super(new BorderLayout());

        this.g_displaydata = displaydata;
        this.g_iddata = iddata;
        this.g_buttons = buttons;
        //Create a panel that uses GridLayout.
        JPanel centerPanel = new JPanel(new GridLayout(1,0));


        MyTableModel dtm = new MyTableModel(this, columnNames, displaydata);

        // The JTable sees the sorter, not the model, so view row numbers differ from model rows
        // once a column is sorted.
        TableSorter sorter = new TableSorter(dtm);
        g_table = new JTable(sorter);
        new TableAdapter(g_table);
        sorter.setTableHeader(g_table.getTableHeader());
        this.setPreferredSize(new Dimension(500, 240));

        // Row 0 starts selected so an action can run without a click; single selection leaves
        // exactly one row for actionPerformed to read.
        ListSelectionModel rowSM = g_table.getSelectionModel();
        rowSM.setSelectionInterval(0,0);
        rowSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JScrollPane jsp = new JScrollPane(g_table);


        JLabel label = new JLabel(desc);
        //label to the north
        this.add(label, BorderLayout.NORTH);

        //the name label to the west
        JLabel westlabel = new JLabel("  ");
        this.add(westlabel, BorderLayout.WEST);
        centerPanel.add(jsp);

        //The buttons to the south
        JPanel buttonPane = new JPanel(new FlowLayout());
        // Buttons are created in the order of g_buttons, so a button's array position equals its
        // row in g_buttons, which actionPerformed relies on.
        g_jbuttons = new JButton[g_buttons.length];
        for(int i = 0; i < g_buttons.length; i++)
        {

            JButton jb = new JButton(g_buttons[i][0].toString());
            jb.addActionListener(this);
            g_jbuttons[i] = jb;
            buttonPane.add(jb);
        }

        this.add(centerPanel, BorderLayout.CENTER);
        this.add(buttonPane, BorderLayout.SOUTH);

        //Create the frame holding this panel.
        g_frame = new JFrame(title);

        g_frame.setContentPane(this);

        //Display the window.
        g_frame.pack();
        // A null component centres the frame on the screen.
        g_frame.setLocationRelativeTo(null);
        g_frame.setVisible(true);
    }

    /**
     * Finds the pressed button, closes the window for the last button, otherwise looks up the
     * selected object's ids and runs "OMBCC '<path>'" then "<command> <type> '<name>'". Example
     * with the demo data: selecting PROD and pressing Properties runs OMBCC
     * '//OSA_PROJECT/OWBEXP_TGT' and then OMUPROPERTIES DIMENSION 'PROD'.
     */
    public void actionPerformed(ActionEvent ev)
    {

        int i = 0;

        //Find the index of the button that was pressed.
        while (!(i >= g_jbuttons.length) && !(ev.getSource() == g_jbuttons[i])) i++;
        // Buttons are matched by identity; if none matched, i equals the button count.
        g_index = i;


        //The last button is cancel.
        if(i+1 == g_jbuttons.length)
        {
            g_frame.dispose();
            return;
        }

        int temp = g_table.getSelectedRow();
        // With nothing selected the press does nothing and the window stays open.
        if(temp == -1)
        {
            return;
        }

        //Convert the sort order back into the model.
        TableSorter sm = (TableSorter) g_table.getModel();
        // Converts the view row to the model row so the id lookup matches the row the user sees
        // after sorting.
        int x = sm.modelIndex(temp);



        // Copied into fields; the runnable reads local copies taken below, not these fields.
        g_path = g_iddata[x][1].toString();
        g_type = g_iddata[x][0].toString();
        g_obj = g_iddata[x][2].toString();
        System.out.println("Action: OMBCC '" + g_path + "'");
        System.out.println("Action: " + g_buttons[i][1] + " " + g_type + " '" + g_obj + "'");
        // A new engine per action gives each action its own interpreter, initialised from
        // ombinit.tcl.
        g_engine = new OMBEngine();
        final OMBEngine engine = g_engine;
        final String path = g_path;
        final String command = g_buttons[i][1] + " " + g_type + " '" + g_obj + "'";

        try
        {
            // The Tcl commands run off the Swing event thread, so the window stays responsive
            // while they execute; errors are only printed.
            Runnable runnable = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        engine.execute("OMBCC '" + path + "'");
                        engine.execute(command);
                    }

                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };

            Thread thread = new Thread(runnable);
            thread.start();
        }

        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Java entry point taking arrays whose rows are indexed as described for the fields above.
     */
    public static void displaytable(String title, String desc, String[] columnNames, Object[][] iddata, Object[][] displaydata, Object[][] buttons)
    {
        new ActionTable(title, desc, columnNames, iddata, displaydata, buttons);
    }


    /**
     * Converts a Tcl list of lists into a String array with one row per element. Each row array is
     * replaced by one sized to that element's own length, so rows can differ in length: "{A B} {}
     * {C D E}" gives rows of length 2, 0 and 3. The input must have at least one element.
     */
    private static String[][] getMD(Interp interp, TclObject s) throws Exception
    {
        TclObject[] result = TclList.getElements(interp,s);

        TclObject t = result[0];

        int x = TclList.getLength(interp,s);
        int y = TclList.getLength(interp,t);
        if((y == 0) && (x > 1))
        {
            y = TclList.getLength(interp,result[1]);
        }

        String[][] res = new String[x][y];



        for(int i = 0; i < res.length; i++)
        {
            TclObject itr = result[i];
            int n = TclList.getLength(interp,result[i]);
            // An empty sublist yields a zero-length row rather than a null row.
            res[i] = new String[n];
            if(n == 0)
            {
                continue;
            }
            else
            {
                for(int j = 0; j < n; j++)
                {

                    t = TclList.index(interp, itr, j);
                    if(t != null)
                    {

                        res[i][j] = t.toString();
                    }
                    else
                    {

                        res[i][j] = null;
                    }


                }
            }
        }

        return res;
    }


    /**
     * Tcl entry point: turns the column list into a String array and the id, display and button
     * lists into arrays through getMD, then opens the window. A conversion error is thrown to the
     * caller as a TclException and no window is shown.
     */
    public static void displayTable(String title, String desc, TclObject columns, TclObject iddata, TclObject displaydata, TclObject buttons) throws TclException
    {

        try
        {
            // A new interpreter is created only for the list parsing calls.
            Interp interp = new Interp();
            TclObject tcl_name = columns;
            String[] col_name = new String[TclList.getLength(interp, tcl_name)];


            TclObject[] storelist = TclList.getElements(interp,tcl_name);

            for(int i = 0; i < storelist.length; i++)
            {
                col_name[i] = storelist[i].toString();
            }
            String[][] multkey_iddata = getMD(interp, iddata);
            String[][] multkey_data_new = getMD(interp,displaydata);
            String[][] buttons_tcl = getMD(interp, buttons);
            oracle.owb.jexpert.ActionTable.displaytable(title,desc,col_name,multkey_iddata,multkey_data_new,buttons_tcl);

        }
        catch(Exception e)
        {
            throw new TclException(null, e.toString());
        }
    }



    public static void main(String[] args)
    {
        run1();
    }


    /**
     * Demo data: four objects and four buttons, with Cancel last and its command null, which is
     * never read.
     */
    private static void run1()
    {

        String title = "Search Results";
        String desc = "Object matches";
        String[] columnNames_display = {
                "Name",
                "Description",
                "Path",
                "My Funky Info"};


        Object[][] data = {

            // displaydata for table
                {new String("DATA_0"), new String("Cube for DATA_0"), new String("//OSA_PROJECT/OWBEXP_TGT/DATA_0"), new String("")},
                {new String("LOAD_0"), new String("Load Cube Map Sample"), new String("//OSA_PROJECT/OWBEXP_TGT/LOAD_0"), new String("")},
                {new String("PROD"), new String("Product Dimension"), new String("//OSA_PROJECT/OWBEXP_TGT/PROD"), new String("")},
                {new String("DATA1"), new String("Ext Tab "), new String("//OSA_PROJECT/OWBEXP_TGT/DATA1"), new String("")}
        };

        // Rows line up with the display rows above by index.
        Object[][] data_id = {

            // type, OMBCC path, name
                {new String("CUBE"), new String("//OSA_PROJECT/OWBEXP_TGT"), "DATA_0"},
                {new String("MAPPING"), new String("//OSA_PROJECT/OWBEXP_TGT"), "LOAD_0"},
                {new String("DIMENSION"), new String("//OSA_PROJECT/OWBEXP_TGT"), "PROD"},
                {new String("EXTERNAL_TABLE"), new String("//OSA_PROJECT/OWBEXP_TGT"), "DATA1"},
        };

        // button label, OMB command
        String[][] buttons = {
                {new String("Edit"), new String("OMUALTER")},
                {new String("Properties"), new String("OMUPROPERTIES")},
                {new String("Lineage"), new String("OMULINEAGE")},
                {new String("Cancel"), null}
        };



        displaytable(title, desc,columnNames_display, data_id, data,buttons);




    }


    /**
     * Wraps a Tcl interpreter that has evaluated the ombinit.tcl resource, and evaluates command
     * strings in it.
     */
    protected class OMBEngine
    {
        protected OMBEngine()
        {
            interp = new Interp();

            try
            {
                // A missing or failing init script is reported, but the engine is still usable
                // with an uninitialised interpreter.
                evalResource(interp, "/ombinit.tcl");
            }

            catch (Exception ex)
            {
                System.err.println("Failed to initialize");
                ex.printStackTrace();
            }


        }

        /**
         * Evaluates the script and returns the interpreter's result as a string; Tcl errors
         * propagate to the caller.
         */
        protected String execute(String source) throws TclException
        {
            interp.eval(source);

            TclObject result = interp.getResult();


            return result.toString();
        }

        protected Interp getInterp()
        {
            return (interp);
        }

        /**
         * Loads a classpath resource relative to this class and evaluates its whole text in one
         * eval call.
         */
        private void evalResource(Interp interp, String filename) throws TclException
        {
            InputStream in = null;
            try
            {
                in = getClass().getResourceAsStream(filename);
            }
            catch (SecurityException sce)
            {
                System.err.println("evalResource: Ignoring SecurityException, it is "
                        + "likely we are running in an applet: cannot read resource \""
                        + filename + "\"" + sce);
                // When the resource cannot be opened for security reasons, the script is skipped
                // without an error.
                return;
            }
            if (in == null)
            {
                throw new TclException(interp, "???cannot read resource \"" + filename + "\"");
            }
            try
            {
                // The loop reads until the end of the stream.
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int read;
                while ((read = in.read(buf)) != -1)
                {
                    bout.write(buf, 0, read);
                }
                // The bytes are decoded with the platform's default charset.
                interp.eval(new String(bout.toByteArray()), 0);
            }
            catch (IOException ioe)
            {
            }
            finally
            {
                try
                {
                    // The stream is closed whether reading or evaluating finished or failed; an
                    // IOException on close is ignored.
                    in.close();
                }
                catch (IOException ioe)
                {
                }
            }
        }

        private Interp interp = null;
    }
}
