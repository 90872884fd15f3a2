/* Stand-in for OpenDCS decodes.tsdb.groupedit.TsDbGrpEditorTab: written from this project's callers. */
package decodes.tsdb.groupedit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import decodes.db.DataType;
import decodes.db.Site;
import decodes.dbeditor.ChangeTracker;
import decodes.dbeditor.SiteSelectDialog;
import decodes.tsdb.TimeSeriesDb;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;
import decodes.util.DecodesSettings;

/**
 * Edits one time-series group: name, type, description, and its members: explicit series,
 * sites, data types, intervals and statistics codes.
 */
public class TsDbGrpEditorTab extends JPanel implements ChangeTracker
{
	/** A member shown in a list: its text and the value stored in the group. */
	private static class Item
	{
		final String text;
		final Object value;
		Item(String text, Object value) { this.text = text; this.value = value; }
		@Override
		public String toString() { return text; }
	}

	private final TsGroup group;
	private final TsDbGrpListPanel listPanel;
	private final JTextField nameField = new JTextField();
	private final JTextField typeField = new JTextField();
	private final JTextField descField = new JTextField();
	private final DefaultListModel<Item> tsModel = new DefaultListModel<Item>();
	private final DefaultListModel<Item> siteModel = new DefaultListModel<Item>();
	private final DefaultListModel<Item> dtModel = new DefaultListModel<Item>();
	private final DefaultListModel<Item> intvModel = new DefaultListModel<Item>();
	private final DefaultListModel<Item> statModel = new DefaultListModel<Item>();
	private boolean changed = false;

	public TsDbGrpEditorTab(TsGroup group, TsDbGrpListPanel listPanel)
	{
		super(new BorderLayout());
		this.group = group;
		this.listPanel = listPanel;
		TimeSeriesDb db = TsDbGrpListPanel.tsdb();

		nameField.setText(group.getGroupName());
		typeField.setText(group.getGroupType());
		descField.setText(group.getDescription());
		for(TimeSeriesIdentifier tsid : group.getTsMemberList())
			tsModel.addElement(new Item(tsid.getDisplayName(), tsid));
		for(Integer id : group.getSiteIdList())
			siteModel.addElement(new Item(siteName(db, id), id));
		for(Integer id : group.getDataTypeIdList())
			dtModel.addElement(new Item(dataTypeCode(db, id), id));
		for(String s : group.getIntervalCodeList())
			intvModel.addElement(new Item(s, s));
		for(String s : group.getStatisticsCodeList())
			statModel.addElement(new Item(s, s));

		JPanel top = new JPanel(new GridLayout(3, 2, 4, 4));
		top.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		for(Object[] f : new Object[][] { { "Group Name:", nameField }, { "Group Type:", typeField },
			{ "Description:", descField } })
		{
			top.add(new JLabel((String)f[0]));
			top.add((JTextField)f[1]);
			((JTextField)f[1]).getDocument().addDocumentListener(new DocumentListener()
			{
				public void insertUpdate(DocumentEvent e) { changed = true; }
				public void removeUpdate(DocumentEvent e) { changed = true; }
				public void changedUpdate(DocumentEvent e) { changed = true; }
			});
		}

		JPanel lists = new JPanel(new GridLayout(1, 5, 4, 4));
		lists.add(section("Time Series", tsModel, () -> pickSeries(db)));
		lists.add(section("Sites", siteModel, this::pickSites));
		lists.add(section("Data Types", dtModel, () -> pickDataType(db)));
		lists.add(section("Intervals", intvModel,
			() -> pick("Interval", db.getValidIntervalCodes())));
		lists.add(section("Statistics Codes", statModel,
			() -> pick("Statistics code", db.getValidTableSelectors())));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
		JButton save = new JButton("Save");
		JButton close = new JButton("Close");
		save.addActionListener(e -> saveChanges());
		close.addActionListener(e -> close());
		buttons.add(save);
		buttons.add(close);
		add(top, BorderLayout.NORTH);
		add(lists, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		changed = false;
	}

	public TsGroup getGroup() { return group; }

	private static String siteName(TimeSeriesDb db, int id)
	{
		try
		{
			return db.getSiteById(id).getDisplayName();
		}
		catch(Exception ex)
		{
			return "site " + id;
		}
	}

	private static String dataTypeCode(TimeSeriesDb db, int id)
	{
		try
		{
			DataType dt = db.getDataTypeById(id);
			return dt != null ? dt.getCode() : "datatype " + id;
		}
		catch(Exception ex)
		{
			return "datatype " + id;
		}
	}

	/** A titled list with Add and Remove buttons; Add appends what the supplier picks. */
	private JPanel section(String title, DefaultListModel<Item> lm, Supplier<List<Item>> adder)
	{
		JList<Item> list = new JList<Item>(lm);
		JButton add = new JButton("Add");
		JButton rm = new JButton("Remove");
		add.addActionListener(e -> {
			for(Item it : adder.get())
			{
				boolean dup = false;
				for(int i = 0; i < lm.size(); i++)
					dup |= lm.get(i).value.equals(it.value);
				if (!dup)
				{
					lm.addElement(it);
					changed = true;
				}
			}
		});
		rm.addActionListener(e -> {
			for(Item it : list.getSelectedValuesList())
			{
				lm.removeElement(it);
				changed = true;
			}
		});
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createTitledBorder(title));
		JPanel b = new JPanel(new GridLayout(2, 1));
		b.add(add);
		b.add(rm);
		p.add(new JScrollPane(list), BorderLayout.CENTER);
		p.add(b, BorderLayout.SOUTH);
		return p;
	}

	private List<Item> pick(String what, Object[] choices)
	{
		ArrayList<Item> ret = new ArrayList<Item>();
		if (choices == null || choices.length == 0)
			return ret;
		Object o = JOptionPane.showInputDialog(this, what + ":", "Add " + what,
			JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
		if (o != null)
			ret.add(o instanceof Item ? (Item)o : new Item(o.toString(), o.toString()));
		return ret;
	}

	private List<Item> pickSeries(TimeSeriesDb db)
	{
		ArrayList<Item> all = new ArrayList<Item>();
		try
		{
			for(TimeSeriesIdentifier tsid : db.listTimeSeries())
				all.add(new Item(tsid.getDisplayName(), tsid));
		}
		catch(Exception ex)
		{
			listPanel.showError("Cannot list time series: " + ex);
		}
		return pick("Time series", all.toArray());
	}

	private List<Item> pickSites()
	{
		ArrayList<Item> ret = new ArrayList<Item>();
		SiteSelectDialog dlg = new SiteSelectDialog();
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
		Site s = dlg.getSelectedSite();
		if (s != null)
			ret.add(new Item(s.getDisplayName(), s.getId()));
		return ret;
	}

	private List<Item> pickDataType(TimeSeriesDb db)
	{
		ArrayList<Item> ret = new ArrayList<Item>();
		for(Item it : pick("Data type",
			db.getDataTypesByStandard(DecodesSettings.instance().dataTypeStdPreference)))
		{
			try
			{
				DataType dt = db.lookupDataType((String)it.value);
				ret.add(new Item(dt.getCode(), dt.getId()));
			}
			catch(Exception ex)
			{
				listPanel.showError("No data type '" + it.value + "': " + ex);
			}
		}
		return ret;
	}

	@Override
	public boolean hasChanged()
	{
		return changed;
	}

	/** Copies the fields and lists into the group and writes it to the database. */
	@Override
	public boolean saveChanges()
	{
		String name = nameField.getText().trim();
		if (name.length() == 0)
		{
			listPanel.showError("A group must have a name.");
			return false;
		}
		group.setGroupName(name);
		group.setGroupType(typeField.getText().trim());
		group.setDescription(descField.getText().trim());
		group.getTsMemberList().clear();
		for(int i = 0; i < tsModel.size(); i++)
			group.getTsMemberList().add((TimeSeriesIdentifier)tsModel.get(i).value);
		group.getSiteIdList().clear();
		for(int i = 0; i < siteModel.size(); i++)
			group.getSiteIdList().add((Integer)siteModel.get(i).value);
		group.getDataTypeIdList().clear();
		for(int i = 0; i < dtModel.size(); i++)
			group.getDataTypeIdList().add((Integer)dtModel.get(i).value);
		group.getIntervalCodeList().clear();
		for(int i = 0; i < intvModel.size(); i++)
			group.getIntervalCodeList().add((String)intvModel.get(i).value);
		group.getStatisticsCodeList().clear();
		for(int i = 0; i < statModel.size(); i++)
			group.getStatisticsCodeList().add((String)statModel.get(i).value);
		try
		{
			TsDbGrpListPanel.tsdb().writeTsGroup(group);
		}
		catch(Exception ex)
		{
			listPanel.showError("Cannot save group '" + name + "': " + ex);
			return false;
		}
		changed = false;
		if (getParent() instanceof JTabbedPane)
		{
			JTabbedPane tabs = (JTabbedPane)getParent();
			tabs.setTitleAt(tabs.indexOfComponent(this), name);
		}
		listPanel.refresh();
		return true;
	}

	/** Closes the tab, asking first whether to save unsaved changes. */
	private void close()
	{
		if (changed)
		{
			int r = JOptionPane.showConfirmDialog(this, "Save changes to group '"
				+ nameField.getText().trim() + "'?");
			if (r == JOptionPane.CANCEL_OPTION || r == JOptionPane.CLOSED_OPTION
			 || (r == JOptionPane.YES_OPTION && !saveChanges()))
				return;
		}
		if (getParent() instanceof JTabbedPane)
			((JTabbedPane)getParent()).remove(this);
	}
}
