package com.pelrifen.analysis.limits;

import com.pelrifen.analysis.alarms.AlarmAssertion;
import com.pelrifen.analysis.alarms.AlarmDbCache;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.DataFlag;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.db.EngineeringUnit;
import decodes.tsdb.ParmRef;
import decodes.tsdb.algo.AW_AlgorithmBase;

import java.text.NumberFormat;
import java.util.Date;

/**
 * Base for limit algorithms. It sets limit flag bits on the "input" parameter and records or
 * dismisses alarm assertions through AlarmDbCache, so tsdb must be a TempestTsdb.
 */
public abstract class LimitChecker
	extends AW_AlgorithmBase
{
	protected static NumberFormat numfmt;
	static
	{
		numfmt = NumberFormat.getNumberInstance();
		numfmt.setMaximumFractionDigits(3);
	}
	/**
	 * 60 days: 60*24*60*60*1000 = 5,184,000,000 ms, which is past int range, so every factor is
	 * long.
	 */
	public final long CURRENT_DATA_THRESHOLD_MS = 60L * 24L * 60L * 60L * 1000L;
	
	public LimitChecker()
	{
		super();
		roundSec = 0;
		interpDeltas = true;
		maxInterpIntervals = 120;
	}

	/**
	 * Called to assert a limit alarm. The flag bits are set on the input and,
	 * when a severity is given, an alarm assertion is recorded.
	 * Data older than CURRENT_DATA_THRESHOLD_MS is ignored entirely.
	 * @param flagValue the limit bits to assert
	 * @param severityId the severity ID for the new alarm, -1 for none
	 * @param flagMask mask of what bits to set
	 * @param message message to put in the alarm assertion record.
	 */
	protected void assertAlarm(int flagValue, long severityId, int flagMask, String message)
	{
		// A severityId of -1 stays -1 here, meaning flags only and no assertion.
		int severity = (int)severityId;
		int curflags = getInputFlagBits("input");
		debug3("assertAlarm setting flagVal=" + flagValue
			+ ", curflags=" + curflags
			+ ", severityId=" + severity
			+ ", msg='" + message + "'");
		
		// If current flags already set as desired, we're done.
		if ((curflags & flagMask) == flagValue)
		{
			debug3("assertAlarm No change to flags -- doing nothing else.");
			return;
		}
		
		// Age is measured against the wall clock, not the newest data. Slices over 60 days old set
		// no flags and touch no assertion.
		Date assertTime = _timeSliceBaseTime;
		long age = System.currentTimeMillis() - assertTime.getTime();
		if (age > CURRENT_DATA_THRESHOLD_MS)
		{
			debug3("assertAlarm assertTime '" + assertTime + "' too old, doing nothing else.");
			return;
		}
		
		setInputFlagBits("input", flagValue);
		if (severity != -1)
		{
			AlarmDbCache assertCache = 
				AlarmDbCache.getInstance((TempestTsdb)this.tsdb);
			ParmRef parmRef = this.getParmRef("input");
			int dataId = parmRef.compParm.getSiteDataTypeId();
			// Assertions are keyed by site datatype id and mask, so value and rate-of-change
			// alarms on one input are kept apart.
			AlarmAssertion assertion = assertCache.getAssertion(dataId, flagMask);
			int newflags = flagValue & flagMask;
			int colorNum = DataFlag.getSeverityColor(newflags);
			debug3("severity color=" + colorNum);
			// A failure here is ignored, and the identifier is used as it stands.
			try { tsdb.fillTimeSeriesMetadata(parmRef.timeSeries); }
			catch(Exception ex) {}
			DataDescriptor dd = (DataDescriptor)parmRef.timeSeries.getTimeSeriesIdentifier();
			if (assertion != null)
			{
				debug3("an assertion exists");
				if (newflags == (assertion.getFlagValue() & flagMask))
				{
					debug3("assertion is the same -- will do nothing.");
					return; // already asserted at the same level.
				}
				else if (colorNum < DataFlag.getSeverityColor(assertion.getFlagValue() & flagMask)
						 && assertTime.compareTo(assertion.getAssertTime()) >= 0)
				{
					debug3("new assertion is less severe - dismissing old assertion.");
					assertCache.dismissAlarm(dd, flagMask, null);
				}
			}
			else
			{
				debug3("new assertion & no existing one.");
				assertion = new AlarmAssertion();
				assertion.setDataId(dataId);
				assertion.setDataDescriptor(dd);
			}
			
			// Colour 0 gives no prefix, 1 gives WARNING, and any other gives CRITICAL.
			String sev = colorNum == 0 ? "" :
				(colorNum == 1 ? "WARNING: " : "CRITICAL: ");
			String msg = sev + dd.getDescriptiveName() + " " + message;
			EngineeringUnit eu = dd.getEU();
			if (eu != null)
				msg = msg + " " + eu.abbr;
			assertion.setSourceId(this.comp.getDataSourceId());
			assertion.setSeverityId(severity);
			assertion.setFlagValue(flagValue);
			assertion.setAssertTime(assertTime);
			assertion.setMessage(msg);

			// An alarm already dismissed is not raised again. The flag bits set above stay set.
			if (assertCache.wasDismissed(assertion))
			{
				info("Ignoring retriggered alarm on redundant data");
				return;
			}
			debug3("making assertion");
			assertCache.makeAssertion(assertion, flagMask);
		}
	}

	@Override
	public void shutdown()
	{
		// The cache is shared; its next user reads it afresh from the database.
		AlarmDbCache assertCache = 
			AlarmDbCache.getInstance((TempestTsdb)this.tsdb);
		if (assertCache != null)
			assertCache.shutdown();		
	}

	/**
	 * Called with parameters indicating the type of alarm to clear.
	 * @param flagMask mask of the flag bits to clear
	 */
	protected void clearAlarms(int flagMask)
	{
		getInputFlagBits("input");
		clearInputFlagBits("input", flagMask);
		Date assertTime = _timeSliceBaseTime;

		AlarmDbCache assertCache = 
			AlarmDbCache.getInstance((TempestTsdb)this.tsdb);
		ParmRef parmRef = this.getParmRef("input");
		AlarmAssertion assertion = 
			assertCache.getAssertion(parmRef.compParm.getSiteDataTypeId(), flagMask);
		// Only slices at or after the assertion time dismiss it, so reprocessing older data cannot
		// clear a newer alarm.
		if (assertion != null 
		 && assertTime.compareTo(assertion.getAssertTime()) >= 0)
		{
			try { tsdb.fillTimeSeriesMetadata(parmRef.timeSeries); }
			catch(Exception ex) {}
			DataDescriptor dd = (DataDescriptor)parmRef.timeSeries.getTimeSeriesIdentifier();
			debug3("Clearing alarms for " + dd.getDisplayName());
			assertCache.dismissAlarm(dd, flagMask, assertTime);
		}
	}

}
