/* Stand-in for OpenDCS decodes.consumer.OutputFormatter: written from this project's callers. */
package decodes.consumer;

import decodes.db.Database;
import decodes.db.DbEnum;
import decodes.db.EnumValue;
import decodes.db.PresentationGroup;
import decodes.decoder.DecodedMessage;

import java.util.Properties;
import java.util.TimeZone;

/**
 * Turns decoded messages into lines for a DataConsumer. makeOutputFormatter picks the class by
 * the routing spec's output format: the OutputFormat enumeration of the DECODES database maps
 * each name to its exec class; "raw" and "human-readable" are built in; any other name is taken
 * as a class name.
 */
public abstract class OutputFormatter
{
	/**
	 * Prepares the formatter.
	 * @param presGrpName name of the routing spec's presentation group, or null
	 * @param tz time zone for the output times
	 * @param pg the presentation group, or null
	 * @param props the routing spec's properties
	 */
	protected abstract void init(String presGrpName, TimeZone tz, PresentationGroup pg,
		Properties props)
		throws OutputFormatterException;

	/** Called once after the last message. */
	public abstract void shutdown();

	public abstract void writeMessage(DecodedMessage msg, DataConsumer consumer)
		throws DataConsumerException, OutputFormatterException;

	/** @return false if the formatter works on the raw message alone, without decoding. */
	public boolean requiresDecodedMessage()
	{
		return true;
	}

	public static OutputFormatter makeOutputFormatter(String type, TimeZone tz,
		PresentationGroup pg, Properties props)
		throws OutputFormatterException
	{
		String t = type == null ? "" : type.trim();
		String cls = null;
		Database db = Database.getDb();
		DbEnum en = db == null ? null : db.enumList.getEnum("OutputFormat");
		EnumValue ev = en == null ? null : en.findEnumValue(t);
		if (ev != null)
			cls = ev.execClassName;
		OutputFormatter of;
		if (cls == null && t.equalsIgnoreCase("raw"))
			of = new RawFormatter();
		else if (cls == null && t.equalsIgnoreCase("human-readable"))
			of = new HumanReadableFormatter();
		else
		{
			if (cls == null)
				cls = t;
			try
			{
				of = (OutputFormatter)Class.forName(cls.trim()).getDeclaredConstructor().newInstance();
			}
			catch(Exception ex)
			{
				throw new OutputFormatterException("Unknown output format '" + type + "': " + ex);
			}
		}
		of.init(pg == null ? null : pg.groupName, tz == null ? TimeZone.getTimeZone("UTC") : tz,
			pg, props == null ? new Properties() : props);
		return of;
	}
}
