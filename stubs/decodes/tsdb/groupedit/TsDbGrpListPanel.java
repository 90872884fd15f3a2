/* Stand-in for OpenDCS decodes.tsdb.groupedit.TsDbGrpListPanel: written from this project's callers. */
package decodes.tsdb.groupedit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import decodes.gui.TopFrame;
import decodes.tsdb.TimeSeriesDb;
import decodes.tsdb.TsGroup;
import decodes.tsdb.TsdbAppTemplate;

/** Lists the time-series groups of the database, and opens, creates and deletes them. */
public class TsDbGrpListPanel extends JPanel
{
	private TopFrame parent = null;
	private final ArrayList<TsGroup> groups = new ArrayList<TsGroup>();
	private static final String[] columns = { "ID", "Name", "Type", "Description" };
	private final AbstractTableModel model = new AbstractTableModel()
	{
		@Override
		public int getRowCount() { return groups.size(); }
		@Override
		public int getColumnCount() { return columns.length; }
		@Override
		public String getColumnName(int c) { return columns[c]; }
		@Override
		public Class<?> getColumnClass(int c) { return c == 0 ? Integer.class : String.class; }
		@Override
		public Object getValueAt(int r, int c)
		{
			TsGroup g = groups.get(r);
			switch(c)
			{
			case 0: return g.getGroupId();
			case 1: return g.getGroupName();
			case 2: return g.getGroupType();
			default: return g.getDescription();
			}
		}
	};
	private final JTable table = new JTable(model);

	public TsDbGrpListPanel()
	{
		super(new BorderLayout());
		table.setAutoCreateRowSorter(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
					openSelected();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
		String[] names = { "Open", "New", "Delete", "Refresh" };
		Runnable[] acts = { this::openSelected, this::newGroup, this::deleteSelected, this::refresh };
		for(int i = 0; i < names.length; i++)
		{
			JButton b = new JButton(names[i]);
			Runnable act = acts[i];
			b.addActionListener(e -> act.run());
			buttons.add(b);
		}
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		refresh();
	}

	/** @param parent the frame whose group tabs hold the editors */
	public void setParent(TopFrame parent)
	{
		this.parent = parent;
	}

	static TimeSeriesDb tsdb()
	{
		return TsdbAppTemplate.theDb;
	}

	/** Reads the group list again from the database. */
	public void refresh()
	{
		groups.clear();
		try
		{
			if (tsdb() != null)
				groups.addAll(tsdb().getTsGroupList(null));
		}
		catch(Exception ex)
		{
			showError("Cannot list time-series groups: " + ex);
		}
		model.fireTableDataChanged();
	}

	private TsGroup selectedGroup()
	{
		int r = table.getSelectedRow();
		return r < 0 ? null : groups.get(table.convertRowIndexToModel(r));
	}

	private void openSelected()
	{
		TsGroup g = selectedGroup();
		if (g == null)
			return;
		try
		{
			TsGroup full = tsdb().getTsGroupById(g.getGroupId());
			openEditor(full != null ? full : g);
		}
		catch(Exception ex)
		{
			showError("Cannot read group '" + g.getGroupName() + "': " + ex);
		}
	}

	private void newGroup()
	{
		String name = JOptionPane.showInputDialog(this, "Name of the new group:");
		if (name == null || name.trim().length() == 0)
			return;
		TsGroup g = new TsGroup();
		g.setGroupName(name.trim());
		openEditor(g);
	}

	private void openEditor(TsGroup g)
	{
		TsDbGrpEditorTabbedPane tabs = parent != null ? parent.getTsGroupsListTabbedPane() : null;
		if (tabs == null)
			return;
		TsDbGrpEditorTab tab = tabs.findEditorFor(g);
		if (tab == null)
		{
			tab = new TsDbGrpEditorTab(g, this);
			tabs.add(tab, g.getGroupName());
		}
		tabs.setSelectedComponent(tab);
	}

	private void deleteSelected()
	{
		TsGroup g = selectedGroup();
		if (g == null)
			return;
		TsDbGrpEditorTabbedPane tabs = parent != null ? parent.getTsGroupsListTabbedPane() : null;
		if (tabs != null && tabs.findEditorFor(g) != null)
		{
			showError("Close the editor of group '" + g.getGroupName() + "' first.");
			return;
		}
		if (JOptionPane.showConfirmDialog(this, "Delete group '" + g.getGroupName() + "'?",
			"Confirm", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		try
		{
			tsdb().deleteTsGroup(g.getGroupId());
		}
		catch(Exception ex)
		{
			showError("Cannot delete group '" + g.getGroupName() + "': " + ex);
		}
		refresh();
	}

	void showError(String msg)
	{
		if (parent != null)
			parent.showError(msg);
		else
			JOptionPane.showMessageDialog(this, msg, "Error!", JOptionPane.ERROR_MESSAGE);
	}
}
