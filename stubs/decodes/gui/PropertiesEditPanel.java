/* Stand-in for OpenDCS decodes.gui.PropertiesEditPanel: written from this project's callers. */
package decodes.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** Edits a Properties set as a two-column name/value table with Add and Delete buttons. */
public class PropertiesEditPanel extends JPanel
{
	private Properties props;
	private JFrame ownerFrame = null;
	private final ArrayList<String[]> rows = new ArrayList<String[]>();
	private final PropsModel model = new PropsModel();
	private final JTable table = new JTable(model);

	/**
	 * Unlike the OpenDCS panel, this stub has no Edit button or property edit dialog: name and
	 * value cells are edited in place in the table, and rows are added and deleted only through
	 * the Add and Delete buttons.
	 */
	public PropertiesEditPanel(Properties props)
	{
		super(new BorderLayout());
		JPanel buttons = new JPanel(new GridLayout(0, 1, 2, 2));
		JButton add = new JButton("Add");
		JButton del = new JButton("Delete");
		add.addActionListener(e -> addRow());
		del.addActionListener(e -> deleteSelected());
		buttons.add(add);
		buttons.add(del);
		JPanel east = new JPanel(new BorderLayout());
		east.add(buttons, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(east, BorderLayout.EAST);
		setProperties(props);
	}

	public void setTitle(String title)
	{
		setBorder(BorderFactory.createTitledBorder(title));
	}

	public void setOwnerFrame(JFrame frame) { ownerFrame = frame; }
	public JFrame getOwnerFrame() { return ownerFrame; }

	/** Edits this set from now on, discarding edits not saved. */
	public void setProperties(Properties props)
	{
		this.props = props != null ? props : new Properties();
		redrawTable();
	}

	/** Reloads the table from the set, sorted by name. */
	public void redrawTable()
	{
		stopEditing();
		rows.clear();
		for(String name : new TreeSet<String>(props.stringPropertyNames()))
			rows.add(new String[] { name, props.getProperty(name) });
		model.fireTableDataChanged();
	}

	/** Writes the table into the set: rows with a blank name are dropped. */
	public void saveChanges()
	{
		stopEditing();
		props.clear();
		for(String[] r : rows)
			if (r[0] != null && r[0].trim().length() > 0)
				props.setProperty(r[0].trim(), r[1] == null ? "" : r[1]);
	}

	private void stopEditing()
	{
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
	}

	private void addRow()
	{
		stopEditing();
		rows.add(new String[] { "", "" });
		int r = rows.size() - 1;
		model.fireTableRowsInserted(r, r);
		table.editCellAt(r, 0);
		table.requestFocusInWindow();
	}

	private void deleteSelected()
	{
		stopEditing();
		int[] sel = table.getSelectedRows();
		for(int i = sel.length - 1; i >= 0; i--)
			rows.remove(sel[i]);
		model.fireTableDataChanged();
	}

	private class PropsModel extends AbstractTableModel
	{
		@Override
		public int getRowCount() { return rows.size(); }
		@Override
		public int getColumnCount() { return 2; }
		@Override
		public String getColumnName(int c) { return c == 0 ? "Name" : "Value"; }
		@Override
		public Object getValueAt(int r, int c) { return rows.get(r)[c]; }
		@Override
		public boolean isCellEditable(int r, int c) { return true; }
		@Override
		public void setValueAt(Object v, int r, int c) { rows.get(r)[c] = (String)v; }
	}
}
