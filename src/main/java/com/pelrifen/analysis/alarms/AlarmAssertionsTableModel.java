package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.SortingListTableModel;
import decodes.gui.TopFrame;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Rows live in vec. aaList keeps the last database result. Sorting reorders vec in place.
 */
public class AlarmAssertionsTableModel extends AbstractTableModel implements SortingListTableModel
{
	/**
	 * This field is static, so all instances share the labels written by the most recent
	 * constructor call that had a parent frame. The parentless constructor only creates an
	 * unlabelled array when none exists yet.
	 */
	private static String[] columnNames;
	private ArrayList<AlarmAssertion> aaList;
	private Vector<AlarmAssertion> vec;
	private int sortColumn = -1;
	private AlarmAssertionsFrame parent;
	private String module;
	private String timeZoneStr;
	private SimpleDateFormat dateFormat;
	private TempestTsdb tsDb;
	
	
	/**
	* Constructor.
	* @param parent
	* @param tsDb
	* @param fromDate
	* @param toDate
	* @param isCurrHist
	* @param tz
	*/
	public AlarmAssertionsTableModel(AlarmAssertionsFrame parent, TempestTsdb tsDb, 
					Date fromDate, Date toDate, boolean isCurrHist, String tz)
	{
		super();
		this.parent = parent;
		this.module = this.parent.module + ":AlarmAssertionsTableModel";
		this.columnNames = new String[7];
		columnNames[0] = parent.dataIdColumnLabel;
		columnNames[1] = parent.siteColumnLabel;
		columnNames[2] = parent.tsNameColumnLabel;
		columnNames[3] = parent.assertTimeColumnLabel;
		columnNames[4] = parent.endTimeColumnLabel;
		columnNames[5] = parent.severityColumnLabel;
		columnNames[6] = parent.flagsColumnLabel;
		// A null or empty zone falls back to UTC. TimeZone.getTimeZone returns GMT for an
		// unrecognised id.
		if (tz == null || tz.equals(""))
		{
			this.timeZoneStr = "UTC";
		}
		else
		{
			this.timeZoneStr = tz;
		}
		//Create the Date Format				
		this.dateFormat = new SimpleDateFormat("ddMMMyy HH:mm");
		this.dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneStr));	
		this.tsDb = tsDb;
		// The list loads during construction. If the database read fails, the model starts empty.
		getAlarmAssertionList(fromDate, toDate, isCurrHist);
	}
	
	
		
	public AlarmAssertionsTableModel(TempestTsdb tsDb, Date fromDate, Date toDate, 
			boolean isCurrHistorical, String tz)
	{
		super();
		if (columnNames == null)
		{
			columnNames = new String[7];
		}
		if (tz == null || tz.equals(""))
		{
			this.timeZoneStr = "UTC";
		}
		else
		{
			this.timeZoneStr = tz;
		}
		//Create the Date Format				
		this.dateFormat = new SimpleDateFormat("ddMMMyy HH:mm");
		this.dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneStr));	
		this.tsDb = tsDb;
		getAlarmAssertionList(fromDate, toDate, isCurrHistorical);	
	}
		
	/**
	 * Sets the alarm assertion list to the vector.
	 * @param fromDate
	 * @param toDate
	 * @param isCurrHistorical
	 */
	public void getAlarmAssertionList(Date fromDate, Date toDate, boolean isCurrHistorical)
	{
		this.vec = null;
		this.aaList = getAlarmAssertionListFromDb(fromDate, toDate, isCurrHistorical);
		// vec is a separate Vector filled from aaList, so later edits to vec leave aaList
		// unchanged.
		this.vec = new Vector<AlarmAssertion>(aaList);
		//Sort the vector by the end time column
		sortByColumn(4);
	}
			
	/**
	* This method calls the tsDb to get the list of alarm assertions and returns it.
	* @param fromDate
	* @param toDate
	* @param isCurrHistorical
	* @return a list of AlarmAssertions records
	*/
	public ArrayList<AlarmAssertion> getAlarmAssertionListFromDb(Date fromDate, Date toDate, 
			boolean isCurrHistorical)
	{
		ArrayList<AlarmAssertion> list = new ArrayList<AlarmAssertion>();
		if (this.tsDb != null)
		{
			try 
			{
				// On DbIoException the empty list created above is returned, so the table shows no
				// rows after the error is reported.
				list = this.tsDb.getAlarmAssertionList(fromDate, toDate, isCurrHistorical);
			} 
			catch (DbIoException e) 
			{
				Logger.instance().failure(module + " Can not get the Alarm Assertion List " +
						e.getMessage());
				TopFrame.instance().showError(e.toString());
			}
		}
		else
		{
			Logger.instance().failure(module + " The TsDb obj is null.");
		}
		return list;
	}
	


	/**
	 * This method replaces the oldAssertion in the list with the newAssertion,
	 * or adds the newAssertion if the oldAssertion is not in the list.
	 * @param oldAssertion
	 * @param newAssertion
	 */
	public void modifyAlarmAssertionList(AlarmAssertion oldAssertion, AlarmAssertion newAssertion)
	{
		// Matching relies on AlarmAssertion.equals. A new record is appended at the end and is not
		// re-sorted.
		int index = vec.indexOf(oldAssertion);
		if (index != -1)
		{
			vec.set(index, newAssertion);
		}
		else
		{
			vec.add(newAssertion);
		}
		fireTableDataChanged();
	}
	
	
	
	public void refresh(Date fromDate, Date toDate, boolean historical)
	{
		aaList = getAlarmAssertionListFromDb(fromDate, toDate, historical);
		// vec is cleared and refilled rather than replaced, so anything holding the Vector from
		// getVec sees the new rows.
		vec.clear();
		vec.addAll(aaList);
		reSort();
		fireTableDataChanged();
	}

	
	/**
	* If an AlarmAssertion rec already exists for the same dataId and 
	* sourceId as the new record, remove it then add the new record.
	* @param newAssertion 
	*/
	public void addAlarmAssertion(AlarmAssertion newAssertion)
	{
		
		AlarmAssertion curAssertion;
		for(Iterator<AlarmAssertion> it = vec.iterator(); it.hasNext();)
		{
			curAssertion = it.next();
			// Matches on dataId and sourceId only, and removes at most the first match. The new
			// record is appended unsorted.
			if (newAssertion.getDataId() == curAssertion.getDataId() 
					&& newAssertion.getSourceId() == curAssertion.getSourceId())
			{
				//remove this Alarm Assertion
				it.remove();
				break;
			}
		}
		//add the new Alarm Assertion
		vec.add(newAssertion);

		fireTableDataChanged();
	}
	
	
	/**
	* Removes the alarm assertion object from the vector and updates the table.
	* @param alarmAssertion - alarm assertion record to be removed.
	*/
	public void deleteAlarmAssertion(AlarmAssertion alarmAssertion)
	{
		AlarmAssertion curAssertion;
		for(Iterator<AlarmAssertion> it = vec.iterator(); it.hasNext();)
		{
			curAssertion = it.next();
			// Also requires equal assert times in milliseconds, so both records need a non-null
			// assert time. If nothing matches, the table is only repainted.
			if (alarmAssertion.getDataId() == curAssertion.getDataId() 
					&& alarmAssertion.getSourceId() == curAssertion.getSourceId()
					&& alarmAssertion.getAssertTime().getTime() == curAssertion.getAssertTime().getTime())
			{
				//remove this Alarm Assertion
				it.remove();
				break;
			}
		}
		fireTableDataChanged();		
	}
	
	
	/**
	* This method 'gets' the row object and casts it as an AlarmAssertion object.
	* @param rowNum
	* @return the AlarmAssertion at getRowObject(rowNum). 
	*/
	public AlarmAssertion getAlarmAssertionAt(int rowNum)
	{
		// Vector.elementAt throws ArrayIndexOutOfBoundsException for a row outside 0 to size-1.
		return (AlarmAssertion)getRowObject(rowNum);
	}



	@Override
	public int getColumnCount() 
	{
		return columnNames.length;
	}
	
	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	@Override
	public int getRowCount() 
	{
		return vec.size();
	}

	@Override
	public Object getValueAt(int row, int col) 
	{	
		AlarmAssertion aaRec = getAlarmAssertionAt(row);
		return AlarmAssertionsColumnizer.getColumn(aaRec, col, dateFormat, tsDb);
	}


	
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	@Override
	public Object getRowObject(int row) 
	{
		return vec.elementAt(row);
	}

	@Override
	public void sortByColumn(int column) 
	{
		sortColumn = column;
		// Collections.sort is stable, so rows with equal keys keep their previous relative order.
		Collections.sort(vec, new AlarmAssertionsColumnComparator(column, dateFormat, this.tsDb));
	}
	
	public void reSort()
	{
		// A negative sortColumn means no sort has been recorded. After either constructor it is 4.
		if (sortColumn >= 0)
		{
			sortByColumn(sortColumn);
		}
	}

	public ArrayList<AlarmAssertion> getAaList() {
		return aaList;
	}

	public void setAaList(ArrayList<AlarmAssertion> aaList) {
		this.aaList = aaList;
	}

	public Vector<AlarmAssertion> getVec() {
		return vec;
	}

	public void setVec(Vector<AlarmAssertion> vec) {
		this.vec = vec;
	}
}
