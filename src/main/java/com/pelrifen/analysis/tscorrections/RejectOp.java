/*
 * Marks a set of time-series values as rejected by changing their revision level, skips approved
 * values, and keeps the prior flags so the change can be undone and redone. The time of each
 * changed value goes into the inherited dates collection and its old flags into oldValues. Undo
 * and redo look values up again by that time through the chart panel, and each change is also
 * pushed to the chart panel's copy of the original data.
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
 * This class implements reject corrections done by the correction panel.
 */
public class RejectOp extends Operation
{
	private String module = "RejectOp";
	/**
	 * Flags before rejection, keyed by the value's time; undo restores them.
	 */
	private HashMap<Date, Integer> oldValues = new HashMap<Date, Integer>();

	public RejectOp(TimedVariable[] inputTvList, TimeSeriesChartPanel timeSeriesChartPanel)
	{
		super(inputTvList, timeSeriesChartPanel);
	}

	public void doOp()
	{
		//changes are made in TimedSeries
		for(TimedVariable tv : tvList)
		{
			if(tv == null)
			{
				continue;
			}

			//skip values whose revision level is approved
			int revisionLevel = tv.getFlags() & DataFlag.REV_LEVEL_MASK;
			// Approved values are neither changed nor recorded, so undo never touches them.
			if(revisionLevel != DataFlag.RL_APPROVED)
			{
				try
				{
					oldValues.put(tv.getTime(),new Integer(tv.getFlags()));
					dates.add(tv.getTime());
					VarFlags.setToWrite(tv);
					// Only the revision-level bits change; the value itself is kept. If
					// getDoubleValue fails in the next call, the flags are already changed and
					// recorded, and only the chart update is skipped and logged.
					tv.setFlags(DataFlag.setRevisionLevel(tv.getFlags(), DataFlag.RL_REJECTED));

					//modify TimeSeriesChartPanel's original tv
					this.timeSeriesChartPanel.setOriginalTimedVariableAt(tv.getTime(),
							tv.getDoubleValue(), tv.getDoubleValue(), oldValues.get(tv.getTime()).intValue(),
							tv.getFlags(), tv.getSourceId());
				}
				catch(NoConversionException e)
				{
					Logger.instance().log(4, module + " " + e.toString());
				}
			}
		}
	}

	public void undo()
	{
		for(Date d : dates)
		{
			Integer oldFlag = oldValues.get(d);

			if(oldFlag == null)
			{  //not possible unless error
				continue;
			}
			
			// The value is looked up by date rather than taken from tvList, so undo acts on
			// whatever object the chart panel holds for that time now.
			TimedVariable current = this.timeSeriesChartPanel.getTimedVariableByDate(d);

			if(current != null)
			{
				current.setFlags(oldFlag.intValue());

				//update TimeSeriesChartPanel's original
				try
				{
					// The flags were just restored, so both flag arguments carry the flags from
					// before the rejection.
					this.timeSeriesChartPanel.setOriginalTimedVariableAt( current.getTime(),
							current.getDoubleValue(), current.getDoubleValue(),
							current.getFlags(), current.getFlags(), current.getSourceId());
				}
				catch(NoConversionException e)
				{
					Logger.instance().log(4, module + " " + e.toString());
				}
			}
		}
	}

	public void redo()
	{
		// Cleared so the saved flags are the ones found at redo time and no dates from the earlier
		// pass remain.
		oldValues.clear();
		dates.clear();

		//make change
		for(TimedVariable tvTmp : tvList)
		{
			if(tvTmp == null)
			{
				continue;
			}

			TimedVariable tv = this.timeSeriesChartPanel.getTimedVariableByDate(tvTmp.getTime());

			if(tv == null)
			{
				continue;
			}

			int revisionLevel = tv.getFlags() & DataFlag.REV_LEVEL_MASK;
			if(revisionLevel != DataFlag.RL_APPROVED)
			{
				try
				{
					oldValues.put(tv.getTime(), new Integer(tv.getFlags()));
					dates.add(tv.getTime());
					VarFlags.setToWrite(tv);
					tv.setFlags(DataFlag.setRevisionLevel(tv.getFlags(), DataFlag.RL_REJECTED));
					//modify TimeSeriesChartPanel's original tv
					this.timeSeriesChartPanel.setOriginalTimedVariableAt(tv.getTime(),
							tv.getDoubleValue(), tv.getDoubleValue(),
							oldValues.get(tv.getTime()).intValue(), tv.getFlags(), tv.getSourceId());

				}
				catch(NoConversionException e)
				{
					Logger.instance().log(4,module + " " + e.toString());
				}

			}
		}
	}
}
