/* Stand-in for OpenDCS decodes.consumer.DataConsumer: written from this project's callers. */
package decodes.consumer;

import decodes.db.Database;
import decodes.db.DbEnum;
import decodes.db.EnumValue;
import decodes.decoder.DecodedMessage;

import java.io.OutputStream;
import java.util.Properties;

/**
 * Where a routing spec's formatted output goes. makeDataConsumer picks the class by the routing
 * spec's consumer type: "file", "directory" and "pipe" are built in; other types are looked up
 * in the DataConsumer enumeration of the DECODES database, or taken as a class name.
 */
public abstract class DataConsumer
{
	/** @param consumerArg the routing spec's consumer argument; props its properties */
	public abstract void open(String consumerArg, Properties props)
		throws DataConsumerException;

	public abstract void close();

	/** Called before the lines of one message. */
	public abstract void startMessage(DecodedMessage msg)
		throws DataConsumerException;

	/** Writes one line of output. */
	public abstract void println(String line);

	/** Called after the lines of one message. */
	public abstract void endMessage();

	/** @return a name for the current output, such as its file name. */
	public abstract String getActiveOutput();

	/** @return the stream of the current output, or null if there is none. */
	public abstract OutputStream getOutputStream();

	public static DataConsumer makeDataConsumer(String type)
		throws DataConsumerException
	{
		String t = type == null ? "" : type.trim();
		if (t.equalsIgnoreCase("file"))
			return new FileConsumer();
		if (t.equalsIgnoreCase("directory"))
			return new DirectoryConsumer();
		if (t.equalsIgnoreCase("pipe"))
			return new PipeConsumer();
		String cls = t;
		Database db = Database.getDb();
		DbEnum en = db == null ? null : db.enumList.getEnum("DataConsumer");
		EnumValue ev = en == null ? null : en.findEnumValue(t);
		if (ev != null)
			cls = ev.execClassName;
		try
		{
			return (DataConsumer)Class.forName(cls.trim()).getDeclaredConstructor().newInstance();
		}
		catch(Exception ex)
		{
			throw new DataConsumerException("Unknown consumer type '" + type + "': " + ex);
		}
	}
}
