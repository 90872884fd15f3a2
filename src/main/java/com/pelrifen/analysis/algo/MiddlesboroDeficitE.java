/*
 * Tracks a rainfall deficit one slice at a time. Each slice reads the deficit and rain recorded
 * about an hour earlier and adds 0.01 to the previous deficit minus the previous rain. It then
 * caps the result by season, floors it at zero and writes it. Heavier earlier rain resets the
 * deficit to zero. Each output becomes the previous deficit for the next hour, and slices need the
 * parameter references from beforeTimeSlices and the calendar zone from initAWAlgorithm.
 */
package com.pelrifen.analysis.algo;

import decodes.tsdb.DbCompException;
import decodes.tsdb.ParmRef;
import decodes.tsdb.algo.AWAlgoType;
import decodes.tsdb.algo.AW_AlgorithmBase;

import ilex.var.NamedVariable;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MiddlesboroDeficitE extends AW_AlgorithmBase
{
	public double rain;
	GregorianCalendar tcal;

	String _inputNames[] = { "rain" };

	ParmRef rainParmRef = null;
	ParmRef deficitParmRef = null;

	public NamedVariable deficit = new NamedVariable("deficit", 0);
	String _outputNames[] = { "deficit" };
	String _propertyNames[] = {};

	public MiddlesboroDeficitE()
	{
	}

	@Override
	protected void initAWAlgorithm() throws DbCompException
	{
		_awAlgoType = AWAlgoType.TIME_SLICE;
		// Without a configured zone, the month and day for the seasonal rule are taken in UTC.
		if (aggregateTimeZone == null)
		{
			aggregateTimeZone = "UTC";
		}

		tcal = new GregorianCalendar(TimeZone
				.getTimeZone(aggregateTimeZone));
	}

	@Override
	protected void beforeTimeSlices() throws DbCompException
	{
		rainParmRef = getParmRef("rain");
		if(rainParmRef == null)
			throw new DbCompException("Cannot get parmRef for 'rain'");
		
		deficitParmRef = getParmRef("deficit");
		if(deficitParmRef == null)
			throw new DbCompException("Cannot get parmRef for 'deficit'");
	}

	@Override
	protected void doAWTimeSlice() throws DbCompException
	{
		double prevDeficit;
		// Looks one hour before the slice, in epoch seconds, with a 1800-second tolerance passed
		// to findWithin.
		long t = (_timeSliceBaseTime.getTime() / 1000L) - 3600L; 
		TimedVariable tv = deficitParmRef.timeSeries.findWithin(t, 1800);
		// A missing previous deficit starts from 0.0, but a missing previous rain below skips the
		// slice with no output.
		if (tv == null)
		{
			warning("No previous deficit value at time "
				+ debugSdf.format(_timeSliceBaseTime)
				+ " - will default to 0.0");
			prevDeficit = 0.0;			
		}
		else
			try
			{
				prevDeficit = tv.getDoubleValue();
			}
			catch (NoConversionException e)
			{
				throw new DbCompException("Previous deficit value at time "
					+ debugSdf.format(_timeSliceBaseTime) + " is not a number!");
			}
		double prevRain;
		tv = rainParmRef.timeSeries.findWithin(t, 1800);
		if (tv == null)
		{
			warning("No previous rain value at time "
				+ debugSdf.format(_timeSliceBaseTime));
			return;
		}
		try
		{
			prevRain = tv.getDoubleValue();
		}
		catch (NoConversionException e)
		{
			throw new DbCompException("Previous rain value at time "
				+ debugSdf.format(_timeSliceBaseTime) + " is not a number!");
		}

		// Only the month and day are needed to pick the threshold.
		tcal.setTime(_timeSliceBaseTime);
		
		int tm_mon = tcal.get(Calendar.MONTH);
		int tm_mday = tcal.get(Calendar.DAY_OF_MONTH);
		double curDeficit;
		// Calendar.MONTH is zero-based, so 6 is July. From July through December 15 the cap and
		// reset level are 1.0; other dates use 0.25.
		if (tm_mon >= 6 && (tm_mon < 11 || tm_mday <= 15))
		{
			// If rain is > 1.0 then reset to zero, else increase the deficit,
			// up to a maximum of 1.0:
			if (prevRain > 1.0)
				curDeficit = 0.0;
			else
			{
				// Example: a previous deficit of 0.5 and previous rain of 0.2 give 0.31.
				curDeficit = prevDeficit + 0.01 - prevRain;
				if (curDeficit > 1.0)
					curDeficit = 1.0;
			}
		}
		else
		{
			// If rain is > 0.25 then reset to zero, else increase the deficit,
			// up to a maximum of 0.25:
			if (prevRain > 0.25)
				curDeficit = 0.0;
			else
			{
				// Example: a deficit of 0.25 with no rain gives 0.26, which is capped to 0.25.
				curDeficit = prevDeficit + 0.01 - prevRain;

				if (curDeficit > 0.25)
					curDeficit = 0.25;
			}

		}

		// Example: a deficit of 0.1 and rain of 0.2 give -0.09, which is stored as 0.
		if (curDeficit < 0.0)
			curDeficit = 0.0;

		debug1("deficit at " + debugSdf.format(_timeSliceBaseTime)
			+ " = " + curDeficit);

		setOutput(deficit, curDeficit);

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

	/**
	 * Nothing to finish, since each slice writes its own output.
	 */
	@Override
	protected void afterTimeSlices() throws DbCompException
	{
	}

}
