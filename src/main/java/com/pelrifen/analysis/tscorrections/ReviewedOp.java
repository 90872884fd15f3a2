/*
 * Marks a batch of time-series points as reviewed on the chart panel, with undo and redo. doOp and
 * redo save each non-null point's prior flags by its time, set the write mark and the reviewed
 * revision level, then pass the old and new flags to the panel. undo looks up each recorded date
 * on the panel and restores the saved flags. The tvList and dates fields are inherited from
 * Operation.
 */
package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataFlag;

import decodes.tsdb.VarFlags;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.Date;
import java.util.HashMap;

/**
 * This class is responsible for marking the list of TimedVariable objects as reviewed.
 */
public class ReviewedOp extends Operation
{
	private String module = "ReviewedOp";
	/**
	 * Flags from before the latest marking, keyed by point time; a repeated time keeps only the
	 * last value stored.
	 */
	private HashMap<Date, Integer> oldValues = new HashMap<>();
	
	public ReviewedOp(TimedVariable[] tvList, TimeSeriesChartPanel tscp)
	{
		super(tvList, tscp);
	}

	@Override
	public void doOp()
	{
		for(TimedVariable tv : tvList)
		{
			if(tv != null)
			{
				int oldFlags = tv.getFlags();
				try
				{
					oldValues.put(tv.getTime(), new Integer(oldFlags));
					dates.add(tv.getTime());
					VarFlags.setToWrite(tv);
					// The reviewed level is applied to flags that already carry the write mark, so
					// both persist.
					tv.setFlags( DataFlag.setRevisionLevel(tv.getFlags(), DataFlag.RL_REVIEWED));
					// The value goes in twice unchanged; only the flags differ, old then new.
					timeSeriesChartPanel.setOriginalTimedVariableAt(tv.getTime(), 
							tv.getDoubleValue(), tv.getDoubleValue(), oldFlags, tv.getFlags(), tv.getSourceId());
				} catch (NoConversionException ne)
				{
					// If the value cannot convert to a double, the flags are already changed and
					// the time recorded, but the panel is not updated.
					Logger.instance().log(4, module +" " + ne.toString());
				}
			}
		}
	}

	@Override
	public void undo()
	{
		for(Date d : dates)
		{
			Integer oldFlag = oldValues.get(d);
			if( oldFlag != null)
			{
				// Restores the point the panel holds now for that date, not the tvList entry.
				TimedVariable tv = timeSeriesChartPanel.getTimedVariableByDate(d);
				if(tv != null)
				{
					tv.setFlags(oldFlag.intValue());
					try
					{
						timeSeriesChartPanel.setOriginalTimedVariableAt(tv.getTime(), 
								tv.getDoubleValue(), tv.getDoubleValue() , tv.getFlags(), tv.getFlags(), tv.getSourceId());
					} catch (NoConversionException ne)
					{
						Logger.instance().log(4, module +" " + ne.toString());
					}
				}
			}
		}
	}

	@Override
	public void redo()
	{
		oldValues.clear();
		dates.clear();
		for(TimedVariable tv : tvList)
		{
			if(tv != null)
			{
				// Redo clears saved state and marks the panel's current point at each time,
				// skipping times the panel no longer holds.
				TimedVariable timedVarOnChart = timeSeriesChartPanel.getTimedVariableByDate(tv.getTime());
				if(timedVarOnChart != null)
				{
					int oldFlags = timedVarOnChart.getFlags();

					try
					{
						oldValues.put(timedVarOnChart.getTime(), new Integer(oldFlags));
						dates.add(timedVarOnChart.getTime());
						VarFlags.setToWrite(timedVarOnChart);
						timedVarOnChart.setFlags( DataFlag.setRevisionLevel(timedVarOnChart.getFlags(), DataFlag.RL_REVIEWED));
						timeSeriesChartPanel.setOriginalTimedVariableAt(timedVarOnChart.getTime(), 
								timedVarOnChart.getDoubleValue(), timedVarOnChart.getDoubleValue(), oldFlags, timedVarOnChart.getFlags(), timedVarOnChart.getSourceId());
					} catch (NoConversionException ne)
					{
						Logger.instance().log(4, module +" " + ne.toString());
					}
				}
			}
		}

	}

}
