package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataFlag;

import decodes.tsdb.VarFlags;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.Date;
import java.util.HashMap;

/**
 * Adds a constant value to values in a series.
 */
public class AddConstOp extends Operation
{
	/**
	 * Prefix for log messages from this operation.
	 */
	private String module = "AddConstOp";
	private double addConstValue;
	/**
	 * Source id each changed point had before this operation, keyed by time, so undo can put it
	 * back.
	 */
	private HashMap<Date,Integer> oldSourceIds;
	private int newSourceId;

	/**
	 * Constructor
	 * @param tvList - the time series that this operation affects.
	 * @param timeSeriesChartPanel - The graph panel.
	 * @param addConstValue - the value to be addded into the series.
	 * @param newSourceId - the new source Id.
	 */
	public AddConstOp(TimedVariable[] tvList, TimeSeriesChartPanel 
			timeSeriesChartPanel, double addConstValue,
			int newSourceId)
	{
		super(tvList, timeSeriesChartPanel);
		this.addConstValue = addConstValue;
		oldSourceIds = new HashMap<Date,Integer>();
		this.newSourceId = newSourceId;
	}

	/**
	 * Actually perform the Add Const Operation
	 */
	public void doOp()
	{
		// Null entries are skipped. Approved points are left untouched and never enter dates, so
		// undo and redo do not touch them either.
		for(TimedVariable tv : tvList)
		{
			if(tv != null)
			{
				// Flags are read before setToWrite and setWasAdded, so the panel's original map
				// gets the flags as they were before this operation.
				int oldFlags = tv.getFlags();
				//skip values whose revision level is approved.
				if((oldFlags & DataFlag.REV_LEVEL_MASK) == DataFlag.RL_APPROVED)
					continue;
				try
				{
					// A NoConversionException here comes before the date is recorded, so that
					// point is only logged and stays out of dates.
					double oldValue = tv.getDoubleValue();
					int oldSourceId = tv.getSourceId();
					//add the affected Date to the list of dates.		
					dates.add(tv.getTime());
					oldSourceIds.put(tv.getTime(), new Integer(oldSourceId));
					
					VarFlags.setToWrite(tv);
					VarFlags.setWasAdded(tv);
	
					// Example: 12.5 with addConstValue 2.0 becomes 14.5. Undo subtracts 2.0 from
					// whatever the point holds at that time.
					double value = oldValue + addConstValue;
					
					tv.setValue(value);
					tv.setSourceId(newSourceId); //set source id
					
					//set the changes to the originalTimedVariable map
					//which holds the original values of all DP's that have changed from the original.
					timeSeriesChartPanel.setOriginalTimedVariableAt(tv.getTime(),
						oldValue, value, oldFlags, oldFlags, oldSourceId);
				}
				catch(NoConversionException ex)
				{
					Logger.instance().log(4,
							module+" "+ex.toString());
				}
			}
		}
	}

	/**
	 * Undo the Add Const Operation.
	 * Assume every timed variable has a valid value when setting
	 * the new value.
	 */
	public void undo()
	{
		// Works from dates and the panel's current variables, not tvList. Subtracting the constant
		// assumes the point still holds the added value.
		TimedVariable tv;
		for(Date date : dates)
		{
			tv = timeSeriesChartPanel.getTimedVariableByDate(date);
			Integer oldSourceIdInt = oldSourceIds.get(date);
			
			if(tv != null)
			{
				try
				{
					double value = tv.getDoubleValue() - addConstValue;
					tv.setValue(value);
					// A null entry means no old source id was recorded for that date, so the
					// source id is left as it is.
					if(oldSourceIdInt != null)
						tv.setSourceId(oldSourceIdInt);
					VarFlags.setWasAdded(tv);
					//set the changes to the originalTimedVariable map
					//which holds the original values of all DP's that have changed from the original.
					timeSeriesChartPanel.setOriginalTimedVariableAt(tv.getTime(),
							value, value, tv.getFlags(), tv.getFlags(), tv.getSourceId());
				}
				catch(NoConversionException ex)
				{
					Logger.instance().log(4,
							module+" "+ex.toString());
				}
			}
		}
	}
	
	/**
	 * Redo the Add Const Operation
	 */
	public void redo()
	{
		// Both records are rebuilt from the panel's current points, because undo changed their
		// values and source ids. Points approved since then drop out.
		dates.clear();
		oldSourceIds.clear();
		for(TimedVariable tv : tvList)
		{
			if(tv != null)
			{
				TimedVariable oldtv = timeSeriesChartPanel.
					getTimedVariableByDate(tv.getTime());
				
				if(oldtv != null)
				{
					int oldFlags = oldtv.getFlags();
					//skip values whose revision level is approved.
					if((oldFlags & DataFlag.REV_LEVEL_MASK) == DataFlag.RL_APPROVED)
						continue;
					try
					{
						double oldValue = oldtv.getDoubleValue();
						int oldSourceId = oldtv.getSourceId();
						//add the affected Date to the list of dates.
						dates.add(oldtv.getTime());
						oldSourceIds.put(oldtv.getTime(), new Integer(oldSourceId));
						
						VarFlags.setToWrite(oldtv);
						VarFlags.setWasAdded(oldtv);
		
						double value = oldValue + addConstValue;
	
						oldtv.setValue(value);
						oldtv.setSourceId(newSourceId);
						
						//set the changes to the originalTimedVariable map
						//which holds the original values of all DP's that have changed from the original.
						timeSeriesChartPanel.setOriginalTimedVariableAt(oldtv.getTime(),
							oldValue, value, oldFlags, oldFlags, oldSourceId);
					}
					catch(NoConversionException ex)
					{
						Logger.instance().log(4,
								module+" "+ex.toString());
					}
				}				
			}
		}		
	}
	
}
