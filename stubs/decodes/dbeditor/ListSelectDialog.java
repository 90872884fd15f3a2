/* Part of the stand-in for OpenDCS decodes.dbeditor: the modal list dialog its selectors share. */
package decodes.dbeditor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/** A modal dialog that shows objects in a table and hands back the ones the user picks. */
abstract class ListSelectDialog<T> extends JDialog
{
	private final String[] columns;
	protected final List<T> objects;
	private final JTable table;
	private final ArrayList<T> selected = new ArrayList<T>();

	protected ListSelectDialog(Dialog owner, String title, String[] columns, List<T> objects)
	{
		super(owner, title, true);
		this.columns = columns;
		this.objects = objects;
		table = new JTable(new AbstractTableModel()
		{
			@Override
			public int getRowCount() { return ListSelectDialog.this.objects.size(); }
			@Override
			public int getColumnCount() { return ListSelectDialog.this.columns.length; }
			@Override
			public String getColumnName(int c) { return ListSelectDialog.this.columns[c]; }
			@Override
			public Object getValueAt(int r, int c)
			{
				return cell(ListSelectDialog.this.objects.get(r), c);
			}
		});
		table.setAutoCreateRowSorter(true);
		table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
					close(true);
			}
		});
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> close(true));
		cancel.addActionListener(e -> close(false));
		JPanel south = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
		south.add(ok);
		south.add(cancel);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		setMultipleSelection(false);
		setSize(560, 420);
	}

	/** @return the text of column c for object o. */
	protected abstract Object cell(T o, int c);

	public void setMultipleSelection(boolean multi)
	{
		table.setSelectionMode(multi ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
			: ListSelectionModel.SINGLE_SELECTION);
	}

	private void close(boolean ok)
	{
		selected.clear();
		if (ok)
			for(int vr : table.getSelectedRows())
				selected.add(objects.get(table.convertRowIndexToModel(vr)));
		setVisible(false);
		dispose();
	}

	/** @return the first object picked, or null if cancelled or none. */
	protected T getSelected()
	{
		return selected.isEmpty() ? null : selected.get(0);
	}
}
