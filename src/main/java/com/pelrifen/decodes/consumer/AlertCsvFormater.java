package com.pelrifen.decodes.consumer;

import decodes.consumer.DataConsumer;
import decodes.consumer.DataConsumerException;
import decodes.consumer.OutputFormatter;
import decodes.consumer.OutputFormatterException;
import decodes.datasource.RawMessage;
import decodes.datasource.UnknownPlatformException;
import decodes.db.Platform;
import decodes.db.PresentationGroup;
import decodes.decoder.DecodedMessage;
import decodes.decoder.Sensor;
import decodes.decoder.TimeSeries;

import ilex.util.AsciiUtil;
import ilex.util.Logger;
import ilex.util.PropertiesUtil;
import ilex.util.TextUtil;
import ilex.var.TimedVariable;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Delimited output: for each time step, every sensor with a sample yields
 * site ID (optional), time and value, each entry ended by a carriage return.
 * A sensor's "SensorId" property, if set, is used as the site ID.
 */
public class AlertCsvFormater extends OutputFormatter
{
	private String module = "AlertCsvFormatter";

	private String missing = "";
	
	DecimalFormat format = new DecimalFormat();

	private String delim = ",";

	private Column[] columns = null;

	private SimpleDateFormat timeFormat;

	private boolean includeSiteName = true;

	public AlertCsvFormater()
	{
		timeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		format.setMaximumFractionDigits(2);
		format.setMinimumFractionDigits(2);
	}

	/**
	 * Initialize the output formatter.
	 * @param presGrpName Name of presentation group specified in caller.
	 * @param tz the time zone specified by the caller. If null, formatter
                 should use the default time zone specified by the presentation group.
	 * @param pg the presentation group specified in the caller. If null,
                 formatter will try to get it from the database.
	 * @param leProps properties passed in by the caller.
	 */
	protected void init(String presGrpName, TimeZone tz, PresentationGroup pg,
		Properties leProps)
		throws OutputFormatterException
	{
		Logger.instance().debug1(
			"Initializing " + module + ", props='"
			+ PropertiesUtil.props2string(leProps) + "'");

		String tplstr = PropertiesUtil.getIgnoreCase(leProps, "timeFormat");
		if(tplstr != null)
		{
			Logger.instance().debug1("Initializing time format to " + tplstr);
			timeFormat = new SimpleDateFormat(tplstr);

		}
		// Set after any "timeFormat" replacement so that a custom pattern also uses the caller's
		// time zone.
		timeFormat.setTimeZone(tz);
		
		tplstr = PropertiesUtil.getIgnoreCase(leProps, "IncludeSiteName");
		if (tplstr != null)
		{
			includeSiteName = TextUtil.str2boolean(tplstr);
			Logger.instance().debug1(
				"Include site name = " + includeSiteName);
		}

		tplstr = PropertiesUtil.getIgnoreCase(leProps, "missing");
		if(tplstr != null)
			missing = tplstr;

		tplstr = PropertiesUtil.getIgnoreCase(leProps, "delim");
		// "delim" takes precedence over "delimiter". Either one is passed through
		// AsciiUtil.ascii2bin before use.
		if (tplstr == null)
			tplstr = PropertiesUtil.getIgnoreCase(leProps, "delimiter");
		if (tplstr != null)
		{
			byte[] tmp = AsciiUtil.ascii2bin(tplstr);
			delim = new String(tmp);
			Logger.instance().debug1(
				"Delimiter changed to '" + delim + "'");
		}
	}

	public void shutdown()
	{
	}

	/**
	 * Format a message and write it to the DataConsumer.
	 * @param msg the decoded message
	 * @param consumer the consumer.
	 * @throws DataConsumerException on I/O error.
	 * @throws OutputFormatterException on decoding error.
	 */
	public void writeMessage(DecodedMessage msg, DataConsumer consumer)
		throws DataConsumerException, OutputFormatterException
	{
		consumer.startMessage(msg);

		StringBuffer linebuf = new StringBuffer();
		RawMessage rawmsg = msg.getRawMessage();
		Platform platform; 

		try
		{
			platform = rawmsg.getPlatform();
		}
		catch(UnknownPlatformException e)
		{
			throw new OutputFormatterException(e.toString());
		}

		// Get the number of time-series in the message.
		int ntimeSeries = 0;
		// Counts the series only. An empty message throws instead of writing nothing.
		for(Iterator it = msg.getAllTimeSeries(); it.hasNext();
			it.next(), ntimeSeries++);
		if (ntimeSeries == 0)
			throw new OutputFormatterException("Empty time series for "
				+ "platform '" + platform.makeFileName() + "' -- skipped.");
		// Columns are rebuilt for every message, so no read position carries over between
		// messages.
		columns = new Column[ntimeSeries];
		int i = 0;
		for(Iterator it = msg.getAllTimeSeries(); it.hasNext(); i++)
		{
			TimeSeries ts = (TimeSeries)it.next();
			columns[i] = new Column(ts);
		}

		Date nextTime = null;
		// Each pass handles the earliest sample time still pending in any column. The loop ends
		// when all columns are exhausted.
		while((nextTime = findNextDate()) != null)
		{
			linebuf.setLength(0);

			for (int j = 0; j < columns.length; j++)
			{
				String sp = null;
				
				// The platform site name is the default. A sensor's "SensorId" property replaces
				// it.
				String siteName = platform.getSiteName(false);
				Sensor s = columns[j].getSensor();
				if (s != null)
				{
					String sid = s.getProperty("SensorId");
					if (sid != null)
						siteName = sid;
				}
				
				// nextSample advances this column only when its next sample is at nextTime.
				Date cdate = columns[j].nextSampleTime();
				sp = nextTime.equals(cdate) ? columns[j].nextSample() : null;

				// With the default empty "missing" string, missing and error samples produce no
				// entry at all. Columns with no sample at nextTime produce no entry either.
				if ( sp == null || sp.length() <= 0 )
					continue;
				
				if (includeSiteName)
				{
					linebuf.append(siteName);
					linebuf.append(delim);
				}

				linebuf.append(timeFormat.format(nextTime));

				linebuf.append(delim);

				// Only a column with a sample at nextTime gets here.
				if (nextTime.equals(cdate))
					linebuf.append(sp);
				
				// Entries are separated by carriage returns within one println, so one time step
				// may hold several entries. If every column was skipped, an empty line is printed.
				linebuf.append("\r");
			}

			consumer.println(linebuf.toString());
		}

		consumer.endMessage();
	}

	/**
	 * Returns the earliest next sample time over all columns, or null when every column is
	 * exhausted.
	 */
	private Date findNextDate()
	{
		Date ret = null;
		for (int i = 0; i < columns.length; i++)
		{
			Date t = columns[i].nextSampleTime();
			if (t != null && (ret == null || t.compareTo(ret) < 0))
				ret = t;
		}
		return ret;
	}

	class Column
	{
		TimeSeries timeSeries;
		int curSampleNum;

		Column(TimeSeries ts)
		{
			this.timeSeries = ts;
			curSampleNum = 0;
			if (timeSeries != null)
			{
				// Ascending order lets curSampleNum walk each series forward in time for the
				// merge.
				timeSeries.setDataOrder('A');
				timeSeries.sort();

			}
		}

		Date nextSampleTime()
		{
			if (timeSeries == null)
				return null;
			if (curSampleNum < timeSeries.size())
				return timeSeries.timeAt(curSampleNum);
			return null;
		}

		String nextSample()
		{
			if (timeSeries == null)
				return "";
			if (curSampleNum >= timeSeries.size())
				return "";
			TimedVariable tv = timeSeries.sampleAt(curSampleNum++);
			// Missing or error samples are written as the 'missing' string
			if ((tv.getFlags() & 0x40000000) != 0
			 || (tv.getFlags() & 0x20000000) != 0)
				return AlertCsvFormater.this.missing;
			String ret = timeSeries.formattedSampleAt(curSampleNum - 1);
			return ret.trim();
		}

		Sensor getSensor()
		{
			return timeSeries == null ? null : timeSeries.getSensor();
		}
	}

}
