package com.pelrifen.analysis.tsstatus;

import com.pelrifen.analysis.tsdb.DataFlag;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.SortingListTable;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;
import decodes.tsdb.DuplicateTimeSeriesException;
import decodes.tsdb.IntervalCodes;

import ilex.util.Logger;
import ilex.var.TimedVariable;

import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

//Table showing the time series of a data collection.
//Allows you to sort as well.  The Model does the calls to set the table
public class DataCollectionTable extends SortingListTable
{
	
	/**
	 * Empty table; rows appear only after setCollection. The width array follows the order of the
	 * model's seven columns.
	 */
	DataCollectionTable()
	{
		super();
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.init(new DataCollectionTableModel(), new int[]{20, 45, 50, 20, 50, 10, 30});
		
	}//constructor
	
	/**
	 * Fills the model and sorts by column 0, the data id, in ascending numeric order.
	 */
	DataCollectionTable(DataCollection collection, Date from, Date to)
	{
		super();
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.init(new DataCollectionTableModel(), new int[]{20, 45, 50, 20, 50, 10, 30});
		((DataCollectionTableModel)getModel()).fill(collection, from, to);
		((DataCollectionTableModel)getModel()).sortByColumn(0);
		
	}//constructor

	/**
	 * Column 4 holds a StatusCell object, so it needs the status renderer; every other column
	 * renders as text through the superclass.
	 */
	public TableCellRenderer getCellRenderer(int row, int column)
	{
		StatusCell.StatusRenderer cellComponent = new StatusCell.StatusRenderer();
		if (column == 4)//Column 4 is the TS Status column 
			return cellComponent;
		else
			return super.getCellRenderer(row, column);
	}//getCellRenderer
	
	/**
	 * Refills the model, and the model re-applies its last sort, so rows keep the order of the
	 * column last sorted.
	 */
	public void setCollection(DataCollection collection, Date from, Date to)
	{
		((DataCollectionTableModel)getModel()).fill(collection, from, to);
	}//setCollection
	
	//MAIN
	public static void main(String[] args)
	{
		//TEST: Makes sample time series data and shows it in a frame.
		new TimeSeriesStatusFrameTester().getMyLabelDescriptions();
		
		
		CTimeSeries series = new CTimeSeries(1,"10min", "R_");
		CTimeSeries series2 = new CTimeSeries(1,"10min","R_");
		long milliStart = new Date().getTime();  //number of milliseconds since January 1, 1970 @ 00:00
		for (int i = 0; i<20; i++)
		{
			TimedVariable tv = new TimedVariable();
			// Sample i sits i interval lengths after the start, in ms; with a 600-second interval,
			// i = 3 gives 3*600*1000 = 1,800,000 ms.
			tv.setTime(new Date( milliStart + ( i*IntervalCodes.getIntervalSeconds("10min")*1000 ) ) );
			series.addSample(tv);
		}
		//Later samples, flagged with 512
		for (int i = 30; i<50; i++)
		{
			TimedVariable tv = new TimedVariable();
			tv.setTime(new Date( milliStart + ( i*IntervalCodes.getIntervalSeconds("10min")*1000 ) ) );
			tv.setFlags(DataFlag.CL_YELLOW_HIGH);
			series.addSample(tv);
		}
		TimedVariable tv = new TimedVariable();
		// Index 52 leaves a two-slot gap after the run ending at 49, so the bar shows missing
		// intervals there.
		tv.setTime(new Date( milliStart + ( 52*IntervalCodes.getIntervalSeconds("10min")*1000 ) ) );
		series.addSample(tv);
		
		// Gives the second series an SDI distinct from the first, which keeps 1.
		series2.setSDI(2);
		long milliStart2 = new Date().getTime();
		for (int i = 0; i<100; i++)
		{
			TimedVariable tv2 = new TimedVariable();
			
			tv2.setTime(new Date( milliStart2 + ( i*IntervalCodes.getIntervalSeconds("10min")*1000 ) ) );
			series2.addSample(tv2);
		}
		//Later samples, flagged with 1024
		for (int i = 100; i<150; i++)
		{
			TimedVariable tv2 = new TimedVariable();
			tv2.setTime(new Date( milliStart + ( i*IntervalCodes.getIntervalSeconds("10min")*1000 ) ) );
			tv2.setFlags(DataFlag.CL_RED_HIGH);
			series2.addSample(tv2);
		}
		
		//Creates a frame for the table
		JFrame frame = new JFrame();
		frame.setSize(400,400);
		
		//Adding TS to data collection for test
		DataCollection coll = new DataCollection();
		try
		{
			coll.addTimeSeries(series);
			coll.addTimeSeries(series2);
		} catch (DuplicateTimeSeriesException e)
		{
			Logger.instance().warning("Duplicate in DataCollectionTable Test: " + e.getMessage() );
		}
		
		JScrollPane pane = new JScrollPane();
		DataCollectionTable table = new DataCollectionTable();
		// The window runs 24 hours either side of now: 24*60*60*1000 = 86,400,000 ms each way.
		table.setCollection(coll, new Date(new Date().getTime()-24*60*60*1000), new Date(new Date().getTime()+24*60*60*1000) );
		pane.add(table);
		pane.setViewportView(table);
		frame.add(pane);
		
		//Exit Application on Exit, should maybe be disposed on close
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		
		
	}//MAIN
	
	public void setDb(TempestTsdb db)
	{
		((DataCollectionTableModel)getModel()).setDb(db);
	}//setDb

	//Returns the selected CTimeSeries, or null if no row is selected
	public CTimeSeries getSelected() 
	{
		// The model sorts its own list, so a view row index is also the list index.
		int row = getSelectedRow();
		// getSelectedRow gives -1 when nothing is selected.
		if( row == -1 )
			return null;
		else return ((DataCollectionTableModel)getModel()).myvector.get(row);
	}//getSelected
	
}//class
