/*
 * Shows a modal dialog with an editable, sortable grid of text cells, where chosen columns get
 * drop-down editors, and returns what the user entered. The static getdata methods build the
 * dialog. The constructor shows it and does not return until OK or CANCEL closes it, after which
 * getdata reads the cancel flag and the cell contents. Pressing Enter or Tab on the last row adds
 * a new row copied from a template row. A Tcl variant accepts nested lists through getMD and
 * returns the result as a Tcl list of rows.
 */
package oracle.owb.jexpert;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class DataEntryTable extends JDialog implements KeyListener
{

	/**
	 * Template for new rows: the last row of the initial data array.
	 */
	Object[] initdata = null;
	private  JTable table = null;
	private  boolean m_cancelled = false;
	private  DefaultTableModel tab_model=null;

	/**
	 * DefaultTableModel copies the template's values into a new row, so later edits do not change
	 * initdata.
	 */
	void addRow()
        {
		tab_model.addRow(initdata);

	}

	/** Handle the key pressed event from the table. */
	public void keyPressed(KeyEvent e)
	{

	}

	/** Handle the key typed event from the table. */
	public void keyTyped(KeyEvent e)
	{

	}

	/** Handle the key released event from the table. */
	public void keyReleased(KeyEvent e)
	{

		// Enter on the first row, or on the last row in column 0, appends a row.
		if(e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			int row = table.getRowCount();
			int selrow = table.getSelectedRow();
			int selcol = table.getSelectedColumn();
			if((selrow == 0)||((row == selrow+1)&&(selcol == 0)))
			{
				addRow();
				// row holds the count from before the append, so this selects the new
				// row's first cell.
				table.changeSelection(row,0,false,false);
			}
		}

		if(e.getKeyCode() == KeyEvent.VK_TAB)
		{
			int row = table.getRowCount();
			int selrow = table.getSelectedRow();
			int selcol = table.getSelectedColumn();
			// Tab on the last row in column 1 also appends a row.
			if((row == selrow+1)&&(selcol == 1))
			{
				addRow();
			}
		}

	}




	/**
	 * Builds and shows the dialog. It is modal on dummyframe, so setVisible(true) at the end
	 * blocks until OK or CANCEL hides the dialog.
	 */
	private DataEntryTable(String title, String desc, JFrame dummyframe, String[] columnNames, Object[][] data, Object[][] list_opt)
	{
		super(dummyframe, true);
		setTitle(title);
		final DataEntryTable dialog = this;

		// The last row is the template for newly added rows.
		initdata = data[data.length - 1];

		getContentPane().setLayout(new BorderLayout());

		//Create a panel that uses GridLayout.
		JPanel centerPanel = new JPanel(new GridLayout(1,0));

		// The model works on view rows through the sorter; getContent reads through the JTable, so
		// results come back in the order shown.
		tab_model = new DefaultTableModel(data, columnNames);

		TableSorter sorter = new TableSorter(tab_model);
		table = new JTable(sorter);



		sorter.setTableHeader(table.getTableHeader());
		table.setCellSelectionEnabled(true);

		new TableAdapter(table);
		// Commits a cell being edited when focus leaves the table, for example when OK is clicked,
		// so the typed value is kept.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.addKeyListener(this);


		// Row i of list_opt gives the choices for column i; a row with no non-null entries keeps
		// the default text editor. Example: the demo's empty first row leaves Attributes/Levels as
		// free text, while holder gives three columns the same seven non-empty choices plus an
		// empty one.
		for(int i = 0; i < list_opt.length; i++)
		{
			Object[] temp = list_opt[i];

			boolean comboenabled = false;
			for(int k = 0; k < temp.length; k++) if(temp[k] != null) comboenabled = true;
			if((!comboenabled) || (temp.length <= 0)) continue;

			//Set up the editor for the combo choices.
			JComboBox comboBox = new JComboBox();
			for(int k = 0; k < temp.length; k++)
				if(temp[k] != null) comboBox.addItem(temp[k].toString());
			// list_opt may have more rows than there are columns, but each row i that has choices
			// needs a column i.
			TableColumn tc = table.getColumnModel().getColumn(i);
			tc.setCellEditor(new DefaultCellEditor(comboBox));
		}

		//Add the scroll pane to this panel.

		table.setPreferredScrollableViewportSize(new Dimension(700, 150));
		JScrollPane jsp = new JScrollPane(table);


		JLabel label = new JLabel(desc);
		//label to the north
		getContentPane().add(label, BorderLayout.NORTH);

		//the name label to the west
		JLabel westlabel = new JLabel("  ");
		getContentPane().add(westlabel, BorderLayout.WEST);
		centerPanel.add(jsp);

		//the scroller to the center
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		//The buttons to the south
		JButton okb = new JButton("OK");
		okb.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent ev )
					{
						dialog.setVisible(false);
						dialog.dispose();
					}
				});

		JButton cancelb = new JButton("CANCEL");
		// Only CANCEL sets the flag; closing with OK leaves it false so getdata returns the
		// content.
		cancelb.addActionListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent ev )
					{
						dialog.cancelled();
						dialog.setVisible(false);
						dialog.dispose();
					}
				});
		JPanel buttonPane = new JPanel();
		buttonPane.add(okb);
		buttonPane.add(cancelb);

		//Display the window.
		pack();
		getContentPane().add(buttonPane, BorderLayout.SOUTH);


		setLocationRelativeTo(null);
		// The button pane is added after the first pack, so the second pack sizes the dialog to
		// include it.
		pack();
		dialog.setVisible(true);

	}

	private void cancelled()
	{
		m_cancelled = true;
	}

	private boolean getCancelled()
	{
		return(m_cancelled);
	}

	/**
	 * Copies every cell as text in view order; each cell must hold a non-null value.
	 */
	private String[][] getContent()
	{
		String[][] ret = new String[table.getRowCount()][table.getColumnCount()];
		for(int i = 0; i < table.getRowCount(); i++)
		{
			for(int j = 0; j < table.getColumnCount(); j++)
			{
				ret[i][j] = table.getValueAt(i,j).toString();
			}
		}
		return(ret);
	}

	/**
	 * Single-row form: wraps rowdata as the only row, which is then also the template for added
	 * rows. Returns null if cancelled, otherwise the rows as text.
	 */
	public static String[][] getdata(String title, String desc, String[] columnNames, Object[] rowdata, Object[][] list_opt)
	{
		// Create a dummy owner frame for the modal dialog
		JFrame dummyframe=new JFrame("");

		Object[][] data = new Object[][]{rowdata};

		DataEntryTable newContentPane = new DataEntryTable(title, desc, dummyframe,columnNames, data, list_opt);
		dummyframe.dispose();

		// The constructor has already blocked until the dialog closed, so the flag is final here.
		if(newContentPane.getCancelled() == true)
		return(null);

		return(newContentPane.getContent());

	}

	public static String[][] getdata(String title, String desc, String[] columnNames, Object[][] rowdata, Object[][] list_opt)
	{
		// Create a dummy owner frame for the modal dialog
		JFrame dummyframe=new JFrame("");

		DataEntryTable newContentPane = new DataEntryTable(title, desc, dummyframe,columnNames, rowdata, list_opt);
		dummyframe.dispose();

		if(newContentPane.getCancelled() == true)
		return(null);

		return(newContentPane.getContent());

	}

	/**
	 * Same conversion as in ActionTable: one row per element of a Tcl list of lists, each row
	 * sized to its own element.
	 */
	private  static String[][] getMD(Interp interp, TclObject s) throws Exception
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
	 * Tcl entry point: converts the columns, rows and per-column choices, runs the dialog, and
	 * returns the entered rows as a Tcl list of lists of strings. Cancelling returns an empty
	 * list, and an exception is thrown to the caller as a TclException.
	 */
	public static String getdata(String title, String desc, TclObject columns, TclObject rowdata, TclObject list_opt) throws TclException
	{
		TclObject ret = TclList.newInstance();
		try
		{
			Interp interp = new Interp();
			TclObject tcl_name = columns;
			String[] col_name = new String[TclList.getLength(interp, tcl_name)];


			TclObject[] storelist = TclList.getElements(interp,tcl_name);

			for(int i = 0; i < storelist.length; i++)
			{
				col_name[i] = storelist[i].toString();
			}
			String[][] multkey_data = getMD(interp ,rowdata);
			String[][] list_opt_new = getMD(interp, list_opt);
			String[][] ref = getdata(title, desc, col_name, multkey_data,list_opt_new);
			// A cancelled dialog yields the still empty result list.
			if(ref == null)
			{
                     return(ret.toString());
			}
			for(int i = 0; i < ref.length; i++)
			{
				TclObject data1 = TclList.newInstance();
				for(int j = 0; j < ref[i].length; j++)
				{

					TclList.append(interp, data1, TclString.newInstance(ref[i][j]));
				}
				TclList.append(interp, ret, data1);
			}
			// Also stored as the result of the local interpreter; the caller receives the string
			// returned below.
			interp.setResult(ret);
		}
		catch(Exception e)
		{
			throw new TclException(null, e.toString());
		}
		return(ret.toString());
	}


	public static void main(String[] args)
	{
		run1();
	}


	/**
	 * Demo: three rows whose last row is the blank template, with combo choices for every column
	 * but the first.
	 */
	private static void run1()
	{

	     String title = "Level Attribute-Column Details";
		String desc = "Bind attributes to columns:";
		String[] columnNames_display = {
			"Attributes/Levels",
			"Usage",
			"CATEGORY",
			"SUBCATEGORY",
			"PRODUCT"};


		Object[][] data = {

		// displaydata for table
		{new String("NAME"), new String("Standard"), new String("C_NAME"), new String("S_NAME"), new String("P_NAME"), new String("")},
		{new String("DESCR"), new String("Long description"), new String("C_DESCR"), new String("S_DESCR"), new String("P_DESCR"), new String("")},
		{new String(""), new String("Standard"), new String(""), new String(""),new String(""), new String("")},
		};

		Object[] holder = {"", "CAT_ID", "CAT_DESC", "CAT_INFO",  "SUBCAT_ID", "SUBCAT_DESCRIPTION",  "PRODUCT_ID", "PRODUCT_DESC"};

		// combo box choices per column
		Object[][] data_id = {
			new Object[0],
			{"Standard", "Long Description", "Short Description", "Effective Date", "Expiration Date"},
			holder,
			holder,
			holder
		};


		DataEntryTable.getdata(title, desc, columnNames_display, data,data_id);




	}
}
