/*
 * Grades each time slice's input against three nested bands of low and high limits and sets the
 * matching value flag bits inside mask 112 through LimitChecker, in the order reject, then
 * critical (red), then warning (yellow). The first test that holds wins, and the low side is
 * tested before the high side. Reject levels pass severity -1, so they set flag bits but never
 * create an alarm record. A value inside every band clears all 112 bits.
 */
package com.pelrifen.analysis.limits;

import decodes.tsdb.DbCompException;
import decodes.tsdb.algo.AWAlgoType;

public class LimitsOnValue 
	extends LimitChecker
{
	public double input;
	public long redHighSeverityId;
	public double redHighValue;
	public long redLowSeverityId;
	public double redLowValue;
	public double rejectHighValue;
	public double rejectLowValue;
	public long yellowHighSeverityId;
	public double yellowHighValue;
	public long yellowLowSeverityId;
	public double yellowLowValue;

	String _inputNames[] = new String[]{ "input" };

	String _outputNames[] = new String[]{};
	
	String _propertyNames[] = new String[]{
		"redHighSeverityId",
		"redHighValue",
		"redLowSeverityId",
		"redLowValue",
		"rejectHighValue",
		"rejectLowValue",
		"yellowHighSeverityId",
		"yellowHighValue",
		"yellowLowSeverityId",
		"yellowLowValue",
	};

	public LimitsOnValue()
	{
		super();
		// Every limit defaults to an infinity or Double.MAX_VALUE and every severity to -1, so an
		// unconfigured instance alarms only on extreme inputs, and even then writes no alarm
		// records.
		redHighSeverityId     = -1L;
		redHighValue          = Double.MAX_VALUE;
		redLowSeverityId      = -1L;
		redLowValue           = Double.NEGATIVE_INFINITY;
		rejectHighValue       = Double.MAX_VALUE;
		rejectLowValue        = Double.NEGATIVE_INFINITY;
		yellowHighSeverityId  = -1L;
		yellowHighValue       = Double.MAX_VALUE;
		yellowLowSeverityId   = -1L;
		yellowLowValue        = Double.NEGATIVE_INFINITY;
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
		debug3("LimitsOnValue.doAWTimeSlice slice=" + this._timeSliceBaseTime
			+ ", input=" + input);
		debug2("LimitsOnValue.doAWTimeSlice: rejectLowValue " + rejectLowValue);
		debug3("LimitsOnValue.doAWTimeSlice: yellowLowValue " + yellowLowValue);
		// 112 is the mask of the value limit flag bits
		String inval = numfmt.format(input);
		// The order of the tests matters. With yellowLowValue 10 and redLowValue 5, input 4 first
		// fails the reject test, then matches redLowValue and asserts 64; testing yellow first
		// would grade it 48. A NaN input fails every comparison and so clears the bits.
		if (input <= rejectLowValue)
		{
			debug3("Reject Low: value=" + input + ", limit=" + rejectLowValue);
			assertAlarm(12368,
				-1L,
				112,
				"Value " + inval + " below reject limit of " + rejectLowValue);
		}
		else if (input <= redLowValue)
		{
			assertAlarm(64,
				redLowSeverityId,
				112,
				"Value " + inval + " below critical limit of " + redLowValue);
		}
		else if (input <= yellowLowValue)
		{
			assertAlarm(48,
				yellowLowSeverityId,
				112,
				"Value " + inval + " below warning limit of " + yellowLowValue);
		}
		else if (input >= rejectHighValue)
		{
			assertAlarm(12384,
				-1L,
				112,
				"Value " + inval + " exceeds reject limit of " + rejectHighValue);
		}
		else if (input >= redHighValue)
		{
			assertAlarm(32,
				redHighSeverityId,
				112,
				"Value " + inval + " exceeds critical limit of " + redHighValue);
		}
		else if (input >= yellowHighValue)
		{
			assertAlarm(16,
				yellowHighSeverityId,
				112,
				"Value " + inval + " exceeds warning limit of " + yellowHighValue);
		}
		else // no alarm.
		{
			debug3("No limits exceeded, clearing value warning bits.");
			clearAlarms(112);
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
