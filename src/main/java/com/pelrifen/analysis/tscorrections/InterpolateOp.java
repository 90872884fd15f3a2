/*
 * Replaces selected samples of the chart panel's corrected series by linear interpolation, as an
 * undoable Operation. doOp and redo both go through apply. Before calling apply, redo fetches the
 * panel's current samples for the stored selection. apply records each changed sample's time, old
 * value and old source id in dates, oldValues and oldSourceIds, and undo hands these to
 * CorrectOp.undoValues. apply clears those records first, so only the latest pass can be undone.
 */
package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataFlag;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.VarFlags;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Replaces the selected values by linear interpolation in time between the nearest samples
 * before and after them that are neither selected nor rejected. A sample with no such neighbour
 * on one side is left as it is (nothing to interpolate between). Approved values are left alone.
 */
public class InterpolateOp extends Operation
{
	private String module = "InterpolateOp";
	private int newSourceId;
	private HashMap<Date,Double> oldValues = new HashMap<Date,Double>();
	private HashMap<Date,Integer> oldSourceIds = new HashMap<Date,Integer>();

	public InterpolateOp(TimedVariable[] tvList, TimeSeriesChartPanel timeSeriesChartPanel,
		int newSourceId)
	{
		super(tvList, timeSeriesChartPanel);
		this.newSourceId = newSourceId;
	}

	public void doOp()
	{
		apply(tvList);
	}

	public void undo()
	{
		CorrectOp.undoValues(timeSeriesChartPanel, dates, oldValues, oldSourceIds, module);
	}

	public void redo()
	{
		apply(CorrectOp.currentSamples(timeSeriesChartPanel, tvList));
	}

	private void apply(TimedVariable[] tvs)
	{
		dates.clear();
		oldValues.clear();
		oldSourceIds.clear();
		CTimeSeries cts = timeSeriesChartPanel.getCorrectedTs();
		// Selected times are never used as neighbours, so a run of selected samples is bridged by
		// the usable samples on either side of the whole run.
		HashSet<Long> selected = new HashSet<Long>();
		for(TimedVariable tv : tvs)
			if (tv != null)
				selected.add(tv.getTime().getTime());
		for(TimedVariable tv : tvs)
		{
			if (tv == null)
				continue;
			int oldFlags = tv.getFlags();
			if ((oldFlags & DataFlag.REV_LEVEL_MASK) == DataFlag.RL_APPROVED)
				continue;
			long t = tv.getTime().getTime();
			TimedVariable before = null, after = null;
			// Finds the closest usable sample strictly earlier and strictly later; a sample at
			// exactly t counts as neither. With cts null both stay null and the sample is skipped.
			for(int i = 0; cts != null && i < cts.size(); i++)
			{
				TimedVariable s = cts.sampleAt(i);
				long st = s.getTime().getTime();
				if (selected.contains(st) || (s.getFlags() & DataFlag.REV_LEVEL_MASK) == DataFlag.RL_REJECTED)
					continue;
				if (st < t && (before == null || st > before.getTime().getTime()))
					before = s;
				else if (st > t && (after == null || st < after.getTime().getTime()))
					after = s;
			}
			if (before == null || after == null)
				continue;
			try
			{
				long t0 = before.getTime().getTime(), t1 = after.getTime().getTime();
				double v0 = before.getDoubleValue(), v1 = after.getDoubleValue();
				// t0 < t < t1 here, so the divisor is never zero. Example: v0=10 at t0=0, v1=16 at
				// t1=60000, t=20000 gives 10 + 6*20000/60000 = 12.
				double value = v0 + (v1 - v0) * (t - t0) / (double)(t1 - t0);
				// The old value is read before setValue so undo can restore it; if any value read
				// throws, nothing for this sample is recorded or changed.
				double oldValue = tv.getDoubleValue();
				int oldSourceId = tv.getSourceId();
				dates.add(tv.getTime());
				oldValues.put(tv.getTime(), oldValue);
				oldSourceIds.put(tv.getTime(), oldSourceId);
				VarFlags.setToWrite(tv);
				VarFlags.setWasAdded(tv);
				tv.setValue(value);
				tv.setSourceId(newSourceId);
				// The flags read before setToWrite and setWasAdded are passed as both the old and
				// the new flags.
				timeSeriesChartPanel.setOriginalTimedVariableAt(tv.getTime(),
					oldValue, value, oldFlags, oldFlags, oldSourceId);
			}
			catch(NoConversionException ex)
			{
				// A non-numeric value is logged and the loop goes on with the next sample.
				Logger.instance().log(4, module + " " + ex.toString());
			}
		}
	}
}
