package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataFlag;

import decodes.tsdb.VarFlags;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.Date;
import java.util.HashMap;

/**
 * Sets the selected values to one value typed by the user. Approved values are left alone.
 */
public class CorrectOp extends Operation
{
	private String module = "CorrectOp";
	private double newValue;
	private int newSourceId;
	/** Value and source id each changed sample had before, keyed by time, for undo. */
	private HashMap<Date,Double> oldValues = new HashMap<Date,Double>();
	private HashMap<Date,Integer> oldSourceIds = new HashMap<Date,Integer>();

	public CorrectOp(TimedVariable[] tvList, TimeSeriesChartPanel timeSeriesChartPanel,
		double newValue, int newSourceId)
	{
		super(tvList, timeSeriesChartPanel);
		this.newValue = newValue;
		this.newSourceId = newSourceId;
	}

	public void doOp()
	{
		apply(tvList);
	}

	public void undo()
	{
		undoValues(timeSeriesChartPanel, dates, oldValues, oldSourceIds, module);
	}

	public void redo()
	{
		apply(currentSamples(timeSeriesChartPanel, tvList));
	}

	private void apply(TimedVariable[] tvs)
	{
		dates.clear();
		oldValues.clear();
		oldSourceIds.clear();
		for(TimedVariable tv : tvs)
		{
			if (tv == null)
				continue;
			int oldFlags = tv.getFlags();
			//skip values whose revision level is approved.
			if ((oldFlags & DataFlag.REV_LEVEL_MASK) == DataFlag.RL_APPROVED)
				continue;
			try
			{
				double oldValue = tv.getDoubleValue();
				int oldSourceId = tv.getSourceId();
				dates.add(tv.getTime());
				oldValues.put(tv.getTime(), oldValue);
				oldSourceIds.put(tv.getTime(), oldSourceId);
				VarFlags.setToWrite(tv);
				VarFlags.setWasAdded(tv);
				tv.setValue(newValue);
				tv.setSourceId(newSourceId);
				timeSeriesChartPanel.setOriginalTimedVariableAt(tv.getTime(),
					oldValue, newValue, oldFlags, oldFlags, oldSourceId);
			}
			catch(NoConversionException ex)
			{
				Logger.instance().log(4, module + " " + ex.toString());
			}
		}
	}

	/** @return the panel's current samples at the times of tvs (null where none) */
	static TimedVariable[] currentSamples(TimeSeriesChartPanel panel, TimedVariable[] tvs)
	{
		TimedVariable[] ret = new TimedVariable[tvs.length];
		for(int i = 0; i < tvs.length; i++)
			if (tvs[i] != null)
				ret[i] = panel.getTimedVariableByDate(tvs[i].getTime());
		return ret;
	}

	/** Puts back the recorded values and source ids at the given times. */
	static void undoValues(TimeSeriesChartPanel panel, Iterable<Date> dates,
		HashMap<Date,Double> oldValues, HashMap<Date,Integer> oldSourceIds, String module)
	{
		for(Date date : dates)
		{
			TimedVariable tv = panel.getTimedVariableByDate(date);
			Double oldValue = oldValues.get(date);
			if (tv == null || oldValue == null)
				continue;
			try
			{
				double value = tv.getDoubleValue();
				tv.setValue(oldValue.doubleValue());
				Integer oldSourceId = oldSourceIds.get(date);
				if (oldSourceId != null)
					tv.setSourceId(oldSourceId);
				VarFlags.setWasAdded(tv);
				panel.setOriginalTimedVariableAt(date, value, oldValue.doubleValue(),
					tv.getFlags(), tv.getFlags(), tv.getSourceId());
			}
			catch(NoConversionException ex)
			{
				Logger.instance().log(4, module + " " + ex.toString());
			}
		}
	}
}
