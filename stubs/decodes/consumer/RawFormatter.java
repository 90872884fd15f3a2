/* Part of the stand-in for OpenDCS decodes.consumer: the built-in "raw" output format, written from this project's callers. */
package decodes.consumer;

import decodes.db.PresentationGroup;
import decodes.decoder.DecodedMessage;

import java.util.Properties;
import java.util.TimeZone;

/** Writes each raw message as it came, header and data, on one line. */
public class RawFormatter extends OutputFormatter
{
	protected void init(String presGrpName, TimeZone tz, PresentationGroup pg, Properties props)
	{
	}

	public void shutdown()
	{
	}

	public boolean requiresDecodedMessage()
	{
		return false;
	}

	public void writeMessage(DecodedMessage msg, DataConsumer consumer)
		throws DataConsumerException
	{
		consumer.startMessage(msg);
		consumer.println(msg.getRawMessage().toString());
		consumer.endMessage();
	}
}
