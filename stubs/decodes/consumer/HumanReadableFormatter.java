/* Part of the stand-in for OpenDCS decodes.consumer: the built-in "human-readable" output format, written from this project's callers. */
package decodes.consumer;

import decodes.datasource.RawMessage;
import decodes.datasource.UnknownPlatformException;
import decodes.db.PresentationGroup;
import decodes.decoder.DecodedMessage;
import decodes.decoder.TimeSeries;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Writes a readable block per message: a line naming the platform and message time, then one
 * line per sample "sensor | time | value units".
 */
public class HumanReadableFormatter extends OutputFormatter
{
	private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

	protected void init(String presGrpName, TimeZone tz, PresentationGroup pg, Properties props)
	{
		sdf.setTimeZone(tz);
	}

	public void shutdown()
	{
	}

	public void writeMessage(DecodedMessage msg, DataConsumer consumer)
		throws DataConsumerException, OutputFormatterException
	{
		RawMessage rm = msg.getRawMessage();
		String name;
		try
		{
			name = rm.getPlatform().getDisplayName();
		}
		catch(UnknownPlatformException ex)
		{
			throw new OutputFormatterException(ex.toString());
		}
		consumer.startMessage(msg);
		consumer.println("Platform " + name + ", message time "
			+ (rm.getTimeStamp() == null ? "?" : sdf.format(rm.getTimeStamp())));
		for(Iterator<TimeSeries> it = msg.getAllTimeSeries(); it.hasNext(); )
		{
			TimeSeries ts = it.next();
			ts.setDataOrder('A');
			ts.sort();
			for(int i = 0; i < ts.size(); i++)
				consumer.println(ts.getSensorName() + " | " + sdf.format(ts.timeAt(i)) + " | "
					+ ts.formattedSampleAt(i) + " " + ts.getUnits());
		}
		consumer.endMessage();
	}
}
