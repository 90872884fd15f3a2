/*
 * Computes flow as a weighted sum of 16 hourly excess values. Each slice stores its excess in a
 * 16-slot array by its hour offset within the running aggregate period. afterTimeSlices multiplies
 * each slot by its coefficient, sums, scales by constMult and rounds. Hours with no data count as
 * zero because beforeTimeSlices clears the array. Subclasses replace coeff and constMult in
 * initAWAlgorithm.
 */
package com.pelrifen.analysis.algo;

import decodes.tsdb.DbCompException;
import decodes.tsdb.algo.AWAlgoType;
import decodes.tsdb.algo.AW_AlgorithmBase;

import ilex.var.NamedVariable;

public class MiddlesboroCalcFlow extends AW_AlgorithmBase
{
	public double excess;

	String _inputNames[] = { "excess" };
	double excesses[] = new double[16];

	// One coefficient per hourly excess in the 16-hour period
	protected double coeff[] = { 0.0036, 0.0048, 0.0063, 0.0084, 0.011, 0.015,
		0.021, 0.03, 0.041, 0.052, 0.0668, 0.086, 0.1107, 0.137, 0.132, 0.05 };

	protected double constMult = 15092;

	public NamedVariable hourlyCalcFlow = new NamedVariable("hourlyCalcFlow", 0);
	String _outputNames[] = { "hourlyCalcFlow" };
	public String aggPeriodInterval = "hour*16";
	String _propertyNames[] = { "aggPeriodInterval" };

	public MiddlesboroCalcFlow()
	{
	}

	@Override
	protected void initAWAlgorithm() throws DbCompException
	{
		_awAlgoType = AWAlgoType.RUNNING_AGGREGATE;
	}

	@Override
	protected void beforeTimeSlices() throws DbCompException
	{
		for (int idx = 0; idx < 16; idx++)
			excesses[idx] = 0.0;
	}

	@Override
	protected void doAWTimeSlice() throws DbCompException
	{
		long firstTime =
			_aggregatePeriodBegin.getTime() + 1000L * 60L * 60L;
		// Slot 0 starts one hour after the period begin, and adding half an hour rounds to the
		// nearest hour. A slice 2h20m after begin gives (80+30)/60 = 1, which is slot 1.
		int idx = (int) (
			(_timeSliceBaseTime.getTime() - firstTime
				+ 1000L * 60L * 30L) // round to nearest hour!
			/ (1000L * 60L * 60L));

		// Offsets outside slots 0 to 15 are skipped.
		if (idx < 0 || idx > 15)
		{
			return;
		}
		excesses[idx] = excess;
	}

	@Override
	protected void afterTimeSlices() throws DbCompException
	{
		debug1("Computing output at time " + debugSdf.format(_aggregatePeriodEnd));

		double result = 0.0;
		for (int idx = 0; idx < 16; idx++)
		{
			debug1(
				idx + " excess=" + excesses[idx]
					+ ", coeff=" + coeff[idx]);
			result += excesses[idx] * coeff[idx];
		}
		// Rounds half up to a whole number but keeps it a double, so 1234.5 becomes 1235.
		result = (long) (0.5 + result * constMult);
		debug1("result is " + result);
		setOutput(hourlyCalcFlow, result);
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
