/* Part of the stand-in for OpenDCS decodes.consumer: the "directory" consumer type, written from this project's callers. */
package decodes.consumer;

import decodes.datasource.UnknownPlatformException;
import decodes.decoder.DecodedMessage;

import ilex.util.EnvExpander;
import ilex.util.PropertiesUtil;

import java.io.File;
import java.util.Properties;

/**
 * Writes each message to its own file in the directory named by the consumer argument. The file
 * name comes from the "filename" property (default "$TRANSPORTID-$DATE(yyyyMMddHHmmss)"),
 * expanded as FileConsumer does, with SITENAME and TRANSPORTID of the message; "-N" is added
 * when the name is taken.
 */
public class DirectoryConsumer extends FileConsumer
{
	private File dir;

	public void open(String consumerArg, Properties props)
		throws DataConsumerException
	{
		this.props = props == null ? new Properties() : props;
		if (consumerArg == null || consumerArg.trim().length() == 0)
			throw new DataConsumerException("No directory given to the directory consumer.");
		dir = new File(EnvExpander.expand(consumerArg.trim(), this.props));
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new DataConsumerException("Cannot create directory '" + dir.getPath() + "'");
	}

	public void startMessage(DecodedMessage msg)
		throws DataConsumerException
	{
		Properties p = new Properties(props);
		String id = msg.getRawMessage().getMediumId();
		p.setProperty("TRANSPORTID", id == null ? "unknown" : id);
		try
		{
			String sn = msg.getRawMessage().getPlatform().getSiteName(false);
			p.setProperty("SITENAME", sn == null ? "unknown" : sn);
		}
		catch(UnknownPlatformException ex)
		{
			p.setProperty("SITENAME", "unknown");
		}
		String tmpl = PropertiesUtil.getIgnoreCase(props, "filename");
		if (tmpl == null || tmpl.trim().length() == 0)
			tmpl = "$TRANSPORTID-$DATE(yyyyMMddHHmmss)";
		String name = expandName(tmpl.trim(), p);
		File f = new File(dir, name);
		for(int n = 1; f.exists(); n++)
			f = new File(dir, name + "-" + n);
		openFile(f, true);
		super.startMessage(msg);
	}

	public void endMessage()
	{
		super.endMessage();
		closeFile();
	}
}
