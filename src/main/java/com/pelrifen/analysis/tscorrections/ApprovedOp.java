package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataFlag;

import decodes.tsdb.VarFlags;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.Date;
import java.util.HashMap;

/**
 * Sets the flag of the selected TimedVariables to Approved.
 */
public class ApprovedOp extends Operation
{
	private String module = "ApprovedOp";
	/**
	 * Full flag word each point had before approval, keyed by time. Undo restores all flag bits,
	 * not only the revision level.
	 */
	private HashMap<Date,Integer> oldValues;

	/**
	 * Constructor
	 * @param tvList - the timedVariables affected.
	 * @param timeSeriesChartPanel - The graph panel.
	 */
	public ApprovedOp(TimedVariable[] tvList, TimeSeriesChartPanel 
			timeSeriesChartPanel)
	{
		super(tvList, timeSeriesChartPanel);
		oldValues = new HashMap<Date,Integer>();
	}

	/**
	 * Actually perform the ApprovedOp
	 */
	public void doOp()
	{
		for(TimedVariable tv : tvList)
		{
			if(tv != null)
			{
				// Read before setToWrite, so the saved flags come before any change this operation
				// makes.
				int oldFlags = tv.getFlags();
				
				try
				{
					// Points that are already approved are not skipped here. Their flags are
					// recorded and set again.
					oldValues.put(tv.getTime(), new Integer(oldFlags));
					dates.add(tv.getTime());
					
					VarFlags.setToWrite(tv);
	
					tv.setFlags(DataFlag.setRevisionLevel(tv.getFlags(), 
							DataFlag.RL_APPROVED));
					
					//set the changes to the originalTimedVariable map
					//which holds the original values of all DP's that have changed from the original.
					timeSeriesChartPanel.setOriginalTimedVariableAt(tv.getTime(),
						tv.getDoubleValue(), tv.getDoubleValue(), 
						oldFlags, tv.getFlags(), tv.getSourceId());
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
	 * Undo the ApprovedOp Operation.
	 */
	public void undo()
	{
		Integer oldFlag;
		TimedVariable tv;
		for(Date date : dates)
		{
			oldFlag = oldValues.get(date);
			
			// Dates with no saved flags are skipped.
			if(oldFlag != null)
			{
				tv = timeSeriesChartPanel.getTimedVariableByDate(date);
				
				if(tv != null)
				{
					// Only the flags are restored. This operation never changes the value or the
					// source id.
					tv.setFlags(oldFlag);
					
					try
					{
						//set the changes to the originalTimedVariable map
						//which holds the original values of all DP's that have changed from the original.
						timeSeriesChartPanel.setOriginalTimedVariableAt(tv.getTime(),
								tv.getDoubleValue(), tv.getDoubleValue(), 
								tv.getFlags(), tv.getFlags(), tv.getSourceId());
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
	
	/**
	 *  Redo the operation.
	 */
	public void redo()
	{
		//clear the old values as they will change...
		oldValues.clear();
		// Dates are rebuilt together with oldValues from the panel's current points, so undo after
		// redo restores the flags seen at redo time.
		dates.clear();
		
		for(TimedVariable tv : tvList)
		{
			if(tv != null)
			{
				TimedVariable oldtv = timeSeriesChartPanel.getTimedVariableByDate(
						tv.getTime());
				
				if(oldtv != null)
				{
					int oldFlags = oldtv.getFlags();

					try
					{
						oldValues.put(oldtv.getTime(), new Integer(oldFlags));
						dates.add(oldtv.getTime());
						
						VarFlags.setToWrite(oldtv);
						
						oldtv.setFlags(DataFlag.setRevisionLevel(oldtv.getFlags(), 
								DataFlag.RL_APPROVED));
						
						//set the changes to the originalTimedVariable map
						//which holds the original values of all DP's that have changed from the original.
						timeSeriesChartPanel.setOriginalTimedVariableAt(oldtv.getTime(),
								oldtv.getDoubleValue(), oldtv.getDoubleValue(), 
								oldFlags, oldtv.getFlags(), oldtv.getSourceId());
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
