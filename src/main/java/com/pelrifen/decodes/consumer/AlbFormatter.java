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

import ilex.util.Logger;
import ilex.util.PropertiesUtil;
import ilex.util.TextUtil;
import ilex.var.TimedVariable;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Writes one fixed-width line per sample: site in 9 columns, time as "yyyyMMdd HHmm", value in 8,
 * sensor name in 4, then "R". Samples flagged missing or in error are left out.
 */
public class AlbFormatter extends OutputFormatter
{
	private TimeZone myTZ;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HHmm");
	private String nametype = "local";
	private PresentationGroup presGrp = null;
	private DecimalFormat defFormat = new DecimalFormat("0.###E00");
	DataConsumer consumer = null;

	public AlbFormatter()
	{
	}


	/**
	 * Initialize the output formatter.
	 * @param presGrpName Name of presentation group specified in caller.
	 * @param tz the time zone specified by the caller. If null, formatter should
	 *           use the default time zone specified by the presentation group.
	 * @param pg the presentation group specified in the caller. If null,
	 *                formatter will try to get it from the database.
	 * @param leProps properties passed in by the caller.
	 */
	protected void init(String presGrpName, TimeZone tz, PresentationGroup pg,
		Properties leProps)
		throws OutputFormatterException
	{
		myTZ = tz;
		presGrp = pg;
		dateFormat.setTimeZone(myTZ);

		String s = PropertiesUtil.getIgnoreCase(leProps, "nametype");
		if (s != null && s.length() > 0)
			nametype = s;
	}

	public void shutdown()
	{
		if (consumer != null)
		{
			Logger.instance().info("Adding file trailer.");
			// The trailer is written only if writeMessage ran at least once since the last
			// shutdown.
			consumer.println("XXXXXXXX 00000000 00000000000000000");
			consumer.println("ZZZ      00000000 00000000000000000");
		}
		// Cleared so that a repeated shutdown does not write a second trailer.
		consumer = null;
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
		// Remembered so that shutdown can write the file trailer to the last consumer used.
		this.consumer = consumer;
		consumer.startMessage(msg);
		RawMessage rawmsg = msg.getRawMessage();
		Platform platform;
		try
		{
			rawmsg.getTransportMedium();
			platform = rawmsg.getPlatform();
		}
		catch(UnknownPlatformException e)
		{
			throw new OutputFormatterException(e.toString());
		}

		StringBuffer line = new StringBuffer();
		String defaultSite = platform.getSiteName(false);

		for(Iterator it = msg.getAllTimeSeries(); it.hasNext(); )
		{
			TimeSeries ts = (TimeSeries)it.next();
			if (ts.size() == 0) 
				continue;
			Sensor sensor = ts.getSensor();
			String siteName = sensor.getSensorSiteName();
			// A sensor-level site name takes precedence over the platform's.
			if (siteName == null)
				siteName = defaultSite;
			String sensorName = sensor.getName();
			for(int s=0; s < ts.size(); s++)
			{
				TimedVariable tv = ts.sampleAt(s);
				String sample = ts.formattedSampleAt(s);
				// Skip samples flagged as missing or in error
				if((tv.getFlags() & 0x60000000) != 0)
					continue;
				else if (sample.length() > 8)
				{
					try
					{
						// Values wider than the 8-character field are rewritten in scientific
						// notation, e.g. 123456.789 becomes "1.235E05". If that fails, the sample
						// is dropped with a warning.
						sample = defFormat.format(tv.getDoubleValue());
					}
					catch (Exception ex)
					{
						Logger.instance().warning("Cannot format sample for '"
							+ siteName + ": " + ex);
						continue;
					}
				}
				line.setLength(0);

				line.append(TextUtil.setLengthLeftJustify(siteName, 9));
				
				line.append(dateFormat.format(tv.getTime()));
				line.append(TextUtil.setLengthLeftJustify(sample, 8));
				line.append(TextUtil.setLengthLeftJustify(sensorName, 4));
				line.append("R");
				consumer.println(line.toString());
			}
		}
		consumer.endMessage();
	}
}
