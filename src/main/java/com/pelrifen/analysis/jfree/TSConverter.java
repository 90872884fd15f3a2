package com.pelrifen.analysis.jfree;

import decodes.tsdb.CTimeSeries;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.Date;
import java.util.TimeZone;

import org.jfree.data.general.SeriesException;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;

/**
* Utility methods for converting time series data to other formats.
*/
public class TSConverter
{
    /**
    * Converts a Timeseries to JFreeChart format 
    * (to a regular sized data set).
    * @param ts    The time series
    * @param start The starting time (exclude values before this time)
    * @param end   The ending time (exclude values after this time)
    */
    public static TimeSeries convert(CTimeSeries ts, Date start, Date end, 
    	TimeZone timeZone, double min, double max)
    {
        // This period is built from the current time only to supply the Minute class to the
        // TimeSeries constructor; each point makes its own period below.
        org.jfree.data.time.RegularTimePeriod s = 
            (org.jfree.data.time.RegularTimePeriod) new Minute(
                 new Date(), timeZone);
		TimeSeries ret = new TimeSeries(
			formatName(ts.getDisplayName()) + " (" + ts.getUnitsAbbr() + ")", 
			s.getClass());
        int sz = ts.size();
        for(int i=0; i<sz; i++)
        {
            TimedVariable tv = ts.sampleAt(i);
            Date d = tv.getTime();
			// Both ends are inclusive, and a null start or end leaves that side open.
			if ((start == null || d.compareTo(start) >= 0) && 
				(end == null   || d.compareTo(end)   <= 0))
			{
				try 
				{ 
					double tempD = tv.getDoubleValue();
					// Values outside [min, max] are dropped without logging.
					if (tempD < min) 
						continue;
					if (tempD > max) 
						continue;
					// Times are cut down to the minute, so two samples in the same minute collide
					// and the later one is logged and dropped.
					s = new Minute(d, timeZone);
					ret.add(s, tempD);
				}
				catch(NoConversionException ex)
				{
					Logger.instance().warning(
						"Error converting value in TS '" +
						ts.getDisplayName() + "': " + ex);
				}
				catch(SeriesException ex)
				{
					// This means this point has already been added.
					Logger.instance().warning("Duplicate point at time " + d + 
						" ignored.");
				}
			}
        }
        return ret;
    }
	
	public static String formatName(String displayName)
	{
		if (displayName == null)
			return "";
		// Pads with one space on each side and turns underscores into spaces, e.g. "Flow_In"
		// becomes " Flow In ".
		StringBuilder sb = new StringBuilder(" " + displayName + " ");
		int len = sb.length();
		for(int i=0; i<len; i++)
			if (sb.charAt(i) == '_')
				sb.setCharAt(i, ' ');
		return sb.toString();
	}
	
}
