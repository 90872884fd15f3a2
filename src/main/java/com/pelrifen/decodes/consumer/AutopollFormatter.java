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
import decodes.decoder.TimeSeries;

import ilex.util.AsciiUtil;
import ilex.util.Logger;
import ilex.util.PropertiesUtil;
import ilex.util.TextUtil;
import ilex.var.TimedVariable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Autopoll-style delimited output, one line per sample time and column.
 * Columns may be selected by the "columnDataTypes" property, otherwise
 * all time series of the message are used.
 */
public class AutopollFormatter extends OutputFormatter
{
	private String module = "AutopollFormatter";

	private String missing = "";
	
	private boolean includeGoesHeader = false;

	private String delim = ",";

	private Column[] columns = null;

	private SimpleDateFormat timeFormat;

	private boolean includeSiteName = false;

	private String columnDataTypes = null;

	public AutopollFormatter()
	{
		// The default pattern contains a comma, so with the default delimiter the date and the
		// time become two separate fields.
		timeFormat = new SimpleDateFormat("MM/dd/yyyy,HH:mm:ss");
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
		
		tplstr = PropertiesUtil.getIgnoreCase(leProps, "IncludeSiteName");
		if (tplstr != null)
		{
			includeSiteName = TextUtil.str2boolean(tplstr);
			Logger.instance().debug1(
				"Include site name = " + includeSiteName);
		}
		
		// Set after any "timeFormat" replacement so that a custom pattern also uses the caller's
		// time zone.
		timeFormat.setTimeZone(tz);
		// A comma-separated list of data type codes. Output columns follow the list order.
		columnDataTypes = PropertiesUtil.getIgnoreCase(leProps, "columnDataTypes");
		if (columnDataTypes != null)
			columnDataTypes = columnDataTypes.trim();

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

		tplstr = PropertiesUtil.getIgnoreCase(leProps, "includeGoesHeader");
		if (tplstr != null)
		{
			includeGoesHeader = TextUtil.str2boolean(tplstr);
			Logger.instance().debug1("includeGoesHeader = " 
				+ includeGoesHeader);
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

		// The raw message header is printed as its own line before the data lines.
		if (includeGoesHeader)
			consumer.println(new String(rawmsg.getHeader()));

		if (columnDataTypes != null && columnDataTypes.length() > 0)
		{
			StringTokenizer st = new StringTokenizer(columnDataTypes,",");
			columns = new Column[st.countTokens()];
			int i = 0;
			while(st.hasMoreTokens())
			{
				// If this returns null, the Column holds no series and never yields a sample time,
				// so it writes nothing.
				TimeSeries ts = msg.getTimeSeries(st.nextToken());
				columns[i] = new Column(ts);
				i++;
			}
		}
		else // empty columnDataTypes
		{
			// Get the number of time-series in the message.
			int ntimeSeries = 0;
			for(Iterator it = msg.getAllTimeSeries(); it.hasNext();
				it.next(), ntimeSeries++);
			// Only this all-series branch rejects an empty message. A selected list with no
			// matching series simply writes no data lines.
			if (ntimeSeries == 0)
				throw new OutputFormatterException("Empty time series for "
					+ "platform '" + platform.makeFileName() + "' -- skipped.");
			columns = new Column[ntimeSeries];
			int i = 0;
			for(Iterator it = msg.getAllTimeSeries(); it.hasNext(); i++)
			{
				TimeSeries ts = (TimeSeries)it.next();
				columns[i] = new Column(ts);
			}
		}

		/*
		 * The site name is the platform's, unless sensor 1 specifies
		 * its own site name.
		 */
		String siteName = platform.getSiteName(false);
		TimeSeries ts1 = msg.getTimeSeries(1);
		String s = ts1 == null ? null : ts1.getSensor().getSensorSiteName();
		if (s != null)
			siteName = s;
			
		Date nextTime = null;
		// Each pass takes the earliest pending sample time. At least one column matches it and
		// advances, so the loop ends once all columns are exhausted.
		while((nextTime = findNextDate()) != null)
		{
			for (int i = 0; i < columns.length; i++)
			{
				// Only columns with a sample at exactly this time produce a line, one line per
				// such column.
				if (!nextTime.equals(columns[i].nextSampleTime()))
					continue;
				linebuf.setLength(0);
				if (includeSiteName)
				{
					linebuf.append(siteName);
					linebuf.append(delim);
				}

				// Line layout, using the configured delimiter: [site,]time,,sensor,value,units,G.
				linebuf.append(timeFormat.format(nextTime));

				linebuf.append(delim);
				linebuf.append(delim); // null quality characters
				// nextSample also moves past this sample so the next time step is found.
				linebuf.append(columns[i].nextSample(delim));
				linebuf.append(delim);
				linebuf.append("G");
				consumer.println(linebuf.toString());
			}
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
				// Ascending order lets curSampleNum walk each series forward in time.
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

		/**
		 * Builds sensor name, value and unit abbreviation, separated by
		 * the delimiter, and advances to the next sample.
		 * @param delim the delimiter
		 * @return the fields, the missing string for missing or error
		 *         samples, or an empty string when there are no more samples
		 */
		String nextSample(String delim)
		{
			if (timeSeries == null)
				return "";
			if (curSampleNum >= timeSeries.size())
				return "";
			TimedVariable tv = timeSeries.sampleAt(curSampleNum++);
			if ((tv.getFlags() & 0x40000000) != 0
			 || (tv.getFlags() & 0x20000000) != 0)
				return missing;
			String ret = timeSeries.formattedSampleAt(curSampleNum - 1);
			return timeSeries.getSensorName() + delim + ret.trim() 
				+ delim + timeSeries.getEU().getAbbr();
		}
	}

}
