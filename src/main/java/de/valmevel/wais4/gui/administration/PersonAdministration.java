/*
 * Shows the persons from the database connector in a sortable, filterable table, with a column of
 * buttons and an exchangeable editor panel beside it, and acts as the AdminCallback handed to
 * EditPerson. updateListBox fills the shared data array, which the inner table model reads
 * directly, and installs a fresh model and row sorter; the ID stays in model column 0 but is
 * removed from the view. Selecting rows puts a SessionAdministration panel for the first selected
 * person into the editor slot. The buttons turn selected view rows into model rows and then into
 * person IDs for editing, deleting, exporting or aggregating. Whenever the editor panel is
 * replaced, getPanel is built again and handed to the main callback, because the editor is placed
 * into the layout only while the panel is built.
 */
package de.valmevel.wais4.gui.administration;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.test.interfaces.AdminCallback;
import de.valmevel.test.interfaces.MainCallback;
import de.valmevel.tools.file.FileDialog;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.icons.IconManager;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class PersonAdministration implements AdminCallback
{
	
	private final JLabel				title				= new JLabel("Datenverwaltung");
	/**
	 * The table starts with a model over the data field, which is still null at this point;
	 * updateListBox replaces it with a model created after data is filled.
	 */
	private final JTable				table				= new JTable(	new MyTableModel()	);
	/**
	 * Sorts and filters the table rows; setRowFilter installs its text filter on whatever instance
	 * is stored here.
	 */
	private TableRowSorter<TableModel>	sorter;
	private final JTextField			searchField			= new JTextField(10);
	private JButton						newButton, editButton, removeButton, exportButton, importButton, refreshButton,
			aggregateButton, accept, delete;
	/**
	 * Starts as an empty panel and is swapped for an EditPerson or SessionAdministration panel,
	 * which only appears on screen once getPanel runs again.
	 */
	private JPanel						editor				= new JPanel();
	private MainCallback				callback;
	/**
	 * One row per person as {ID (Long), last name, first name, birthday}; rebuilt by updateListBox
	 * and read live by MyTableModel, the selection listener and the ID lookups.
	 */
	private Object[][]					data;
	/**
	 * Holds the shortened connection string, shown only in database mode.
	 */
	private JLabel						connectionLabel		= new JLabel();
	
	
	
	public PersonAdministration(MainCallback callback, boolean newPerson)
	{
		this.callback = callback;
		// initComponents must come first, because getPanel, reached through newPerson, places the
		// buttons and filter parts it creates.
		initComponents();
		updateListBox();
		if(newPerson)
			newPerson();
	}
	
	
	
	public PersonAdministration(MainCallback callback, long id)
	{
		this.callback = callback;
		initComponents();
		updateListBox();
		
		// Builds the session view first; selecting the matching row below also fires the
		// SelectionListener, which calls displayPerson for that row again.
		displayPerson(id);
		// i indexes data in model order but is used as a view row; the two agree because
		// updateListBox has just installed a sorter with no sort keys or filter. If no row carries
		// the id, nothing is selected and the buttons keep their initial state.
		for(int i = 0; i < data.length; i++)
		{
			if(((Long) data[i][0]).longValue() == id)
			{
				table.setRowSelectionInterval(i, i);
				editButton.setEnabled(true);
				removeButton.setEnabled(true);
				aggregateButton.setEnabled(true);
				exportButton.setEnabled(true);
				break;
			}
		}		
	}
	
	
	
	private void initComponents()
	{
		
		// ------------------------------------------
		// table
		
		table.setFillsViewportHeight(true);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		TableColumn column = table.getColumnModel().getColumn(0);
		column.setPreferredWidth(0);
		
		// ------------------------------------------
		// filter
		
		searchField.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Fires when Enter is pressed in the field and applies the same filter as the
				// accept button.
				setRowFilter(searchField.getText());
			}
		});
		
		accept = new JButton(IconManager.getImageIcon("accept_small.png"));
		accept.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setRowFilter(searchField.getText());
			}
		});
		accept.setBorderPainted(false);
		accept.setBorder(null);
		
		delete = new JButton(IconManager.getImageIcon("delete_small.png"));
		delete.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Clearing applies an empty filter, which keeps every row because indexOf("") is 0
				// for any row text.
				searchField.setText("");
				setRowFilter("");
			}
		});
		delete.setRolloverEnabled(true);
		delete.setBackground(null);
		delete.setBorderPainted(false);
		delete.setBorder(null);
		
		// ------------------------------------------
		// ListSelectionListener
		
		SelectionListener listener = new SelectionListener(table);
		// Every selection change shows the chosen person and sets the button states, see
		// SelectionListener.
		table.getSelectionModel().addListSelectionListener(listener);
		
		newButton = new JButton("Neu");
		newButton.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				newPerson();
			}
		});
		
		editButton = new JButton("Bearbeiten");
		editButton.setEnabled(true);
		editButton.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Guards against an empty selection; editPerson itself only opens an editor when
				// exactly one row is selected.
				if(table.getSelectedRows().length == 0)
					return;
				editPerson();
			}
		});
		
		refreshButton = new JButton("Aktualisieren");
		refreshButton.setEnabled(true);
		refreshButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				callback.personAdministration();
			}
		});
		
		removeButton = new JButton("Löschen");
		removeButton.setEnabled(false);
		removeButton.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(table.getSelectedRows().length == 0)
					return;
				removePerson();
			}
		});
		
		importButton = new JButton("Importieren");
		importButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				FileNameExtensionFilter filter = new FileNameExtensionFilter("dat-Datei", "dat");
				// The dialog starts in the last used directory from the preferences, falling back
				// to TestLabel.path, with a suggested file name.
				String file = TestLabel.PREFS.get("path", TestLabel.path) + File.separator + "WISC5-Datenbank.dat";
				String filename = FileDialog.showFileOpenDialog(callback.getFrame(), file, filter);
				// An empty string from the dialog counts as cancelled; a file name that does not
				// exist is ignored as well.
				if(filename.equals("") || !new File(filename).exists())
					return;
				
				// Remembers the chosen directory for the next import or export dialog, then
				// reloads the list so imported persons appear.
				TestLabel.PREFS.put("path", new File(filename).getParent());
				callback.importDataBase(new File(filename));
				updateListBox();
			}
		});
		
		exportButton = new JButton("Exportieren");
		exportButton.setEnabled(false);
		exportButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(table.getSelectedRows().length == 0)
					return;
				FileNameExtensionFilter filter = new FileNameExtensionFilter("dat-Datei", "dat");
				String file = TestLabel.PREFS.get("path", TestLabel.path) + File.separator + "WISC5-Datenbank.dat";
				String filename = FileDialog.showFileSaveDialog(callback.getFrame(), file, filter);
				if(filename.equals(""))
					return;
				
				// Selected rows are view indices and are converted to model indices, since sorting
				// or filtering can reorder rows; for example, with a filter showing only model
				// rows 3 and 7, view rows 0 and 1 map to 3 and 7. The ID is then read from model
				// column 0, which is hidden from the view but still present in the model.
				int[] rowIndices = table.getSelectedRows();
				for(int i = 0; i < rowIndices.length; i++)
					rowIndices[i] = table.convertRowIndexToModel(rowIndices[i]);
				long[] IDs = new long[rowIndices.length];
				for(int i = 0; i < IDs.length; i++)
					IDs[i] = (Long) table.getModel().getValueAt(rowIndices[i], 0);
				
				TestLabel.PREFS.put("path", new File(filename).getParent());
				callback.save(new File(filename), IDs);
				updateListBox();
			}
		});
		
		aggregateButton = new JButton("Aggregieren");
		aggregateButton.setEnabled(false);
		aggregateButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Collects IDs the same way as export, but no file is involved; the IDs go
				// straight to the main callback.
				int[] rowIndices = table.getSelectedRows();
				if(rowIndices.length == 0)
					return;
				for(int i = 0; i < rowIndices.length; i++)
					rowIndices[i] = table.convertRowIndexToModel(rowIndices[i]);
				long[] IDs = new long[rowIndices.length];
				for(int i = 0; i < IDs.length; i++)
					IDs[i] = (Long) table.getModel().getValueAt(rowIndices[i], 0);
				
				callback.aggregate(IDs);
			}
		});
		
		// title
		title.setFont(new Font("Dialog", Font.BOLD, 28));
		
		connectionLabel.setFont(new Font("Dialog", Font.PLAIN, 9));
	}
	
	
	
	/**
	 * Builds a new component tree on every call so that the current editor panel takes its place;
	 * the table, buttons and filter field are reused, and adding them to the new panels takes them
	 * out of the old ones.
	 */
	public JPanel getPanel()
	{
		CellConstraints cc = new CellConstraints();
		
		// filter panel
		PanelBuilder bpb = new PanelBuilder(new FormLayout("pref:grow, 1dlu, pref, 1dlu, pref", "pref, 3dlu"));
		// The search field takes the growing column, with the clear and apply icons to its right.
		bpb.add(searchField, cc.xy(1, 1, "fill, center"));
		bpb.add(delete, cc.xy(3, 1, "right, top"));
		bpb.add(accept, cc.xy(5, 1, "right, top"));
		
		
		// button stack
		ButtonStackBuilder buttonStack = new ButtonStackBuilder();
		buttonStack.addFixed(newButton);
		buttonStack.addRelatedGap();
		buttonStack.addButton(editButton);
		buttonStack.addRelatedGap();
		buttonStack.addButton(removeButton);
		buttonStack.addUnrelatedGap();
		buttonStack.addButton(new JSeparator());
		buttonStack.addButton(new JLabel("Filter:"));
		buttonStack.addButton(bpb.getPanel());
		buttonStack.addButton(new JSeparator());
		buttonStack.addUnrelatedGap();
		buttonStack.addButton(exportButton);
		buttonStack.addRelatedGap();
		buttonStack.addButton(importButton);
		buttonStack.addUnrelatedGap();
		buttonStack.addButton(aggregateButton);
		buttonStack.addUnrelatedGap();
		buttonStack.addButton(refreshButton);
		buttonStack.addUnrelatedGap();
		
		PanelBuilder panelBuilder1 =
				new PanelBuilder(new FormLayout("3dlu, 200dlu, 3dlu, p, 3dlu", "3dlu, fill:500px:grow, 8dlu"));
		panelBuilder1.add(new JScrollPane(table), cc.xy(2, 2, "fill, fill"));
		panelBuilder1.add(buttonStack.build(), cc.xy(4, 2));
		
		// The title follows the stored "location" preference: 1 names the Pearson data server, 2
		// the database, and any other value, including the default 0, counts as local. With a null
		// inner border, the titled border falls back to the look-and-feel default border.
		Border border = null;
		if(TestLabel.PREFS.getInt("location", 0) == 1)
		{
			border =
					BorderFactory.createTitledBorder(
							border,
							"Personenverwaltung (Pearson-Datenserver)",
							TitledBorder.DEFAULT_JUSTIFICATION,
							TitledBorder.DEFAULT_POSITION,
							new Font("Dialog", Font.BOLD, 14));
		}
		else if(TestLabel.PREFS.getInt("location", 0) == 2)
		{
			border =
					BorderFactory.createTitledBorder(
							border,
							"Personenverwaltung (Datenbank)",
							TitledBorder.DEFAULT_JUSTIFICATION,
							TitledBorder.DEFAULT_POSITION,
							new Font("Dialog", Font.BOLD, 14));
			// Only database mode shows the connection string, on the row below the table and
			// buttons.
			connectionLabel.setText(getURL());
			panelBuilder1.add(connectionLabel, cc.xyw(2, 3, 3, "right, center"));
		}
		else
		{
			border =
					BorderFactory.createTitledBorder(
							border,
							"Personenverwaltung (lokal)",
							TitledBorder.DEFAULT_JUSTIFICATION,
							TitledBorder.DEFAULT_POSITION,
							new Font("Dialog", Font.BOLD, 14));
			
		}
		
		JPanel panel1 = panelBuilder1.getPanel();
		panel1.setBorder(border);
		
		
		
		// The two 0px:grow columns share spare width equally on both sides, keeping the title,
		// list and editor centred.
		PanelBuilder panelBuilder2 = new PanelBuilder(	new FormLayout(
															"0px:grow, fill:pref, 25dlu, pref, 0px:grow",
															"p, 10dlu, pref:grow"));
		panelBuilder2.add(title, cc.xyw(2, 1, 3, "center, center"));
		panelBuilder2.add(panel1, cc.xy(2, 3, "center, fill"));
		panelBuilder2.add(editor, cc.xy(4, 3, "center, fill"));
		
		JPanel p = panelBuilder2.getPanel();
		p.setBackground(TestLabel.BACKGROUND);
		p.setOpaque(true);
		p.validate();
		
		return p;
	}
	
	
	
	private String getURL()
	{
		String url = "URL: " + TestLabel.PREFS.get("dbconnection", "Datenbank").split("password")[0];
		
		// Longer results are cut: a 120-character string becomes its first 90 characters plus "
		// ...", 94 characters in all.
		if(url.length() > 90)
		{
			url = url.substring(0, 90) + " ...";
		}
		return url;
	}
	
	
	
	public void updateListBox()
	{
		// Each PersonLabel becomes one row, in list order.
		ArrayList<PersonLabel> personList = DatabaseConnector.getInstance().getPersonLabels();
		data = new Object[personList.size()][];
		for(int i = 0; i < data.length; i++)
		{
			data[i] = new Object[4];
			data[i][0] = personList.get(i).getId();
			data[i][1] = personList.get(i).getLastname();
			data[i][2] = personList.get(i).getFirstname();
			
			data[i][3] = personList.get(i).getBirthday();
		}
		
		try
		{
			// A new model makes the table pick up the new row count and column classes; exceptions
			// here are discarded.
			table.setModel(new MyTableModel());
		}
		catch(Exception e1)
		{}
		TableColumnModel columnModel = table.getColumnModel();
		// Hides the ID column from the view only; the model keeps it at index 0, where the ID
		// lookups read it and from which the filter's columns 1 to 3 are counted.
		columnModel.removeColumn(columnModel.getColumn(0));
		// The new sorter has no filter, so after each reload every row is shown again, even if the
		// search field still holds text.
		sorter = new TableRowSorter<TableModel>();
		table.setRowSorter(sorter);
		try
		{
			sorter.setModel(table.getModel());
			// Raises the row height to the preferred height of the renderer for the first cell,
			// never lowering it; on an empty list or any other exception the current height stays.
			int rowHeight = table.getRowHeight();
			Component comp = table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
			rowHeight = Math.max(rowHeight, comp.getPreferredSize().height);
			table.setRowHeight(rowHeight);
		}
		catch(Exception e)
		{}
		
	}
	
	
	
	private void removePerson()
	{
		// Stays NO_OPTION when nothing is selected, so no dialog appears and nothing is deleted.
		int r = JOptionPane.NO_OPTION;
		int[] rowIndices = table.getSelectedRows();
		for(int i = 0; i < rowIndices.length; i++)
			rowIndices[i] = table.convertRowIndexToModel(rowIndices[i]);
		// Get all selected IDs
		long[] IDs = new long[rowIndices.length];
		for(int i = 0; i < IDs.length; i++)
		{
			IDs[i] = (Long) table.getModel().getValueAt(rowIndices[i], 0);
		}
		if(IDs.length == 1)
			r =	JOptionPane.showConfirmDialog(	editor,
													"Soll der Datensatz wirklich gelöscht werden?",
													"Warnung!",
													JOptionPane.YES_NO_OPTION,
													JOptionPane.ERROR_MESSAGE);
		else if(IDs.length > 1)
			r =	JOptionPane.showConfirmDialog(	editor,
													"Sollen die Datensätze wirklich gelöscht werden?",
													"Warnung!",
													JOptionPane.YES_NO_OPTION,
													JOptionPane.ERROR_MESSAGE);
		if(r == JOptionPane.YES_OPTION)
		{
			StringBuilder builder = new StringBuilder();
			for(int i = 0; i < IDs.length; i++)
			{
				// A non-empty string from removePerson marks a failure; each failed ID is
				// collected on its own line for a single error message after the loop.
				if(DatabaseConnector.getInstance().removePerson(IDs[i]).length() > 0)
					builder.append("\n" + IDs[i]);
			}
			if(builder.toString().length() > 0)
			{
				JOptionPane.showMessageDialog(	table,
												"Die folgenden Fälle konnten nicht gelöscht werden: "
														+ builder.toString(),
												"Fehler beim Löschen",
												JOptionPane.ERROR_MESSAGE);
			}
			// After reloading, the editor is hidden and, if persons remain, the first row is
			// selected, which through the SelectionListener displays that person.
			updateListBox();
			editor.setVisible(false);
			if(data.length > 0)
			{
				table.setRowSelectionInterval(0, 0);
				editButton.setEnabled(true);
				removeButton.setEnabled(true);
				aggregateButton.setEnabled(true);
				exportButton.setEnabled(true);
			}
		}
	}
	
	
	
	private void editPerson()
	{
		int[] rowIndices = table.getSelectedRows();
		for(int i = 0; i < rowIndices.length; i++)
			rowIndices[i] = table.convertRowIndexToModel(rowIndices[i]);
		// Get all selected IDs
		long[] IDs = new long[rowIndices.length];
		for(int i = 0; i < IDs.length; i++)
		{
			IDs[i] = (Long) table.getModel().getValueAt(rowIndices[i], 0);
		}
		
		// With several rows selected nothing happens; with one, EditPerson is given this object
		// and that person's ID.
		if(IDs.length == 1)
		{
			editor = new EditPerson(this, IDs[0]).getPanel();
			editButton.setEnabled(true);
			removeButton.setEnabled(true);
			// The whole panel is rebuilt so that the new editor takes its place in the layout.
			callback.updateLayout(getPanel(), true);
		}
	}
	
	
	
	private void newPerson()
	{
		// Opens an EditPerson editor without an ID and rebuilds the layout the same way as
		// editPerson.
		editor = new EditPerson(this).getPanel();
		callback.updateLayout(getPanel(), true);
	}
	
	
	
	private void displayPerson(long id)
	{
		try
		{
			// Stores the ID as a string under the "id" preference before the session panel is
			// built; if building fails, the stack trace is printed, the previous editor is kept
			// and the layout is still rebuilt.
			TestLabel.PREFS.put("id", id + "");
			editor = new SessionAdministration(callback, id).getPanel();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Passes false, where the edit and new-person paths pass true.
		callback.updateLayout(getPanel(), false);
	}
	
	
	
	@Override
	public void back()
	{
		// Reloads the list and hides the editor without selecting any row.
		updateListBox();
		editor.setVisible(false);
	}
	
	
	
	@Override
	public JPanel getEditorPanel()
	{
		return editor;
	}
	
	
	
	@Override
	public void administration(long personid)
	{
		updateListBox();
		editor.setVisible(false);
		// A negative ID means no row is selected; otherwise the matching row is selected as in the
		// ID constructor, which also triggers the SelectionListener.
		if(personid < 0L)
			return;
		for(int i = 0; i < data.length; i++)
		{
			if(((Long) data[i][0]).longValue() == personid)
			{
				table.setRowSelectionInterval(i, i);
				editButton.setEnabled(true);
				removeButton.setEnabled(true);
				aggregateButton.setEnabled(true);
				exportButton.setEnabled(true);
				break;
			}
		}
	}
	
	
	
	/**
	 * Create a text filter, only show rows whose last name, first name or birthday contain the given text.
	 * 
	 */
	private void setRowFilter(String text)
	{
		table.setRowSorter(null);
		// The search text is lowercased once here and each row text in include, so matching
		// ignores case.
		final String t = text.toLowerCase();
		RowFilter<Object, Object> filter = new RowFilter<Object, Object>()
		{
			@Override
			public boolean include(Entry entry)
			{
				// Entry values are model columns, so 1 to 3 are last name, first name and
				// birthday, joined by single spaces; a search can therefore span fields, e.g. last
				// name "Berg" and first name "Lena" match the text "berg le".
				String rowText =
						new StringBuilder(String.valueOf((String) entry.getValue(1))).append(" ")
								.append(((String) entry.getValue(2)))
								.append(" ")
								.append((String) entry.getValue(3))
								.toString()
								.toLowerCase();
				if(rowText.indexOf(t) > -1)
				{
					return true;
				}
				return false;
			}
		};
		sorter.setRowFilter(filter);
		table.setRowSorter(sorter);
	}
	
	
	
	class MyTableModel extends AbstractTableModel
	{
		private static final long	serialVersionUID	= 7871346128719985611L;
		/**
		 * Model column 0 is the ID; updateListBox removes it from the view, so only the other
		 * three headers are shown.
		 */
		private final String[]		columnNames			= { "ID", "Nachname", "Vorname", "Geburtsdatum" };
		
		
		
		public int getColumnCount()
		{
			return columnNames.length;
		}
		
		
		
		/**
		 * Reads the outer data field on every call, so it reflects whatever array updateListBox
		 * stored last.
		 */
		public int getRowCount()
		{
			return data.length;
		}
		
		
		
		@Override
		public String getColumnName(int col)
		{
			return columnNames[col];
		}
		
		
		
		public Object getValueAt(int row, int col)
		{
			try
			{
				// Out-of-range indexes or a null data array yield null instead of an exception.
				return data[row][col];
			}
			catch(Exception e)
			{
				return null;
			}
		}
		
		
		
		/**
		 * Returns the class of the first cell value in the column. This is used by the JTable to
		 * set up a default renderer and editor for the column.
		 * 
		 * @param c
		 *            Index of the column.
		 * @return The class of the first cell value in the column, <code>Object</code> on an empty
		 *         list or an empty first cell.
		 */
		@Override
		public Class getColumnClass(int c)
		{
			Object value = getValueAt(0, c);
			return value == null ? Object.class : value.getClass();
		}
		
		
		
		/**
		 * Returns true only for the ID column.
		 * 
		 * @param row
		 *            Row of requested cell.
		 * @param col
		 *            Column of requested cell.
		 * @return "true" if the cell is editable; <code>false</code> in other cases.
		 */
		@Override
		public boolean isCellEditable(int row, int col)
		{
			// Column 0 is not in the view, so no visible cell can be edited.
			return col == 0;
		}
		
		
		
		/**
		 * Set a new value at the passed row and column.
		 * 
		 * @param value
		 *            The object with the new value.
		 * @param row
		 *            The row of the new value.
		 * @param col
		 *            The column of the new value.
		 */
		@Override
		public void setValueAt(Object value, int row, int col)
		{
			// Writes straight into the shared data array, so the change is also seen by the ID
			// lookups and the selection listener.
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
		
	}
	
	
	
	class SelectionListener implements ListSelectionListener
	{
		JTable	table;
		
		// It is necessary to keep the table since it is not possible
		// to determine the table from the event's source
		
		SelectionListener(JTable table)
		{
			this.table = table;
		}
		
		
		
		public void valueChanged(ListSelectionEvent e)
		{
			// Only events from this table's own selection model are handled.
			if(e.getSource() == table.getSelectionModel())
			{
				// first and last bound the rows whose selection state changed, not the current
				// selection.
				int first = e.getFirstIndex();
				int last = e.getLastIndex();
				int[] selection = table.getSelectedRows();
				if(selection.length == 0)
					return;
				for(int i = 0; i < selection.length; i++)
					selection[i] = table.convertRowIndexToModel(selection[i]);
				
				// The person shown is the one in the lowest selected view row, looked up in data
				// by its model index; this replaces the editor and rebuilds the layout on each
				// selection change.
				long id = ((Long) data[selection[0]][0]).longValue();
				displayPerson(id);
				// Edit is offered only for a single selection, matching editPerson; remove,
				// aggregate and export are enabled for any non-empty selection.
				if(selection.length == 1)
					editButton.setEnabled(true);
				else editButton.setEnabled(false);
				
				if(first != last)
				{
					aggregateButton.setEnabled(true);
					exportButton.setEnabled(true);
					removeButton.setEnabled(true);
				}
				else
				{
					removeButton.setEnabled(true);
					aggregateButton.setEnabled(true);
					exportButton.setEnabled(true);
				}
			}
		}
	}
	
	
}
