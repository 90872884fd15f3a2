/*
 * Table model for the retrieval process monitor screen, one row per RetProcStatus from the shared
 * RetProcStatusList. It observes that list, so each list notification calls update, which fetches
 * the entries in the order of the current sort column and tells the parent frame to refresh its
 * time. The table is told to redraw only when the rows differ from the last ones shown. Cell
 * values come from RetProcStatusColumnizer, and no cell is editable.
 */
package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.exec.RetProcStatus;
import com.pelrifen.dcstool.exec.RetProcStatusList;

import decodes.gui.SortingListTableModel;

import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class RetProcTableModel extends AbstractTableModel
	implements SortingListTableModel, Observer
{
	private static String columnNames[];
	private static ResourceBundle labels;
	/**
	 * Eight widths, one for each entry of columnNames.
	 */
	public static  final int columnWidths[] = 
		{ 16, 7, 9, 12, 13, 13, 12, 15};
	
	private Vector<RetProcStatus> myVector;
	private RetProcMCFrame parent;
	private int sortColumn;
	/**
	 * Time of the last table refresh; any status modified after it counts as changed.
	 */
	private long myLastUpdate;
	
	/**
	 * Constructor for a table model providing cells for the Retrieval
	 * Process Monitor screen.
	 */
	public RetProcTableModel(RetProcMCFrame parent)
	{
		labels = RetProcMC.getLabels();
		columnNames = new String[8];
		columnNames[0] = labels.getString("RetProcTableModel.processNameColumn");
		columnNames[1] = labels.getString("RetProcTableModel.enabledColumn");
		columnNames[2] = labels.getString("RetProcTableModel.statusColumn");
		columnNames[3] = labels.getString("RetProcTableModel.lastRetrievalColumn");
		columnNames[4] = labels.getString("RetProcTableModel.msgsErrsRunColumn");
		columnNames[5] = labels.getString("RetProcTableModel.msgsErrsTodayColumn");
		columnNames[6] = labels.getString("RetProcTableModel.nextRunColumn");
		columnNames[7] = labels.getString("RetProcTableModel.lastSvrUsedColumn");
		this.parent = parent;
		sortColumn = 0;
		myLastUpdate = 0;
		RetProcStatusList list = RetProcStatusList.instance();
		list.addObserver(this);
		// The first update fills myVector before the list monitor starts sending notifications.
		update(null, null);
		list.startMonitor();
	}
	
	/*
	 * The number of columns in our table
	 */
	public int getColumnCount()
	{
		return columnNames.length;
	}

	public void update(Observable source, Object arg)
	{
		RetProcStatusList list = RetProcStatusList.instance();
		Vector<RetProcStatus> newVector;
		// Columns 0 and 1 both sort by name; a column outside 0 to 7 yields a null vector.
		switch(sortColumn)
		{
			case 0:
				newVector = list.getSortedByName();
				break;
			case 1:
				newVector = list.getSortedByName();
				break;
			case 2:
				newVector = list.getSortedByStatus();
				break;
			case 3:
				newVector = list.getSortedByLastRetrieval();
				break;
			case 4:
				newVector = list.getSortedByMsgsThisRun();
				break;
			case 5:
				newVector = list.getSortedByMsgsToday();
				break;
			case 6:
				newVector = list.getSortedByNextRun();
				break;
			case 7:
				newVector = list.getSortedByDataSource();
				break;
			default:
				newVector = null;
		}
	
		parent.updateTime();

		// Optimization: Only fire if something has changed.
		long now = System.currentTimeMillis();
		// Rows count as unchanged only if both vectors have the same size, each position holds the
		// same object, and no object was modified since myLastUpdate. For example, with 5 rows
		// where row 2 has a later modification time, the loop stops at i=2, which is not 5, so the
		// table refreshes.
		boolean same = myVector != null && newVector != null 
			&& myVector.size() == newVector.size();

		if (same)
		{
			int i=0;
			while(i < myVector.size())
			{
				RetProcStatus a = newVector.elementAt(i);
				boolean oldAlver = 
					(myVector.elementAt(i)) != a 
						|| myLastUpdate < a.getLastModified();
				
				if (oldAlver)
					break;
				i++;
			}
			
			if (i == myVector.size()) // all matched, no change.
				return;
		}
		myVector = newVector;
		fireTableDataChanged();
		// now is read before the comparison, so a status modified during this call is still newer
		// than myLastUpdate next time.
		myLastUpdate = now;		
	}

	/**
	 * @param row
	 * @return Object
	 */
	public  Object getRowObject(int row)
	{
		if (row > myVector.size())
			return "";
		return myVector.elementAt(row);
	}

	/*
	 * The number of rows in our table
	 */
	public int getRowCount()
	{
		return myVector.size();
	}

	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	public Object getValueAt(int row, int column)
	{
		RetProcStatus ras = (RetProcStatus)getRowObject(row);
		return RetProcStatusColumnizer.getColumn(ras, column);
	}

	/**
	 * @param column
	 */
	public void sortByColumn(int column)
	{
		// Applies the new order at once by running the same path as a list notification.
		sortColumn = column;
		update(null, null);
	}

	public void reSort() 
	{
		sortByColumn(sortColumn);
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

}
