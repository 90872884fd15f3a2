package com.pelrifen.decodes.consumer;

import decodes.consumer.DataConsumer;
import decodes.consumer.DataConsumerException;
import decodes.consumer.OutputFormatter;
import decodes.consumer.OutputFormatterException;
import decodes.datasource.RawMessage;
import decodes.datasource.UnknownPlatformException;
import decodes.db.PresentationGroup;
import decodes.decoder.DecodedMessage;
import decodes.decoder.Sensor;
import decodes.decoder.TimeSeries;

import ilex.util.PropertiesUtil;
import ilex.var.Variable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Line-oriented ASCII delimited format: sensor name, sample time, value,
 * status character and the time of output.
 */
public class CODWRFormatter extends OutputFormatter
{
	/**
	 * Default delimiter. A "delim" property replaces it exactly as given, with no ascii2bin
	 * conversion.
	 */
	private String delim = " | ";
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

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
		dateFormat.setTimeZone(tz);

		String delimiter = PropertiesUtil.getIgnoreCase(leProps, "delim");
		if (delimiter != null)
			this.delim = delimiter;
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
		String goesStatusChar = "G";
		
		// The status field is "G" unless the raw message carries a "FailureCode" performance
		// measurement, whose text is used instead.
		Variable pm = rawmsg.getPM("FailureCode");
		if (pm != null)
			goesStatusChar = pm.toString();

		try
		{
			// The result is not kept; the call serves to reject messages whose platform cannot be
			// resolved.
			rawmsg.getPlatform();
		}
		catch(UnknownPlatformException e)
		{
			throw new OutputFormatterException(e.toString());
		}

		for(Iterator it = msg.getAllTimeSeries(); it.hasNext(); )
		{
			TimeSeries ts = (TimeSeries)it.next();
			Sensor sensor = ts.getSensor();
			
			// The output time is taken once per series, so all lines of one series share it. It
			// uses the same format and time zone as the sample times.
			Date today = new Date();
			
			// Every sample is written, including ones flagged missing or in error.
			for (int s = 0; s < ts.size(); s++)
			{
				Date samptime = ts.timeAt(s);
				linebuf.setLength(0);
				
				linebuf.append(sensor.getName());
				linebuf.append(delim);
				linebuf.append(dateFormat.format(samptime));
				linebuf.append(delim);
				linebuf.append(ts.formattedSampleAt(s));
				linebuf.append(delim);
				linebuf.append(goesStatusChar);
				linebuf.append(delim);
				linebuf.append(dateFormat.format(today));
				consumer.println(linebuf.toString());
			}
		}
		consumer.endMessage();
	}
	
	

	public void shutdown()
	{
	}

}
