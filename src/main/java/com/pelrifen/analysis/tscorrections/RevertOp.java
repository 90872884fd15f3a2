/*
 * Reverts time-series values to the chart panel's original data. For each non-approved value it
 * copies the original's value, flags and source id onto the working value, marks the working value
 * for writing and marks the original for deletion. The prior value, flags and source id are kept
 * in three maps keyed by time, with the times added to the inherited dates collection, so that
 * undo can put them back. Redo repeats the revert on the values the chart panel currently holds
 * for the same times.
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
 * This class implements revert
 */

public class RevertOp extends Operation
{
	private String module = "RevertOp";
	/**
	 * The three maps share keys: a date is added to dates only after all three maps have been
	 * filled for it, and undo checks all three before restoring.
	 */
	private HashMap<Date, Double> oldValues = new HashMap<Date, Double>();
	private HashMap<Date, Integer> oldFlags = new HashMap<Date, Integer>();
	private HashMap<Date, Integer> oldSourceIds = new HashMap<Date, Integer>();

	public RevertOp(TimedVariable[] inputTvList, TimeSeriesChartPanel timeSeriesChartPanel)
	{
		super(inputTvList, timeSeriesChartPanel);
	}

	public void doOp()
	{
		for(TimedVariable tv : tvList)
		{
			if(tv != null)
			{
				//skip values whose revision level is approved
				int revisionLevel = tv.getFlags() & DataFlag.REV_LEVEL_MASK;
				if(revisionLevel != DataFlag.RL_APPROVED)
				{
					try
					{
						// getDoubleValue runs before anything is stored, so a
						// NoConversionException here leaves nothing about this value in the maps
						// or in dates.
						oldValues.put(tv.getTime(), tv.getDoubleValue());
						oldFlags.put(tv.getTime(), new Integer(tv.getFlags()));
						oldSourceIds.put(tv.getTime(), new Integer(tv.getSourceId()));
						dates.add(tv.getTime());

						//Get original TimedVariable
						TimedVariable originalTv = this.timeSeriesChartPanel.findTvOnOriginal(tv);
						// The prior state is already recorded at this point, so a missing original
						// leaves the value unchanged, and undo will later rewrite it with the same
						// saved values.
						if(originalTv == null)
						{ //not possible unless error
							continue;
						}

						tv.setValue(originalTv.getDoubleValue());
						tv.setFlags(originalTv.getFlags());
						tv.setSourceId(originalTv.getSourceId());

						VarFlags.setToWrite(tv);
						// Skipped when the original is already marked for deletion, so repeated
						// reverts leave its mark as it is.
						if(!VarFlags.mustDelete(originalTv))
						{
							VarFlags.setToDelete(originalTv);
						}
					}
					catch(NoConversionException e)
					{
						Logger.instance().log(4,module + " " + e.toString());
					}
				}
			}
		}
	}

	public void undo()
	{
		for(Date d : dates)
		{
			Double oldVal = oldValues.get(d);
			Integer oldFlag = oldFlags.get(d);
			Integer oldSourceId = oldSourceIds.get(d);

			if((oldVal == null) || (oldFlag == null) || (oldSourceId == null))
			{  //not possible unless error
				continue;
			}

			TimedVariable current = this.timeSeriesChartPanel.
					getTimedVariableByDate(d);
			if(current != null)
			{
				current.setValue(oldVal.doubleValue());
				current.setFlags(oldFlag.intValue());
				current.setSourceId(oldSourceId.intValue());
				
				//update original tv in TimeSeriesChartPanel
				TimedVariable orig = this.timeSeriesChartPanel.findTvOnOriginal(current);
				// The chart's original copy is updated only when one exists for this value; both
				// value arguments carry the restored value.
				if(orig != null)
				{
					this.timeSeriesChartPanel.setOriginalTimedVariableAt(current.getTime(),
							oldVal, oldVal, current.getFlags(), 
							current.getFlags(), current.getSourceId());
				}	
			}
		}
	}

	public void redo()
	{
		// Cleared so the saved state comes from the values as they stand at redo time and no dates
		// from the earlier pass remain.
		oldValues.clear();
		oldFlags.clear();
		oldSourceIds.clear();

		dates.clear();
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
					oldValues.put(tv.getTime(), tv.getDoubleValue());
					oldFlags.put(tv.getTime(), new Integer(tv.getFlags()));
					oldSourceIds.put(tv.getTime(), new Integer(tv.getSourceId()));
					dates.add(tv.getTime());

					//Get original TimedVariable
					TimedVariable originalTv = this.timeSeriesChartPanel.findTvOnOriginal(tv);
					if(originalTv == null)
					{  //not possible unless error
						continue;
					}

					tv.setValue(originalTv.getDoubleValue());
					tv.setFlags(originalTv.getFlags());
					tv.setSourceId(originalTv.getSourceId());

					VarFlags.setToWrite(tv);
					if(!VarFlags.mustDelete(originalTv))
					{
						VarFlags.setToDelete(originalTv);
					}
				}
				catch(NoConversionException e)
				{
					Logger.instance().log(4,
							module + " " + e.toString());
				}
			}
		}
	}
}
