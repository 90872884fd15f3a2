/*
 * Averages wind as vectors over each aggregate period keyed to aveSpeed. Each slice splits speed
 * and direction into cosine and sine components and adds them to running totals. beforeTimeSlices
 * resets those totals, and afterTimeSlices divides them by the sample count to get the mean
 * direction and speed.
 */
package com.pelrifen.analysis.algo;

import decodes.tsdb.DbCompException;
import decodes.tsdb.algo.AWAlgoType;
import decodes.tsdb.algo.AW_AlgorithmBase;

import ilex.var.NamedVariable;

/**
 * Computes mean for wind speed and direction data over an arbitrary time period
 * 
 */
public class AverageWind extends AW_AlgorithmBase
{
	public double speed;
	String _inputNames[] = { "speed", "dir" };
	public NamedVariable aveSpeed = new NamedVariable("aveSpeed", 0);
	public NamedVariable aveDir = new NamedVariable("aveDir", 0);
	String _outputNames[] = { "aveSpeed", "aveDir" };
	String _propertyNames[] = {};
	public double dir;
	private double total_ew;
	private double total_ns;
	private int numSamples;
	static final double RADIANS_PER_DEGREE = Math.PI / 180.0;

	public AverageWind()
	{
		super();
	}

	@Override
	protected void initAWAlgorithm() throws DbCompException
	{
		_awAlgoType = AWAlgoType.AGGREGATING;
		_aggPeriodVarRoleName = "aveSpeed";
	}

	@Override
	protected void beforeTimeSlices() throws DbCompException
	{
		total_ew = 0.0;
		total_ns = 0.0;
		numSamples = 0;
	}

	@Override
	protected void doAWTimeSlice() throws DbCompException
	{

		// Shifts direction by whole turns, for example -30 becomes 330 and 725 becomes 5.
		if (dir < 0.0)
		{
			dir = dir + ((-(int) dir / 360) + 1) * 360;
		}
		else if (dir >= 360.0)
		{
			dir = dir - ((int) dir / 360) * 360;
		}

		double rads = dir * RADIANS_PER_DEGREE;
		double ns = speed * Math.sin(rads);
		double ew = speed * Math.cos(rads);
		total_ns += ns;
		total_ew += ew;
		numSamples++;
	}

	@Override
	protected void afterTimeSlices() throws DbCompException
	{
		// With no samples in the period, no output is set.
		if (numSamples > 0)
		{
			// Dividing by the negated count reverses the mean vector, and the 180-degree shift
			// below turns the bearing back. Example: one sample of speed 10 at 90 degrees gives ns
			// -10 and ew about 0, atan2 -90, a mean direction of 90 and a speed of 10.
			double ns = total_ns / (double) -numSamples;
			double ew = total_ew / (double) -numSamples;
			double atan = Math.atan2(ns, ew) / RADIANS_PER_DEGREE;

			double meanDpp;
			if (atan < 180.0)
			{
				meanDpp = atan + 180.0;
			}
			else
			{
				meanDpp = atan - 180.0;
			}

			double meanSpd = Math.sqrt(ns * ns + ew * ew);
			setOutput(aveDir, meanDpp);
			setOutput(aveSpeed, meanSpd);
		}
	}

	@Override
	public String[] getInputNames()
	{
		return _inputNames;

	}

	@Override
	public String[] getOutputNames()
	{
		return _outputNames;
	}

	@Override
	public String[] getPropertyNames()
	{
		return _propertyNames;
	}
}
