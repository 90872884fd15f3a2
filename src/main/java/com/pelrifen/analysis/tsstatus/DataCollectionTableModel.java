package com.pelrifen.analysis.tsstatus;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.SortingListTableModel;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;
import decodes.tsdb.DbIoException;
import decodes.tsdb.DuplicateTimeSeriesException;

import ilex.util.Logger;
import ilex.var.TimedVariable;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

//This class is used to fill the GUI Table for the dataCollectionTable Class.
class DataCollectionTableModel extends AbstractTableModel implements SortingListTableModel 
{
	/**
	 * These statics are shared by every model, and each constructor rewrites columnNames, so the
	 * last model built sets the headers for all tables.
	 */
	static String columnNames[]; 
	public static String idText;
	public static String siteText;
	public static String tsNameText; 
	public static String intervalText; 
	public static String qualityText;
	public static String elementsText;
	public static String lastText;
	/**
	 * Widths follow the order of columnNames.
	 */
	static int columnWidths[] = {20, 45, 50, 15, 50, 10, 30};
	/**
	 * One sort type per column, read by TimeSeriesComparator: 'a' ascending int, 'S' text, 'e'
	 * warning count, 'd' descending int, 't' newest last sample first.
	 */
	static char sortType[] = {'a', 'S', 'S', 'S', 'e', 'd', 't'};
	
	/**
	 * myvector and mycellvector run in parallel: index i in both belongs to row i.
	 */
	ArrayList<CTimeSeries> myvector = new ArrayList<CTimeSeries>();
	ArrayList<StatusCell> 	mycellvector = new ArrayList<StatusCell>();
	private TempestTsdb mydb = null;
	DataCollection mycollection = null;
	
	// Association of CTS to Statuscell Panel for loaded time Series
	public AbstractMap<CTimeSeries, StatusCell> myerrors = new HashMap<CTimeSeries, StatusCell>();
	
	// For saving last sort so that set Collection will perform the sort automatically
	int sortedBy = 0;

	// Necessary to keep StatusCells consistent with what times we are using
	private Date from = new Date();
	private Date to = new Date(); 
	
	public DataCollectionTableModel()
	{
		idText = TimeSeriesStatusFrameTester.getLabelDesc().getString("DataCollectionTableModel.dataIdColumn");
		siteText = TimeSeriesStatusFrameTester.getLabelDesc().getString("DataCollectionTableModel.siteColumn");
		tsNameText = TimeSeriesStatusFrameTester.getLabelDesc().getString("DataCollectionTableModel.tsNameColumn");
		intervalText = TimeSeriesStatusFrameTester.getLabelDesc().getString("DataCollectionTableModel.intervalColumn");
		qualityText = TimeSeriesStatusFrameTester.getLabelDesc().getString("DataCollectionTableModel.qualityBarColumn");
		elementsText = TimeSeriesStatusFrameTester.getLabelDesc().getString("DataCollectionTableModel.numElementsColumn");
		lastText = TimeSeriesStatusFrameTester.getLabelDesc().getString("DataCollectionTableModel.lastValueColumn");
		
		DataCollectionTableModel.columnNames = new String[7];
		DataCollectionTableModel.columnNames[0] = idText;
		DataCollectionTableModel.columnNames[1] = siteText;
		DataCollectionTableModel.columnNames[2] = tsNameText;
		DataCollectionTableModel.columnNames[3] = intervalText;
		DataCollectionTableModel.columnNames[4] = qualityText;
		DataCollectionTableModel.columnNames[5] = elementsText;
		DataCollectionTableModel.columnNames[6] = lastText;
		
	}//constructor
	
	//DECODES Method for sorting by column
	public void sortByColumn(int column)
	{
		// Sorts the list in place; from and to let the comparator build cells for series that have
		// none in myerrors.
		Collections.sort(myvector, new TimeSeriesComparator(column, sortType[column], mydb, myerrors, from, to) );
		// Rebuilds the cell list in the new row order so it stays aligned with myvector; a series
		// missing from myerrors gets a null cell.
		mycellvector = new ArrayList<StatusCell>();
		for( CTimeSeries c: myvector )
			mycellvector.add(myerrors.get(c));
		sortedBy = column;
		fireTableDataChanged();
		
	}//sortbyColumn
	
	public void setDb(TempestTsdb tsdb)
	{
		mydb = tsdb;
	}//setDB
	
	/**
	 * The StatusCells are laid out over from..to, so the window is stored before any cell is
	 * built.
	 */
	public void fill(DataCollection collection, Date from, Date to)
	{
		// We set out times. 
		this.from = from;
		this.to = to;
		myvector.clear();
		mycollection = collection;
		// The cast needs getAllTimeSeries to return an ArrayList, else it throws
		// ClassCastException.
		myvector = (ArrayList<CTimeSeries>) collection.getAllTimeSeries();
		
		//Goes through myvector and makes a StatusCell for every time series in that list
		for (CTimeSeries CTS: myvector )
		{
			//Attempt to apply the saved interval to the TS
			if (mydb != null)
			{
				int sdi = CTS.getSDI();
				DataDescriptor dd = new DataDescriptor();
				try 
				{
					// On DbIoException the series keeps its own interval code.
					dd = mydb.readDataDescriptor(sdi);
					// The interval is set before the StatusCell is built because the cell reads it to
					// lay out its bar.
					CTS.setInterval(dd.getIntervalCode());
				} catch (DbIoException e)
				{
					Logger.instance().warning("Data Collection Table could not read descriptor for SDI " + sdi + ": " + e.getMessage());
				}
			}//if no database is connected, does not load interval
		
			
			StatusCell cell = new StatusCell(CTS, from, to);
			mycellvector.add(cell);
			myerrors.put(CTS, cell);
		}
		// Re-applies the last sort so a refill keeps the order the user chose.
		if (sortedBy != -1)
			sortByColumn(sortedBy);
		fireTableDataChanged();
		
	}//fill
	
	public DataCollection getCollection()
	{
		DataCollection ret = new DataCollection();
		// Requires fill to have run first, since mycollection is read here. The copy holds the
		// series in current row order and skips duplicates.
		ret.setTasklistHandle( mycollection.getTasklistHandle() );
		for( CTimeSeries cts : myvector ) 
		{
			try 
			{
				ret.addTimeSeries(cts);
			} catch (DuplicateTimeSeriesException e) 
			{
				Logger.instance().debug2("Data Collection Table Tried to Add Duplicate Time Series" + e.getMessage() );
			}
		}
		return ret;
	}//getCollection

	@Override
	public Object getRowObject(int row)
	{
		return myvector.get(row);
	}

	@Override
	public int getRowCount()
	{
		return myvector.size();
	}//getRowCount

	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}//getColumnCount
	
	public String getColumnName(int column)
	{
		return columnNames[column];
	}//getColumnName

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Column 4 gives the StatusCell for the renderer, column 5 the sample count, and the rest
		// go through getNlColumn; a null row shows "".
		if(columnIndex == 4 && myvector.get(rowIndex) != null)
			return mycellvector.get(rowIndex);
		else if(columnIndex == 5 && myvector.get(rowIndex) != null)
			return String.valueOf(myvector.get(rowIndex).size());
		else if (myvector.get(rowIndex) != null)	
		{
			return getNlColumn(myvector.get(rowIndex), columnIndex, mydb);
		}
		else return "";
	}//getValueAt
	
	//Returns the text of a column for a time series, columns represent the columns in the datacollectiontable
	public static String getNlColumn(CTimeSeries ts, int column, TempestTsdb mydb )
	{
		switch(column)
		{
		case 0: return ""+ts.getSDI();
		case 1: 
			{
				String name = "";
				if (ts != null)
				{
					// The cast requires the identifier to be a DataDescriptor, else it throws
					// ClassCastException.
					DataDescriptor dd = (DataDescriptor) ts.getTimeSeriesIdentifier();
					if (dd != null && dd.getSite() != null)
					{
						name = dd.getSite().getDisplayName();
					}
				} return name;
			}
		case 2:
			{
				String name = "";
				if (ts != null)
				{
					DataDescriptor dd = (DataDescriptor) ts.getTimeSeriesIdentifier();
					if (dd != null && dd.getTsName() != null)
					{
						name = dd.getTsName();
					}
				}return name;
			}
		case 3: return ts.getInterval();
		case 5: return String.valueOf(ts.size());
		case 6: 
				// Shows the time of the last sample as day, short month, two-digit year and
				// 24-hour time; gives "" when sampleAt returns null.
				TimedVariable tv = ts.sampleAt(ts.size()-1);
				if (tv != null)
				{
					Date time = (Date) tv.getTime();
					SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy HH:mm");
				
					return (sdf.format(time) );
				}
		}
		return "";
	}//getNLColumn

}//class
