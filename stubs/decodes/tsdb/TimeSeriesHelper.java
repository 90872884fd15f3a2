/* Stand-in for OpenDCS decodes.tsdb.TimeSeriesHelper: written from this project's callers. */
package decodes.tsdb;

import decodes.db.UnitConverter;

import ilex.var.IFlags;
import ilex.var.TimedVariable;

import java.util.HashMap;

/** Static helpers on time series: unit conversion, conversion of decoded data, extremes. */
public class TimeSeriesHelper
{
	/**
	 * Unit converters by "FROM|TO" (upper case), filled by TimeSeriesDb from the
	 * UnitConverter table when it connects.
	 */
	static HashMap<String, UnitConverter> converters = new HashMap<String, UnitConverter>();

	/** The converter between two units, or null if the units are the same or none is known. */
	public static UnitConverter getConverter(String from, String to)
	{
		if (from == null || to == null || from.equalsIgnoreCase(to))
			return null;
		return converters.get(from.toUpperCase() + "|" + to.toUpperCase());
	}

	/**
	 * Converts every value of the series into the given units and records them as the series'
	 * units. Without a known converter the values stay as they are.
	 */
	public static void convertUnits(CTimeSeries ts, String units)
	{
		String from = ts.getUnitsAbbr();
		if (units == null || from == null || from.equalsIgnoreCase(units))
			return;
		UnitConverter uc = getConverter(from, units);
		if (uc == null)
		{
			ilex.util.Logger.instance().warning("No conversion from '" + from + "' to '"
				+ units + "' for " + ts.getNameString() + ": values left as they are.");
			return;
		}
		for (int i = 0; i < ts.size(); i++)
		{
			TimedVariable tv = ts.sampleAt(i);
			try { tv.setValue(uc.convert(tv.getDoubleValue())); }
			catch (Exception ex) { }
		}
		ts.setUnitsAbbr(units);
	}

	/**
	 * Makes a database series from a decoded one: the same samples but the missing ones, tagged
	 * with the data source and, if mustWrite, flagged to be written.
	 */
	public static CTimeSeries convert2CTimeSeries(decodes.decoder.TimeSeries dts, int sdi,
		String interval, String tableSelector, boolean mustWrite, int sourceId)
	{
		CTimeSeries cts = new CTimeSeries(sdi, interval, tableSelector);
		if (dts.getEU() != null)
			cts.setUnitsAbbr(dts.getEU().abbr);
		for (int i = 0; i < dts.size(); i++)
		{
			TimedVariable tv = dts.sampleAt(i);
			if ((tv.getFlags() & IFlags.IS_MISSING) != 0)
				continue;
			tv.setSourceId(sourceId);
			if (mustWrite)
				VarFlags.setToWrite(tv);
			cts.addSample(tv);
		}
		return cts;
	}

	public static double getMaxValue(double dflt, CTimeSeries ts)
	{
		return ts.getMaxValue(dflt, null, null);
	}

	public static double getMinValue(double dflt, CTimeSeries ts)
	{
		return ts.getMinValue(dflt, null, null);
	}
}
