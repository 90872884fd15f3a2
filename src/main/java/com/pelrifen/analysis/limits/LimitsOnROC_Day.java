/*
 * Tests each time slice's single input against a low and a high limit: at or below the low limit
 * it asserts flag 256, at or above the high limit flag 128, and otherwise it clears both through
 * mask 384. Flag and alarm handling come from LimitChecker, and no output is written.
 */
package com.pelrifen.analysis.limits;

import decodes.tsdb.DbCompException;
import decodes.tsdb.algo.AWAlgoType;

public class LimitsOnROC_Day extends LimitChecker
{
	public double input;
	public long rateOfChangeSeverityId;
	public double highRateOfChange;
	public double lowRateOfChange;

	String _inputNames[] = new String[]{ "input" };

	String _outputNames[] = new String[]{};
	
	String _propertyNames[] = new String[]{
		"rateOfChangeSeverityId",
		"highRateOfChange",
		"lowRateOfChange"
	};

	public LimitsOnROC_Day()
	{
		super();
		// The defaults keep the checks inert: severity -1 sets flag bits without an alarm record,
		// and only infinite or maximal inputs reach these limits.
		rateOfChangeSeverityId     = -1L;
		highRateOfChange           = Double.MAX_VALUE;
		lowRateOfChange            = Double.NEGATIVE_INFINITY;
	}

	@Override
	protected void initAWAlgorithm()
		throws DbCompException
	{
		_awAlgoType = AWAlgoType.TIME_SLICE;
	}

	@Override
	protected void doAWTimeSlice() throws DbCompException
	{
		// 256 = low rate-of-change flag, 128 = high, 384 = mask of both
		String inval = numfmt.format(input);
		// Low is tested first, so it wins if the limits overlap, and a NaN input fails both tests
		// and clears. Example: with limits -10 and 12, input 15 asserts 128.
		if (input <= lowRateOfChange)
		{
			assertAlarm(256, 
				rateOfChangeSeverityId,
				384,
				"Low rate-of-change " + inval + " less than limit of " + lowRateOfChange);
		}
		else if (input >= highRateOfChange)
		{
			assertAlarm(128,
				rateOfChangeSeverityId,
				384,
				"High rate-of-change " + inval + " more than limit of " + highRateOfChange);
		}
		else // no alarm.
		{
			clearAlarms(384);
		}
	}

	@Override
	protected void afterTimeSlices()
	{
	}

	@Override
	protected void beforeTimeSlices()
		throws DbCompException
	{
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
