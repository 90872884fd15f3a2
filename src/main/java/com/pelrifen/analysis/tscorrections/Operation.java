package com.pelrifen.analysis.tscorrections;

import ilex.var.TimedVariable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A change to the selected samples of the corrected series that can be undone and redone.
 * doOp changes the samples in tvList and records in dates the times it changed; undo and redo
 * look those times up again in the chart panel's current samples.
 */
public abstract class Operation
{
	/** The samples selected when the operation was made; entries may be null. */
	protected TimedVariable[] tvList;
	protected TimeSeriesChartPanel timeSeriesChartPanel;
	/** Times of the samples changed by the last doOp or redo. */
	protected List<Date> dates = new ArrayList<Date>();

	public Operation(TimedVariable[] tvList, TimeSeriesChartPanel timeSeriesChartPanel)
	{
		this.tvList = tvList;
		this.timeSeriesChartPanel = timeSeriesChartPanel;
	}

	public abstract void doOp();

	public abstract void undo();

	public abstract void redo();
}
