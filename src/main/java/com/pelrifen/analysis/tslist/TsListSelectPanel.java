package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.db.Site;
import decodes.gui.SortingListTable;
import decodes.gui.SortingListTableModel;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Sortable table of the time series data descriptors in the database: data id, site, time series
 * name, interval and description.
 */
public class TsListSelectPanel extends JPanel
{
	private String module = "TsListSelectPanel";
	private TempestTsdb tsDb;
	private boolean fillSite;
	private DDSelectTableModel model;
	private SortingListTable table;

	/**
	 * @param tsDb the database to list from (may be null: the list stays empty)
	 * @param labels the tsedit bundle
	 * @param fillSite true to read the site of each descriptor
	 */
	public TsListSelectPanel(TempestTsdb tsDb, ResourceBundle labels, boolean fillSite)
	{
		this.tsDb = tsDb;
		this.fillSite = fillSite;
		String[] columnNames =
		{
			labels.getString("TsListSelectPanel.idColumnLabel"),
			labels.getString("TsListSelectPanel.siteColumnLabel"),
			labels.getString("TsListSelectPanel.tsNameColumnLabel"),
			labels.getString("TsListSelectPanel.intervalColumnLabel"),
			labels.getString("TsListSelectPanel.descriptionColumnLabel")
		};
		model = new DDSelectTableModel(columnNames);
		table = new SortingListTable(model, new int[] { 10, 25, 25, 10, 30 });
		setMultipleSelection(false);
		setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().add(table, null);
		add(scrollPane, BorderLayout.CENTER);
		refreshDataDescriptorList();
	}

	public void setMultipleSelection(boolean multi)
	{
		table.getSelectionModel().setSelectionMode(multi ?
			ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	/** @return the (first) selected descriptor, or null if none is selected */
	public DataDescriptor getSelectedDataDescriptor()
	{
		int row = table.getSelectedRow();
		return row == -1 ? null : model.getDataDescriptorAt(row);
	}

	/** @return the selected descriptors, possibly none */
	public DataDescriptor[] getSelectedDataDescriptors()
	{
		int[] rows = table.getSelectedRows();
		DataDescriptor[] ret = new DataDescriptor[rows.length];
		for(int i = 0; i < rows.length; i++)
			ret[i] = model.getDataDescriptorAt(rows[i]);
		return ret;
	}

	/** Removes the descriptor from the list (not from the database). */
	public void deleteDataDescriptor(DataDescriptor dd)
	{
		model.vec.remove(dd);
		model.fireTableDataChanged();
	}

	/** Reloads the list from the database. */
	public void refreshDataDescriptorList()
	{
		ArrayList<DataDescriptor> list = new ArrayList<DataDescriptor>();
		if (tsDb != null)
		{
			try { list = tsDb.listDataDescriptors(fillSite); }
			catch(DbIoException ex)
			{
				Logger.instance().failure(module + " Cannot list time series: " + ex.getMessage());
			}
		}
		else
			Logger.instance().failure(module + " The TsDb obj is null.");
		model.vec.clear();
		model.vec.addAll(list);
		model.reSort();
		model.fireTableDataChanged();
	}

	/** Replaces orig by upd in the list, or adds upd if orig is not there. */
	public void modifyDataDescriptorList(DataDescriptor orig, DataDescriptor upd)
	{
		int idx = model.vec.indexOf(orig);
		if (idx != -1)
			model.vec.set(idx, upd);
		else
			model.vec.add(upd);
		model.fireTableDataChanged();
	}

	/**
	 * @return true if a listed descriptor has this time series name and a site of this name
	 * (display or preferred name), both ignoring case.
	 */
	public boolean ddExistsInList(String siteName, String tsName)
	{
		for(DataDescriptor dd : model.vec)
		{
			Site site = dd.getSite();
			if (site == null || tsName == null || !tsName.equalsIgnoreCase(dd.getTsName()))
				continue;
			if ((siteName != null && siteName.equalsIgnoreCase(site.getDisplayName()))
			 || (site.getPreferredName() != null
				&& siteName != null && siteName.equalsIgnoreCase(site.getPreferredName().getNameValue())))
				return true;
		}
		return false;
	}

	/**
	 * @return true if a listed descriptor already has this unique key (site, data type, interval
	 * and statistics code). The list holds the stored descriptors, so one being edited is
	 * compared with the others under its stored key.
	 */
	public boolean verifyConstraints(int siteId, int dataTypeId, String intervalCode,
		String statCode)
	{
		for(DataDescriptor dd : model.vec)
			if (dd.getSiteId() == siteId && dd.getDataTypeId() == dataTypeId
			 && strEq(dd.getIntervalCode(), intervalCode) && strEq(dd.getStatisticsCode(), statCode))
				return true;
		return false;
	}

	private static boolean strEq(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** Table model over the descriptors, columns as DataDescriptorSelectColumnizer gives them. */
	static class DDSelectTableModel extends AbstractTableModel implements SortingListTableModel
	{
		private String[] columnNames;
		Vector<DataDescriptor> vec = new Vector<DataDescriptor>();
		private int sortColumn = 0;

		DDSelectTableModel(String[] columnNames)
		{
			this.columnNames = columnNames;
		}

		DataDescriptor getDataDescriptorAt(int row)
		{
			return (DataDescriptor)getRowObject(row);
		}

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public String getColumnName(int col)
		{
			return columnNames[col];
		}

		public int getRowCount()
		{
			return vec.size();
		}

		public Object getValueAt(int row, int col)
		{
			return DataDescriptorSelectColumnizer.getColumn(getDataDescriptorAt(row), col);
		}

		public Object getRowObject(int row)
		{
			return vec.elementAt(row);
		}

		@SuppressWarnings("unchecked")
		public void sortByColumn(int column)
		{
			sortColumn = column;
			Collections.sort(vec, new DataDescriptorColumnComparator(column));
		}

		void reSort()
		{
			sortByColumn(sortColumn);
		}
	}
}
